/*
 * Lists the server calls the app makes. Each constant carries the relative path that is joined
 * after a server address. Callers hand a constant to the network layer, as TabAuthFragment does
 * with NetworkUtil.post, and the path is read back through getMethodName. The GET_ and SAVE_
 * prefixes do not pick the HTTP verb: GET_METHOD_AUTH_STATE is sent with post. Constants are
 * grouped by the first path segment, such as user, auth, loan and bankCard.
 */
package com.galmetra.qmsd.config;

/**
 * 网络接口方法
 * 方法名为相对路径，拼接在服务器地址之后，不以'/'开头
 */
public enum NetworkInterfaceMethod {

    // ---------------- 应用 ----------------
    APP_CONFIG("app/config"), // 应用配置
    GET_METHOD_VERSION("app/version"), // 最新版本

    // ---------------- 用户 ----------------
    GET_METHOD_GET_SIGNUP_IMG_VFCODE("user/imgVfCode?"), // 注册图片验证码，调用方在后面拼接参数
    /**
     * Only the image-code path above ends in '?', so it is the only one meant to have a query
     * string appended straight after it.
     */
    GET_METHOD_VERTIFICATION_CODE("user/smsCode"), // 短信验证码
    GET_METHOD_VERTIFICATION_CODE_4_REGISTER("user/registerSmsCode"), // 注册短信验证码
    SAVE_METHOD_SIGN_IN("user/signIn"), // 登录
    SAVE_METHOD_SIGN_UP("user/signUp"), // 注册
    SAVE_METHOD_FORGET_PASSWORD("user/forgetPassword"), // 找回密码
    SAVE_METHOD_RESET_PASSWORD("user/resetPassword"), // 修改密码
    SAVE_METHOD_MODIFY_PHONE("user/modifyPhone"), // 更换手机号
    SAVE_METHOD_UPDATE_USER_INFO("user/update"), // 修改用户信息
    SAVE_METHOD_SUGGESTION("user/suggestion"), // 意见反馈
    GET_METHOD_AUTH_STATE("user/authState"), // 认证状态

    // ---------------- 认证 ----------------
    GET_METHOD_ZHI_MA_INIT("auth/zhiMaInit"), // 芝麻认证初始化
    GET_METHOD_CHECK_ZHI_MA_AUTH_RESULT("auth/zhiMaResult"), // 芝麻认证结果
    SAVE_METHOD_AUTH_VIDEO("auth/video"), // 视频认证
    SAVE_METHOD_AUTH_OTHER("auth/other"), // 其他认证

    // ---------------- 借款 ----------------
    GET_METHOD_BANNER("loan/banners"), // 首页广告
    GET_METHOD_LOAN_MESSAGE("loan/ticker"), // 借款滚动消息
    GET_METHOD_PRODUCT_LIST("loan/products"), // 借款产品
    GET_METHOD_CHECK_LOAN_PERMISSION("loan/checkPermission"), // 借款资格
    SAVE_METHOD_APPLY_LOAN("loan/apply"), // 借款申请
    GET_METHOD_LOAN_PROGRESS("loan/progress"), // 借款进度
    GET_METHOD_PAYBACK_INFO("loan/paybackInfo"), // 还款计划
    GET_METHOD_GET_PROTOCOL_URL("loan/protocolUrl"), // 续期协议地址
    GET_METHOD_PAYMENT_INFO("pay/paymentInfo"), // 支付下单

    // ---------------- 发现 ----------------
    GET_METHOD_OTHER_PRODUCT_LIST("discover/products"), // 其他产品

    // ---------------- 银行卡 ----------------
    GET_METHOD_GET_BANK_CARD("bankCard/list"), // 银行卡列表
    GET_METHOD_GET_BANK_VF_CODE("bankCard/smsCode"), // 绑卡短信验证码
    GET_METHOD_GET_LIANLIAN_SIGN("bankCard/signInfo"), // 绑卡签约信息
    SAVE_METHOD_ADD_BANK_CARD("bankCard/add"), // 添加银行卡
    SAVE_METHOD_ADD_BANK_CARD2("bankCard/addWithSmsCode"), // 添加银行卡（短信验证）
    SAVE_METHOD_ADD_BANK_CARD3("bankCard/addSigned"), // 添加银行卡（签约后）
    SAVE_METHOD_REMOVE_BANK_CARD("bankCard/remove"), // 解绑银行卡

    // ---------------- 提现 ----------------
    SAVE_METHOD_WITHDRAW_SUBMIT("withdraw/submit"), // 提现
    GET_METHOD_WITHDRAW_RECORD("withdraw/records"), // 提现记录

    // ---------------- 消息 ----------------
    GET_METHOD_GET_LOAN_MESSAGES("message/loanList"), // 借款消息
    GET_METHOD_GET_SYSTEM_MESSAGES("message/systemList"), // 系统消息
    SAVE_METHOD_UPDATE_LOAN_MESSAGE_STATE("message/loanRead"), // 借款消息已读
    /**
     * New endpoints go before this semicolon, which closes the constant list.
     */
    SAVE_METHOD_UPDATE_SYSTEM_MESSAGE_STATE("message/systemRead"); // 系统消息已读

    /**
     * Set once per constant and never changed afterwards.
     */
    private final String methodName;

    NetworkInterfaceMethod(String methodName) {
        this.methodName = methodName;
    }

    /**
     * Returns the bare relative path; the caller adds the host in front of it.
     */
    public String getMethodName() {
        return methodName;
    }
}
