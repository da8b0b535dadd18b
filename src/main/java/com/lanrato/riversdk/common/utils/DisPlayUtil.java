/*
 * Screen helpers: dp conversion, orientation, real display size, and system bar heights and
 * visibility. Bar heights are looked up by name among the framework's "android" dimen resources
 * and are 0 when that resource is absent.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

public class DisPlayUtil {

    /** dp to pixels. */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds to nearest: 10 dp at density 2.75 is 27.5, plus 0.5
        // gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isScreenPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /** {width, height} of the whole display, system bars included. */
    @SuppressWarnings("deprecation")
    public static int[] getRealScreenSize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics counts the areas behind system bars, which getMetrics leaves out.
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /** "width*height" in pixels. */
    public static String getScreenResolution(Context context) {
        int[] size = getRealScreenSize(context);
        // For example "1080*2400", width first.
        return size[0] + "*" + size[1];
    }

    public static int getStatusHeight(Context context) {
        return systemDimen(context, "status_bar_height");
    }

    public static int getNavBarHeight(Context context) {
        return systemDimen(context, "navigation_bar_height");
    }

    public static boolean isStatusBarVisible(Activity activity) {
        // Visible means the window does not have FLAG_FULLSCREEN set.
        return (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }

    public static boolean isSupportNavBar(Activity activity) {
        Resources res = activity.getResources();
        // The framework's config_showNavigationBar flag decides when it exists; an id of 0 means
        // it does not.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            return res.getBoolean(id);
        }
        // Fallback: a device with neither a permanent menu key nor a hardware back key is taken to
        // show an on-screen navigation bar.
        return !ViewConfiguration.get(activity).hasPermanentMenuKey()
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }

    @SuppressWarnings("deprecation")
    public static boolean isNavBarVisible(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Visible unless the decor view has SYSTEM_UI_FLAG_HIDE_NAVIGATION set.
        return (decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
    }

    private static int systemDimen(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when no such resource exists; otherwise the size is converted to
        // pixels for the current density.
        return id == 0 ? 0 : res.getDimensionPixelSize(id);
    }
}
