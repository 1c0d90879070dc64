/*
 * Keeps a home-screen widget showing an image whose file path the Flutter side saved through
 * HomeWidgetPlugin. onReceive takes broadcasts that carry both a widget_config_id extra and a
 * valid widget id, draws that config's image at once and skips the default dispatch. Every other
 * broadcast goes to the base class, which routes update broadcasts to onUpdate. onUpdate reads
 * pending_config_id from the same store and draws it on each id it is given. showImage is the one
 * drawing path for both: look up the path, decode it, put the bitmap into widget_layout and push
 * it to the manager.
 */
package cn.qhs.guzheng

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.widget.RemoteViews

import com.fh.fh_tpl.R

import es.antonborri.home_widget.HomeWidgetPlugin

/**
 * The widget that WidgetPinPluginHostApiImpl pins: it shows its config's image, stored by the
 * Flutter side in HomeWidgetPlugin.getData under widget_image_<configId>, else widget_image.
 */
class ImageWidgetProvider : AppWidgetProvider() {

    override fun onReceive(context: Context, intent: Intent) {
        // The pin success broadcast carries the config id; the system adds the new widget's id.
        val configId = intent.getStringExtra("widget_config_id")
        val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        // Both values are needed. A missing id extra reads as INVALID_APPWIDGET_ID, so such a
        // broadcast, or one without a config id, falls through to the normal dispatch below.
        if (configId != null && appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            showImage(context, AppWidgetManager.getInstance(context), appWidgetId, configId)
            return
        }
        super.onReceive(context, intent)
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // A null pending id is passed on as is. The string template then builds the key
        // widget_image_null, so showImage falls back to widget_image unless that key was stored.
        val configId = HomeWidgetPlugin.getData(context).getString("pending_config_id", null)
        for (appWidgetId in appWidgetIds) {
            showImage(context, appWidgetManager, appWidgetId, configId)
        }
    }

    private fun showImage(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, configId: String?) {
        val widgetData = HomeWidgetPlugin.getData(context)
        // The per-config key wins: config id a1 reads widget_image_a1. If that is absent, the
        // shared widget_image is used, and if neither is set the widget is left as it is.
        val imagePath = widgetData.getString("widget_image_$configId", null)
            ?: widgetData.getString("widget_image", null) ?: return
        // decodeFile gives null for a missing or unreadable file, so a stale path leaves the
        // widget unchanged instead of blanking it.
        val bitmap = BitmapFactory.decodeFile(imagePath) ?: return
        val views = RemoteViews(context.packageName, R.layout.widget_layout).apply {
            setImageViewBitmap(R.id.widget_image_view, bitmap)
        }
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }
}
