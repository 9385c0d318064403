// Part of the stand-in back end (see StandInServer): one user as the server keeps it. Gson writes
// the fields under the names the app's UserInfo reads; the password stays on the server.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class User {
    public String userId;
    public String token;
    public String nickName;
    public String avatar;
    public String phone;
    public String qq;
    public String weChat;
    public String beInvitedCode;
    public String invitationShareUrl;
    public String invitationDisplayUrl;
    public double balance;
    public double limit;
    public int isStudent;
    public int educationFlag;
    public int isBankCardAdded;
    public int isAddBankCardPaied;
    public JsonObject feeOfPay;
    // 认证状态：0未认证 1审核中 2认证成功 3认证失败（AppConstants.AuthStatus）
    public int baseAuthState;
    public int schoolAuthState;
    public int videoAuthState;
    public int jdAuth;
    public int mtAuth;
    public int taoBaoAuth;
    public int qqAuth;
    public int callLogAuth;
    public int zmAuth;
    public int sfzAuth;
    public int zmfAuth;
    public int certificateAuthState;
    public int otherAuthState;
    public transient String password;

    // Auth (AuthApi): the ZhiMa params and sign issued for the open verification, the video, the
    // other-auth accounts by platform and the credit-report pictures.
    public transient String zmParams;
    public transient String zmSign;
    public transient byte[] video;
    public transient Map<String, String> otherAccounts;
    public transient List<byte[]> creditReports;

    // Loans (LoanApi), newest first.
    public transient List<Loan> loans = new ArrayList<>();

    // Profile area (ProfileApi), kept on the server and not sent with the user: the ID number that
    // changing the phone checks, the avatar picture, bank cards (and those waiting for their SMS
    // code by outOrderNo), withdrawals, loan and system messages, suggestions.
    public transient String identityNo;
    public transient byte[] avatarPicture;
    public transient List<Card> bankCards = new ArrayList<>();
    transient Map<String, Card> cardOrders = new HashMap<>();
    public transient List<Withdrawal> withdrawals = new ArrayList<>();
    public transient List<Message> loanMessages = new ArrayList<>();
    public transient List<Message> systemMessages = new ArrayList<>();
    public transient List<String> suggestions = new ArrayList<>();

    /** A bank card, under the names the app's BankCard reads. */
    public static class Card {
        public String id;
        public String bankName;
        public String cardNum;
        public String typeName;
        public transient String bankCode;
        public transient String phone;
    }

    /** A withdrawal record, under the names the app's WithdrawInfo reads. */
    public static class Withdrawal {
        public String bankName;
        public String cardNumber;
        public String time;
        public String sum;
    }

    /** A loan or system message; isRead 1 is read. */
    public static class Message {
        public String id;
        public String content;
        public int isRead;

        public Message(String id, String content) {
            this.id = id;
            this.content = content;
        }
    }
}
