/*
 * Asks the home screen to pin one of this app's widgets and reports the outcome through a
 * Result<Boolean> callback. The widget provider is a class name under a fixed package prefix.
 * requestPinWidget finds the provider and saves the config id in the home_widget shared data. It
 * then calls requestPinAppWidget with an optional scaled preview and a broadcast PendingIntent, or
 * opens the home screen if pinning is unavailable or refused. On a few manufacturers matched by
 * name, an accepted request is checked again after a delay by counting widget ids, and a settings
 * dialog appears if no widget was added.
 */
package com.fh.fh_tpl.pigeon_widget_pin

import android.app.Activity
import android.app.AlertDialog
import android.app.PendingIntent
import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.RemoteViews

import com.fh.fh_tpl.R
import com.fh.fh_tpl.WidgetPinPluginHostApi

import es.antonborri.home_widget.HomeWidgetPlugin

import java.io.File

/**
 * The activity serves as the Context for shared data, PendingIntents and intents, and as the
 * window for the guide dialog.
 */
class WidgetPinPluginHostApiImpl(private val activity: Activity) : WidgetPinPluginHostApi {

    companion object {
        private const val TAG = "WidgetPinPlugin"
    }

    override fun isPinWidgetSupported(): Boolean {
        return true
    }

    /**
     * Every path ends in a callback call, though some only after a delay or a dialog button press.
     * The result is true when pinning was accepted or confirmed. It is false when the provider is
     * missing or the picker or settings path was taken.
     */
    override fun requestPinWidget(
        providerName: String,
        configId: String,
        callback: (Result<Boolean>) -> Unit
    ) {
        val appWidgetManager = AppWidgetManager.getInstance(activity.applicationContext)
        val provider = resolveProvider(providerName)
        if (provider == null) {
            Log.e(TAG, "requestPinWidget provider not found: $providerName")
            // An unknown provider name is reported as false rather than as a failure.
            callback(Result.success(false))
            return
        }

        if (!appWidgetManager.isRequestPinAppWidgetSupported) {
            Log.i(TAG, "requestPinAppWidget not supported, opening picker for $providerName/$configId")
            // The config id is stored even here, but openSystemWidgetPicker returns false on every
            // path, so the caller always gets false.
            HomeWidgetPlugin.getData(activity).edit().putString("pending_config_id", configId).apply()
            callback(Result.success(openSystemWidgetPicker(provider)))
            return
        }

        try {
            HomeWidgetPlugin.getData(activity).edit().putString("pending_config_id", configId).apply()

            // 1. 添加成功后发送带 configId 的更新广播
            val hostClass = Class.forName("cn.qhs.guzheng.$providerName")
            val trampolineIntent = Intent(activity, hostClass).apply {
                action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                putExtra("widget_config_id", configId)
            }

            // Using configId.hashCode() as the request code keeps PendingIntents for different
            // config ids apart. FLAG_UPDATE_CURRENT refreshes extras for a repeated id.
            // FLAG_MUTABLE on API 31+ lets the system fill in the new widget id.
            val successPendingIntent = PendingIntent.getBroadcast(
                activity,
                configId.hashCode(),
                trampolineIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
            )

            // 2. 封装 extras（优先使用该 configId 对应的预览图）
            val extrasPayload: Bundle? = try {
                val widgetData = HomeWidgetPlugin.getData(activity)
                // The per-config image is preferred over the shared widget_image. A missing key, a
                // missing file or an undecodable file all leave the extras null, and pinning goes
                // on without a preview.
                val imagePath = widgetData.getString("widget_image_$configId", null)
                    ?: widgetData.getString("widget_image", null)

                if (imagePath != null) {
                    val imgFile = File(imagePath)
                    if (imgFile.exists()) {
                        var bitmap = BitmapFactory.decodeFile(imgFile.absolutePath)

                        if (bitmap != null) {
                            val maxPixels = 180000
                            // Pixel count is computed in Double so large dimensions cannot
                            // overflow Int.
                            val currentPixels = bitmap.width.toDouble() * bitmap.height.toDouble()
                            if (currentPixels > maxPixels) {
                                // Both sides share one factor, so the aspect ratio holds. For
                                // example, 1200x600 is 720000 pixels, the scale is sqrt(0.25) =
                                // 0.5, and the result is 600x300. toInt truncation keeps the
                                // result at or below the limit.
                                val scale = Math.sqrt(maxPixels / currentPixels)
                                val targetW = (bitmap.width * scale).toInt()
                                val targetH = (bitmap.height * scale).toInt()
                                val scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetW, targetH, true)
                                // createScaledBitmap can return the same instance. Recycling only
                                // a replaced bitmap keeps the one handed to RemoteViews usable.
                                if (scaledBitmap != bitmap) {
                                    bitmap.recycle()
                                    bitmap = scaledBitmap
                                }
                            }

                            val remoteViews = RemoteViews(activity.packageName, R.layout.widget_layout).apply {
                                setImageViewBitmap(R.id.widget_image_view, bitmap)
                            }

                            Bundle().apply {
                                // The launcher can show this RemoteViews as the preview in its pin
                                // confirmation.
                                putParcelable(AppWidgetManager.EXTRA_APPWIDGET_PREVIEW, remoteViews)
                            }
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                } else {
                    null
                }
            } catch (e: Exception) {
                // Any preview failure is logged and swallowed, so it never stops the pin request.
                Log.e(TAG, "Extras wrap failed", e)
                null
            }

            // ==========================================
            // 权限拦截检测点 (用于跳转小米设置)
            // ==========================================
            val beforePinCount = appWidgetManager.getAppWidgetIds(provider).size
            // The id count taken before the request is the baseline for the delayed check. A true
            // return only means the launcher accepted the request, not that a widget was placed.
            val requestOk = appWidgetManager.requestPinAppWidget(provider, extrasPayload, successPendingIntent)
            // Lowercasing lets the substring checks match any capitalisation of the manufacturer
            // string.
            val manufacturer = Build.MANUFACTURER.lowercase()

            // 如果是小米/Redmi/POCO，并且系统返回请求转发成功 (true)，进入异步复核逻辑
            if ((manufacturer.contains("xiaomi") || manufacturer.contains("redmi") || manufacturer.contains("poco")) && requestOk) {
                // The check runs on the main looper 800 ms later. Only a strictly higher id count
                // counts as success. The posted lambda keeps the callback until then.
                Handler(Looper.getMainLooper()).postDelayed({
                    val afterPinCount = appWidgetManager.getAppWidgetIds(provider).size
                    if (afterPinCount > beforePinCount) {
                        // 真正加窗成功
                        callback(Result.success(true))
                    } else {
                        // 真正拦截生效，触发引导 Dialog
                        showXiaomiPermissionGuideDialog(callback)
                    }
                }, 800L)
                return // 结果由延时复核回调，不走后面的回退逻辑
            } else if (requestOk) {
                Log.i(TAG, "requestPinAppWidget accepted: $providerName/$configId")
                callback(Result.success(true))
                return
            }

            // Fallback: system rejected PIN, open system picker UI
            Log.w(TAG, "requestPinAppWidget rejected, opening picker: $providerName/$configId")
            // Reached only when requestPinAppWidget returns false.
            callback(Result.success(openSystemWidgetPicker(provider)))
        } catch (error: Exception) {
            Log.e(TAG, "requestPinWidget failed: $providerName/$configId", error)
            // Exceptions thrown here, such as a failing Class.forName, reach the caller as
            // Result.failure, unlike a missing provider in resolveProvider, which gives false.
            callback(Result.failure(error))
        }
    }

    /**
     * Builds the ComponentName from this app's package and the loaded class. Any exception,
     * including ClassNotFoundException, becomes null.
     */
    private fun resolveProvider(providerName: String): ComponentName? {
        return try {
            val hostClass = Class.forName("cn.qhs.guzheng.$providerName")
            ComponentName(activity, hostClass)
        } catch (error: Exception) {
            Log.e(TAG, "resolveProvider failed: $providerName", error)
            null
        }
    }

    /**
     * Since the dialog cannot be cancelled, one of its two buttons always delivers false. The app
     * details page is tried first, then the general settings page.
     */
    private fun showXiaomiPermissionGuideDialog(callback: (Result<Boolean>) -> Unit) {
        AlertDialog.Builder(activity)
            .setTitle("权限提示")
            .setMessage("系统拦截了小组件的快捷添加。请在系统设置中为本应用开启「桌面快捷方式」权限后重试。")
            .setPositiveButton("去设置开启") { _, _ ->
                // 打开本应用的详情设置页
                try {
                    val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        data = Uri.parse("package:${activity.packageName}")
                    }
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    // 详情页无法打开时退回系统设置首页
                    activity.startActivity(Intent(android.provider.Settings.ACTION_SETTINGS))
                }
                callback(Result.success(false))
            }
            .setNegativeButton("知道了") { _, _ ->
                callback(Result.success(false))
            }
            .setCancelable(false)
            .show()
    }

    private fun openSystemWidgetPicker(provider: ComponentName): Boolean {
        return try {
            // A widget bound to this app's own AppWidgetHost shows nowhere, so the home screen is
            // opened for the user to add the widget from the launcher's picker. Nothing is placed
            // yet, so false is reported. ACTION_APPWIDGET_PICK is used only if starting that
            // activity throws.
            val intent = Intent(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_HOME)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            activity.startActivity(intent)
            false
        } catch (first: Exception) {
            // This fallback binds a widget id in a private host and opens the picker aimed at the
            // given provider.
            val appWidgetHost = AppWidgetHost(activity.applicationContext, 13124)
            var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
            try {
                appWidgetId = appWidgetHost.allocateAppWidgetId()
                val pickerIntent = Intent(AppWidgetManager.ACTION_APPWIDGET_PICK).apply {
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, provider)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                activity.startActivity(pickerIntent)
                false
            } catch (second: Exception) {
                Log.e(TAG, "openSystemWidgetPicker failed", second)
                // The INVALID check covers allocateAppWidgetId throwing. When allocation succeeded
                // but starting the picker failed, the id is freed.
                if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) appWidgetHost.deleteAppWidgetId(appWidgetId)
                false
            }
        }
    }
}
