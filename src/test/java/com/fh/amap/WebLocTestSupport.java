package com.fh.amap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.fh.amap.constants.WebLocConstants;
import com.fh.amap.loc.LocationHelper;
import com.fh.amap.loc.WebLocationMgr;
import com.fh.amap.stub.WebLocApiStub;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The host app's part, shared by the tests and the example: points the library at the web API's
 * stand-in, puts the device somewhere and waits for callbacks on the main looper.
 */
public class WebLocTestSupport {
    public static final String KEY = "0123456789abcdef";
    public static final String CHANNEL = "robolectric";

    private static String stubUrl;

    /** Starts the stand-in in-process once, on a free port, and sets the app's settings to it. */
    public static void useStub() throws Exception {
        if (stubUrl == null) {
            stubUrl = "http://127.0.0.1:" + WebLocApiStub.start(0, KEY).getAddress().getPort() + "/";
        }
        setUp(stubUrl, KEY, CHANNEL);
    }

    public static void setUp(String baseUrl, String key, String channel) {
        WebLocConstants.setBaseUrl(baseUrl);
        WebLocConstants.setAesKey(key);
        WebLocConstants.setAppChannel(channel);
        // Singletons outlive Robolectric's per-test application: start each test from scratch.
        WebLocationMgr.get(RuntimeEnvironment.getApplication()).destory();
        ReflectionHelpers.setStaticField(WebLocationMgr.class, "locationManager", null);
        LocationHelper.getInstance().setRadius("1500").clearAddressCache();
        DeviceGeocoder.addresses = new ArrayList<>();
        DeviceGeocoder.calls = 0;
    }

    /** What Android does at the app's start: creates WebLocProvider from its manifest entry. */
    public static void startApp(Application app) {
        app.getContentResolver().acquireContentProviderClient("com.fh.fh_tpl.weblocprovider").close();
    }

    public static LocationManager locationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Grants location and gives the device a fresh network fix at lat/lng. */
    public static Location placeDevice(Application app, double lat, double lng) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager(app)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager(app)).simulateLocation(location);
        return location;
    }

    /** Runs the main looper until the callback has answered. */
    public static <T> Box<T> await(Box<T> box) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!box.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("no callback", box.done);
        return box;
    }

    public static class Box<T> {
        public volatile boolean done;
        public T value;
        public int code;
        public String msg;

        public void ok(T value) {
            this.value = value;
            done = true;
        }

        public void fail(int code, String msg) {
            this.code = code;
            this.msg = msg;
            done = true;
        }

        @Override
        public String toString() {
            return value != null ? String.valueOf(value) : "failed " + code + ": " + msg;
        }
    }

    /** The device's geocoder: answers with the addresses given here. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        public static List<Address> addresses = new ArrayList<>();
        public static int calls;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            calls++;
            return addresses;
        }
    }
}
