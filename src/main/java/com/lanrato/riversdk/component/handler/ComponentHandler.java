package com.lanrato.riversdk.component.handler;

import android.content.Context;

/**
 * A platform's handler for one component type. Handlers are made by name with a no-argument
 * constructor, then init is called once.
 */
public interface ComponentHandler {

    String getName();

    /**
     * Set-up that needs a context goes here, since handlers are built with a no-argument
     * constructor.
     */
    void init(Context context);
}
