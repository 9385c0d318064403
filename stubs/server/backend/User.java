// Part of the stand-in back end (see StandInServer): one user as the server keeps it. Gson writes
// the fields under the names the app's UserInfo reads; the password stays on the server.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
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
}
