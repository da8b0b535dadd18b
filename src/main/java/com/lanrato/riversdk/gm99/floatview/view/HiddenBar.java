/*
 * Wraps an inflated layout whose inner content area is the strip of the floating view that stays
 * on screen when it is tucked against a side edge. Callers read its size, take the area view
 * itself, or switch its background between a drawable and transparent. Both sizes come from
 * measurement, so they read 0 before the first measure pass.
 */
package com.lanrato.riversdk.gm99.floatview.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.lanrato.riversdk.common.utils.ResourceUtils;

/**
 * Desc:隐藏条，其实就是一个加载到界面的View,这里实现的功能是函数界面左右贴边隐藏时
 * 隐藏在屏幕界面外的大小
 */
public class HiddenBar extends FrameLayout {

  private View mHiddenArea;

  public HiddenBar(Context context) {
    super(context);
    initView(context);
  }

  private void initView(Context context) {
    // The layout and view ids are looked up by name at run time, so the inner view is null if the
    // id cannot be found, and the null checks below cover that case.
    View view = View.inflate(context, ResourceUtils.getLayoutId(context, "a1_sdk_floatview_hidden_bar"), null);
    mHiddenArea = view.findViewById(ResourceUtils.getResourceId(context, "rl_content"));
    addView(view);
  }

  /**
   * 获取隐藏条的高度
   */
  public int getHiddenAreaHeight() {
    // Height is the whole bar's measured height, while width comes from the inner area alone.
    return getMeasuredHeight();
  }

  /**
   * 获取隐藏条的宽度
   */
  public int getHiddenAreaWidth() {
    return mHiddenArea != null ? mHiddenArea.getMeasuredWidth() : 0;
  }

  /**
   * 获取隐藏条
   */
  public View getHideView() {
    return mHiddenArea;
  }

  /**
   * 隐藏隐藏条背景
   */
  public void hideBackground() {
    if (mHiddenArea != null) {
      mHiddenArea.setBackgroundColor(Color.TRANSPARENT);
    }
  }

  /**
   * 显示隐藏条背景
   */
  public void showBackground() {
    if (mHiddenArea != null) {
      mHiddenArea.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "a1_sdk_floatview_hidden_area_bg"));
    }
  }
}
