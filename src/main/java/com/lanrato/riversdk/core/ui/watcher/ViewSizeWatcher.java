package com.lanrato.riversdk.core.ui.watcher;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听一个View的尺寸变化(如旋转、分屏), 每次布局后与上次的宽高比较, 变了才回调
 */
public class ViewSizeWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View mView;
    private ViewSizeChangeListener mListener;
    private int mLastWidth;
    private int mLastHeight;
    private boolean mStarted;

    public ViewSizeWatcher(View view) {
        mView = view;
    }

    public void setViewSizeChangeListener(ViewSizeChangeListener listener) {
        mListener = listener;
    }

    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        mLastWidth = mView.getWidth();
        mLastHeight = mView.getHeight();
        mView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void dispose() {
        if (mStarted) {
            mStarted = false;
            mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        mListener = null;
    }

    @Override
    public void onGlobalLayout() {
        int w = mView.getWidth();
        int h = mView.getHeight();
        if (w == mLastWidth && h == mLastHeight) {
            return;
        }
        mLastWidth = w;
        mLastHeight = h;
        if (mListener != null) {
            mListener.onViewSizeChanged(mView, w, h);
        }
    }
}
