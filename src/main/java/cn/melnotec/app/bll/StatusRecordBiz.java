package cn.melnotec.app.bll;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored state (SharedPreferences): the signed-in user, the chosen city's position,
 * the push switch, the city data version and the first-launch flags.
 */
public class StatusRecordBiz {

    private static final String PREFS = "status_record";
    /** The fields of the signed-in user, removed together by clearLogin(). */
    private static final String[] LOGIN_KEYS = {"ucode", "userid", "nickname", "userIcon", "userSex", "mobile",
            "password", "loginType", "huanXinName", "huanXinPwd"};

    private SharedPreferences sp;

    public StatusRecordBiz(Context context) {
        sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private String get(String key) {
        return sp.getString(key, "");
    }

    private void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    private void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    /** Signs the user out on this device: every field of the stored user is removed. */
    public void clearLogin() {
        SharedPreferences.Editor editor = sp.edit();
        for (String key : LOGIN_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }

    /** The user's code; "" when nobody is signed in. */
    public String getUcode() {
        return get("ucode");
    }

    public void setUcode(String ucode) {
        put("ucode", ucode);
    }

    public String getUserid() {
        return get("userid");
    }

    public void setUserid(String userid) {
        put("userid", userid);
    }

    public String getNickname() {
        return get("nickname");
    }

    public void setNickname(String nickname) {
        put("nickname", nickname);
    }

    public void setUserIcon(String userIcon) {
        put("userIcon", userIcon);
    }

    public void setUserSex(String userSex) {
        put("userSex", userSex);
    }

    public String getMobil() {
        return get("mobile");
    }

    public void setMobile(String mobile) {
        put("mobile", mobile);
    }

    /** The password is not kept on the device; any earlier stored value is removed. */
    public void setPassword(String password) {
        sp.edit().remove("password").apply();
    }

    /**
     * "1" signed in by phone (the key kept in mobile is the phone number), "2"/"3" by a third
     * party. Nothing stores another value, so it stays "1".
     */
    public String getloginType() {
        return sp.getString("loginType", "1");
    }

    public String getHuanXinName() {
        return get("huanXinName");
    }

    public void setHuanXinName(String huanXinName) {
        put("huanXinName", huanXinName);
    }

    public String getHuanXinPwd() {
        return get("huanXinPwd");
    }

    public void setHuanXinPwd(String huanXinPwd) {
        put("huanXinPwd", huanXinPwd);
    }

    public String getLat() {
        return get("lat");
    }

    public void setLat(String lat) {
        put("lat", lat);
    }

    public String getLng() {
        return get("lng");
    }

    public void setLng(String lng) {
        put("lng", lng);
    }

    /** Whether push messages are wanted; on until the user turns them off. */
    public boolean getIsJpush() {
        return sp.getBoolean("isJpush", true);
    }

    public void setIsJpush(boolean isJpush) {
        put("isJpush", isJpush);
    }

    /** Version of the stored city data; 0 before the first download. */
    public int getCityVersion() {
        return sp.getInt("cityVersion", 0);
    }

    public void setCityVersion(int cityVersion) {
        sp.edit().putInt("cityVersion", cityVersion).apply();
    }

    /** True until the main screen has been shown once (the intro pages come first). */
    public boolean getFirstInApp() {
        return sp.getBoolean("firstInApp", true);
    }

    public void setFirstInApp(boolean firstInApp) {
        put("firstInApp", firstInApp);
    }

    public void setFirstLoadTag(boolean firstLoadTag) {
        put("firstLoadTag", firstLoadTag);
    }

    /** The app version that last showed the intro pages. */
    public void setVersionCode(int versionCode) {
        sp.edit().putInt("versionCode", versionCode).apply();
    }

    public void setFirstApp(boolean firstApp) {
        put("firstApp", firstApp);
    }
}
