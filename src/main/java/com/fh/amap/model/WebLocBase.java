/*
 * Base for the web-service replies, holding status, info and infocode, which stay empty strings
 * when a key is missing.
 */
package com.fh.amap.model;

import com.google.gson.Gson;

public class WebLocBase {


    public static String SUCCESS_CODE = "1";
    public static String SUCCESS_INFO_CODE = "10000";
    /**
     * status : 0
     * info : INVALID_USER_KEY
     * infocode : 10001
     */

    private String status = "";
    private String info = "";
    private String infocode = "";

    /**
     * Both codes must match. Example: status "0" with infocode "10001" gives false.
     */
    public boolean isSuccess() {
        return SUCCESS_CODE.equalsIgnoreCase(status) && SUCCESS_INFO_CODE.equalsIgnoreCase(infocode);
    }

    public String getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }

    public String getInfocode() {
        return infocode;
    }

    public static boolean isOk(WebLocBase value) {
        return value != null && value.isSuccess();
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
