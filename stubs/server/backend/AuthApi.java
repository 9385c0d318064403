// Part of the stand-in back end (see StandInServer): the auth methods and the pages the app opens
// (catalogue.json's "pages", answered as HTML at their paths: discovery, product, agreement and
// invitation pages). The ZhiMa credit service is not rebuilt: the server stands in for it, issuing per
// user the bizNo and verify url, whose address sends the app back with the params and sign
// (a redirect to qmsd://zmauth?params=...&sign=...).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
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
        for (String path : server.store.catalogue.getAsJsonObject("pages").keySet()) {
            // each page at its path; an agreement shows the order number its path holds, the product
            // and invitation pages (set below in their place) what they look up
            server.on(path, call -> page(call, path, call.path.split("/")[1]));
        }
        server.on("product/*/android", call -> {
            JsonObject product = call.store.product(call.path.split("/")[1]);
            if (product == null) {
                throw new StandInServer.Fail(404, "页面不存在");
            }
            return page(call, "product/*/android", product.get("name").getAsString(),
                    product.get("limit").getAsString(), product.get("periods").getAsString());
        });
        server.on("invitation/*/android", call -> {
            User user = call.store.userById(call.path.split("/")[1]);
            if (user == null) {
                throw new StandInServer.Fail(404, "页面不存在");
            }
            return page(call, "invitation/*/android", user.nickName, user.invitationShareUrl);
        });
        server.on("zhima/verify", call -> {
            for (User user : call.store.users.values()) {
                if (user.zmParams != null && user.zmParams.startsWith("biz_no=" + call.param("biz_no") + "&")) {
                    return new StandInServer.Redirect("qmsd://zmauth?params=" + URLEncoder.encode(user.zmParams,
                            StandardCharsets.UTF_8) + "&sign=" + URLEncoder.encode(user.zmSign, StandardCharsets.UTF_8));
                }
            }
            throw new StandInServer.Fail(404, "认证不存在");
        });
    }

    /** The catalogue's page of the path, filled with the values. */
    private static StandInServer.Raw page(StandInServer.Call call, String path, Object... values) {
        String html = "<!DOCTYPE html><meta charset=\"utf-8\">"
                + String.format(call.store.catalogue.getAsJsonObject("pages").get(path).getAsString(), values);
        return new StandInServer.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
