/*
 * Tracks the Application and the activity most recently created or resumed, through one set of
 * lifecycle callbacks that init registers. Until init runs, getApplication and getContext return
 * null, and getCurrentActivity returns null until an activity appears.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Keeps the application and the activity in front for code that has no context of its own. The
 * application class calls init once from its onCreate.
 */
public class RiverSDKApplicationProxy {

    private static volatile Application application;
    /**
     * A weak reference, so a finished activity can still be collected. Starting with an empty
     * reference lets getCurrentActivity return null before any activity appears, rather than
     * dereferencing null.
     */
    private static volatile WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public static void init(Application app) {
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Clears only when the destroyed activity is the current one, so destroying a
                // back-stack activity does not lose the front one. A paused or stopped activity
                // stays current until another replaces it.
                if (currentActivity.get() == activity) {
                    currentActivity = new WeakReference<>(null);
                }
            }
        });
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        return application;
    }

    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }
}
