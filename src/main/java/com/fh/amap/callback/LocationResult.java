/*
 * Groups the callback interfaces that the location, search and weather calls report through. Each
 * pairs an onSucceed carrying the call's result with an onFailed(errCode, msg). The tests read
 * codes from that second method: 200 for denied permission, 400 for a disabled provider, 500 for a
 * failed request and 600 for an empty geocoder answer.
 */
package com.fh.amap.callback;

import android.location.Address;
import android.location.Location;

import com.fh.amap.model.CoordinateModel;
import com.fh.amap.model.PiosModels;
import com.fh.amap.model.WeatherModel;

import java.util.List;

/**
 * 定位相关的回调
 */
public interface LocationResult {

    interface LocationGps {
        void onSucceed(Location location);

        void onFailed(int errCode, String msg);
    }

    interface CompassPage {
        /**
         * Delivers the whole compass page in one call: formatted address, adcode, city, district
         * and the live weather list. The tests expect that list to be empty, not null, when the
         * weather step fails.
         */
        void onSucceed(String address, String adcode, String city, String district, List<WeatherModel.WeatherLiveData> lives);

        void onFailed(int errCode, String msg);
    }

    interface LocationCurCity {
        void onSucceed(CoordinateModel.RegeocodeData regeocode);

        void onFailed(int errCode, String msg);
    }

    interface LocationNearBy {
        void onSucceed(CoordinateModel.RegeocodeData regeocode);

        void onFailed(int errCode, String msg);
    }

    interface LocationPoi {
        void onSucceed(List<PiosModels.PioData> pois);

        void onFailed(int errCode, String msg);
    }

    interface LocationWeather {
        void onSucceed(List<WeatherModel.WeatherLiveData> lives);

        void onFailed(int errCode, String msg);
    }

    interface LocationAddress {
        void onSucceed(List<Address> addresses);

        void onFailed(int errCode, String msg);
    }
}
