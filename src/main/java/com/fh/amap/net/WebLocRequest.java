/*
 * Static entry points for the web location service. Each builds its call from one Retrofit API
 * made at class load, runs the request on the IO scheduler, delivers the result on the Android
 * main thread, and returns the subscribed observer so the caller can dispose it to drop a pending
 * reply.
 */
package com.fh.amap.net;

import com.fh.amap.model.CoordinateModel;
import com.fh.amap.model.PiosModels;
import com.fh.amap.model.WeatherCastModel;
import com.fh.amap.model.WeatherModel;
import com.fh.amap.net.api.WebLocationApi;
import com.fh.amap.net.retrofit.WebLocRetrofit;
import com.fh.amap.net.rx.WebLocObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class WebLocRequest {

    /**
     * Created once when the class loads, so WebLocRetrofit must be usable by the first call here.
     */
    private static final WebLocationApi API = WebLocRetrofit.get().create(WebLocationApi.class);


    /**
     * Sends the location and radius with the fixed string "all"; getAddressByAmap below differs
     * only in the API method it calls.
     */
    public static Disposable getAddressByGps(String location, String radius, WebLocObserver<CoordinateModel> observer) {
        return API.getAddressByGps(location, radius, "all")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer);
    }


    public static Disposable getAddressByAmap(String location, String radius, WebLocObserver<CoordinateModel> observer) {
        return API.getAddressByAmap(location, radius, "all")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer);
    }

    /**
     * Same chain as the address calls, passing the fixed string "base"; getWeatherAll passes "all"
     * instead.
     */
    public static Disposable getWeatherLive(String city, WebLocObserver<WeatherModel> observer) {
        return API.getWeatherLive(city, "base")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer);
    }


    public static Disposable getWeatherAll(String city, WebLocObserver<WeatherCastModel> observer) {
        return API.getWeatherAll(city, "all")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer);
    }


    /**
     * Unlike the other calls, passes only the key and location to the API, with no fixed extra
     * string.
     */
    public static Disposable searchKey(String key, String location, WebLocObserver<PiosModels> observer) {
        return API.searchKey(key,location)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer);
    }
}
