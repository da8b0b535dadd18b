/*
 * Holds only public static final String constants that serve as key names, with no state or
 * methods, so callers read each value directly as PrefKeys.name. Every value except
 * preStorePurchaseData starts with PREF_. A key is matched by its exact text, so changing a quoted
 * value means data written under the old text is no longer found. Each value here is distinct, so
 * no two constants address the same entry.
 */
package com.lanrato.riversdk.core.model;

/**
 * SharedPreferences 的key定义类
 */
public class PrefKeys {
	// 首次登录的userid
	public static final String firstUserId ="PREF_FIRST_USERID";
	// 上传用的token
    public static final String uploadToken ="PREF_UPLOAD_TOKEN";
    // 已经上传成功的分片
    public static final String uploadFinishedParts ="PREF_UPLOAD_FINISHED_PARTS";
    // 首次登录的账号
    public static final String firstLoginAccount ="PREF_FIRST_LOGINACCOUNT";
    // 要上传的upload_id
    public static final String uploadId ="PREF_UPLOAD_ID";
	public static final String apps ="PREF_APPS";
	// 登录的账号名
	public static final String loginAccount = "PREF_LOGINACCOUNT";
	// firebase上报状态
	public static final String firebaseReportStatus = "PREF_FIREBASE_REPORT_STATUS";
	// 备注信息
	public static final String remark = "PREF_REMARK";
	// 支付类型
	public static final String purchaseType = "PREF_PURCHASE_TYPE";
	// 支付状态
	public static final String thirdPaymentStatus = "PREF_THRIDPAYMENT_STATUS";
	/**
	 * Like the other payment keys around it, this is only a name; what is stored under it is
	 * decided entirely by the caller.
	 */
	public static final String upgradeBill = "PREF_UPGRADE_BILL";
	 // 第一次支付的状态
    public static final String firstPurchase = "PREF_FIRST_PURCHASE";
	// 订单号
	public static final String orderId = "PREF_ORDERID";
	// cp订单号
	public static final String cpOrderId = "PREF_CP_ORDERID";
	// 是否领取预注册奖励
	public static final String isGetPreRegisterReward = "PREF_IS_GET_PRE_REGISTER_REWEARD";
	// 是否预注册用户
	public static final String isFromPreRegister = "PREF_IS_FROM_PRE_REGISTER";
	// 商品id
	public static final String productId = "PREF_PRODUCTID";
	// 支付成功前的支付数据
	public static final String preStorePurchaseData = "PRE_STORE_PURCHASE_DATA";
	// appLocale
	public static final String appLocale = "PREF_APP_LOCALE";
	// app language
	public static final String appLanguage = "PREF_APPLANGUAGE";
	// 第一次启动的标志
	public static final String firstLogonFlag = "PREF_FIRST_LOGON_FLAG";
	// 第三方平台deeplink 是否存在
	public static final String deepLinkFlag = "PREF_DEEPLINK_FLAG";
	// 第三方平台deeplink的内容
	public static final String deepLinkUrl = "PREF_DEEPLINK_URL";
	// 第三方平台
	public static final String thirdPlatform = "PREF_THRID_PLATFORM";
	// 日志打印
	public static final String logStatus = "PREF_LOG_STATUS";
	//firebase FCM token.
	public static final String fcmToken = "PREF_FCM_TOKEN";
	// 记录上次显示权限对话框的时间戳
	public static final String lastShowPermissionDialogTime = "PREF_LAST_SHOW_PERMISSION_DIALOG_TIME";
	// 记录上次显示权限对话框的次数
	public static final String lastShowPermissionDialogCount = "PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT";
	/**
	 * notificationData and conditionEvent carry no behaviour here. Renaming the Java constant only
	 * affects source references, while changing the quoted text changes the stored key itself.
	 */
	public static final String notificationData = "PREF_NOTIFICATION_DATA";
	public static final String conditionEvent = "PREF_CONDITION_EVENT";
	// SDK当前资源的版本
	public static final String resourceVersion = "PREF_RESOURCE_VERSION";
	// 资源列表的数据
	public static final String resourceList = "PREF_RESOURCE_LIST";
	public static final String htmlList = "PREF_HTML_LIST";
	// 界面方向
	public static final String screenOrientation = "PREF_SCREEN_ORIENTATION";
	/**
	 * The review config has its own version key beside its data key, the same pairing that
	 * resourceVersion and resourceList use above.
	 */
	public static final String reviewConfigVersion = "PREF_REVIEW_CONFIG_VERSION";
	public static final String reviewConfig = "PREF_REVIEW_CONFIG";
	/**
	 * This key is separate from firstUserId and customUserId, and each has its own text, so
	 * entries under the three never collide.
	 */
	public static final String userId = "PREF_USERID";
	/* ----用户登录相关------*/
	
	public static final String username = "PREF_USERNAME";
	// SDK上次显示登录界面的 时间戳
	public static final String lastPopupTime = "PREF_LAST_POPUP_TIME";
	
	// The password 
	public static final String password = "PREF_PWD";
	/**
	 * hideDays, windowShowNumInDay and customDialogRule are grouped with the popup keys such as
	 * lastPopupTime.
	 */
	public static final String hideDays = "PREF_HIDE_DAYS";
	// 是否已经绑定
	public static final String isBind = "PREF_ISBIND";
	public static final String windowShowNumInDay = "PREF_WINDOW_SHOW_NUM_IN_DAY";
	// 当前账号类型
	public static final String currentUserType = "PREF_CUR_USERTYPE";
	public static final String customDialogRule = "PREF_CUSTOM_DIALOG_RULE";
	// 账号类型
	public static final String userType = "PREF_USERTYPE";
	public static final String bindingUser = "PREF_BINDINGUSER";
	// 自动登录 标志
	public static final String autoLogonFlag = "PREF_AUTO_LOGON_FLAG";
	// 当前账号的登录状态
	public static final String logonStatus = "PREF_LOGON_STATUS";
	
	public static final String accounts = "PREF_ACCOUNTS";
	/**
	 * loginToken and gameToken have separate texts, but UserInformation.getGameToken falls back to
	 * LoginDao.getLoginToken while its cached token is empty.
	 */
	public static final String loginToken = "PREF_LOGIN_TOKEN";
	
	public static final String gameToken = "PREF_GAME_TOKEN";
	// 登录时间戳
	public static final String loginTimestamp = "PREF_LOGIN_TIMESTAMP";
	// 角色缓存记录
	public static final String serverCode = "PREF_SERVER_CODE";
	public static final String roleId = "PREF_ROLE_ID";
	public static final String roleName = "PREF_ROLE_NAME";
	// 角色等级
	public static final String roleLevel = "PREF_ROLE_LEVEL";
	public static final String gpid = "PREF_GPID";
	
	/**
	 * Any new key needs text that differs from every existing value here.
	 */
	public static final String customUserId = "PREF_CUSTOM_USERID";
}
