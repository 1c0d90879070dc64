package com.fh.fh_tpl

import android.app.Activity
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.widget.ImageView

import es.antonborri.home_widget.HomeWidgetPlugin

import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetManager

import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * The launcher under Robolectric: it keeps the extras of the last pin request and, when
 * intercept is set, accepts the request without adding the widget (as MIUI does when the
 * shortcut permission is off).
 */
@Implements(AppWidgetManager::class)
class Launcher : ShadowAppWidgetManager() {
    companion object {
        var intercept = false
        var lastExtras: Bundle? = null

        /** What the Flutter side does: writes the config's image and stores its path. */
        fun storeImage(activity: Activity, configId: String, width: Int, height: Int): File {
            val file = File(activity.filesDir, "$configId.png")
            ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file)
            HomeWidgetPlugin.getData(activity).edit().putString("widget_image_$configId", file.path).apply()
            return file
        }

        /** The bitmap that widget appWidgetId shows, or null. */
        fun shownImage(activity: Activity, appWidgetId: Int): Bitmap? {
            val view = shadowOf(AppWidgetManager.getInstance(activity)).getViewFor(appWidgetId) ?: return null
            val drawable = view.findViewById<ImageView>(R.id.widget_image_view)?.drawable
            return (drawable as? BitmapDrawable)?.bitmap
        }
    }

    @Implementation
    override fun requestPinAppWidget(provider: ComponentName, extras: Bundle?, successCallback: PendingIntent?): Boolean {
        lastExtras = extras
        return intercept || super.requestPinAppWidget(provider, extras, successCallback)
    }
}
