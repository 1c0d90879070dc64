/*
 * Supplies one device location fix to a callback through the Android LocationManager.
 * startLocation checks the fine-location permission, then answers at once with the newer of the
 * cached GPS and network fixes if it is under five minutes old. Otherwise it drops any earlier
 * listener, registers a new one on the first enabled provider, and that listener reports the first
 * update and then unregisters itself. The LocationManager sits in a static field shared by all
 * instances, while the listener belongs to the instance, and releaseAndroidLocations clears both.
 */
package com.fh.amap.loc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.fh.amap.callback.LocationResult;
import com.fh.amap.utils.LL;

/**
 * 系统获取经纬度的工具类
 *
 */
public class WebLocationMgr {

    private static final String TAG = "WebLocationMgr";

    // 最大可接受的 lastKnownLocation 年龄: 5分钟
    private static final long LAST_KNOWN_LOCATION_MAX_AGE_MS = 5 * 60 * 1000L;

    //定位管理类
    private static LocationManager locationManager;

    //监听器
    private LocationListener locationListener;

    /**
     * Volatile so the double-checked locking in get never hands another thread a partly built
     * instance.
     */
    private volatile static WebLocationMgr instance = null;

    private final Context mContext;

    private WebLocationMgr(Context context) {
        this.mContext = context;
    }

    /**
     * Returns null for a null context. The first call fixes the application context for good, so
     * later calls get the same instance whatever context they pass, until destory clears it.
     */
    public static WebLocationMgr get(Context context) {
        if (context == null) {
            return null;
        }
        Context applicationCtx = context.getApplicationContext();
        if (instance == null) {
            synchronized (WebLocationMgr.class) {
                if (instance == null) {
                    instance = new WebLocationMgr(applicationCtx);
                }
            }
        }
        return instance;
    }

    /**
     * The callback gets exactly one onSucceed or onFailed, unless no provider is enabled, in which
     * case configLocationSupport only logs and nothing is delivered.
     */
    public void startLocation(LocationResult.LocationGps callback) {

        if (callback == null) {
            return;
        }

        // 检查权限
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            LL.e("定位权限被拒绝~~~~~");
            // Only ACCESS_FINE_LOCATION is checked; a missing grant reports code 200 and registers
            // nothing.
            callback.onFailed(200, "定位权限被拒绝");
            return;
        }

        // 优先尝试使用 lastKnownLocation
        Location lastKnownLocation = getLastKnownLocation();
        if (lastKnownLocation != null) {
            // Example: a fix taken 240000 ms ago passes the 300000 ms limit and is returned
            // directly. A fix stamped ahead of the device clock gives a negative age and also
            // passes.
            long age = System.currentTimeMillis() - lastKnownLocation.getTime();
            LL.d(TAG, "lastKnownLocation available, age=" + age + "ms, provider=" + lastKnownLocation.getProvider());

            // 如果位置足够新 (小于5分钟)，直接使用
            if (age < LAST_KNOWN_LOCATION_MAX_AGE_MS) {
                LL.d(TAG, "Using lastKnownLocation directly");
                callback.onSucceed(lastKnownLocation);
                return;
            }
        }

        // 位置太旧或不存在，才请求新位置
        LL.d(TAG, "No valid lastKnownLocation, starting location updates");
        // This order is required. Release removes any earlier listener and nulls locationManager,
        // so initLocationService must fetch it again before configLocationSupport uses it. A request
        // still waiting for a fix hands its listener on, so its caller gets the same result.
        LocationListener earlier = locationListener;
        releaseAndroidLocations();
        initLocationService();
        initLocationListener(callback, earlier);
        configLocationSupport();
    }

    /**
     * 获取最后已知位置
     */
    @SuppressLint("MissingPermission")
    private Location getLastKnownLocation() {
        // The static manager may already have been nulled by an earlier release, so it is fetched
        // again here.
        if (locationManager == null) {
            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        }
        if (locationManager == null) {
            return null;
        }

        Location gpsLocation = null;
        Location networkLocation = null;

        // 获取GPS最后位置
        try {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        } catch (Exception e) {
            LL.e(TAG, "getLastKnownLocation GPS failed: " + e.getMessage());
        }

        // 获取Network最后位置
        try {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (Exception e) {
            LL.e(TAG, "getLastKnownLocation Network failed: " + e.getMessage());
        }

        // 选择时间更新的那个
        if (gpsLocation != null && networkLocation != null) {
            // The strict comparison means equal timestamps pick the network fix. Either lookup may
            // have failed or been skipped, which leaves that side null.
            return gpsLocation.getTime() > networkLocation.getTime() ? gpsLocation : networkLocation;
        } else if (gpsLocation != null) {
            return gpsLocation;
        } else {
            return networkLocation;
        }
    }

    /**
     * 初始化 网络定位监听器
     */
    private void initLocationListener(final LocationResult.LocationGps callback, final LocationListener earlier) {
        // Each listener closes over its own callback and earlier listener, forming a chain that
        // runs the oldest caller first.
        locationListener = new LocationListener() { //监听器
            @Override
            public void onLocationChanged(Location location) { //当位置变化时触发
                LL.d(TAG, "onLocationChanged() : location = " + location);
                double longitude = location.getLongitude(); //经度
                double latitude = location.getLatitude();//纬度
                LL.d(TAG, " latitude = " + latitude + " ; longitude : " + longitude);

                // Forwarding to the earlier listener first means its own releaseAndroidLocations
                // runs before this callback; the second release then finds the manager already
                // null.
                if (earlier != null)
                    earlier.onLocationChanged(location);
                if (callback != null)
                    callback.onSucceed(location);
                releaseAndroidLocations();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {  //当GPS状态发生改变时触发

            }

            @Override
            public void onProviderEnabled(String provider) { //当用户开启设备的GPS定位功能时触发
            }

            @Override
            public void onProviderDisabled(String provider) { //当用户关闭设备的GPS定位功能时触发

                if (earlier != null)
                    earlier.onProviderDisabled(provider);
                // Code 400 carries the disabled provider's name as the message.
                if (callback != null)
                    callback.onFailed(400, provider);
                releaseAndroidLocations();
            }
        };
    }

    /**
     * Providers are tried in the order network, GPS, passive, and only the first enabled one is
     * registered, asking for updates at least 3000 ms apart with no minimum distance.
     */
    private void configLocationSupport() {
        //判断定位是否可用
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            LL.d(TAG, "configLocationSupport()，" + " isProviderEnabled ：" + "network");
            //注册监听器
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 0, locationListener);
        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) { //gps卫星定位
            LL.d(TAG, "configLocationSupport()，" + " isProviderEnabled ：" + "gps");
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0, locationListener);
        } else if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
            LL.d(TAG, "configLocationSupport()，" + " isProviderEnabled ：" + "passive");
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 3000, 0, locationListener);
        } else {
            // With no provider enabled, no listener is registered and the callback is never
            // called.
            LL.d(TAG, "configLocationSupport()，" + "  isProviderEnabled ：" + " false");
        }
    }

    /**
     * 初始化 定位服务
     */
    private void initLocationService() {
        // startLocation has just called releaseAndroidLocations, so the manager is normally null
        // here and is fetched again.
        if (locationManager == null) {
            //获取定位管理类
            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        }

        locationListener = null;
    }

    /**
     * 释放单例
     */
    public void destory() {
        // Clears only the singleton reference; the static LocationManager and any registered
        // listener stay as they are.
        instance = null;

    }

    /**
     * 关闭Android 定位 资源
     */
    private void releaseAndroidLocations() {
        LL.d(TAG, "releaseAndroidLocations()");

        // When the manager is already null, a non-null listener field is left untouched.
        if (locationManager != null) {
            if (locationListener != null) {
                locationManager.removeUpdates(locationListener);
                locationListener = null;
            }
            locationManager = null;
            LL.d(TAG, "releaseAndroidLocations() :locationManager = null");
        }
    }


}
