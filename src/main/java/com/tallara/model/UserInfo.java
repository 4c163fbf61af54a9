/*
 * Carries a user's login result and profile as plain string fields with getters and setters.
 * toString prints most fields but masks tgc and pwd as *** whenever they are non-null, and clear()
 * resets the login fields to empty strings so the same object can be reused.
 */
package com.tallara.model;

/**
 * 用户信息
 */
public class UserInfo {
    /**
     * 业务层返回信息
     */
    private String retMsg;

    /**
     * 业务层处理状态
     */
    private String respCode;

    /**
     * 指定时间内登录失败的次数
     */
    private String todayFailNum;

    /**
     * 指定时间内可登录失败的最多次数
     */
    private String limitFailNum;

    /**
     * 认证状态
     */
    private String signState;

    /**
     * 用户ID
     */
    private String userId;

    /**
     * 交易用户ID
     */
    private String trdUserId;

    /**
     * 手机号
     */
    private String mobile;

    /**
     * 交易手机号
     */
    private String trdMobile;

    /**
     * 电子邮箱
     */
    private String email;

    /**
     * 昵称
     */
    private String nickName;

    /**
     * tgc
     */
    private String tgc;

    /**
     * 密码强度
     */
    private String pwdIntensity;

    /**
     * 是否首次登录
     */
    private String firstLogon;

    /**
     * 登录名
     */
    private String lgnName;

    /**
     * 登录方式 
     */
    private String loginType;

    /**
     * 交易系统ID
     */
    private String trdSysid;

    /**
     * 密码
     */
    private String pwd;

    /**
     * 渠道
     */
    private String channel;

    /**
     * These five fields have no other logic; each is printed by toString and reset to an empty
     * string by clear().
     */
    private String emailChannel;

    private String mobileChannel;

    private String nicknameChannel;

    private String emailValid;

    private String mobileValid;

    /**
     * Accessors for valiDate, which is declared just below them; clear() does not reset it.
     */
    public String getValiDate() {
        return valiDate;
    }

    public void setValiDate(String valiDate) {
        this.valiDate = valiDate;
    }

    private String valiDate;

    /**
     * 手机号
     */
    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * 昵称
     */
    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * 电子邮箱
     */
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * 用户登录方式
     */
    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    /**
     * 用户ID
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * tgc
     */
    public String getTgc() {
        // Returned unmasked; the *** masking applies only in toString.
        return tgc;
    }

    public void setTgc(String tgc) {
        this.tgc = tgc;
    }

    /**
     * 密码强度
     */
    public String getPwdIntensity() {
        return pwdIntensity;
    }

    public void setPwdIntensity(String pwdIntensity) {
        this.pwdIntensity = pwdIntensity;
    }

    /**
     * 是否首次登陆标志
     */
    public String getFirstLogon() {
        return firstLogon;
    }

    public void setFirstLogon(String firstLogon) {
        this.firstLogon = firstLogon;
    }

    /**
     * 登录名
     */
    public String getLgnName() {
        return lgnName;
    }

    public void setLgnName(String lgnName) {
        this.lgnName = lgnName;
    }

    /**
     * 交易系统ID
     */
    public String getTrdSysid() {
        return trdSysid;
    }

    public void setTrdSysid(String trdSysid) {
        this.trdSysid = trdSysid;
    }

    /**
     * 密码
     */
    public String getPwd() {
        // Returns the password exactly as set; only toString masks it.
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getEmailChannel() {
        return emailChannel;
    }

    public void setEmailChannel(String emailChannel) {
        this.emailChannel = emailChannel;
    }

    public String getMobileChannel() {
        return mobileChannel;
    }

    public void setMobileChannel(String mobileChannel) {
        this.mobileChannel = mobileChannel;
    }

    public String getNicknameChannel() {
        return nicknameChannel;
    }

    public void setNicknameChannel(String nicknameChannel) {
        this.nicknameChannel = nicknameChannel;
    }

    public String getEmailValid() {
        return emailValid;
    }

    public void setEmailValid(String emailValid) {
        this.emailValid = emailValid;
    }

    public String getMobileValid() {
        return mobileValid;
    }

    public void setMobileValid(String mobileValid) {
        this.mobileValid = mobileValid;
    }

    public String getTrdUserId() {
        return trdUserId;
    }

    public void setTrdUserId(String trdUserId) {
        this.trdUserId = trdUserId;
    }

    public String getRespCode() {
        return respCode;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    /**
     * The failed-login count and its limit are kept as strings, and clear() does not reset them.
     */
    public String getTodayFailNum() {
        return todayFailNum;
    }

    public void setTodayFailNum(String todayFailNum) {
        this.todayFailNum = todayFailNum;
    }

    public String getLimitFailNum() {
        return limitFailNum;
    }

    public void setLimitFailNum(String limitFailNum) {
        this.limitFailNum = limitFailNum;
    }

    public String getSignState() {
        return signState;
    }

    public void setSignState(String signState) {
        this.signState = signState;
    }

    public String getTrdMobile() {
        return trdMobile;
    }

    public void setTrdMobile(String trdMobile) {
        this.trdMobile = trdMobile;
    }

    /**
     * These accessors belong to MACHINESETNUM and MACHINENUM, declared further down; toString does
     * not print either field and clear() does not reset them.
     */
    public String getMACHINESETNUM() {
        return MACHINESETNUM;
    }

    /**
     * The parameter differs from the field only in letter case, so the plain assignment writes the
     * field without this.
     */
    public void setMACHINESETNUM(String mACHINESETNUM) {
        MACHINESETNUM = mACHINESETNUM;
    }

    public String getMACHINENUM() {
        return MACHINENUM;
    }

    public void setMACHINENUM(String mACHINENUM) {
        MACHINENUM = mACHINENUM;
    }

    private String MACHINESETNUM;

    private String MACHINENUM;

    @Override
    public String toString() {
        // A null tgc or pwd prints as null and any other value prints as ***, so after clear()
        // both show *** even though they are empty; driverno, role, MACHINESETNUM and MACHINENUM
        // are not printed.
        return "UserInfo [retMsg=" + retMsg + ", respCode=" + respCode + ", todayFailNum=" + todayFailNum
                + ", limitFailNum=" + limitFailNum + ", signState=" + signState + ", userId=" + userId + ", trdUserId="
                + trdUserId + ", mobile=" + mobile + ", trdMobile=" + trdMobile + ", email=" + email + ", nickName="
                + nickName + ", tgc=" + (tgc == null ? null : "***") + ", pwdIntensity=" + pwdIntensity + ", firstLogon=" + firstLogon
                + ", emailChannel=" + emailChannel + ", mobileChannel=" + mobileChannel + ", nicknameChannel="
                + nicknameChannel + ", channel=" + channel + ", emailValid=" + emailValid + ", mobileValid="
                + mobileValid + ", lgnName=" + lgnName + ", loginType=" + loginType + ", trdSysid=" + trdSysid
                + ", pwd=" + (pwd == null ? null : "***") + ", valiDate=" + valiDate + "]";
    }

    // 驾驶者编号
    private String driverno;

    // 角色
    private String role;

    /**
     * driverno and role are reset by clear() but not included in toString.
     */
    public String getDriverno() {
        return driverno;
    }

    public void setDriverno(String driverno) {
        this.driverno = driverno;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /**
     * 清除登录信息
     * 
     */
    public void clear() {

        // Fields are set to empty strings rather than null, so their getters return empty strings
        // after this call; retMsg, todayFailNum, limitFailNum, firstLogon, channel, valiDate,
        // MACHINESETNUM and MACHINENUM keep their values.
        userId = "";
        trdUserId = "";
        mobile = "";
        trdMobile = "";
        email = "";
        nickName = "";
        tgc = "";
        pwdIntensity = "";
        emailChannel = "";
        mobileChannel = "";
        nicknameChannel = "";
        emailValid = "";
        mobileValid = "";
        lgnName = "";
        loginType = "";
        trdSysid = "";
        signState = "";
        pwd = "";
        respCode = "";
        driverno = "";
        role = "";

    }
}
