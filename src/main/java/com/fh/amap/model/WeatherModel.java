/*
 * Holds a live-weather response that Gson fills by reflection. lives is a list of WeatherLiveData,
 * one per place, each a flat set of string fields named after the JSON keys. WeatherCache stores
 * these lists by adcode, and the compass page shows the weather of the first entry.
 */
package com.fh.amap.model;

import com.google.gson.Gson;

import java.util.List;

/**
 * 实时天气
 */
public class WeatherModel extends WebLocBase {

    /**
     * Null when the key is absent from the response. The tests read element 0.
     */
    private List<WeatherLiveData> lives;

    public List<WeatherLiveData> getLives() {
        return lives;
    }

    public static class WeatherLiveData {

        /**
         * province : 浙江省
         * city : 西湖区
         * adcode : 330106
         * weather : 晴
         * temperature : 12
         * winddirection : 东北
         * windpower : ≤3
         * humidity : 60
         * reporttime : 2026-12-16 16:00:00
         */

        private String province;
        private String city;
        /**
         * Administrative code of the place, such as 330106: the same kind of code that
         * WeatherCache and getWeather(String, …) take.
         */
        private String adcode;
        private String weather;
        /**
         * Kept as a string, so values such as -2 must be parsed by the caller.
         */
        private String temperature;
        private String winddirection;
        /**
         * May hold non-numeric text such as ≤3.
         */
        private String windpower;
        private String humidity;
        private String reporttime;

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getAdcode() {
            return adcode;
        }

        public String getWeather() {
            return weather;
        }

        public String getTemperature() {
            return temperature;
        }

        public String getWinddirection() {
            return winddirection;
        }

        public String getWindpower() {
            return windpower;
        }

        public String getHumidity() {
            return humidity;
        }

        public String getReporttime() {
            return reporttime;
        }

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }
}
