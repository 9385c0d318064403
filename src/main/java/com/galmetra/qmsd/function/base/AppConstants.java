/*
 * Holds the integer codes the server uses for authentication and repayment states; entity fields
 * store the raw int, and code compares it against intValue.
 */
package com.galmetra.qmsd.function.base;

/**
 * 业务常量
 */
public class AppConstants {

    /**
     * 认证状态
     */
    public enum AuthStatus {
        None(0), // 未认证
        Approving(1), // 审核中
        Success(2), // 认证成功
        Fail(3); // 认证失败

        /**
         * Compared with the UserInfo auth fields in TabAuthFragment.showAuthState.
         */
        public final int intValue;

        AuthStatus(int intValue) {
            this.intValue = intValue;
        }
    }

    /**
     * 还款状态
     */
    public enum PaybackStatus {
        NormalUnPaid(0), // 未还款
        Overdue(1), // 已逾期
        Urging(2), // 催收中
        Renew(3), // 已续期
        PaidUp(4), // 已还清
        UrgeUp(5); // 催收后还清

        /**
         * Raw code as stored in PaybackItem.status.
         */
        public final int intValue;

        PaybackStatus(int intValue) {
            this.intValue = intValue;
        }
    }
}
