package com.galmetra.qmsd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.entity.UserInfo;
import com.galmetra.qmsd.function.ui.base.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.Loan;
import backend.StandInServer;
import backend.User;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.robolectric.Robolectric;

/** What the job tests share: waiting for the server's answers, and users set up on the server. */
public final class Jobs {

    private static final AtomicInteger PHONES = new AtomicInteger();

    /**
     * Under Robolectric the main looper is paused: runs it, 50 ms of its clock at a time, until the
     * app's answers from the server have come and done holds.
     */
    public static void until(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            step();
        }
        assertTrue("the app's answer did not come", done.getAsBoolean());
    }

    /** Runs the main looper for about a second more, so that answers still on their way arrive. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            step();
        }
    }

    /** Lets 20 ms of real time pass for the server's answers, then runs 50 ms of the looper's clock. */
    private static void step() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** A phone number no user has yet. */
    public static String newPhone() {
        return "138" + String.format("%08d", PHONES.incrementAndGet());
    }

    /** A user registered on the server with a phone of its own. */
    public static User newUser(String password) {
        return StandInServer.shared().store.newUser(newPhone(), password);
    }

    /** The text of the page at the url, as a web view would fetch it. */
    public static String fetch(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The user signed in on the server, and in the app as its sign-in answer is read. */
    public static UserInfo signIn(User user) {
        user.token = UUID.randomUUID().toString();
        UserInfo info = new Gson().fromJson(new Gson().toJson(user), UserInfo.class);
        ClientApplication.getInstance().setUserInfo(info);
        return info;
    }

    /** A loan of the product granted to the signed-in user, applied for as LoanConfirmActivity applies. */
    public static Loan borrow(User user, String productId, int sum) {
        String body = "{\"product_id\":\"" + productId + "\",\"sum\":" + sum + ",\"head\":{\"token\":\"" + user.token + "\"}}";
        Request request = new Request.Builder().url(StandInServer.shared().url() + "loan/apply")
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertTrue(response.body().string().contains("\"code\":200"));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return user.loans.get(0);
    }

    /** MainActivity as the app starts it, on its profile tab. */
    public static MainActivity profileTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.setPageIndex(MainActivity.TAB_INDEX_PROFILE);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Types the text into the screen's field, as a user would. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The text a view of the screen shows. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
