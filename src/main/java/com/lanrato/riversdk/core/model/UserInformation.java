/*
 * Keeps one process-wide holder for the user's login session, role, locale, deep-link, first-login
 * and pending-purchase values, backed by LoginDao and PurchaseDao. Most getters are lazy: a field
 * starts at a marker value (empty string, null, -1, -99 or 0), and the first read that sees the
 * marker loads the value from a DAO through getContext() and caches it. Some setters change only
 * memory (tokens, account, role, server, userId), while others also write through to a DAO. init
 * should run before the first DAO access, because otherwise getContext relies on a current
 * activity being available. clearLoginInfo resets the login fields so that later reads go back to
 * the store.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.login.dao.LoginDao;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

/**
 * Class representing a user.
 *
 * This class lazily loads user data from the stores and persists
 * part of it when it is changed.
 *
 */
public class UserInformation {

    public static final String TAG = "UserInformation";
    //用户信息对象
    private static volatile UserInformation instance = null;
    //持有包含上下文的Context对象
    private Context context;
    //持有存储类对象
    private LoginDao accountStore;
    /**
     * Created in the constructor and rebuilt by getPurchaseDao if it is null; every purchase and
     * pre-register read or write in this class goes through it.
     */
    private PurchaseDao purchaseDao;
    //初始化的标志
    private boolean initialized = false;
    // 用户类型
    private UserType userType = null;
    // 登录状态
    private int loginStatus = -1;
    // 会话内存中的userId
    private String userId = "";
    // 游戏用的token
    private String gameToken = "";
    // sso token
    private String loginToken = "";
    // 登录时间戳
    private String loginTimestamp = "";
    // 自动登录标志位
    private int autoLogon = -1 ;
    // 绑定的用户
    private String bindingUser = "";
    // 登录的账号名
    private String loginAccount = "";
    
    /**
     * serverId, roleName and roleId are filled from the store by their getters, but their setters
     * only update this cache and never persist.
     */
    private String serverId = "";
    private String roleName = "";
    private String roleId = "";
    // 角色等级
    private String roleLevel = "";
    
    // app locale
    private int appLocale = 0;
    private String appLanguage = "";
    //第三方平台
    private String thirdPlatform = "";
    // 是否首次运行
    private int firstRunFlag = -1;
    // 是否是拉起的deeplink
    private int deepLinkFlag = -1;
    // 第三方平台拉起的数据
    private String deepLinkUrl = "";
    // 存储的支付数据
    private StorePurchaseData storePurchaseData;
    // 界面方向
    private int screenOrientation = -99;
    // 是否预注册用户
    private int fromPreRegister = -1;
    
    /**
     * Once these are non-empty, setFirstLoginUid and setFirstLoginAccount refuse to replace them;
     * persistFirstLogin is the only path that overwrites them.
     */
    private String firstLoginUid = "";
    
    private String firstLoginAccount = "";
    
    /**
     * This is the monitor for the double-checked creation in getInstance. Because instance is
     * volatile, a thread that skips the lock still sees a fully constructed object.
     */
    private static byte[] lock = new byte[0];
    
    /**
     * Private, so getInstance is the only way to get an object; context stays null until init or
     * getContext sets it.
     */
    private UserInformation() {
        accountStore = new LoginDao();
        purchaseDao = new PurchaseDao();
    }
    //持久化首次登录的账号和用户信息
    private void persistFirstLogin() {
    	// 持久化首次登录的信息
    	firstLoginUid = getUserId();
    	// Takes the uid and account from getUserId and getLoginAccount, which may load them from
    	// the store. It then writes each value to both memory and store, without the non-empty
    	// guard that the public setters have.
    	getStore().setFirstUserId(getContext(), firstLoginUid);
    	firstLoginAccount= getLoginAccount();
    	getStore().setFirstLoginAccount(getContext(), firstLoginAccount);
    }

    //返回单例UserInformation
    public static UserInformation getInstance() {
        // The outer check avoids taking the lock on every call. The inner check stops two threads
        // that both saw null from each building an instance.
        if (instance == null) {
            synchronized(lock){
                if (instance == null) {
                    instance = new UserInformation();
                }
            }
        }
        return instance;
    }


    /*
        自动登录标志
     */
    public boolean isAutoLogon() {
        // -1 means not loaded. The value comes from LoginDao.isBind, so auto-logon and binding
        // share one stored flag; setAutoLogon writes through setBind for the same reason.
        if (autoLogon == -1 ) {
            autoLogon = getStore().isBind(getContext()) ? 1 :0;
        }
        return autoLogon == 1;
    }
    // 是否预注册用户
    public boolean isFromPreRegister() {
        if (fromPreRegister == -1) {
            // Same -1/1/0 encoding as autoLogon. Once the flag is loaded, later store changes are
            // only seen through setFromPreRegister.
            fromPreRegister = getPurchaseDao().isFromPreRegister(getContext()) ? 1:0;
        }
        return fromPreRegister == 1;
    }

    /**
     * Check if no purchase data is stored.
     *
     * @return true if there is no stored purchase data
     */
    public boolean hasNoPrePurchaseData() {
        // Queries the DAO on every call instead of using the cached storePurchaseData.
        return  !getPurchaseDao().hasPrePurchaseData(getContext());
    }
    // 清除缓存中的支付数据
    public void clearPrePurchaseData() {
        // The cache is dropped first so that a later getPrePurchaseData reloads from the store
        // instead of returning the old object.
        storePurchaseData =null;
        getPurchaseDao().clearPrePurchaseData(getContext());
    }
    //清除用户已经登录的数据
	public void clearLoginInfo() {
		// Setting NULL_TYPE rather than null means getUserType will not reload from the store
		// afterwards; it returns NULL_TYPE until setUserType is called.
		userType = UserType.NULL_TYPE;
        // -1 makes isLoggedIn read the store again on its next call, after clearLogin below has
        // run.
        loginStatus = -1;

        loginAccount = null;
        userId = null;
        bindingUser = null;
        autoLogon = -1;
        gameToken = null;
        loginToken = null;
        loginTimestamp = null;
        
        serverId = null;
        roleId = null;
		roleName =null;
		roleLevel = null;
        
        // Runs after the in-memory reset, so any getter called next reloads from whatever
        // clearLogin leaves in the store.
        getStore().clearLogin(getContext());
	}

    //设置用户类型
    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    //用户信息初始化
    public void init(Context context) {
        // Only the first context is kept, and only its application context, so this long-lived
        // singleton holds no activity. The argument must be non-null on that first call.
        if (this.context == null) {
            //使用应用程序上下文
            this.context = context.getApplicationContext();
        }
        // 获取用户数据持久化类对象
        getStore();
        getPurchaseDao();

    }

    public void setLoginStatus(boolean isLogin) {
        // Changes memory only; nothing reaches the store, so a new process gets isLoggedIn from
        // whatever LoginDao last held.
        this.loginStatus = isLogin ? 1 : 0;
    }

    //获取ApplicationContext上下文对象
    public Context getContext() {
        // Fallback for when init was not called: it takes the application context of the current
        // activity. If neither exists, null is returned and passed on to the DAO calls.
        if (this.context == null && RiverSDKApplicationProxy.getCurrentActivity()!=null) {
            this.context =RiverSDKApplicationProxy.getCurrentActivity().getApplicationContext();
        }
        return context;
    }

    //获取用户类型枚举对象
    public UserType getUserType() {
        if (userType == null) {
            userType = getStore().getCurrentUserType(getContext());
        }
        return userType;
    }

    public void setGameToken(String token){
        this.gameToken = token;
    }
    public void setLoginAccount(String account) {
        this.loginAccount = account;
    }
    public void setLoginTimestamp(String timeStamp) {
        this.loginTimestamp = timeStamp;
    }
    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }
    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getGameToken(){
        // Falls back to the stored login token, so until setGameToken is called, getGameToken and
        // getLoginToken return the same stored value.
        if (StringUtils.isEmpty(gameToken)) {
            gameToken =getStore().getLoginToken(getContext());
        }
        return gameToken;
    }
    public String getLoginAccount() {
        if (StringUtils.isEmpty(loginAccount)) {
            loginAccount = getStore().getRealtimeUsername(getContext());
        }
        return loginAccount;
    }
    public LoginDao getStore() {
        // Every lazy getter reaches accountStore only through this method, so a missing DAO is
        // rebuilt on demand.
        if (accountStore == null) {
            accountStore = new LoginDao();
        }
        return accountStore;
    }
    //用户是否登录的标志
    public boolean isLoggedIn() {
        // Reads the stored logon status once, then serves the cached 1 or 0 until setLoginStatus
        // or clearLoginInfo changes it.
        if (loginStatus == -1) {
            loginStatus = getStore().isLogonStatus(getContext()) ? 1:0;
        }
        return loginStatus == 1;
    }

    public String getLoginTimestamp() {
        if (StringUtils.isEmpty(loginTimestamp)) {
            loginTimestamp =getStore().getLoginTimestamp(getContext());
        }
        return loginTimestamp;
    }

    public String getLoginToken() {
        if (StringUtils.isEmpty(loginToken)) {
            loginToken =getStore().getLoginToken(getContext());
        }
        return loginToken;
    }

    //获取缓存支付信息
    public StorePurchaseData getPrePurchaseData() {
        // null means not loaded. If the DAO also returns null, the store is queried again on every
        // call.
        if (storePurchaseData == null) {
            storePurchaseData = getPurchaseDao().getPrePurchaseData(getContext());
        }
        return storePurchaseData;
    }

    public PurchaseDao getPurchaseDao() {
        if (purchaseDao == null) {
            purchaseDao = new PurchaseDao();
        }
        return purchaseDao;
    }
    
    /**
     * This getter and the role and server getters below share one pattern: while the cached value
     * is empty, each call reads the store again until a non-empty value comes back.
     */
    public String getRoleName() {
    	if (StringUtils.isEmpty(roleName) ) {
    		roleName = getStore().getRoleName(getContext());
    	}
		return roleName;
	}
    
    public String getRoleLevel() {
    	if (StringUtils.isEmpty(roleLevel)) {
            roleLevel = getStore().getRoleLevel(getContext());
        }
    	return roleLevel;
    }
    
    public String getRoleId() {
    	if (StringUtils.isEmpty(roleId)) {
            roleId = getStore().getRoleId(getContext());
        }
    	return roleId;
    }
    
    public String getServerId() {
    	if (StringUtils.isEmpty(serverId)) {
            serverId = getStore().getServerCode(getContext());
        }
    	return serverId;
    }
    
    public String getThirdPlatform() {
        if (StringUtils.isEmpty(thirdPlatform)) {
            thirdPlatform = getStore().getThirdPlatform(getContext());
        }
        return thirdPlatform;
    }
    
    public String getUserId() {
    	if (StringUtils.isEmpty(userId) ) {
    		userId = getStore().getUserId(getContext());
    	}
    	return userId;
    }

    public int getScreenOrientation() {
        // -99 marks not loaded. If the store itself returns -99, it is read again on each call.
        if (screenOrientation == -99) {
            screenOrientation = getStore().getScreenOrientation(getContext());
        }
        return screenOrientation;
    }

	/**
	 * Memory and the stored bind flag are updated together, so isAutoLogon gives the same answer
	 * after a restart.
	 */
	public void setAutoLogon(boolean isBind) {
		this.autoLogon = isBind?1:0;
		getStore().setBind(getContext(), isBind);
	}

    /**
     * The only getter with no store fallback: bindingUser lives only in memory, starts empty and
     * becomes null after clearLoginInfo.
     */
    public String getBindingUser() {
		return bindingUser;
	}

    public String getDeepLinkUrl() {
        if (StringUtils.isEmpty(deepLinkUrl)) {
            deepLinkUrl = getStore().getDeeplinkUrl(getContext());
        }
        return deepLinkUrl;
    }

    public int getDeepLinkFlag() {
        if (deepLinkFlag == -1) {
            deepLinkFlag = getStore().getDeeplinkFlag(getContext());
        }
        return deepLinkFlag;
    }

    public String getFirstLoginAccount() {
        if (StringUtils.isEmpty(firstLoginAccount)) {
            firstLoginAccount = getStore().getFirstLoginAccount(getContext());
        }
        return firstLoginAccount;
    }

    public String getFirstLoginUid() {
        if (StringUtils.isEmpty(firstLoginUid) ) {
            firstLoginUid = getStore().getFirstUserId(getContext());
        }
        return firstLoginUid;
    }

    public int getFirstRunFlag() {
        if ( firstRunFlag == -1 ){
            firstRunFlag = getStore().getFirstLogonFlag(getContext());
        }
        return firstRunFlag;
    }
	public void setBindingUser(String bindingUser) {
		this.bindingUser = bindingUser;
	}
    
    public String getAppLanguage() {
    	if (StringUtils.isEmpty(appLanguage) ) {
    		appLanguage = getStore().getAppLanguage(getContext());
    	}
		return appLanguage;
	}

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
        getStore().setScreenOrientation(getContext(), screenOrientation);
    }

	public void setFirstLoginAccount(String firstLoginAccount) {
	    // getFirstLoginAccount loads from the store first, so an account saved in an earlier run
	    // also blocks the write and the first non-empty value wins. For example, with "a" stored,
	    // setFirstLoginAccount("b") leaves "a".
	    if ( StringUtils.isNotEmpty(getFirstLoginAccount() )) return;
	    this.firstLoginAccount = firstLoginAccount;
        getStore().setFirstLoginAccount(getContext(), firstLoginAccount);
    }

    public void setFirstLoginUid(String firstLoginUid) {
        // Same first-wins rule as setFirstLoginAccount, using the stored first user id.
        if ( StringUtils.isNotEmpty( getFirstLoginUid() ) ) return;
        this.firstLoginUid = firstLoginUid;
        getStore().setFirstUserId(getContext(), firstLoginUid);
	}
	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
	
    
    public void setThirdPlatform(String thirdPlatform) {
        this.thirdPlatform = thirdPlatform;
        getStore().setThirdPlatform(getContext(), thirdPlatform);
    }
	public void setUserId(String userId) {
		this.userId = userId;
	}
    
    public void setAppLanguage(String appLanguage) {
		this.appLanguage = appLanguage;
		getStore().setAppLanguage(getContext(), appLanguage);
	}
    
    public void setAppLocale(int appLocale) {
		this.appLocale = appLocale;
		getStore().setAppLocale(getContext(), appLocale);
	}
	public int getAppLocale() {
		// 0 marks not loaded, so a stored locale of 0 is read from the store again on every call.
		if ( appLocale == 0) {
            appLocale =getStore().getAppLocale(getContext());
        }
		return appLocale;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
	public void setDeepLinkFlag(Context context,int deeplinkFlag) {
        this.deepLinkFlag = deeplinkFlag;
        getStore().setDeeplinkFlag(getContext(), deepLinkFlag);
    }
    public void setDeepLinkUrl(Context context,String deepLinkURL) {
        this.deepLinkUrl = deepLinkURL;
        getStore().setDeeplinkUrl(getContext(), deepLinkUrl);
    }
    public void setFirstRunFlag(int firstRunFlag) {
        this.firstRunFlag = firstRunFlag;
        getStore().setFirstLogonFlag(getContext(), firstRunFlag);
    }
	public void clearSessionState(Context context) {
		clearLoginInfo();
		// Tests the field rather than getDeepLinkUrl. A URL that is in the store but not yet
		// loaded counts as empty, so the flag and URL are reset to 0 and "". A URL already cached
		// in memory keeps both.
		if (StringUtils.isEmpty(deepLinkUrl)) {
            setDeepLinkFlag(context,0);
            setDeepLinkUrl(context,"");
        }
        // Always written, whatever the deep-link state, so the next getFirstRunFlag returns 0.
        setFirstRunFlag(0);
	}
	public void setFromPreRegister(boolean isPreRegister) {
		this.fromPreRegister = isPreRegister?1:0;
		getPurchaseDao().setFromPreRegister(getContext(),isPreRegister);
	}
	// 比较第一次登录的uid 和现在是否一致
	public int matchFirstLoginUid(String sPreLoginUid){
        // Returns 1 for a match and 0 otherwise, and non-pre-register users always get 0. For a
        // pre-register user with stored first uid "u1", passing "u2" gives 0. If no first uid
        // exists yet, the current getUserId() is recorded and 1 is returned whatever was passed.
        if (!isFromPreRegister()) {
            return 0;
        }
        String sFirstLoginUid = getFirstLoginUid();
        if (TextUtils.isEmpty(sFirstLoginUid)) {
            persistFirstLogin();
            return 1;
        } else if(sFirstLoginUid.equals(sPreLoginUid)){
            return 1;
        }
        return 0;
    }
	
    //设置缓存支付信息
    public void setPrePurchaseData(StorePurchaseData paramsData) {
       // Cache and store are updated together. Passing null caches null, so the next
       // getPrePurchaseData reads the store again.
       this.storePurchaseData = paramsData;
        this.getPurchaseDao().savePrePurchaseData(getContext(),storePurchaseData);
    }
}
