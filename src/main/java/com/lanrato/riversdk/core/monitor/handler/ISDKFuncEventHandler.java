package com.lanrato.riversdk.core.monitor.handler;

import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.Map;

/**
 * SDK功能打点接口
 */
public interface ISDKFuncEventHandler {
    /**
     * 上报初始化信息
     */
    void trackSDKInit();

    /**
     * 上报是否显示隐私政策信息
     */
    void trackShowPrivacy();

    /**
     * 上报callLogin信息
     *
     * @param type
     */
    void trackCallLogin(String type);

    /**
     * 上报loginCallback信息
     *
     * @param type
     */
    void trackLoginCallback(String type);

    /**
     * 上报loginCallback信息
     *
     * @param reportMap
     */
    void trackLoginCallback(Map<String, Object> reportMap);

    /**
     * 上报将登录缓存数据使用给上层的打点
     *
     * @param type
     * @param ext
     */
    void trackUseLoginCache(String type, Map<String, Object> ext);

    /**
     * 打点用户中心
     *
     * @param buttonIdName
     */
    void trackUserCenter(String buttonIdName);

    /**
     * 打点添加服务器
     *
     * @param roleData
     */
    void trackAddServer(RoleData roleData);

    /**
     * 打点上报绑定
     *
     * @param type
     */
    void trackCallBind(String type);

    /**
     * 打点上报bindCallback
     *
     * @param type
     */
    void trackBindCallback(String type);

    /**
     * 打点上报bindCallback
     *
     * @param reportMap
     */
    void trackBindCallback(Map<String, Object> reportMap);

    /**
     * 打点加好友
     *
     * @param type
     * @param status
     */
    void trackInvite(SocialType type, String status);

    /**
     * 支付打点
     *
     * @param purchaseInfo
     */
    void trackCallPurchase(PurchaseInfo purchaseInfo);

    /**
     * 打点具体购买类型，第三方支付,谷歌内购
     *
     * @param purchaseInfo
     * @param type
     */
    void trackConcretePurchase(PurchaseInfo purchaseInfo, String type);

    /**
     * 打点社交分享
     *
     * @param socialType
     * @param status
     */
    void trackShare(SocialType socialType, String status);

}
