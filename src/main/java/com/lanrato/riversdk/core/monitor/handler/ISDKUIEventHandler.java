/*
 * Reports screens shown and views clicked.
 */
package com.lanrato.riversdk.core.monitor.handler;

import android.view.View;

/**
 * SDK界面打点接口
 */
public interface ISDKUIEventHandler {

    void trackUIShow(Object object);

    void trackViewClick(Object object, View view);
}
