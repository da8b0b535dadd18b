/*
 * Scrolls a view's content upward when the window's visible bottom moves up. assistActivity builds
 * an instance that registers a global layout listener on the view and stores itself in mInst, and
 * RemoveListener later unregisters that listener.
 */
package com.xm5.myapplication;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/** * Android软键盘适配 * * 修复android中,软键盘弹出挡住，输入框问题 */
public class KeyboardAdaptation {
    public static KeyboardAdaptation mInst = null;
    private View mChildOfContent;
    private int usableHeightPrevious;
    private ViewGroup.LayoutParams frameLayoutParams;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListene = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            possiblyResizeChildOfContent();
        }
    };

    public static void assistActivity(View view) {
        new KeyboardAdaptation(view);//当前Activity 总布局
    }

    private KeyboardAdaptation(View view) {
        // mInst is replaced even when view is null, so RemoveListener then finds a null
        // mChildOfContent and does nothing.
        mInst = this;
        if (view == null) return;
        mChildOfContent = view;
        // 监听键盘出现或消失
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListene);
        frameLayoutParams = mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();  //计算视图可视高度
        // The first measured bottom becomes the fixed baseline, since it is never updated
        // afterwards.
        if (usableHeightPrevious == 0) {
            usableHeightPrevious = usableHeightNow;
        } else {
            int scrollY = 0;
            // Example: a baseline of 1920 dropping to 1100 gives scrollY 820, while a drop of 10
            // or less, or any growth, resets the scroll to 0.
            if (usableHeightPrevious - usableHeightNow > 10) {
                //进行回滚视图
                scrollY = usableHeightPrevious - usableHeightNow;
            }
            mChildOfContent.setScrollY(scrollY);
        }
    }

    private int computeUsableHeight() {
        Rect rect = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(rect);//计算视图可视高度
        return rect.bottom;
    }

    public static void RemoveListener() {
        if (mInst.mChildOfContent != null && mInst.mGlobalLayoutListene != null)
            mInst.mChildOfContent.getViewTreeObserver().removeOnGlobalLayoutListener(mInst.mGlobalLayoutListene);
    }

}
