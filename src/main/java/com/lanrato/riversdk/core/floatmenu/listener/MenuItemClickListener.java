package com.lanrato.riversdk.core.floatmenu.listener;

import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;

/**
 * 浮标菜单项点击回调; 关闭按钮传 name "CLOSE", info 为 null
 */
public interface MenuItemClickListener {
    /**
     * info is null for the close button, so check name before reading info.
     */
    void onMenuItemClick(String name, MenuFunctionInfo info);
}
