// Part of the stand-in back end (see StandInServer): everything the server knows, in memory. Tests
// may read and set it directly (a user's balance, the current version, a code that was "sent").
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Store {

    /** The shipped catalogue (catalogue.json): app config, version, banners, ticker, products. */
    public final JsonObject catalogue;
    /** Users by phone. */
    public final Map<String, User> users = new LinkedHashMap<>();
    /** Captcha codes by the app's imgVfCodeUUID. */
    public final Map<String, String> captchas = new LinkedHashMap<>();
    /** SMS codes by purpose and phone, one each. */
    private final Map<String, String> smsCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Store(JsonObject catalogue) {
        this.catalogue = catalogue;
    }

    /** The code last sent to the phone for the purpose, or null. */
    public String smsCode(String purpose, String phone) {
        return smsCodes.get(purpose + ":" + phone);
    }

    /** The SMS gateway is not rebuilt: the code is printed and kept. */
    void sendSms(String purpose, String phone) {
        String code = digits(6);
        smsCodes.put(purpose + ":" + phone, code);
        System.out.println("SMS to " + phone + " (" + purpose + "): " + code);
    }

    /** A right code is used up; a wrong or missing one fails. */
    void checkSms(String purpose, String phone, String code) throws StandInServer.Fail {
        if (!code.equals(smsCodes.get(purpose + ":" + phone))) {
            throw new StandInServer.Fail(400, "短信验证码错误");
        }
        smsCodes.remove(purpose + ":" + phone);
    }

    String digits(int count) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < count; i++) {
            code.append(random.nextInt(10));
        }
        return code.toString();
    }

    /** The catalogue's product of the id, or null. */
    JsonObject product(String id) {
        for (JsonElement product : catalogue.getAsJsonObject("products").getAsJsonArray("list")) {
            if (product.getAsJsonObject().get("id").getAsString().equals(id)) {
                return product.getAsJsonObject();
            }
        }
        return null;
    }

    User userById(String id) {
        for (User user : users.values()) {
            if (user.userId.equals(id)) {
                return user;
            }
        }
        return null;
    }

    User userByToken(String token) {
        for (User user : users.values()) {
            if (token.equals(user.token)) {
                return user;
            }
        }
        return null;
    }

    /** A new user with the given phone and password, its invitation links and the payment fees. */
    public User newUser(String phone, String password) {
        User user = new User();
        user.userId = String.valueOf(users.size() + 1);
        user.phone = phone;
        user.nickName = "用户" + phone.substring(phone.length() - 4);
        user.password = password;
        user.invitationDisplayUrl = catalogue.get("invitationUrl").getAsString() + user.userId;
        user.invitationShareUrl = user.invitationDisplayUrl + "/share";
        user.feeOfPay = catalogue.getAsJsonObject("feeOfPay");
        users.put(phone, user);
        return user;
    }

    /** A new session: the user's earlier token goes stale. */
    User newSession(User user) {
        user.token = UUID.randomUUID().toString();
        return user;
    }
}
