/*
 * Holds a forecast response that Gson fills by reflection. The response is a list of ForecastData,
 * one per place, and each carries place fields plus a list of CastData days. There are no setters,
 * so field names must match the JSON keys exactly. Every value is a String, including week,
 * temperatures and wind force, so callers parse numbers themselves.
 */
package com.fh.amap.model;

import com.google.gson.Gson;

import java.util.List;

/**
 * 预报天气
 */
public class WeatherCastModel extends WebLocBase {

    /**
     * Null when the response has no forecasts key. The tests read element 0 as the requested
     * place.
     */
    private List<ForecastData> forecasts;

    public List<ForecastData> getForecasts() {
        return forecasts;
    }

    public static class ForecastData {
        private String city;
        private String adcode;
        private String province;
        private String reporttime;
        /**
         * One entry per forecast day, in response order. The tests expect two entries for their
         * place and read the daytime weather of the second.
         */
        private List<CastData> casts;

        public String getCity() {
            return city;
        }

        public String getAdcode() {
            return adcode;
        }

        public String getProvince() {
            return province;
        }

        public String getReporttime() {
            return reporttime;
        }

        public List<CastData> getCasts() {
            return casts;
        }

        @Override
        public String toString() {
            // Builds a new Gson per call and serialises every field, which gives a JSON string for
            // logs.
            return new Gson().toJson(this);
        }
    }

    public static class CastData {

        /**
         * date : 2026-12-16
         * week : 3
         * dayweather : 晴
         * nightweather : 多云
         * daytemp : 14
         * nighttemp : 5
         * daywind : 东北
         * nightwind : 东北
         * daypower : 1-3
         * nightpower : 1-3
         */

        private String date;
        /**
         * Day of week as text, such as 3 in the sample above. Nothing here parses it.
         */
        private String week;
        private String dayweather;
        private String nightweather;
        /**
         * Temperatures arrive as strings such as 14 and 5. A minus sign, if present, stays inside
         * the string.
         */
        private String daytemp;
        private String nighttemp;
        private String daywind;
        private String nightwind;
        /**
         * Wind force is a range string such as 1-3, not a number.
         */
        private String daypower;
        private String nightpower;

        public String getDate() {
            return date;
        }

        public String getWeek() {
            return week;
        }

        public String getDayweather() {
            return dayweather;
        }

        public String getNightweather() {
            return nightweather;
        }

        public String getDaytemp() {
            return daytemp;
        }

        public String getNighttemp() {
            return nighttemp;
        }

        public String getDaywind() {
            return daywind;
        }

        public String getNightwind() {
            return nightwind;
        }

        public String getDaypower() {
            return daypower;
        }

        public String getNightpower() {
            return nightpower;
        }
    }
}
