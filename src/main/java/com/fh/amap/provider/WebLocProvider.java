/*
 * ContentProvider used for its startup side effect: the system creates providers during process
 * start, before Application.onCreate, and onCreate then copies the package name, version name and
 * version code into WebLocConstants so the request signature has them without an explicit init
 * call. The query, insert, update, delete and type methods serve no data and return null or 0.
 */
package com.fh.amap.provider;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.fh.amap.constants.WebLocConstants;

 public class WebLocProvider extends ContentProvider {
     private static final String TAG = "WebLocProvider";

     private Application application;


     @Override
     public boolean onCreate() {
         Context context = getContext();
         // Without a context the app info is never stored, yet onCreate still returns true, so the
         // provider counts as loaded.
         if (context != null) {
             application = (Application) context.getApplicationContext();
             initAppInfo();
         }

         Log.d(TAG, "testEnv onCreate() , application = " + application);
         return true;
     }


     private void initAppInfo() {
         WebLocConstants.setAppPackage(getAppPackageName());
         WebLocConstants.setAppVersionName(getAppVersionName());
         WebLocConstants.setAppVersionCode(getAppVersionCode());

     }


     private String getAppPackageName() {

         return application.getPackageName();
     }

     private String getAppVersionName() {
         try {
             PackageManager packageManager = application.getPackageManager();
             PackageInfo packageInfo = packageManager.getPackageInfo(getAppPackageName(), 0);
             return packageInfo.versionName;
         } catch (PackageManager.NameNotFoundException e) {
             e.printStackTrace();
         }
         // When the package lookup fails, this text is stored as the version name.
         return "Error retrieving version name";
     }

     private int getAppVersionCode() {
         try {
             PackageManager packageManager = application.getPackageManager();
             PackageInfo packageInfo = packageManager.getPackageInfo(getAppPackageName(), 0);
             // getLongVersionCode exists from API level 28; the cast keeps only the low 32 bits. A
             // failed lookup returns -1, which then appears in the signature string.
             return (int) packageInfo.getLongVersionCode();
         } catch (PackageManager.NameNotFoundException e) {
             e.printStackTrace();
         }
         return -1;
     }

     /**
      * Queries against this provider get no cursor.
      */
     @Override
     public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
         return null;
     }

     @Override
     public String getType(Uri uri) {
         return null;
     }

     @Override
     public Uri insert(Uri uri, ContentValues values) {
         return null;
     }

     @Override
     public int delete(Uri uri, String selection, String[] selectionArgs) {
         return 0;
     }

     @Override
     public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
         return 0;
     }

}
