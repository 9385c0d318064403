// Part of the stand-in back end (see StandInServer): the auth methods and the discovery pages
// (catalogue.json's "pages", answered as HTML at their paths). The ZhiMa credit service is
// not rebuilt: the server stands in for it, issuing per user the bizNo and verify url, and the params
// and sign its redirect would hand back to the app (qmsd://zmauth?params=...&sign=...).
package backend;

import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

class AuthApi {

    static final int APPROVING = 1;
    static final int SUCCESS = 2;

    static void register(StandInServer server) {
        String verifyUrl = server.url() + "zhima/verify?biz_no=";
        server.on("auth/zhiMaInit", call -> {
            User user = call.user();
            call.param("real_name");
            if (!call.param("indentity_no").matches("\\d{17}[\\dX]")) {
                throw new StandInServer.Fail(400, "身份证号格式错误");
            }
            String bizNo = "ZM" + call.store.digits(16);
            user.zmParams = "biz_no=" + bizNo + "&passed=true";
            user.zmSign = UUID.randomUUID().toString();
            LinkedHashMap<String, String> answer = new LinkedHashMap<>();
            answer.put("bizNo", bizNo);
            answer.put("url", verifyUrl + bizNo);
            return answer;
        });
        server.on("auth/zhiMaResult", call -> {
            User user = call.user();
            if (user.zmParams == null || !user.zmParams.equals(call.optional("params"))
                    || !user.zmSign.equals(call.optional("sign"))) {
                throw new StandInServer.Fail(400, "认证结果校验失败");
            }
            user.zmParams = null;
            user.zmSign = null;
            // 芝麻认证同时完成身份证和芝麻分认证
            user.zmAuth = SUCCESS;
            user.sfzAuth = SUCCESS;
            user.zmfAuth = SUCCESS;
            return null;
        });
        server.on("auth/video", call -> {
            User user = call.user();
            user.video = Base64.getMimeDecoder().decode(call.param("video"));
            user.videoAuthState = APPROVING;
            return null;
        });
        server.on("auth/other", call -> {
            User user = call.user();
            LinkedHashMap<String, String> accounts = new LinkedHashMap<>();
            for (String name : new String[]{"mxd", "fql", "qd"}) {
                String account = call.optional(name + "_account");
                String password = call.optional(name + "_password");
                if (account != null && !account.isEmpty() && password != null && !password.isEmpty()) {
                    accounts.put(name, account);
                }
            }
            ArrayList<byte[]> pictures = new ArrayList<>();
            if (call.data.has("xybg")) {
                for (JsonElement picture : call.data.getAsJsonArray("xybg")) {
                    pictures.add(Base64.getDecoder().decode(picture.getAsString()));
                }
            }
            user.otherAccounts = accounts;
            user.creditReports = pictures;
            user.otherAuthState = APPROVING;
            return null;
        });
        for (Map.Entry<String, JsonElement> page : server.store.catalogue.getAsJsonObject("pages").entrySet()) {
            byte[] html = ("<!DOCTYPE html><meta charset=\"utf-8\">" + page.getValue().getAsString())
                    .getBytes(StandardCharsets.UTF_8);
            server.on(page.getKey(), call -> new StandInServer.Raw("text/html; charset=utf-8", html));
        }
    }
}
