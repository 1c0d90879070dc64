/*
 * Base for Retrofit factories: the constructor builds one OkHttpClient with timeouts taken from
 * static fields and the given interceptors, then a Retrofit instance bound to the subclass's base
 * URL, the given converter factory and an RxJava2 call adapter so service methods can return
 * Observable. create builds service proxies from that single instance. Timeouts are read only
 * during construction, so setTimeouts must run before a subclass is first instantiated.
 */
package com.fh.amap.net.retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public abstract class BaseRetrofitFactory {
    private final Retrofit mRetrofit;
    private static final long DEFAULT_CONNECT_TIMEOUT_SECONDS = 5;
    private static final long DEFAULT_READ_TIMEOUT_SECONDS = 30;
    private static final long DEFAULT_WRITE_TIMEOUT_SECONDS = 30;

    /**
     * volatile so a value written by setTimeouts on one thread is seen by a constructor running on
     * another.
     */
    private static volatile long sConnectTimeoutSeconds = DEFAULT_CONNECT_TIMEOUT_SECONDS;
    private static volatile long sReadTimeoutSeconds = DEFAULT_READ_TIMEOUT_SECONDS;
    private static volatile long sWriteTimeoutSeconds = DEFAULT_WRITE_TIMEOUT_SECONDS;

    /**
     * 设置网络超时时间，单位秒。只会在子类 retrofit 刚创建时调用才有效。第一次创建后就不能改变。
     */
    public static void setTimeouts(long connectSeconds, long readSeconds, long writeSeconds) {
        // Non-positive values keep the current setting: setTimeouts(10, 0, -1) changes only the
        // connect timeout to 10 s, leaving read and write at 30 s.
        if (connectSeconds > 0) {
            sConnectTimeoutSeconds = connectSeconds;
        }
        if (readSeconds > 0) {
            sReadTimeoutSeconds = readSeconds;
        }
        if (writeSeconds > 0) {
            sWriteTimeoutSeconds = writeSeconds;
        }
    }

    public BaseRetrofitFactory(Converter.Factory factory, Interceptor... interceptors) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(sConnectTimeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(sReadTimeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(sWriteTimeoutSeconds, TimeUnit.SECONDS);
        // Interceptors are added, and therefore run, in the order given; an empty array leaves the
        // client with none.
        if (interceptors.length > 0) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }

        OkHttpClient client = builder
                .build();


        // getBaseUrl is called from this constructor before subclass fields are set, so
        // implementations must not rely on subclass instance state. Retrofit throws if a base URL
        // with a path does not end in "/".
        mRetrofit = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .addConverterFactory(factory)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();
    }

    /**
     * Each call returns a new proxy, but all of them share this Retrofit instance and its client.
     */
    public <T> T create(Class<T> clazz) {
        return mRetrofit.create(clazz);
    }

    public abstract String getBaseUrl();
}
