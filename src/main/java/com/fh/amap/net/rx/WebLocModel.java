/*
 * Generic envelope for service responses: status, info and infocode strings plus a typed payload.
 */
package com.fh.amap.net.rx;

import com.google.gson.Gson;

public class WebLocModel<T> {
    public static String SUCCESS_CODE = "1";
    //正常的返回情况是 1 & 10000
    public static String SUCCESS_INFO_CODE = "10000";

    private String status = "";
    private String info = "";
    private String infocode = "";

    private T data;

    /**
     * Both codes must match: status "1" with infocode "10000" is success, status "1" with "10001"
     * is not. Missing or empty fields fail, and a null from parsing fails too.
     */
    public boolean isSuccess() {
        return SUCCESS_CODE.equalsIgnoreCase(status) &&
                SUCCESS_INFO_CODE.equalsIgnoreCase(infocode);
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

    public T getData() {
        return data;
    }

    /**
     * Null-safe form of isSuccess; a null response counts as failure.
     */
    public static boolean isOk(WebLocModel response) {
        return response != null && response.isSuccess();
    }

    @Override
    public String toString() {
        // Serialises the fields with a new Gson on each call.
        return new Gson().toJson(this);
    }
}
