/*
 * Runs every location, search and weather call once against the server named by system properties,
 * and prints each outcome instead of asserting on it. It starts the app, sets URL, key and
 * channel, and puts both the device fix and the geocoder's single answer at the chosen point. It
 * then awaits each call in turn. All calls go through the one LocationHelper instance, so a radius
 * set for one call stays set for the next. The last two requests reuse earlier results: the
 * compass page's adcode and the converted coordinates.
 */
package com.fh.amap;

import static com.fh.amap.LocationCallsTest.addresses;
import static com.fh.amap.LocationCallsTest.compass;
import static com.fh.amap.LocationCallsTest.gps;
import static com.fh.amap.LocationCallsTest.nearBy;
import static com.fh.amap.LocationCallsTest.observer;
import static com.fh.amap.LocationCallsTest.pois;
import static com.fh.amap.LocationCallsTest.regeo;
import static com.fh.amap.LocationCallsTest.weather;
import static com.fh.amap.WebLocTestSupport.Box;
import static com.fh.amap.WebLocTestSupport.DeviceGeocoder;
import static com.fh.amap.WebLocTestSupport.await;

import android.app.Application;
import android.location.Address;
import android.location.Location;

import com.fh.amap.coord.WgsGcjTransform;
import com.fh.amap.loc.LocationHelper;
import com.fh.amap.model.CoordinateModel;
import com.fh.amap.model.PiosModels;
import com.fh.amap.model.WeatherModel;
import com.fh.amap.model.WeatherCastModel;
import com.fh.amap.net.WebLocRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Example, not run by the plain test command: the host app under Robolectric, against a running
 * stand-in of the web API. Inputs: -Dwebloc.url, -Dwebloc.key, -Dlat, -Dlng, -Dkeyword (README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class AmapExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebLocTestSupport.startApp(app);
        // Without properties, it uses a local server and WebLocTestSupport.KEY, and sets the
        // channel to example.
        WebLocTestSupport.setUp(System.getProperty("webloc.url", "http://127.0.0.1:8080/"),
                System.getProperty("webloc.key", WebLocTestSupport.KEY), "example");
        double lat = Double.parseDouble(System.getProperty("lat", "30.2612"));
        double lng = Double.parseDouble(System.getProperty("lng", "120.1467"));
        String keyword = System.getProperty("keyword", "咖啡");
        // The fix and the geocoder address share lat, lng, so the GPS-based and geocoder-based
        // calls describe the same spot.
        Location device = WebLocTestSupport.placeDevice(app, lat, lng);
        Address address = new Address(Locale.getDefault());
        address.setLatitude(lat);
        address.setLongitude(lng);
        address.setAddressLine(0, "device address at " + lat + "," + lng);
        DeviceGeocoder.addresses = Collections.singletonList(address);
        LocationHelper helper = LocationHelper.getInstance();

        // Each anonymous Box starts its request from its instance initializer, with a callback
        // bound to that same Box. await then returns it for printing.
        print("getCurLocation", await(new Box<Location>() {{
            helper.getCurLocation(app, gps(this));
        }}));
        // compass gives a Box holding address, adcode, city, district and the first weather text,
        // or one that carries only the failure.
        Box<String[]> page = compass(device);
        System.out.println("loadCompassPageData: " + (page.value != null ? Arrays.toString(page.value) : page));
        // setRadius is chained, so the radius is set and the reverse geocode made in one
        // expression.
        print("regeoByGpsFromLocation (radius 1000)", await(new Box<CoordinateModel.RegeocodeData>() {{
            helper.setRadius("1000").regeoByGpsFromLocation(app, device, regeo(this));
        }}));
        // This radius stays on the shared helper for getNearBy and the calls after it.
        helper.setRadius("1500");
        print("getNearBy", await(new Box<CoordinateModel.RegeocodeData>() {{
            helper.getNearBy(app, nearBy(this));
        }}));
        print("getSearch " + keyword, await(new Box<List<PiosModels.PioData>>() {{
            helper.getSearch(app, keyword, pois(this));
        }}));
        print("getWeather(context)", await(new Box<List<WeatherModel.WeatherLiveData>>() {{
            helper.getWeather(app, weather(this));
        }}));
        print("getWeatherByLocation", await(new Box<List<WeatherModel.WeatherLiveData>>() {{
            helper.getWeatherByLocation(app, lat, lng, weather(this));
        }}));
        print("getCurAddress", await(new Box<List<Address>>() {{
            helper.getCurAddress(app, addresses(this));
        }}));
        // The forecast uses the adcode from the compass page, or an empty code when that page
        // failed.
        String adcode = page.value != null ? page.value[1] : "";
        print("getWeatherAll " + adcode, await(new Box<WeatherCastModel>() {{
            WebLocRequest.getWeatherAll(adcode, observer(this));
        }}));
        // The converted pair is sent as lng,lat (element 1 before element 0), the order the tests
        // also use for this request.
        double[] gcj = WgsGcjTransform.wgs84ToGcj02(lat, lng);
        print("getAddressByAmap", await(new Box<CoordinateModel>() {{
            WebLocRequest.getAddressByAmap(gcj[1] + "," + gcj[0], "1000", observer(this));
        }}));
    }

    /**
     * Relies on the Box's string form to show either the value or the failure.
     */
    private static void print(String call, Box<?> box) {
        System.out.println(call + ": " + box);
    }
}
