// Part of the stand-in back end (see StandInServer): the profile, bank cards, withdrawals and messages.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ProfileApi {

    static void register(StandInServer server) {
        // Profile fields as the app sends them; the avatar comes as Base64 text (the profile tab)
        // or as a multipart file part (FileUploadUtil), both named thumbnail_url.
        server.on("user/update", call -> {
            User user = call.user();
            user.nickName = or(call.optional("nickname"), user.nickName);
            user.qq = or(call.optional("qq"), user.qq);
            user.weChat = or(call.optional("wechat"), user.weChat);
            if (user.beInvitedCode == null || user.beInvitedCode.isEmpty()) {
                user.beInvitedCode = call.optional("parent_code");
            }
            StandInServer.Part file = call.files.get("thumbnail_url");
            String base64 = call.optional("thumbnail_url");
            if (file != null || base64 != null) {
                user.avatarPicture = file != null ? file.bytes : Base64.getMimeDecoder().decode(base64);
                user.avatar = server.url() + "user/avatar?userId=" + user.userId + "&v=" + call.store.digits(6);
            }
            return user;
        });
        server.on("user/avatar", call -> {
            User user = call.store.userById(call.param("userId"));
            if (user == null || user.avatarPicture == null) {
                throw new StandInServer.Fail(400, "头像不存在");
            }
            return new StandInServer.Raw("image/*", user.avatarPicture);
        });
        server.on("user/resetPassword", call -> {
            User user = call.user();
            if (!user.password.equals(call.param("password"))) {
                throw new StandInServer.Fail(400, "原密码错误");
            }
            user.password = call.param("newpassword");
            return null;
        });
        server.on("user/modifyPhone", call -> {
            User user = call.user();
            String phone = call.param("new_phone");
            if (!user.password.equals(call.param("password")) || !call.param("indentity_no").equals(user.identityNo)) {
                throw new StandInServer.Fail(400, "密码或身份证号错误");
            }
            if (call.store.users.containsKey(phone)) {
                throw new StandInServer.Fail(400, "该手机号已注册");
            }
            call.store.checkSms("sms", phone, call.param("vfcode"));
            call.store.users.remove(user.phone);
            user.phone = phone;
            call.store.users.put(phone, user);
            return null;
        });
        server.on("user/suggestion", call -> {
            call.user().suggestions.add(call.param("content"));
            return null;
        });

        server.on("bankCard/list", call -> {
            Map<String, Object> answer = new HashMap<>();
            answer.put("list", call.user().bankCards);
            return answer;
        });
        server.on("bankCard/add", call -> addCard(call.user(), card(call, call.param("card_number"), call.param("phone"))));
        server.on("bankCard/smsCode", call -> {
            User user = call.user();
            User.Card card = card(call, call.param("bankCardNo"), call.param("mobileNo"));
            String order = call.store.digits(12);
            user.cardOrders.put(order, card);
            call.store.sendSms("bankCard", card.phone);
            Map<String, String> answer = new HashMap<>();
            answer.put("outOrderNo", order);
            return answer;
        });
        server.on("bankCard/addWithSmsCode", call -> {
            User user = call.user();
            User.Card card = user.cardOrders.get(call.param("outOrderNo"));
            if (card == null) {
                throw new StandInServer.Fail(400, "请先获取短信验证码");
            }
            call.store.checkSms("bankCard", card.phone, call.param("vfcode"));
            user.cardOrders.remove(call.param("outOrderNo"));
            return addCard(user, card);
        });
        server.on("bankCard/signInfo", call -> {
            User user = call.user();
            User.Card card = card(call, call.param("card_no"), user.phone);
            JsonObject bank = new JsonObject();
            bank.addProperty("bank_name", card.bankName);
            bank.addProperty("bank_code", card.bankCode);
            JsonObject sign = new JsonObject();
            sign.addProperty("user_id", user.userId);
            sign.addProperty("card_no", card.cardNum);
            sign.addProperty("bank_code", card.bankCode);
            JsonObject answer = new JsonObject();
            answer.add("bank_info", bank);
            answer.addProperty("sign_info", sign.toString());
            return answer;
        });
        server.on("bankCard/addSigned", call -> addCard(call.user(), card(call, call.param("bank_card_no"), null)));
        server.on("bankCard/remove", call -> {
            User user = call.user();
            if (!user.bankCards.removeIf(card -> card.id.equals(call.optional("bank_id")))) {
                throw new StandInServer.Fail(400, "银行卡不存在");
            }
            user.isBankCardAdded = user.bankCards.isEmpty() ? 0 : 1;
            return null;
        });

        // The whole balance goes to the first card, after the SMS code sent with type "tixian".
        server.on("withdraw/submit", call -> {
            User user = call.user();
            call.store.checkSms("tixian", user.phone, call.param("vfcode"));
            if (user.balance <= 0 || user.bankCards.isEmpty()) {
                throw new StandInServer.Fail(400, user.balance <= 0 ? "当前余额为0，无法提现" : "请绑定银行卡");
            }
            User.Withdrawal withdrawal = new User.Withdrawal();
            withdrawal.bankName = user.bankCards.get(0).bankName;
            withdrawal.cardNumber = user.bankCards.get(0).cardNum;
            withdrawal.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
            withdrawal.sum = String.format("%.2f", user.balance);
            user.withdrawals.add(0, withdrawal);
            user.balance = 0;
            return null;
        });
        server.on("withdraw/records", call -> page(call.user().withdrawals, call));

        server.on("message/loanList", call -> page(call.user().loanMessages, call));
        server.on("message/systemList", call -> page(call.user().systemMessages, call));
        server.on("message/loanRead", call -> read(call.user().loanMessages, call.param("message_id")));
        server.on("message/systemRead", call -> read(call.user().systemMessages, call.param("notice_id")));
    }

    /** A new card of the user's: its bank found by the card number's first digits. */
    private static User.Card card(StandInServer.Call call, String number, String phone) throws StandInServer.Fail {
        for (JsonElement element : call.store.catalogue.getAsJsonArray("banks")) {
            JsonObject bank = element.getAsJsonObject();
            if (number.startsWith(bank.get("bin").getAsString())) {
                User.Card card = new User.Card();
                card.id = call.store.digits(8);
                card.cardNum = number;
                card.bankName = bank.get("bank_name").getAsString();
                card.bankCode = bank.get("bank_code").getAsString();
                card.typeName = "储蓄卡";
                card.phone = phone;
                return card;
            }
        }
        throw new StandInServer.Fail(400, "暂不支持该银行卡");
    }

    private static Object addCard(User user, User.Card card) {
        user.bankCards.add(card);
        user.isBankCardAdded = 1;
        return card;
    }

    private static String or(String value, String old) {
        return value != null ? value : old;
    }

    /** Page pageIndex (from 1) of pageSize items, and the total. */
    private static Object page(List<?> items, StandInServer.Call call) throws StandInServer.Fail {
        int pageIndex = Integer.parseInt(call.param("pageIndex"));
        int pageSize = Integer.parseInt(call.param("pageSize"));
        int from = Math.min(items.size(), (pageIndex - 1) * pageSize);
        Map<String, Object> answer = new HashMap<>();
        answer.put("totalSize", items.size());
        answer.put("list", items.subList(from, Math.min(items.size(), from + pageSize)));
        return answer;
    }

    private static Object read(List<User.Message> messages, String id) throws StandInServer.Fail {
        for (User.Message message : messages) {
            if (message.id.equals(id)) {
                message.isRead = 1;
                return null;
            }
        }
        throw new StandInServer.Fail(400, "消息不存在");
    }
}
