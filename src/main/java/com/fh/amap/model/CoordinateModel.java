/*
 * Holds the reverse-geocoding reply that Gson fills from JSON: the inherited status fields plus a
 * regeocode block with a formatted address, an address breakdown, and lists of areas and points of
 * interest. Every field stays null when its key is missing. Many fields are typed Object so they
 * can take whatever JSON shape arrives, which Gson turns into a String, Double, List or Map.
 */
package com.fh.amap.model;

import com.google.gson.Gson;

import java.util.List;

/**
 * 根据 gps 或 高德坐标 获取地址 的data
 */
public class CoordinateModel extends WebLocBase {


    /**
     * Null when the reply has no regeocode key, for example on a failed request, so check
     * isSuccess first.
     */
    private RegeocodeData regeocode;


    public RegeocodeData getRegeocode() {
        return regeocode;
    }


    /**
     * Static so Gson can build it without a CoordinateModel; its three inner types hold the nested
     * address, area and point data.
     */
    public static class RegeocodeData {

        private String formatted_address;
        private AddressComponentBean addressComponent;
        private List<AoisBean> aois;
        private List<PoisBean> pois;


        public String getFormatted_address() {
            return formatted_address;
        }

        public AddressComponentBean getAddressComponent() {
            return addressComponent;
        }

        public List<AoisBean> getAois() {
            return aois;
        }

        public List<PoisBean> getPois() {
            return pois;
        }

        @Override
        public String toString() {
            // A new Gson is built on each call and prints the whole block, nested lists included,
            // as JSON.
            Gson gson = new Gson();
            return gson.toJson(this);
        }

        /**
         * Every field except adcode is Object, so a value that comes back as an array or a string
         * both deserialize without error.
         */
        public class AddressComponentBean {

            private Object city;
            private Object province;
            private Object district;
            private Object street;
            /**
             * Kept as a String, unlike the neighbouring fields, so callers can read it without a
             * cast.
             */
            private String adcode;
            private Object citycode;


            public Object getCity() {
                return city;
            }

            public Object getProvince() {
                return province;
            }

            public Object getDistrict() {
                return district;
            }

            public Object getStreet() {
                return street;
            }

            public String getAdcode() {
                return adcode;
            }

            public Object getCitycode() {
                return citycode;
            }

            @Override
            public String toString() {
                Gson gson = new Gson();
                return gson.toJson(this);
            }
        }

        /**
         * One nearby point of interest. Only name and location are typed as String.
         */
        public class PoisBean {

            private Object id;
            private Object direction;
            private Object address;
            private Object poiweight;
            private String name;
            private String location;
            private Object distance;
            private Object type;

            public Object getId() {
                return id;
            }

            public Object getDirection() {
                return direction;
            }

            public Object getAddress() {
                return address;
            }

            public Object getPoiweight() {
                return poiweight;
            }

            public String getName() {
                return name;
            }

            public String getLocation() {
                return location;
            }

            public Object getDistance() {
                return distance;
            }

            public Object getType() {
                return type;
            }

            @Override
            public String toString() {
                // Each value is wrapped in single quotes, so an absent field prints as 'null'.
                return "PoisBean{" +
                        "id='" + id + '\'' +
                        ", direction='" + direction + '\'' +
                        ", address='" + address + '\'' +
                        ", poiweight='" + poiweight + '\'' +
                        ", name='" + name + '\'' +
                        ", location='" + location + '\'' +
                        ", distance='" + distance + '\'' +
                        ", type='" + type + '\'' +
                        '}';
            }
        }

        /**
         * One area entry, with the same mix of String and Object fields as PoisBean.
         */
        public class AoisBean {

            private Object area;
            private Object type;
            private Object id;
            /**
             * A String, read as Gson delivers it and not split into numbers here.
             */
            private String location;
            private String adcode;
            private String name;
            private Object distance;

            public Object getArea() {
                return area;
            }

            public Object getType() {
                return type;
            }

            public Object getId() {
                return id;
            }

            public String getLocation() {
                return location;
            }

            public String getAdcode() {
                return adcode;
            }

            public String getName() {
                return name;
            }

            public Object getDistance() {
                return distance;
            }

            @Override
            public String toString() {
                return "AoisBean{" +
                        "area='" + area + '\'' +
                        ", type='" + type + '\'' +
                        ", id='" + id + '\'' +
                        ", location='" + location + '\'' +
                        ", adcode='" + adcode + '\'' +
                        ", name='" + name + '\'' +
                        ", distance='" + distance + '\'' +
                        '}';
            }
        }
    }
}
