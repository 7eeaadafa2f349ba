/*
 * Keeps user and install state in the private "init_util" SharedPreferences through one shared
 * instance. init must be called with the Application before any other method, because each method
 * reads or writes sp. Writes use apply, so they show up in memory at once and reach disk
 * asynchronously. Login flows write the uid, account, openid and login type. clearUserInfo removes
 * those four keys and keeps open_first and uuid.
 */
package com.lanritro.libchannel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Function: 用户与安装状态，保存在 SharedPreferences 中
 */
public class InitUtil {
    private static final InitUtil instance = new InitUtil();

    private static final String KEY_OPEN_FIRST = "open_first";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_UID = "uid";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_WX_OPEN_ID = "wx_open_id";
    private static final String KEY_LOGIN_TYPE = "login_type";

    /**
     * Null until init, so any earlier call throws a NullPointerException.
     */
    private SharedPreferences sp;

    public static InitUtil getInstance() {
        return instance;
    }

    public void init(Application application) {
        sp = application.getSharedPreferences("init_util", Context.MODE_PRIVATE);
    }

    /* 首次打开：隐私指引同意之前一直为 true */
    public boolean isOpenFirst() {
        return sp.getBoolean(KEY_OPEN_FIRST, true);
    }

    public void setOpenFirst(boolean openFirst) {
        sp.edit().putBoolean(KEY_OPEN_FIRST, openFirst).apply();
    }

    /* 设备标识，首次取用时生成 */
    public String getUUID() {
        // Generated once and then stable, because clearUserInfo does not remove this key.
        String uuid = sp.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    public long getUid() {
        // 0 when no user has been stored or after clearUserInfo.
        return sp.getLong(KEY_UID, 0);
    }

    /* 绑定的手机号 */
    public String getAccount() {
        return sp.getString(KEY_ACCOUNT, null);
    }

    public void setAccount(String account) {
        sp.edit().putString(KEY_ACCOUNT, account).apply();
    }

    public String getWxOpenId() {
        return sp.getString(KEY_WX_OPEN_ID, null);
    }

    public void initVisitorUserInfo(long uid) {
        // Writes only the uid. Callers set the login type themselves; MyNormalLoginDialog sets 2
        // right after.
        sp.edit().putLong(KEY_UID, uid).apply();
    }

    /* 微信登录或绑定微信后，账号不再是游客 */
    public void initWxUserInfo(String openid, long uid) {
        // One editor applies the openid, the uid and login type 1 together.
        sp.edit().putString(KEY_WX_OPEN_ID, openid).putLong(KEY_UID, uid).putInt(KEY_LOGIN_TYPE, 1).apply();
    }

    /* 1 微信，2 手机号，3 游客，0 未登录或已注销 */
    public int getLoginType() {
        return sp.getInt(KEY_LOGIN_TYPE, 0);
    }

    public void setLoginType(int loginType) {
        sp.edit().putInt(KEY_LOGIN_TYPE, loginType).apply();
    }

    /* 登录打点的 action 与登录类型同值 */
    public int getLoginActionType() {
        return getLoginType();
    }

    /**
     * Afterwards getUid returns 0, getLoginType returns 0, and getAccount and getWxOpenId return
     * null.
     */
    public void clearUserInfo() {
        sp.edit().remove(KEY_UID).remove(KEY_ACCOUNT).remove(KEY_WX_OPEN_ID).remove(KEY_LOGIN_TYPE).apply();
    }
}
