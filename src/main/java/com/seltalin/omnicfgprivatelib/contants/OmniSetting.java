/*
 * Keeps app-wide configuration as static state with no instance fields. It defines fixed codes for
 * two solution choices and three device modes. It also holds mutable flags and values for login,
 * vendor, password, encryption and display, each behind static accessors. Each getter returns what
 * its setter last stored, or the initializer's value before that. setDeviceMode and
 * setSelectedSolution accept any int, not only the declared codes.
 */
package com.seltalin.omnicfgprivatelib.contants;

public class OmniSetting {

    public static final int APP_VERSION = 2;
    public static final boolean IS_PROBE_NEW_VERSION = false;

    /**
     * Codes for selectedSolution; STANDARD_SOLUTION is the default below.
     */
    public static final int STANDARD_SOLUTION = 0;
    public static final int HYBRID_SOLUTION = 1;


    // wisp 3, bridge mode 4, pure sta 9
    public static final int WISP_MODE = 3;
    public static final int BRIDGE_MODE = 4;
    public static final int PURE_STA_MODE = 9;

    /**
     * Public non-final statics with no accessors, so callers change them only by direct
     * assignment. Nothing in this class reads IS_NEED_LEAVE_SNIFFER, IS_TEST_DEVICE or
     * TEST_DEVICE.
     */
    public static boolean IS_NEED_LEAVE_SNIFFER = false;
    public static boolean IS_TEST_DEVICE = false;
    public static String TEST_DEVICE = "aabbccdd";

    /**
     * Has no initializer, so getLoginName returns null until setLoginName is called.
     */
    private static String loginName;

    /**
     * Starts as PURE_STA_MODE (9). setDeviceMode may replace it with any int.
     */
    private static int deviceMode = PURE_STA_MODE;
    private static int selectedSolution = STANDARD_SOLUTION;
    /**
     * Two getters read this field, isBonjourSearch and getBonjourSearch, and they always return
     * the same value.
     */
    private static boolean bBonjourSearch = true;
    private static int vendorId = 0;

    /**
     * getDefaultPass returns this until setDefaultPass replaces it. A null argument is stored as
     * is.
     */
    private static String defaultPass = "admin";
    private static boolean bKeepScreenOn = false;
    private static boolean bPermitChangeSetting = true;

    private static boolean bDataEncrypt = true;

    private static boolean bInDirectMode = false;

    private static boolean bAutoLogin = true;
    private static boolean bDeviceNeedAuth = false;
    private static boolean bSupportPassChange = false;

    private static boolean bWispCanApply = true;

    private static boolean bShowDebugInfo = false;


    public static int getVendorId() {
        return vendorId;
    }

    public static void setVendorId(int id) {
        vendorId = id;
    }

    public static boolean isKeepScreenOn() {
        return bKeepScreenOn;
    }
    /**
     * Setter names follow the field names, so several keep the b prefix while their getters start
     * with is. Callers must match the exact spelling.
     */
    public static void setbKeepScreenOn(boolean b) {
        bKeepScreenOn = b;
    }


    public static boolean isPermitChangeSetting() {
        return bPermitChangeSetting;
    }

    /**
     * Qualifying the field with the class name has the same effect as the unqualified assignments
     * in the other setters.
     */
    public static void setbPermitChangeSetting(boolean b) {
        OmniSetting.bPermitChangeSetting = b;
    }

    public static boolean isDataEncrypt() {
        return bDataEncrypt;
    }

    public static void setIsDataEncrypt(boolean b) {
        bDataEncrypt = b;
    }

    public static boolean isInDirectMode() {
        return bInDirectMode;
    }

    /**
     * The only writer of bInDirectMode in this class.
     */
    public static void setDirectModeStatus(boolean b) {
        bInDirectMode = b;
    }

    public static void setIsAutoLogin(boolean b) {
        OmniSetting.bAutoLogin = b;
    }

    public static boolean isAutoLogin() {

        return OmniSetting.bAutoLogin;
    }

    public static boolean isDeviceNeedAuth() {
        return bDeviceNeedAuth;
    }

    public static void setbDeviceNeedAuth(boolean b) {
        bDeviceNeedAuth = b;
    }

    public static boolean isSupportPassChange() {
        return bSupportPassChange;
    }

    public static void setbSupportPassChange(boolean b) {
        bSupportPassChange = b;
    }

    public static boolean isShowDebugInfo() {
        return bShowDebugInfo;
    }

    public static void setbShowDebugInfo(boolean b) {
        bShowDebugInfo = b;
    }

    public static int getDeviceMode() {
        return deviceMode;
    }

    public static void setDeviceMode(int mode) {
        deviceMode = mode;
    }

    public static int getSelectedSolution() {
        return selectedSolution;
    }

    public static void setSelectedSolution(int solution) {
        selectedSolution = solution;
    }

    public static boolean isBonjourSearch() {
        return bBonjourSearch;
    }

    public static void setBonjourSearch(boolean b) {
        bBonjourSearch = b;
    }

    /**
     * Duplicate reader of bBonjourSearch, equal to isBonjourSearch.
     */
    public static boolean getBonjourSearch() {
        return bBonjourSearch;
    }

    public static void setDefaultPass( String pass) {
        defaultPass = pass;
    }

    public static String getDefaultPass() {
        return defaultPass;
    }

    /**
     * Passing null returns the login name to its unset state.
     */
    public static void setLoginName(String name){loginName = name;}
    public static String getLoginName(){return loginName;}

    public static void setbWispCanApply(boolean b) {
        bWispCanApply = b;
    }

    public static boolean isWispCanApply() {
        return bWispCanApply;
    }
}
