/*
 * Stand-in for the Android side of the home_widget Flutter plugin, which Maven Central does not
 * serve. It holds only what this project calls: getData(context), the SharedPreferences that the
 * plugin keeps the Flutter side's widget data in.
 */
package es.antonborri.home_widget;

import android.content.Context;
import android.content.SharedPreferences;

public class HomeWidgetPlugin {
    private static final String PREFERENCES = "HomeWidgetPreferences";

    public static SharedPreferences getData(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
