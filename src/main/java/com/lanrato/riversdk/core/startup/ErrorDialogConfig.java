package com.lanrato.riversdk.core.startup;

/**
 * 是否隐藏启动时服务器下发的错误提示框(配置 RiverSDK.HideErrorDialog)
 */
public class ErrorDialogConfig {
    private static volatile boolean hideErrorDialog = false;

    public static void setHideErrorDialog(boolean hide) {
        hideErrorDialog = hide;
    }

    public static boolean isHideErrorDialog() {
        return hideErrorDialog;
    }
}
