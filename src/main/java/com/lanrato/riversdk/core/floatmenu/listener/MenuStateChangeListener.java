/*
 * Two callbacks, one for when the float menu shows and one for when it hides.
 */
package com.lanrato.riversdk.core.floatmenu.listener;

/**
 * 浮标菜单展开/收起回调
 */
public interface MenuStateChangeListener {
    void onMenushow();

    void onMenuHide();
}
