package com.lanrato.riversdk.core.ui.watcher;

import android.view.View;

/**
 * 被监听的View尺寸变化时回调
 */
public interface ViewSizeChangeListener {
    void onViewSizeChanged(View view, int w, int h);
}
