/*
 * Runs WidgetPinPluginHostApiImpl under Robolectric with the Launcher shadow and prints what
 * happens instead of asserting anything. It stores a 400x300 image for the config, prints whether
 * pinning is supported, requests a pin and drains the main looper, then prints what each widget of
 * the named provider shows. The provider and config id come from system properties and fall back
 * to ImageWidgetProvider and demo.
 */
package com.fh.fh_tpl

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.os.Looper

import com.fh.fh_tpl.pigeon_widget_pin.WidgetPinPluginHostApiImpl

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Example, not run by the plain test command: plays the Flutter side under Robolectric.
 * Inputs: -Dprovider (a class in cn.qhs.guzheng) and -DconfigId (README).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [Launcher::class])
class WidgetPinExample {
    @Test
    fun run() {
        val providerName = System.getProperty("provider", "ImageWidgetProvider")
        val configId = System.getProperty("configId", "demo")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // With pin support on, the request reaches Launcher.requestPinAppWidget, which adds the
        // widget unless intercept is set.
        shadowOf(AppWidgetManager.getInstance(activity)).setRequestPinAppWidgetSupported(true)
        val image = Launcher.storeImage(activity, configId, 400, 300)
        val api = WidgetPinPluginHostApiImpl(activity)

        println("isPinWidgetSupported: ${api.isPinWidgetSupported()}")
        api.requestPinWidget(providerName, configId) { println("requestPinWidget($providerName, $configId): $it") }
        // idle runs only the tasks already due on the main looper, so a delayed answer is not
        // printed before the listing.
        shadowOf(Looper.getMainLooper()).idle()

        val provider = try {
            ComponentName(activity, Class.forName("cn.qhs.guzheng.$providerName"))
        } catch (e: ClassNotFoundException) {
            // A name with no class in cn.qhs.guzheng ends the run quietly after the pin result has
            // been printed.
            return
        }
        for (id in AppWidgetManager.getInstance(activity).getAppWidgetIds(provider)) {
            val shown = Launcher.shownImage(activity, id)
            println("widget $id shows: " + (shown?.let { "${it.width}x${it.height} image, stored for $configId at ${image.path}" } ?: "nothing"))
        }
    }
}
