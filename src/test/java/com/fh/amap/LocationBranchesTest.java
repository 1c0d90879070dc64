/*
 * Checks the error and cache branches of LocationHelper under Robolectric, with the system
 * geocoder shadowed. setUp starts the app and calls WebLocTestSupport.useStub before each test.
 * Each test then drives one branch: permission, fix age and provider state, key length, empty
 * results, a missing adcode, a failed weather step, or a cache. The codes and messages asserted
 * here are the ones callers receive through the LocationResult callbacks.
 */
package com.fh.amap;

import static com.fh.amap.LocationCallsTest.addresses;
import static com.fh.amap.LocationCallsTest.at;
import static com.fh.amap.LocationCallsTest.compass;
import static com.fh.amap.LocationCallsTest.pois;
import static com.fh.amap.LocationCallsTest.weather;
import static com.fh.amap.WebLocTestSupport.Box;
import static com.fh.amap.WebLocTestSupport.DeviceGeocoder;
import static com.fh.amap.WebLocTestSupport.await;
import static com.fh.amap.WebLocTestSupport.locationManager;
import static com.fh.amap.WebLocTestSupport.placeDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.fh.amap.constants.WebLocConstants;
import com.fh.amap.loc.LocationHelper;
import com.fh.amap.model.WeatherModel;
import com.fh.amap.net.encrypt.AESUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The branches and error paths that the location and weather calls rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class LocationBranchesTest {
    /**
     * The same singleton instance serves every test in this class and the other test classes.
     */
    private final LocationHelper helper = LocationHelper.getInstance();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        WebLocTestSupport.startApp(app);
        WebLocTestSupport.useStub();
    }

    /**
     * Starts getCurLocation and returns the Box without waiting, so a test can change the location
     * manager before the result arrives.
     */
    private Box<Location> curLocation() {
        Box<Location> box = new Box<>();
        helper.getCurLocation(app, LocationCallsTest.gps(box));
        return box;
    }

    @Test
    public void permissionDeniedIs200() {
        // With fine location denied, the test reads code 200 with no await, so that failure is
        // reported before getCurLocation returns.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Box<Location> box = curLocation();
        assertEquals(200, box.code);
    }

    @Test
    public void staleFixIsNotUsed_listenerGivesTheNextFix_or400WhenItsProviderIsTurnedOff() throws Exception {
        // The fix is six minutes old, and the test expects getCurLocation not to answer with it.
        Location stale = placeDevice(app, 30.0, 120.0);
        stale.setTime(System.currentTimeMillis() - 6 * 60 * 1000L);
        shadowOf(locationManager(app)).simulateLocation(stale);

        Box<Location> next = curLocation();
        // After the main looper runs, the Box is still open, so no answer came from the stale
        // last-known fix.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(next.done);
        Location fresh = new Location(LocationManager.NETWORK_PROVIDER);
        fresh.setLatitude(31.0);
        fresh.setLongitude(121.0);
        // This fix is just as old, yet it completes the request. So only the last-known fix is
        // held to an age limit, not updates that reach the listener.
        fresh.setTime(System.currentTimeMillis() - 6 * 60 * 1000L);
        shadowOf(locationManager(app)).simulateLocation(fresh);
        assertEquals(31.0, await(next).value.getLatitude(), 1e-9);

        Box<Location> off = curLocation();
        // Turning off the provider the listener waits on ends the request with code 400 and the
        // provider name as the message.
        shadowOf(locationManager(app)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals(400, await(off).code);
        assertEquals(LocationManager.NETWORK_PROVIDER, off.msg);
    }

    @Test
    public void keyThatIsNotSixteenCharacters_requestIsRefused() throws Exception {
        // encrypt returns null for a key whose length is not 16.
        assertNull(AESUtil.encrypt("com.fh.fh_tpl,1,now", "short"));
        // The bad key is set globally, so the signing step fails inside the request chain. The
        // compass page reports this as code 500 with its reverse-geocode failure message.
        WebLocConstants.setAesKey("short");
        Box<String[]> page = compass(at(LocationCallsTest.LAT, LocationCallsTest.LNG));
        assertEquals(500, page.code);
        assertEquals("逆地理失败", page.msg);
    }

    @Test
    public void searchWithNoPoisFails() throws Exception {
        Box<List<com.fh.amap.model.PiosModels.PioData>> box = new Box<>();
        // startSearch takes a keyword and a lng,lat centre. For this keyword, an empty POI list
        // comes back and is reported through onFailed.
        helper.startSearch("没有这个地方", "120.15,30.25", pois(box));
        assertEquals("服务器获取POI信息为空", await(box).msg);
    }

    @Test
    public void placeWithNoAdcode_compassAndWeatherFail() throws Exception {
        // The point 0.5, 0.5 resolves to no adcode. The compass page and getWeatherByLocation each
        // report this with their own message.
        assertEquals("缺少行政区划编码", compass(at(0.5, 0.5)).msg);
        Box<List<WeatherModel.WeatherLiveData>> box = new Box<>();
        helper.getWeatherByLocation(app, 0.5, 0.5, weather(box));
        assertEquals("服务器获取adcode信息为空", await(box).msg);
    }

    @Test
    public void failedWeatherStillGivesTheCompassPageWithEmptyLives() throws Exception {
        // At this Binjiang point, reverse geocoding succeeds but the weather step fails. The page
        // still arrives, and its fifth element is empty because compass maps an empty lives list
        // to an empty string.
        String[] page = compass(at(30.2105, 120.2074)).value;
        assertEquals("330108", page[1]);
        assertEquals("滨江区", page[3]);
        assertEquals("", page[4]);
    }

    @Test
    public void weatherCacheAnswersTheSecondCallAtOnce() throws Exception {
        Box<List<WeatherModel.WeatherLiveData>> first = new Box<>();
        // The first request for 110101 goes out, and its list is then kept for the second call.
        helper.getWeather("110101", weather(first));
        await(first);
        Box<List<WeatherModel.WeatherLiveData>> second = new Box<>();
        helper.getWeather("110101", weather(second));
        // The second call completes before getWeather returns and gives the very same list object,
        // so it came from WeatherCache without a request.
        assertTrue(second.done);
        assertSame(first.value, second.value);
    }

    @Test
    public void addressCacheByPlaceAndClear_andEmptyGeocoderIs600() throws Exception {
        Address address = new Address(Locale.CHINA);
        DeviceGeocoder.addresses = Collections.singletonList(address);
        await(new Box<List<Address>>() {{
            helper.getAddressByLocation(app, 30.0, 120.0, addresses(this));
        }});
        Box<List<Address>> hit = new Box<>();
        // 30.00008 lies about 9 m north of 30.0 and counts as the same place: the answer is
        // immediate and the geocoder count stays at 1.
        helper.getAddressByLocation(app, 30.00008, 120.0, addresses(hit));
        assertTrue(hit.done);
        assertEquals(1, DeviceGeocoder.calls);

        await(new Box<List<Address>>() {{
            // 30.0002 lies about 22 m away, so it is treated as a new place and costs a second
            // geocoder call.
            helper.getAddressByLocation(app, 30.0002, 120.0, addresses(this));
        }});
        assertEquals(2, DeviceGeocoder.calls);

        // After clearing, the same point is looked up again. The geocoder now returns an empty
        // list, which gives code 600, and the count of 3 shows the call was not served from the
        // cache.
        helper.clearAddressCache();
        DeviceGeocoder.addresses = Collections.emptyList();
        Box<List<Address>> empty = new Box<>();
        helper.getAddressByLocation(app, 30.0002, 120.0, addresses(empty));
        assertEquals(600, await(empty).code);
        assertEquals(3, DeviceGeocoder.calls);
    }
}
