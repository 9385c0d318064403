/*
 * Holds the logged-in user's profile, money figures, bank card flags, payment fees and a set of
 * integer authentication states. A full instance lives in ClientApplication.
 * TabAuthFragment.updateAuthState parses each auth-state reply into a fresh instance with Gson and
 * copies chosen fields into the stored one through the setters here. The fields without setters
 * (userId, token, the two invitation addresses and feeOfPay) therefore keep the values they had
 * when the user logged in. Gson matches JSON keys to these field names, so renaming a field
 * changes which key it reads.
 */
package com.galmetra.qmsd.function.entity;

import com.galmetra.qmsd.common.entity.BaseUserInfo;

/**
 * 登录用户的信息。登录、注册、找回密码返回完整的用户信息，认证状态接口返回其中的认证状态、余额等字段。
 * 认证状态取值见AppConstants.AuthStatus
 */
public class UserInfo extends BaseUserInfo {
    private String userId; // 用户id
    private String token; // 登录令牌，随请求头发送
    private String nickName; // 昵称
    private String avatar; // 头像地址
    private String phone; // 手机号
    private String qq;
    private String weChat; // 微信号
    private String beInvitedCode; // 填写的邀请码
    private String invitationShareUrl; // 邀请分享链接
    private String invitationDisplayUrl; // 邀请页面地址
    private double balance; // 余额
    /**
     * Overwritten on every auth-state refresh; a reply without this key sets it to 0.0.
     */
    private double limit; // 可借额度
    private int isStudent; // 是否是学生
    private int educationFlag; // 学院标志
    private int isBankCardAdded; // 是否添加银行卡：0否 1是
    private int isAddBankCardPaied; // 是否已付绑卡手续费：1是
    /**
     * Not copied by the auth-state refresh, so the fees stay as first received.
     */
    private FeeOfPay feeOfPay; // 各支付方式的手续费
    // 各项认证状态
    private int baseAuthState;
    /**
     * Each auth field holds an AuthStatus code; TabAuthFragment shows any value other than 1, 2 or
     * 3 as not authenticated.
     */
    private int schoolAuthState;
    private int videoAuthState;
    private int jdAuth;
    private int mtAuth;
    private int taoBaoAuth;
    private int qqAuth;
    private int callLogAuth;
    private int zmAuth;
    private int sfzAuth;
    private int zmfAuth;
    private int certificateAuthState;
    private int otherAuthState;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * The auth-state refresh overwrites the phone with the server value, null included, and this
     * also changes what getDisplayName returns.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getWeChat() {
        return weChat;
    }

    public void setWeChat(String weChat) {
        this.weChat = weChat;
    }

    public String getBeInvitedCode() {
        return beInvitedCode;
    }

    public void setBeInvitedCode(String beInvitedCode) {
        this.beInvitedCode = beInvitedCode;
    }

    public String getInvitationShareUrl() {
        return invitationShareUrl;
    }

    public String getInvitationDisplayUrl() {
        return invitationDisplayUrl;
    }

    public double getBalance() {
        return balance;
    }

    /**
     * A reply without balance sets this to 0.0 through the refresh.
     */
    public void setBalance(double balance) {
        this.balance = balance;
    }

    public double getLimit() {
        return limit;
    }

    public void setLimit(double limit) {
        this.limit = limit;
    }

    public int getIsStudent() {
        return isStudent;
    }

    public void setIsStudent(int isStudent) {
        this.isStudent = isStudent;
    }

    public int getEducationFlag() {
        return educationFlag;
    }

    public void setEducationFlag(int educationFlag) {
        this.educationFlag = educationFlag;
    }

    public int getIsBankCardAdded() {
        return isBankCardAdded;
    }

    public void setIsBankCardAdded(int isBankCardAdded) {
        this.isBankCardAdded = isBankCardAdded;
    }

    public int getIsAddBankCardPaied() {
        return isAddBankCardPaied;
    }

    public void setIsAddBankCardPaied(int isAddBankCardPaied) {
        this.isAddBankCardPaied = isAddBankCardPaied;
    }

    public FeeOfPay getFeeOfPay() {
        return feeOfPay;
    }

    public int getBaseAuthState() {
        return baseAuthState;
    }

    public void setBaseAuthState(int baseAuthState) {
        this.baseAuthState = baseAuthState;
    }

    public int getSchoolAuthState() {
        return schoolAuthState;
    }

    public void setSchoolAuthState(int schoolAuthState) {
        this.schoolAuthState = schoolAuthState;
    }

    public int getVideoAuthState() {
        return videoAuthState;
    }

    public void setVideoAuthState(int videoAuthState) {
        this.videoAuthState = videoAuthState;
    }

    public int getJdAuth() {
        return jdAuth;
    }

    public void setJdAuth(int jdAuth) {
        this.jdAuth = jdAuth;
    }

    public int getMtAuth() {
        return mtAuth;
    }

    public void setMtAuth(int mtAuth) {
        this.mtAuth = mtAuth;
    }

    public int getTaoBaoAuth() {
        return taoBaoAuth;
    }

    public void setTaoBaoAuth(int taoBaoAuth) {
        this.taoBaoAuth = taoBaoAuth;
    }

    public int getQqAuth() {
        return qqAuth;
    }

    public void setQqAuth(int qqAuth) {
        this.qqAuth = qqAuth;
    }

    public int getCallLogAuth() {
        return callLogAuth;
    }

    public void setCallLogAuth(int callLogAuth) {
        this.callLogAuth = callLogAuth;
    }

    public int getZmAuth() {
        return zmAuth;
    }

    public void setZmAuth(int zmAuth) {
        this.zmAuth = zmAuth;
    }

    public int getSfzAuth() {
        return sfzAuth;
    }

    public void setSfzAuth(int sfzAuth) {
        this.sfzAuth = sfzAuth;
    }

    public int getZmfAuth() {
        return zmfAuth;
    }

    public void setZmfAuth(int zmfAuth) {
        this.zmfAuth = zmfAuth;
    }

    public int getCertificateAuthState() {
        return certificateAuthState;
    }

    public void setCertificateAuthState(int certificateAuthState) {
        this.certificateAuthState = certificateAuthState;
    }

    public int getOtherAuthState() {
        return otherAuthState;
    }

    public void setOtherAuthState(int otherAuthState) {
        this.otherAuthState = otherAuthState;
    }

    /**
     * 显示用的用户名：昵称，没有昵称时为手机号，再没有时为登录名
     */
    public String getDisplayName() {
        // An empty string counts as missing here, so a nickname of "" falls through to the phone.
        if (nickName != null && !nickName.isEmpty()) {
            return nickName;
        }
        // The same rule applies to the phone: null or empty moves on to the login name.
        if (phone != null && !phone.isEmpty()) {
            return phone;
        }
        // Falls back to the login name from BaseUserInfo; no further check is made here.
        return getLoginName();
    }

    /**
     * 各支付方式的手续费（元）
     */
    public static class FeeOfPay {
        /**
         * Fees are kept as strings as received; parse them before doing arithmetic.
         */
        private String yxt_deduct; // 银行卡代扣
        private String yjf; // 快捷支付
        private String lianlian; // 连连支付
        private String alipay; // 支付宝

        public String getYxt_deduct() {
            return yxt_deduct;
        }

        public String getYjf() {
            return yjf;
        }

        public String getLianlian() {
            return lianlian;
        }

        public String getAlipay() {
            return alipay;
        }
    }
}
