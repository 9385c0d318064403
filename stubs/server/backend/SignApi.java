// Part of the stand-in back end (see StandInServer): sign up, sign in, SMS codes, captchas and the
// password reset, checked against the users the server keeps.
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

class SignApi {

    /** Seven-segment digits 0-9: bits a, b, c, d, e, f, g from the top clockwise, g in the middle. */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    static void register(StandInServer server) {
        server.on("user/imgVfCode", call -> {
            String code = call.store.digits(4);
            call.store.captchas.put(call.param("imgVfCodeUUID"), code);
            return new StandInServer.Raw("image/png", captcha(code));
        });
        server.on("user/registerSmsCode", call -> {
            String phone = call.param("phone");
            String code = call.store.captchas.remove(call.param("imgVfCodeUUID"));
            if (code == null || !code.equals(call.param("imgVfCode"))) {
                throw new StandInServer.Fail(400, "图片验证码错误");
            }
            if (call.store.users.containsKey(phone)) {
                throw new StandInServer.Fail(400, "该手机号已注册");
            }
            call.store.sendSms("register", phone);
            return null;
        });
        server.on("user/smsCode", call -> {
            String type = call.optional("type");
            call.store.sendSms(type != null ? type : "sms", call.param("phone"));
            return null;
        });
        server.on("user/signUp", call -> {
            String phone = call.param("phone");
            if (call.store.users.containsKey(phone)) {
                throw new StandInServer.Fail(400, "该手机号已注册");
            }
            call.store.checkSms("register", phone, call.param("vfcode"));
            User user = call.store.newUser(phone, call.param("password"));
            user.beInvitedCode = call.optional("parent_code");
            return call.store.newSession(user);
        });
        server.on("user/signIn", call -> {
            User user = call.store.users.get(call.param("phone"));
            if (user == null || !user.password.equals(call.param("password"))) {
                throw new StandInServer.Fail(400, "手机号或密码错误");
            }
            return call.store.newSession(user);
        });
        server.on("user/forgetPassword", call -> {
            String phone = call.param("phone");
            User user = call.store.users.get(phone);
            if (user == null) {
                throw new StandInServer.Fail(400, "该手机号未注册");
            }
            call.store.checkSms("sms", phone, call.param("vfcode"));
            user.password = call.param("password");
            return call.store.newSession(user);
        });
        server.on("user/authState", call -> call.user());
    }

    /** The code drawn as seven-segment digits, as a PNG. */
    static byte[] captcha(String code) {
        BufferedImage image = new BufferedImage(20 * code.length() + 8, 36, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xEEEEEE));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(new Color(0x1565C0));
        for (int i = 0; i < code.length(); i++) {
            int bits = SEGMENTS[code.charAt(i) - '0'];
            int x = 8 + 20 * i, y = 6, w = 12, h = 24, t = 3;
            int[][] rects = {{x, y, w, t}, {x + w - t, y, t, h / 2}, {x + w - t, y + h / 2, t, h / 2},
                    {x, y + h - t, w, t}, {x, y + h / 2, t, h / 2}, {x, y, t, h / 2}, {x, y + h / 2 - 1, w, t}};
            for (int s = 0; s < 7; s++) {
                if ((bits & (1 << s)) != 0) {
                    g.fillRect(rects[s][0], rects[s][1], rects[s][2], rects[s][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
