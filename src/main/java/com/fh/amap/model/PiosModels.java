/*
 * Holds a keyword-search reply as Gson fills it: the inherited status fields plus a list of
 * matching points of interest, each with only String fields for its name, coordinates, type codes
 * and administrative names.
 */
package com.fh.amap.model;

import com.google.gson.Gson;

import java.util.List;

/**
 * @Description: 关键字搜索 的poi数据 列表
 */
public class PiosModels extends WebLocBase {


    /**
     * Null when the reply has no pois key, and may be empty when nothing matched.
     */
    private List<PioData> pois;

    public List<PioData> getPois() {
        return pois;
    }

    /**
     * Static so Gson can build entries without an outer instance. Any field missing from an entry
     * stays null, and address is absent from the sample in the comment below.
     */
    public static class PioData {


        /**
         * id : B0FFG4FWH0
         * name : 东方融侨国际广场
         * location : 120.309048,30.167131
         * type : 商务住宅;商务写字楼;商务写字楼
         * typecode : 120200
         * pname : 浙江省
         * cityname : 杭州市
         * adname : 滨江区
         * pcode : 070000
         * citycode : 330108
         * adcode : 330078
         */

        private String id;
        private String name;
        private String location;
        private String type;
        private String typecode;
        private String pname;
        private String cityname;
        private String adname;
        private String address;
        private String pcode;
        private String citycode;
        private String adcode;


        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLocation() {
            return location;
        }

        public String getType() {
            return type;
        }

        public String getTypecode() {
            return typecode;
        }

        public String getPname() {
            return pname;
        }

        public String getCityname() {
            return cityname;
        }

        public String getAdname() {
            return adname;
        }

        public String getAddress() {
            return address;
        }

        public String getPcode() {
            return pcode;
        }

        public String getCitycode() {
            return citycode;
        }

        public String getAdcode() {
            return adcode;
        }

        @Override
        public String toString() {
            // Prints the entry as JSON with a new Gson on each call.
            Gson gson = new Gson();
            return gson.toJson(this);
        }
    }
}
