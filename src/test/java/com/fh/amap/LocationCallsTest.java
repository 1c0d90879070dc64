/*
 * Exercises each public call of LocationHelper and WebLocRequest under Robolectric. The geocoder
 * is shadowed, and setUp starts the app, calls WebLocTestSupport.useStub and places the device
 * fix. The static helpers adapt every LocationResult callback and WebLocObserver to a Box. Each
 * test starts a call, awaits its Box and asserts on the value, code or message. AmapExample and
 * LocationBranchesTest reuse these helpers. One test also reads the logged request URL to check
 * its query parameters and AES signature.
 */
package com.fh.amap;

import static com.fh.amap.WebLocTestSupport.Box;
import static com.fh.amap.WebLocTestSupport.DeviceGeocoder;
import static com.fh.amap.WebLocTestSupport.await;
import static com.fh.amap.WebLocTestSupport.placeDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Address;
import android.location.Location;
import android.os.Build;

import com.fh.amap.callback.LocationResult;
import com.fh.amap.model.CoordinateModel;
import com.fh.amap.model.PiosModels;
import com.fh.amap.model.WeatherCastModel;
import com.fh.amap.model.WeatherModel;
import com.fh.amap.net.WebLocRequest;
import com.fh.amap.net.encrypt.AESUtil;
import com.fh.amap.net.rx.WebLocObserver;
import com.fh.amap.loc.LocationHelper;

import okhttp3.HttpUrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Each call of LocationHelper and WebLocRequest, against the web API's stand-in. The device
 * stands by the West Lake in Hangzhou (WGS-84).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class LocationCallsTest {
    /**
     * Point by the West Lake in WGS-84. setUp makes it the device fix, and LocationBranchesTest
     * reuses it as a plain location.
     */
    static final double LAT = 30.2612, LNG = 120.1467;

    private final LocationHelper helper = LocationHelper.getInstance();
    private Application app;
    private Location device;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        WebLocTestSupport.startApp(app);
        WebLocTestSupport.useStub();
        // Every test starts with the device at LAT, LNG.
        device = placeDevice(app, LAT, LNG);
    }

    /**
     * Maps onNext to a success and any error to code 500 with the exception message.
     * Observer-based calls therefore fill a Box the same way as callback-based ones.
     */
    static <T> WebLocObserver<T> observer(Box<T> box) {
        return new WebLocObserver<T>() {
            @Override
            public void onNext(T t) {
                box.ok(t);
            }

            @Override
            public void onError(Throwable e) {
                box.fail(500, e.getMessage());
            }
        };
    }

    /**
     * Every callback adapter below passes onSucceed to box.ok, and onFailed to box.fail with the
     * original code and message unchanged.
     */
    static LocationResult.LocationWeather weather(Box<List<WeatherModel.WeatherLiveData>> box) {
        return new LocationResult.LocationWeather() {
            public void onSucceed(List<WeatherModel.WeatherLiveData> lives) {
                box.ok(lives);
            }

            public void onFailed(int errCode, String msg) {
                box.fail(errCode, msg);
            }
        };
    }

    static LocationResult.LocationCurCity regeo(Box<CoordinateModel.RegeocodeData> box) {
        return new LocationResult.LocationCurCity() {
            public void onSucceed(CoordinateModel.RegeocodeData regeocode) {
                box.ok(regeocode);
            }

            public void onFailed(int errCode, String msg) {
                box.fail(errCode, msg);
            }
        };
    }

    /**
     * Used for getCurLocation. The Location it receives is the fix that the tests compare against
     * LAT and LNG.
     */
    static LocationResult.LocationGps gps(Box<Location> box) {
        return new LocationResult.LocationGps() {
            public void onSucceed(Location location) {
                box.ok(location);
            }

            public void onFailed(int errCode, String msg) {
                box.fail(errCode, msg);
            }
        };
    }

    static LocationResult.LocationNearBy nearBy(Box<CoordinateModel.RegeocodeData> box) {
        return new LocationResult.LocationNearBy() {
            public void onSucceed(CoordinateModel.RegeocodeData regeocode) {
                box.ok(regeocode);
            }

            public void onFailed(int errCode, String msg) {
                box.fail(errCode, msg);
            }
        };
    }

    static LocationResult.LocationPoi pois(Box<List<PiosModels.PioData>> box) {
        return new LocationResult.LocationPoi() {
            public void onSucceed(List<PiosModels.PioData> pois) {
                box.ok(pois);
            }

            public void onFailed(int errCode, String msg) {
                box.fail(errCode, msg);
            }
        };
    }

    static LocationResult.LocationAddress addresses(Box<List<Address>> box) {
        return new LocationResult.LocationAddress() {
            public void onSucceed(List<Address> addresses) {
                box.ok(addresses);
            }

            public void onFailed(int errCode, String msg) {
                box.fail(errCode, msg);
            }
        };
    }

    /**
     * Runs loadCompassPageData and flattens its result into address, adcode, city, district and
     * the first live weather text. When lives is empty, that last element is an empty string, so
     * tests compare plain strings.
     */
    static Box<String[]> compass(Location location) throws InterruptedException {
        Box<String[]> box = new Box<>();
        LocationHelper.getInstance().loadCompassPageData(RuntimeEnvironment.getApplication(), location, new LocationResult.CompassPage() {
            public void onSucceed(String address, String adcode, String city, String district, List<WeatherModel.WeatherLiveData> lives) {
                box.ok(new String[]{address, adcode, city, district, lives.isEmpty() ? "" : lives.get(0).getWeather()});
            }

            public void onFailed(int errCode, String msg) {
                box.fail(errCode, msg);
            }
        });
        // Unlike the other adapters, it returns only after await, so callers get the Box with its
        // outcome already set.
        return await(box);
    }

    /**
     * Builds a bare Location with only lat and lng, to ask about places other than the device fix.
     * Its time and accuracy are left unset.
     */
    static Location at(double lat, double lng) {
        Location location = new Location("manual");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    @Test
    public void everyRequestCarriesAppInfoSignedWithTheAesKey() throws Exception {
        // Clears earlier log lines so the loop below sees only URLs from this request.
        ShadowLog.clear();
        await(new Box<CoordinateModel.RegeocodeData>() {{
            helper.regeoByGpsFromLocation(app, device, regeo(this));
        }});
        String url = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Keeps the last matching line and the text after its first colon. That colon ends the
            // prefix, so the rest is the full rewritten URL, including its own scheme colon.
            if (item.msg.startsWith("encryptInterceptor(),新请求地址:")) url = item.msg.substring(item.msg.indexOf(':') + 1);
        }
        HttpUrl sent = HttpUrl.get(url);
        // Each request carries the configured channel and the device brand, model and OS release
        // as query parameters.
        assertEquals(WebLocTestSupport.CHANNEL, sent.queryParameter("channel"));
        assertEquals(Build.BRAND, sent.queryParameter("brand"));
        assertEquals(Build.MODEL, sent.queryParameter("model"));
        assertEquals(Build.VERSION.RELEASE, sent.queryParameter("os_version"));
        // sig decrypts with the test key to three comma-separated parts: package name, version
        // code, and the request time in DateFormatUtil's format.
        String[] sig = AESUtil.decrypt(sent.queryParameter("sig"), WebLocTestSupport.KEY).split(",");
        assertEquals("com.fh.fh_tpl", sig[0]);
        assertEquals("1", sig[1]);
        assertTrue(sig[2].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void currentLocationIsTheDevicesFix() throws Exception {
        Box<Location> box = new Box<>();
        helper.getCurLocation(app, gps(box));
        assertEquals(LAT, await(box).value.getLatitude(), 1e-9);
        assertEquals(LNG, box.value.getLongitude(), 1e-9);
    }

    @Test
    public void compassPageHasAddressAdcodeCityDistrictAndWeather() throws Exception {
        // Fields come back in compass's order: address, adcode, city, district, weather.
        String[] page = compass(device).value;
        assertEquals("浙江省杭州市西湖区北山街1号断桥咖啡馆", page[0]);
        assertEquals("330106", page[1]);
        assertEquals("杭州市", page[2]);
        assertEquals("西湖区", page[3]);
        assertEquals("晴", page[4]);
    }

    @Test
    public void reverseGeocodeUsesTheRadius() throws Exception {
        Box<CoordinateModel.RegeocodeData> box = new Box<>();
        // Radius 600 limits the result to two POIs, closest first, and no AOIs.
        helper.setRadius("600").regeoByGpsFromLocation(app, device, regeo(box));
        CoordinateModel.RegeocodeData data = await(box).value;
        assertEquals(2, data.getPois().size());
        assertEquals("断桥咖啡馆", data.getPois().get(0).getName());
        assertEquals("北山公园", data.getPois().get(1).getName());
        assertTrue(data.getAois().isEmpty());
    }

    @Test
    public void nearByGivesPoisAndAoisAroundTheDevice() throws Exception {
        Box<CoordinateModel.RegeocodeData> box = new Box<>();
        helper.getNearBy(app, nearBy(box));
        CoordinateModel.RegeocodeData data = await(box).value;
        // getNearBy uses the device fix and returns POIs, AOIs and the address component of the
        // same place.
        assertEquals(3, data.getPois().size());
        assertEquals("西湖风景名胜区", data.getAois().get(0).getName());
        assertEquals("330106", data.getAddressComponent().getAdcode());
    }

    @Test
    public void searchAroundTheDeviceOrAGivenLocation() throws Exception {
        Box<List<PiosModels.PioData>> near = new Box<>();
        // getSearch centres on the device fix. startSearch below takes an explicit lng,lat centre,
        // here in Beijing.
        helper.getSearch(app, "咖啡", pois(near));
        assertEquals("断桥咖啡馆", await(near).value.get(0).getName());
        assertEquals(3, near.value.size());

        Box<List<PiosModels.PioData>> beijing = new Box<>();
        helper.startSearch("公园", "116.4039,39.9254", pois(beijing));
        assertEquals("景山公园", await(beijing).value.get(0).getName());
        assertEquals("东城区", beijing.value.get(0).getAdname());
    }

    @Test
    public void liveWeatherForTheDeviceAnAdcodeOrALocation() throws Exception {
        Box<List<WeatherModel.WeatherLiveData>> here = new Box<>();
        // Live weather can come from the device's place, from an adcode directly, or from a given
        // lat, lng, which first needs an adcode for that point.
        helper.getWeather(app, weather(here));
        assertEquals("330106", await(here).value.get(0).getAdcode());

        Box<List<WeatherModel.WeatherLiveData>> byCode = new Box<>();
        helper.getWeather("330102", weather(byCode));
        assertEquals("多云", await(byCode).value.get(0).getWeather());

        Box<List<WeatherModel.WeatherLiveData>> byLocation = new Box<>();
        helper.getWeatherByLocation(app, 39.9240, 116.3977, weather(byLocation));
        assertEquals("-2", await(byLocation).value.get(0).getTemperature());
    }

    @Test
    public void addressesFromTheSystemGeocoder() throws Exception {
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "浙江省杭州市西湖区北山街1号");
        DeviceGeocoder.addresses = Collections.singletonList(address);

        Box<List<Address>> current = new Box<>();
        helper.getCurAddress(app, addresses(current));
        assertEquals("浙江省杭州市西湖区北山街1号", await(current).value.get(0).getAddressLine(0));

        // Cleared so the second lookup reaches the geocoder. The expected count of 2 is the
        // getCurAddress lookup plus this one.
        helper.clearAddressCache();
        Box<List<Address>> given = new Box<>();
        helper.getAddressByLocation(app, 39.9240, 116.3977, addresses(given));
        assertEquals(1, await(given).value.size());
        assertEquals(2, DeviceGeocoder.calls);
    }

    @Test
    public void forecastAndReverseGeocodeByAmapCoordinates() throws Exception {
        Box<WeatherCastModel> cast = new Box<>();
        // getWeatherAll answers through a WebLocObserver with the whole forecast model, not
        // through a LocationResult callback.
        WebLocRequest.getWeatherAll("330106", observer(cast));
        WeatherCastModel.ForecastData forecast = await(cast).value.getForecasts().get(0);
        assertEquals("西湖区", forecast.getCity());
        assertEquals(2, forecast.getCasts().size());
        assertEquals("小雨", forecast.getCasts().get(1).getDayweather());

        Box<CoordinateModel> amap = new Box<>();
        // Takes lng,lat and a radius string. The test checks isOk on the response before reading
        // the formatted address.
        WebLocRequest.getAddressByAmap("116.4039,39.9254", "500", observer(amap));
        assertTrue(CoordinateModel.isOk(await(amap).value));
        assertEquals("北京市北京市东城区景山西街44号景山公园", amap.value.getRegeocode().getFormatted_address());
        assertNotNull(amap.value.getRegeocode().getAois());
    }
}
