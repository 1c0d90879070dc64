/*
 * Holds one lazily created factory for the location service, pairing the Gson converter with the
 * parameter interceptor so every service it creates sends signed URLs.
 */
package com.fh.amap.net.retrofit;

import com.fh.amap.constants.WebLocConstants;
import com.fh.amap.net.interceptor.WebLocInterceptor;

import okhttp3.Interceptor;

public class WebLocRetrofit extends BaseRetrofitFactory {
    protected static WebLocRetrofit mRetrofitFactory;

    private static Interceptor[] sInterceptors = new Interceptor[]{
            //公共参数拦截器
            WebLocInterceptor.getParamsInterceptor(),
    };

    public WebLocRetrofit() {
        super(WebLocGsonConvertFactory.create(), sInterceptors);
    }

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both saw null from building two clients. Timeouts from setTimeouts apply only if set
     * before the first call.
     */
    public static WebLocRetrofit get() {
        if (mRetrofitFactory == null) {
            synchronized (WebLocRetrofit.class) {
                if (mRetrofitFactory == null) {
                    mRetrofitFactory = new WebLocRetrofit();
                }
            }
        }

        return mRetrofitFactory;
    }

    @Override
    public String getBaseUrl() {
        return WebLocConstants.getBaseUrl();
    }

}
