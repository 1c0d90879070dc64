/*
 * Finds the device's position and turns it into addresses, nearby places, keyword search results
 * and live weather. Public entry points either obtain a fix through WebLocationMgr or take
 * coordinates from the caller, then send them as a "longitude,latitude" string to WebLocRequest
 * for reverse geocoding. The administrative code from that reply feeds the weather request, whose
 * results go through WeatherCache. Platform Geocoder lookups run on an RxJava IO thread, and their
 * results are kept in instance fields that short-circuit repeat lookups for about the same spot.
 * Results come back through LocationResult callbacks; a null callback makes most methods return
 * without doing anything.
 */
package com.fh.amap.loc;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;

import com.fh.amap.cache.WeatherCache;
import com.fh.amap.callback.LocationResult;
import com.fh.amap.coord.WgsGcjTransform;
import com.fh.amap.model.CoordinateModel;
import com.fh.amap.model.PiosModels;
import com.fh.amap.model.WeatherModel;
import com.fh.amap.net.WebLocRequest;
import com.fh.amap.net.rx.WebLocObserver;
import com.fh.amap.utils.LL;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class LocationHelper {
    private static final String TAG = "LocationHelper";

    /**
     * 静态内部类实现线程安全的单例模式
     */
    private static class Holder {
        /**
         * The JVM creates this only when Holder is first touched, which happens on the first
         * getInstance call, so construction is lazy and happens once.
         */
        private static final LocationHelper INSTANCE = new LocationHelper();
    }

    /**
     * 获取单例实例
     */
    public static LocationHelper getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 私有构造函数
     */
    private LocationHelper() {
    }

    /**
     * Shared by every caller of the singleton; it is sent as the radius argument of each
     * getAddressByGps request.
     */
    private String radius = "1500";

    /**
     * Returns the same singleton so calls can be chained, and the new value applies to every later
     * reverse-geocode request from any caller.
     */
    public LocationHelper setRadius(String radius) {
        this.radius = radius;
        return this;
    }

    /**
     * 获取当前位置
     *
     * @param context 上下文
     * @param gps     回调
     */
    public void getCurLocation(Context context, final LocationResult.LocationGps gps) {
        // With no callback there is nowhere to report a result, so the method does nothing rather
        // than start locating.
        if (gps == null)
            return;

        // A null manager is reported as an invalid Context with code 500 and stops the call before
        // any location work starts.
        WebLocationMgr webLocationMgr = WebLocationMgr.get(context);
        if (webLocationMgr == null) {
            gps.onFailed(500, "Context 无效");
            return;
        }
        webLocationMgr.startLocation(gps);
    }

    public void loadCompassPageData(Context context, Location location, final LocationResult.CompassPage callback) {
        if (callback == null)
            return;

        if (context == null || location == null) {
            callback.onFailed(500, "参数无效");
            return;
        }
        // Longitude comes first; for example, longitude 116.4 and latitude 39.9 give "116.4,39.9".
        String gps = location.getLongitude() + "," + location.getLatitude();
        LL.d(TAG, "loadCompassPageData: " + gps);
        WebLocRequest.getAddressByGps(gps, radius, new WebLocObserver<CoordinateModel>() {
            @Override
            public void onNext(CoordinateModel coordinateModel) {
                // A reply that fails isOk and a reply without a regeocode block are reported the
                // same way, so the code below can read regeocode without a null check.
                if (!CoordinateModel.isOk(coordinateModel) || coordinateModel.getRegeocode() == null) {
                    callback.onFailed(500, "逆地理失败");
                    return;
                }
                CoordinateModel.RegeocodeData regeocode = coordinateModel.getRegeocode();
                String address = regeocode.getFormatted_address();
                String curCity = "";
                // A missing formatted address becomes an empty string, so the callback never
                // receives null for it.
                if (address == null) address = "";
                final String addrFinal = address;
                CoordinateModel.RegeocodeData.AddressComponentBean addressComponent = regeocode.getAddressComponent();
                // 定位
                String adcode = null;
                if (addressComponent != null) {
                    adcode = addressComponent.getAdcode();
                }
                // The adcode is required because the weather lookup below is keyed on it; null and
                // empty both stop here, before city and district are read.
                if (TextUtils.isEmpty(adcode)) {
                    callback.onFailed(500, "缺少行政区划编码");
                    return;
                }
                // City and district may come back as non-string values, so objectToString turns
                // them into text and maps null or an empty list to "".
                if (addressComponent != null) {
                    curCity = LocationHelper.objectToString(addressComponent.getCity());
                }
                String districtName = "";
                if (addressComponent != null) {
                    districtName = LocationHelper.objectToString(addressComponent.getDistrict());
                }
                final String adcodeFinal = adcode;
                final String cityFinal = curCity;
                final String districtNameFinal = districtName;

                // Weather is optional here: success passes the live data on, and failure still
                // reports success with the same address fields and an empty weather list.
                getWeather(adcodeFinal, new LocationResult.LocationWeather() {
                    @Override
                    public void onSucceed(List<WeatherModel.WeatherLiveData> lives) {
                        callback.onSucceed(addrFinal, adcodeFinal, cityFinal, districtNameFinal, lives);
                    }

                    @Override
                    public void onFailed(int errCode, String msg) {
                        callback.onSucceed(addrFinal, adcodeFinal, cityFinal, districtNameFinal, Collections.<WeatherModel.WeatherLiveData>emptyList());
                    }
                });
            }


            @Override
            public void onError(Throwable e) {
                super.onError(e);
                callback.onFailed(500, "服务器返回错误：" + (e.getMessage() != null ? e.getMessage() : ""));
            }
        });
    }

    /**
     * Unlike loadCompassPageData, this hands the raw regeocode object to the caller and does no
     * adcode or weather work.
     */
    public void regeoByGpsFromLocation(Context context, Location location, final LocationResult.LocationCurCity callback) {
        if (callback == null)
            return;

        if (context == null || location == null) {
            callback.onFailed(500, "参数无效");
            return;
        }
        String gps = location.getLongitude() + "," + location.getLatitude();
        WebLocRequest.getAddressByGps(gps, radius, new WebLocObserver<CoordinateModel>() {
            public void onNext(CoordinateModel coordinateModel) {
                if (!CoordinateModel.isOk(coordinateModel) || coordinateModel.getRegeocode() == null) {
                    callback.onFailed(500, "逆地理失败");
                } else {
                    callback.onSucceed(coordinateModel.getRegeocode());
                }
            }


            @Override
            public void onError(Throwable e) {
                super.onError(e);
                callback.onFailed(500, "服务器返回错误：" + (e.getMessage() != null ? e.getMessage() : ""));
            }
        });
    }

    /**
     * Two steps: get a fix from WebLocationMgr, then reverse-geocode it; a locating failure passes
     * its own code and message on unchanged.
     */
    public void getNearBy(Context context, final LocationResult.LocationNearBy callback) {
        if (callback == null)
            return;

        WebLocationMgr webLocationMgr = WebLocationMgr.get(context);
        if (webLocationMgr == null) {
            callback.onFailed(500, "Context 无效");
            return;
        }
        webLocationMgr.startLocation(new LocationResult.LocationGps() {
            @Override
            public void onSucceed(Location location) {
                requestNearBy(location, callback);
            }

            @Override
            public void onFailed(int errCode, String message) {
                callback.onFailed(errCode, message);
            }
        });

    }

    private void requestNearBy(Location location, final LocationResult.LocationNearBy callback) {
        if (callback == null)
            return;
        // The raw fix is sent without coordinate conversion, in longitude,latitude order.
        LL.e(TAG, "getAddressByGps: " + location.getLongitude() + "###" + location.getLatitude() + "###");
        WebLocRequest.getAddressByGps(location.getLongitude() + "," + location.getLatitude(), radius, new WebLocObserver<CoordinateModel>() {
            public void onNext(CoordinateModel coordinateModel) {
                if (!CoordinateModel.isOk(coordinateModel) || coordinateModel.getRegeocode() == null) {
                    callback.onFailed(500, "服务器获取定位信息失败");
                } else {
                    CoordinateModel.RegeocodeData regeocodeData = coordinateModel.getRegeocode();
                    callback.onSucceed(regeocodeData);
                }
            }


            @Override
            public void onError(Throwable e) {
                super.onError(e);
                callback.onFailed(500, "服务器返回错误：" + (e.getMessage() != null ? e.getMessage() : ""));
            }
        });
    }

    /**
     * Like getNearBy, this first gets a fix and then searches around it; the key is captured
     * unchanged for the search step.
     */
    public void getSearch(Context context, final String key, final LocationResult.LocationPoi callback) {
        if (callback == null)
            return;

        WebLocationMgr webLocationMgr = WebLocationMgr.get(context);
        if (webLocationMgr == null) {
            callback.onFailed(500, "Context 无效");
            return;
        }
        webLocationMgr.startLocation(new LocationResult.LocationGps() {
            @Override
            public void onSucceed(Location location) {
                startSearch(key, location, callback);
            }

            @Override
            public void onFailed(int errCode, String message) {
                callback.onFailed(errCode, message);
            }
        });

    }

    private void startSearch(String key, final Location location, final LocationResult.LocationPoi callback) {
        // The fix is converted to GCJ-02 from latitude and longitude, and element 1 is written
        // before element 0, giving the comma-joined string the search request expects.
        double[] gcj = WgsGcjTransform.wgs84ToGcj02(location.getLatitude(), location.getLongitude());
        startSearch(key, gcj[1] + "," + gcj[0], callback);
    }

    /**
     * Public so callers with their own location string can search directly without taking a fix.
     */
    public void startSearch(String key, String location, final LocationResult.LocationPoi callback) {
        if (callback == null)
            return;
        WebLocRequest.searchKey(key, location, new WebLocObserver<PiosModels>() {
            public void onNext(PiosModels piosModels) {
                if (!PiosModels.isOk(piosModels)) {
                    callback.onFailed(500, "服务器获取POI信息失败");
                } else {
                    List<PiosModels.PioData> piosDatas = piosModels.getPois();
                    // A reply that passes isOk but holds no POIs counts as a failure, so onSucceed
                    // only ever gets a non-empty list.
                    if (piosDatas != null && piosDatas.size() > 0) {
                        callback.onSucceed(piosDatas);
                    } else {
                        callback.onFailed(500, "服务器获取POI信息为空");
                    }
                }
            }


            @Override
            public void onError(Throwable e) {
                super.onError(e);
                callback.onFailed(500, "服务器返回错误：" + (e.getMessage() != null ? e.getMessage() : ""));
            }
        });
    }

    /**
     * The chain is fix, then reverse geocode, then adcode, then the adcode-based getWeather, which
     * also uses the weather cache.
     */
    public void getWeather(Context context, final LocationResult.LocationWeather callback) {
        if (callback == null)
            return;

        WebLocationMgr webLocationMgr = WebLocationMgr.get(context);
        if (webLocationMgr == null) {
            callback.onFailed(500, "Context 无效");
            return;
        }
        webLocationMgr.startLocation(new LocationResult.LocationGps() {
            @Override
            public void onSucceed(Location location) {
                WebLocRequest.getAddressByGps(location.getLongitude() + "," + location.getLatitude(), radius, new WebLocObserver<CoordinateModel>() {
                    public void onNext(CoordinateModel coordinateModel) {
                        if (!CoordinateModel.isOk(coordinateModel) || coordinateModel.getRegeocode() == null) {
                            if (callback != null)
                                callback.onFailed(500, "服务器获取定位信息失败");
                            return;
                        }

                        // 定位
                        CoordinateModel.RegeocodeData regeocodeData = coordinateModel.getRegeocode();
                        CoordinateModel.RegeocodeData.AddressComponentBean component = regeocodeData.getAddressComponent();
                        // A missing address component and a present component with an empty adcode
                        // are reported with different messages.
                        if (component != null) {
                            String adCode = component.getAdcode();
                            if (!TextUtils.isEmpty(adCode)) {
                                getWeather(adCode, callback);
                                return;
                            } else {
                                if (callback != null) {
                                    callback.onFailed(500, "服务器获取adcode信息为空");
                                }
                                return;
                            }
                        }

                        if (callback != null) {
                            callback.onFailed(500, "服务器获取位置信息为空");
                        }
                    }


                    @Override
                    public void onError(Throwable e) {
                        if (callback != null)
                            callback.onFailed(500, "服务器返回错误：" + e.getMessage());
                    }
                });
            }

            @Override
            public void onFailed(int errCode, String message) {
                callback.onFailed(errCode, message);
            }
        });
    }

    /**
     * Looks in WeatherCache first and goes to the network only on a miss.
     */
    public void getWeather(final String adCode, final LocationResult.LocationWeather callback) {
        if (callback == null)
            return;

        LL.d(TAG, "getWeather: adCode=" + adCode);

        // 先检查缓存
        List<WeatherModel.WeatherLiveData> cachedData = WeatherCache.get(adCode);
        // A cache hit calls back synchronously on the calling thread before this method returns,
        // while a miss calls back later from the request observer.
        if (cachedData != null) {
            LL.d(TAG, "getWeather: 返回缓存数据");
            callback.onSucceed(cachedData);
            return;
        }

        // 缓存无效，请求网络
        LL.d(TAG, "getWeather: 缓存未命中，请求网络");
        WebLocRequest.getWeatherLive(adCode, new WebLocObserver<WeatherModel>() {
            public void onNext(WeatherModel weatherModel) {
                if (!WeatherModel.isOk(weatherModel)) {
                    callback.onFailed(500, "服务器获取定位信息失败");
                    return;
                }

                List<WeatherModel.WeatherLiveData> liveDatas = weatherModel.getLives();
                if (liveDatas != null && liveDatas.size() > 0) {
                    // 存入缓存
                    WeatherCache.put(adCode, liveDatas);
                    callback.onSucceed(liveDatas);
                } else {
                    callback.onFailed(500, "服务器获取天气信息为空");
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                callback.onFailed(500, "服务器返回错误：" + (e.getMessage() != null ? e.getMessage() : ""));
            }
        });
    }

    /**
     * Skips locating and uses the given coordinates; context is only checked for null here.
     */
    public void getWeatherByLocation(Context context, double latitude, double longitude, final LocationResult.LocationWeather callback) {
        if (callback == null)
            return;

        if (context == null) {
            callback.onFailed(500, "Context 无效");
            return;
        }

        // 高德 REST：经/纬顺序（经线 longitude 在前）
        String locStr = longitude + "," + latitude;
        LL.d(TAG, "getWeatherByLocation: locStr=" + locStr);
        // From here the flow matches the network part of getWeather(Context): reverse geocode,
        // take the adcode, then call getWeather by adcode.
        WebLocRequest.getAddressByGps(locStr, radius, new WebLocObserver<CoordinateModel>() {
            public void onNext(CoordinateModel coordinateModel) {
                if (!CoordinateModel.isOk(coordinateModel) || coordinateModel.getRegeocode() == null) {
                    callback.onFailed(500, "服务器获取定位信息失败");
                    return;
                }

                // 定位
                CoordinateModel.RegeocodeData regeocodeData = coordinateModel.getRegeocode();
                CoordinateModel.RegeocodeData.AddressComponentBean component = regeocodeData.getAddressComponent();
                if (component != null) {
                    String adCode = component.getAdcode();
                    if (!TextUtils.isEmpty(adCode)) {
                        getWeather(adCode, callback);
                    } else {
                        callback.onFailed(500, "服务器获取adcode信息为空");
                    }
                } else {
                    callback.onFailed(500, "服务器获取位置信息为空");
                }
            }

            @Override
            public void onError(Throwable e) {
                callback.onFailed(500, "服务器返回错误：" + (e.getMessage() != null ? e.getMessage() : ""));
            }
        });
    }

    // 缓存定位信息
    private double cachedLatitude = 0.0;  // 缓存的纬度
    private double cachedLongitude = 0.0;  // 缓存的经度
    /**
     * The four cache fields are shared by getCurAddress and getAddressByLocation and are written
     * together only after a successful Geocoder lookup in transLocation2Address.
     */
    private List<Address> cachedAddresses = null;  // 缓存的地址信息
    private long cacheTimestamp = 0;  // 缓存时间戳
    private static final long ADDRESS_CACHE_EXPIRE_MS = 1000 * 60;  // 地址缓存过期时间：60秒
    /**
     * Compared per axis: cached latitude 30.00000 and new latitude 30.00005 differ by 0.00005,
     * which still counts as the same place; 30.00020 differs by 0.0002 and forces a new lookup.
     */
    private static final double LOCATION_THRESHOLD = 0.0001;  // 经纬度变化阈值，小于此值视为同一位置

    /**
     * The cache check runs only after a fresh fix arrives, so locating always happens and only the
     * Geocoder call can be skipped.
     */
    public void getCurAddress(final Context context, final LocationResult.LocationAddress callback) {
        if (callback == null)
            return;

        WebLocationMgr webLocationMgr = WebLocationMgr.get(context);
        if (webLocationMgr == null) {
            callback.onFailed(500, "Context 无效");
            return;
        }
        webLocationMgr.startLocation(new LocationResult.LocationGps() {
            @Override
            public void onSucceed(Location location) {
                // 检查缓存是否有效
                if (isAddressCacheValid(location.getLatitude(), location.getLongitude())) {
                    LL.d(TAG, "getCurAddress: 返回缓存数据");
                    callback.onSucceed(cachedAddresses);
                    return;
                }
                // 缓存无效，请求新数据
                LL.d(TAG, "getCurAddress: 缓存无效，请求新数据");
                // On a miss the Geocoder lookup runs and, if it succeeds, refreshes the cache
                // before the callback is invoked.
                transLocation2Address(context, location, callback);
            }

            @Override
            public void onFailed(int errCode, String message) {
                callback.onFailed(errCode, message);
            }
        });
    }

    /**
     * 检查缓存是否有效
     * 条件：1. 缓存数据存在 2. 缓存未过期 3. 经纬度变化在阈值范围内
     */
    private boolean isAddressCacheValid(double latitude, double longitude) {
        // 检查缓存数据是否存在
        if (cachedAddresses == null || cachedAddresses.isEmpty()) {
            // An empty or null list counts as no cache, so after clearAddressCache the zeroed
            // coordinates can never match.
            return false;
        }
        // 检查缓存是否过期
        long currentTime = System.currentTimeMillis();
        // For example, data stored 61,000 ms ago is past the 60,000 ms limit and is rejected even
        // if the position has not changed.
        if (currentTime - cacheTimestamp > ADDRESS_CACHE_EXPIRE_MS) {
            LL.d(TAG, "isAddressCacheValid: 缓存已过期");
            return false;
        }
        // 检查经纬度变化是否在阈值范围内
        double latDiff = Math.abs(latitude - cachedLatitude);
        double lngDiff = Math.abs(longitude - cachedLongitude);
        // Either axis moving past the threshold is enough to reject the cache; both must stay
        // within it for a hit.
        if (latDiff > LOCATION_THRESHOLD || lngDiff > LOCATION_THRESHOLD) {
            LL.d(TAG, "isAddressCacheValid: 经纬度已变化，latDiff=" + latDiff + ", lngDiff=" + lngDiff);
            return false;
        }
        return true;
    }

    /**
     * 清除地址缓存
     */
    public void clearAddressCache() {
        // Nulling the list is what disables the cache, because isAddressCacheValid rejects a null
        // list before it looks at time or coordinates.
        cachedLatitude = 0.0;
        cachedLongitude = 0.0;
        cachedAddresses = null;
        cacheTimestamp = 0;
    }

    /**
     * Checks the shared address cache against the given coordinates, so a recent getCurAddress
     * result for nearly the same spot can answer this call too.
     */
    public void getAddressByLocation(final Context context, double latitude, double longitude, final LocationResult.LocationAddress callback) {
        if (callback == null)
            return;

        if (context == null) {
            callback.onFailed(500, "Context 无效");
            return;
        }

        // 检查缓存是否有效
        if (isAddressCacheValid(latitude, longitude)) {
            LL.d(TAG, "getAddressByLocation: 返回缓存数据");
            callback.onSucceed(cachedAddresses);
            return;
        }
        // 缓存无效，请求新数据
        LL.d(TAG, "getAddressByLocation: 缓存无效，请求新数据");
        // The provider string only labels the Location; it is used here just to carry the two
        // coordinates into transLocation2Address.
        Location tempLoc = new Location("manual");
        tempLoc.setLatitude(latitude);
        tempLoc.setLongitude(longitude);
        transLocation2Address(context, tempLoc, callback);
    }

    /**
     * Works for any object by using toString; a null object, or text equal to "[]" or "null" in
     * any case, becomes "".
     */
    private static String objectToString(Object object) {
        if (object == null)
            return "";
        //  List<?>转为字符串
        String city = object.toString();
        if (city == null || "[]".equals(city) || "null".equalsIgnoreCase(city))
            city = "";
        return city;
    }

    /**
     * 坐标转换地址
     */
    private void transLocation2Address(Context context, Location location, final LocationResult.LocationAddress callback) {
        // 创建final副本供lambda访问
        final double finalLatitude = location.getLatitude();
        final double finalLongitude = location.getLongitude();

        // Geocoder.getFromLocation blocks, so the lookup runs on Schedulers.io() and results are
        // delivered on the Android main thread.
        Observable.create((ObservableOnSubscribe<List<Address>>) e -> {
                    Geocoder geocoder = new Geocoder(context,
                            Locale.getDefault());
                    try {
                        // Asks for at most 25 candidate addresses around the point.
                        List<Address> addresses = geocoder.getFromLocation(finalLatitude, finalLongitude, 25);
                        if (addresses != null && addresses.size() > 0) {
                            e.onNext(addresses);
                        } else {
                            // An empty or null result is turned into an error, so the success path
                            // always gets at least one address.
                            e.onError(new RuntimeException("解析地址信息为空"));
                        }
                    } catch (IOException ex) {
                        e.onError(ex);
                    }
                    // After onError the emitter has already terminated and this call has no
                    // effect, so it only completes the stream on the success path.
                    e.onComplete();
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(addresses -> {
                            // 更新缓存
                            cachedAddresses = addresses;
                            cachedLatitude = finalLatitude;
                            cachedLongitude = finalLongitude;
                            cacheTimestamp = System.currentTimeMillis();
                            LL.d(TAG, "transLocation2Address: 已更新缓存，lat=" + finalLatitude + ", lng=" + finalLongitude);

                            if (callback != null) {
                                callback.onSucceed(addresses);
                            }
                        },
                        throwable -> {
                            if (callback != null) {
                                // Code 600 marks Geocoder failures, including IOException and
                                // empty results, apart from the 500 used for network and server
                                // errors.
                                callback.onFailed(600, "解析地址信息错误：" + (throwable.getMessage() != null ? throwable.getMessage() : ""));
                            }
                        });
    }
}
