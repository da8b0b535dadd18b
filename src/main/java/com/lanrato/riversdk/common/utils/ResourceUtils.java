/*
 * Turns resource names into ids in the app's own package and loads the strings and drawables they
 * name. Every getter goes through getIdentifier with its resource type, so a null context or an
 * empty name gives 0. The callers treat 0 as missing: getString returns "" and the drawable helper
 * returns null.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Resource ids looked up by name in the app's own package (0 when there is no such resource).
 */
public class ResourceUtils {

    /**
     * Looks in the context's package, not the SDK's, so the resource must be merged into the app;
     * Resources.getIdentifier itself answers 0 when the name is unknown.
     */
    private static int getIdentifier(Context context, String name, String type) {
        if (context == null || StringUtils.isEmpty(name)) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getResourceId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getIntegerId(Context context, String name) {
        return getIdentifier(context, name, "integer");
    }

    /** The named string, formatted with the args when given; "" when there is no such string. */
    public static String getString(Context context, String name, Object... formatArgs) {
        int id = getStringId(context, name);
        if (id == 0) {
            return "";
        }
        // An explicit null or an empty args array takes the unformatted getString, so a string
        // with format specifiers comes back as written.
        return formatArgs == null || formatArgs.length == 0
                ? context.getString(id) : context.getString(id, formatArgs);
    }

    /** A drawable that shows the pressed one while pressed and the normal one otherwise. */
    public static StateListDrawable addStateDrawable(Context context, String normalName, String pressedName) {
        StateListDrawable drawable = new StateListDrawable();
        Drawable pressed = drawable(context, pressedName);
        Drawable normal = drawable(context, normalName);
        // The pressed state goes in before the empty catch-all set because a StateListDrawable
        // uses the first state that matches; added the other way round, the normal drawable would
        // match while pressed too. A missing drawable only leaves its state out, and with both
        // missing the result draws nothing.
        if (pressed != null) {
            drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        }
        if (normal != null) {
            drawable.addState(new int[]{}, normal);
        }
        return drawable;
    }

    private static Drawable drawable(Context context, String name) {
        int id = getDrawableId(context, name);
        return id == 0 ? null : context.getResources().getDrawable(id, context.getTheme());
    }
}
