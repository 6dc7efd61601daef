/*
 * Builds the endpoint URLs for login, account, payment and order calls. Most constants are
 * concatenated once, when the class is initialized, from whatever the base fields hold at that
 * moment, so reassigning a base field afterwards does not change them. Order URLs instead come
 * from methods that pick the production or alpha payment base on every call, using the current
 * user's sandbox flag.
 */
package com.sina.game.sdk.network;

import com.sina.game.sdk.OtakuGames;
import com.sina.game.sdk.statistics.StringUtils;

public class HttpUrl {
    public static String URL_ONLINE_LOGIN_RREAL = "http://login.game-sdk.example";
    public static String URL_ONLINE_REAL = "http://pay.game-sdk.example/";
    public static String WXPAY_ONLINE_REAL = "http://wxpay.game-sdk.example/";
    
    public static String URL_ONLINE_LOGIN_ALPHA = "http://alpha.game-sdk.example:9007";
    public static String URL_ONLINE_ALPHA = "http://alpha.game-sdk.example:9002/";
    public static String WXPAY_ONLINE_ALPHA = "http://10.34.160.79:9112/";
    
    /**
     * These three select the hosts in use; the endpoint constants below read them during class
     * initialization.
     */
    public static String URL_ONLINE_LOGIN = URL_ONLINE_LOGIN_RREAL;
    public static String URL_ONLINE = URL_ONLINE_REAL;
    public static String WXPAY_ONLINE = WXPAY_ONLINE_REAL;
    
    
    /**
     * Login bases have no trailing slash, so each login path begins with "/"; the payment bases
     * end with "/", so their paths do not.
     */
    public static final String forgot_password_url =
            URL_ONLINE_LOGIN+"/upwd";

    public static final String quick_reg =
            URL_ONLINE_LOGIN + "/andquickreg";

    public static final String quick_login =
            URL_ONLINE_LOGIN + "/andquicklogin";

    public static final String register_1 =
            URL_ONLINE_LOGIN + "/andreg";

    public static final String register =
            URL_ONLINE_LOGIN + "/regByVerifyCode";

    public static final String login =
            URL_ONLINE_LOGIN + "/andlogin";
    
    public static final String verify_mobile = 
    		 URL_ONLINE_LOGIN + "/andverifymobile";
    
    public static final String request_verify =
            URL_ONLINE_LOGIN + "/getverifycode";

    public static final String verifybind =
            URL_ONLINE_LOGIN + "/verifybind";

    public static final String bindphone =
            URL_ONLINE_LOGIN + "/Bindmobilebyverifycode";

    /**
     * Not final, but like the constants it is computed once from WXPAY_ONLINE at initialization.
     */
    public static String WXPAY_RESERVE =
            WXPAY_ONLINE + "billing/wxpay_reserve";
    public static String WXPAY_VERIFY =
            WXPAY_ONLINE + "billing/wxpay_client_verify";

    public static final String sns_login =
            URL_ONLINE_LOGIN + "/snsreg";

    public static final String uuid =
            URL_ONLINE_LOGIN + "/andgetuuid";

    public static final String bind_account =
            URL_ONLINE_LOGIN + "/andbind";

    public static final String email_getverify_code =
            URL_ONLINE_LOGIN + "/getemailverifycode";

    public static final String register_email_account =
            URL_ONLINE_LOGIN + "/regbyemailverifycode";

    public static final String change_pwd_email_account =
            URL_ONLINE_LOGIN + "/changepasswordbyemailverifycode";

    /**
     * Built from the value URL_ONLINE holds at initialization, so these card endpoints never
     * follow the sandbox choice made by getDomain.
     */
    public static final String get_mycard_code =
            URL_ONLINE + "mycardorder/extraMyCard";

    public static final String mycard_pay_confirm =
            URL_ONLINE + "mycardorder/confirmMycardOrder";

    public static final String mycard_pay_callback =
            URL_ONLINE + "mycardorder/callbackMycardOrder";

    public static final String update_apk =
            URL_ONLINE_LOGIN + "/andcheckversion";

    public static final String change_password =
            URL_ONLINE_LOGIN + "/Changepasswordbyverifycode";

    public static final String account_bind_url =
            URL_ONLINE_LOGIN + "/bindphone";
    
    public static final String account_verify_idcard_url =
            URL_ONLINE_LOGIN + "/Idcard/verifyCard";
    
    public static final String account_verify_idcard_url2 =
            URL_ONLINE_LOGIN + "/Idcard/verifyWhetherCardExist";
    
    public static final String account_bind_idcard_url =
            URL_ONLINE_LOGIN + "/Idcard";
    
    public static final String account_bind_idcard_url2 =
            URL_ONLINE_LOGIN + "/Idcard/verifyRealName";
    
    public static final String refresh_login_time =
            URL_ONLINE_LOGIN + "/Idcard/refreshGameTime";
    
    public static final String get_current_login_time =
            URL_ONLINE_LOGIN + "/Idcard/getCurrentGameTime";
    

    private static String getDomain() {
        // Needs a current login user to be set; the flag is a string rather than a boolean, and it
        // is compared ignoring case.
        String is_sanbox = OtakuGames.getInstence().getLoginUser().isSandbox();
        // For example, a flag of "TRUE" selects URL_ONLINE_ALPHA, while null, blank or "false"
        // selects URL_ONLINE.
        return (!StringUtils.isBlank(is_sanbox) && "true".equalsIgnoreCase(is_sanbox)) ? URL_ONLINE_ALPHA : URL_ONLINE;
    }

    /**
     * 生成订单号
     *
     * @return
     */
    public static String getRegOrderUrl() {
        // Each getter appends its path to getDomain(), so the host can differ between calls if the
        // user's sandbox flag changes.
        return (getDomain() + "order/regOrderAddicted");
    }

    /**
     * 提交订单
     *
     * @return
     */
    public static String getCommitOrderUrl() {
        // Like the other order getters, this resolves the host again on each call instead of
        // caching it.
        return getDomain() + "order/createOrder";
    }

    /**
     * 生成验签信息
     *
     * @return
     */
    public static String getRegSigntUrl() {
        return (getDomain() + "order/extra");
    }

    /**
     * 获取账户订单记录
     *
     * @return
     */
    public static String getOrderRecord() {
        return (getDomain() + "order/getOrderList");
    }


}
