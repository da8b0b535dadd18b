/*
 * Holds the role chosen at server selection for a floating-button implementation and forwards the
 * public show, dismiss and release calls to the abstract show, hide and destroy that each platform
 * supplies.
 */
package com.lanrato.riversdk.core.floatmanager;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.model.RoleData;

/**
 * 浮标管理基类: 保存当前角色, 平台实现显示/隐藏/初始化/销毁
 */
public abstract class BaseFloatViewManager {
    /**
     * 选服上报的角色, 菜单功能打开页面时带上; 为 null 表示还没选服
     */
    protected RoleData roleData;

    public RoleData getRoleData() {
        return roleData;
    }

    /**
     * Null is accepted and means no server has been chosen yet.
     */
    public void setRoleData(RoleData roleData) {
        this.roleData = roleData;
    }

    public abstract void init(Context context);

    public abstract void show(Activity activity);

    public abstract void hide(Activity activity);

    public abstract void destroy();

    public void showFloatView(Activity activity) {
        show(activity);
    }

    public void dismissFloatView(Activity activity) {
        hide(activity);
    }

    /**
     * 退出登录或界面销毁时释放浮标
     */
    public void release() {
        destroy();
    }
}
