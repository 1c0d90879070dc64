/*
 * Supplies OkHttp interceptors for the location service: a logger that writes request and response
 * lines at body level, and a parameter interceptor that appends a signature and device fields to
 * each request URL. The signature joins the app package, version code and current time with commas
 * and AES-encrypts the result with the configured key. Only the URL is rebuilt; the method and
 * body of the original request pass through as they are.
 */
package com.fh.amap.net.interceptor;

import android.os.Build;

import com.fh.amap.constants.WebLocConstants;
import com.fh.amap.net.encrypt.AESUtil;
import com.fh.amap.utils.DateFormatUtil;
import com.fh.amap.utils.GsonUtils;
import com.fh.amap.utils.LL;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

public class WebLocInterceptor {

    public static HttpLoggingInterceptor getLogInterceptor() {
        return new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {

            @Override
            public void log(String message) {
                LL.d("WebLocation 请求参数:" + GsonUtils.toJson(message));
            }
        }).setLevel(HttpLoggingInterceptor.Level.BODY);
    }

    public static Interceptor getParamsInterceptor() {
        return encryptInterceptor();
    }

    //根据业务编写相应的网络拦截器
    private static Interceptor encryptInterceptor() {
        // Each request goes through this lambda once, so every call gets a fresh signature built
        // at the moment it is sent.
        return chain -> {

            Request originalRequest = chain.request();
            HttpUrl oldhttpUrl = originalRequest.url();
            LL.d("encryptInterceptor(),oldhttpUrl:" + oldhttpUrl.toString());

            HttpUrl.Builder urlBuilder = oldhttpUrl.newBuilder();
            //self params
            urlBuilder
                    .addQueryParameter("sig", AESUtil.encrypt(getSignData(), WebLocConstants.getAesKey()))
                    .addQueryParameter("channel", WebLocConstants.getAppChannel())
                    .addQueryParameter("brand", Build.BRAND)
                    .addQueryParameter("model", Build.MODEL)
                    .addQueryParameter("os_version", Build.VERSION.RELEASE);

            LL.d("encryptInterceptor(),请求地址:" + oldhttpUrl.toString());

            RequestBody oldBody = originalRequest.body();
            LL.d("encryptInterceptor(),请求参数：" + oldBody);

            //保持原来的请求方法
            String oldMethod = originalRequest.method();

            // Setting the old method and body again keeps a POST body attached while only the URL
            // changes.
            Request.Builder requestBuilder = originalRequest.newBuilder()
                    .method(oldMethod, oldBody)
                    .url(urlBuilder.build());

            Request newRequest = requestBuilder.build();
            LL.d("encryptInterceptor(),新请求地址:" + newRequest.url().toString());

            return chain.proceed(newRequest);
        };
    }

    /**
     * Builds the plain text that is encrypted into "sig". For example, package "a.b" with version
     * code 12 gives "a.b,12," followed by the current time string; a failed version lookup in the
     * provider makes the middle part -1.
     */
    private static String getSignData() {
        StringBuffer sb = new StringBuffer();
        sb.append(WebLocConstants.getAppPackage())
                .append(",")
                .append(WebLocConstants.getAppVersionCode())
                .append(",")
                .append(DateFormatUtil.getNowTimes());

        String signStr = sb.toString();
        LL.d("getSignData() , signStr = " + signStr);

        return signStr;
    }

}
