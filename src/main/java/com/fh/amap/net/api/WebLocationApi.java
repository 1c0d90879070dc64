package com.fh.amap.net.api;

import com.fh.amap.model.CoordinateModel;
import com.fh.amap.model.PiosModels;
import com.fh.amap.model.WeatherCastModel;
import com.fh.amap.model.WeatherModel;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * @des api方法
 */
public interface WebLocationApi {

    /**
     * 逆地址解析
     * @param location 坐标
     * @param radius 半径
     */
    @POST("/Browser/GPSApi/regeo")
    Observable<CoordinateModel> getAddressByAmap(@Query("location") String location, @Query("radius") String radius, @Query("extensions") String extensions);


    /**
     * 逆地址解析（GPS 坐标）
     * @param location 坐标
     * @param radius 半径
     */
    @POST("/Browser/GPSApi/regeobygps")
    Observable<CoordinateModel> getAddressByGps(@Query("location") String location, @Query("radius") String radius, @Query("extensions") String extensions);


    /**
     * 关键字周边搜索
     */
    @GET("/Browser/GPSApi/placearoundv5")
    Observable<PiosModels> searchKey(
            @Query("keywords") String keywords,
            @Query("location") String location);



    /**
     * 服务关键字搜索
     */
    @GET("/Browser/GPSApi/placetextv5")
    Observable<PiosModels> searchServiceKey(
            @Query("keywords") String keywords,
            @Query("location") String location);


    /**
     * 获取实时天气
     */
    @GET("/Browser/GPSApi/weatherInfo")
    Observable<WeatherModel> getWeatherLive(@Query("city") String city, @Query("extensions") String extensions);


    /**
     *  获取 预报天气
     */
    @GET("/Browser/GPSApi/weatherInfo")
    Observable<WeatherCastModel> getWeatherAll(@Query("city") String city, @Query("extensions") String extensions);


}
