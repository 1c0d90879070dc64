/*
 * Checks WidgetPinPluginHostApiImpl the way the Flutter side drives it, against Robolectric's
 * AppWidgetManager with the Launcher shadow. Before each test, setUp builds a new activity and
 * API, resets Launcher's static intercept flag and last extras, and turns pin support on. A test
 * then stores a config image, requests a pin, advances the main looper and reads the Result that
 * the callback left. The cases cover a successful pin showing the stored image, an unknown
 * provider, a launcher without pin support, preview scaling, and the delayed answers on Xiaomi and
 * Redmi devices.
 */
package com.fh.fh_tpl

import android.app.Activity
import android.app.AlertDialog
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.provider.Settings
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RemoteViews

import cn.qhs.guzheng.ImageWidgetProvider

import com.fh.fh_tpl.pigeon_widget_pin.WidgetPinPluginHostApiImpl

import es.antonborri.home_widget.HomeWidgetPlugin

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBuild

import java.time.Duration

/** The host API of WidgetPinPluginHostApiImpl, as the Flutter side calls it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [Launcher::class])
class WidgetPinTest {
    private lateinit var activity: Activity
    private lateinit var api: WidgetPinPluginHostApiImpl
    /**
     * Getters, so that each access builds its value from the activity of the current test.
     */
    private val provider get() = ComponentName(activity, ImageWidgetProvider::class.java)
    private val launcher get() = shadowOf(AppWidgetManager.getInstance(activity))

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        api = WidgetPinPluginHostApiImpl(activity)
        Launcher.intercept = false
        Launcher.lastExtras = null
        launcher.setRequestPinAppWidgetSupported(true)
    }

    /**
     * Gives null if the callback has not run yet. idle runs only the tasks due now, so a delayed
     * answer stays out, and callers' !! then throws.
     */
    private fun pin(providerName: String, configId: String): Result<Boolean>? {
        var result: Result<Boolean>? = null
        api.requestPinWidget(providerName, configId) { result = it }
        shadowOf(Looper.getMainLooper()).idle()
        return result
    }

    @Test
    fun pinningIsSupported() {
        assertTrue(api.isPinWidgetSupported())
    }

    @Test
    fun pinnedWidgetShowsItsConfigsImage() {
        Launcher.storeImage(activity, "cfg1", 300, 200)
        // With intercept false, the shadow adds the widget, so exactly one id exists afterwards.
        assertEquals(true, pin("ImageWidgetProvider", "cfg1")!!.getOrThrow())
        val ids = AppWidgetManager.getInstance(activity).getAppWidgetIds(provider)
        assertEquals(1, ids.size)
        val shown = Launcher.shownImage(activity, ids[0])!!
        assertEquals(300, shown.width)
        assertEquals(200, shown.height)
    }

    @Test
    fun unknownProviderGivesFalse() {
        // The unknown name comes back as a successful false, not as a failure; getOrThrow would
        // throw on a failure.
        assertEquals(false, pin("NoSuchProvider", "cfg1")!!.getOrThrow())
    }

    @Test
    fun launcherWithoutPinSupportOpensTheHomeScreen_andTheAddedWidgetShowsThePendingConfig() {
        launcher.setRequestPinAppWidgetSupported(false)
        Launcher.storeImage(activity, "cfg2", 120, 90)
        // Without pin support the answer is false, the home screen is started and cfg2 is kept as
        // the pending config.
        assertEquals(false, pin("ImageWidgetProvider", "cfg2")!!.getOrThrow())
        assertTrue(shadowOf(activity).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
        assertEquals("cfg2", HomeWidgetPlugin.getData(activity).getString("pending_config_id", null))

        // This stands for the user adding the widget by hand. A 120-pixel width shows that it
        // picked up the pending cfg2 image.
        val id = launcher.createWidget(ImageWidgetProvider::class.java, R.layout.widget_layout)
        assertEquals(120, Launcher.shownImage(activity, id)!!.width)
    }

    @Test
    fun largeImagePreviewIsScaledKeepingItsAspectRatio() {
        Launcher.storeImage(activity, "big", 1080, 1920)
        pin("ImageWidgetProvider", "big")
        // getParcelable(String) is deprecated on newer API levels but still returns the preview
        // here.
        @Suppress("DEPRECATION")
        val preview = Launcher.lastExtras!!.getParcelable<RemoteViews>(AppWidgetManager.EXTRA_APPWIDGET_PREVIEW)!!
        val image = preview.apply(activity, FrameLayout(activity)) as ImageView
        val bitmap = (image.drawable as BitmapDrawable).bitmap
        // The 1080x1920 image keeps its ratio: 318/1080 is about 0.294, and 1920 times that gives
        // about 565.
        assertEquals(318, bitmap.width)
        assertEquals(565, bitmap.height)
    }

    @Test
    fun xiaomiIsTrueWhenTheWidgetCountRisesWithin800ms() {
        ShadowBuild.setManufacturer("Xiaomi")
        var result: Result<Boolean>? = null
        api.requestPinWidget("ImageWidgetProvider", "cfg3") { result = it }
        // At 700 ms there is no answer yet, and by 800 ms it is true. The widget that the shadow
        // added right away makes the count rise.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        assertNull(result)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(true, result!!.getOrThrow())
    }

    @Test
    fun interceptedOnRedmiShowsTheGuideDialog_bothButtonsGiveFalse() {
        ShadowBuild.setManufacturer("Redmi")
        // The request is accepted, but no widget is added, so the widget count cannot rise.
        Launcher.intercept = true
        for (button in listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE)) {
            var result: Result<Boolean>? = null
            api.requestPinWidget("ImageWidgetProvider", "cfg4") { result = it }
            // After the full 800 ms the result is still null, because a guide dialog is shown
            // instead of an answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
            assertNull(result)
            val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            dialog.getButton(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(false, result!!.getOrThrow())
        }
        // nextStartedActivity returns the earliest started activity not yet read, so this checks
        // the first one started across both rounds.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }
}
