/*
 * Robolectric tests of FileUploadUtil's multipart upload against the shared StandInServer. A
 * signed-in user posts a profile update with form parts and an avatar file. The tests check the
 * JSON the upload answers, and also the server's own User record, which the upload changes. The
 * recorder callback is the shared sink: it stores the last answer and failure in fields and counts
 * successes, and each test waits on those fields before asserting.
 */
package com.galmetra.qmsd.common.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.galmetra.qmsd.Jobs;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.function.entity.UserInfo;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import backend.StandInServer;
import backend.User;

/** FileUploadUtil posts its multipart form; the server answers from the parts it received. */
@RunWith(RobolectricTestRunner.class)
public class FileUploadUtilTest {

    /**
     * Last onSuccess body; JUnit makes a new instance for each test, so this field and the two
     * below start empty in every test.
     */
    private String answer;
    private NetworkStatus failure;
    /**
     * Counts successes; the concurrent test needs two, which a single answer field can't show.
     */
    private final AtomicInteger answers = new AtomicInteger();
    /** Keeps what the upload answered, as the app's callbacks receive it. */
    private final NetworkCallBack recorder = new NetworkCallBack() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String result) {
            answer = result;
            answers.incrementAndGet();
        }

        @Override
        public void onFail(NetworkStatus status) {
            // Only the last failure is kept; any non-null value ends the waits.
            failure = status;
        }
    };

    @Before
    public void setUp() {
        StandInServer.shared();
    }

    /** The profile update posted as the app would: the head and a Chinese text field as parts, the avatar as a file part. */
    @Test
    public void partsAndFileReachTheServerWhichAnswersTheUpdatedUser() throws Exception {
        User user = Jobs.newUser("pass123");
        Jobs.signIn(user);
        File avatar = File.createTempFile("avatar", ".png");
        // Ten arbitrary bytes, including a zero byte and CR LF, must come through the multipart
        // body unchanged, which the byte comparison below checks.
        Files.write(avatar.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xFF, '\r', '\n'});
        HashMap<String, Object> params = new HashMap<>();
        params.put("head", new Parameter().getHead());
        params.put("nickname", "林小舟");
        // A Long, not a String: the server record ends up holding "123456789", so the number is
        // sent as its decimal text.
        params.put("qq", 123456789L);
        HashMap<String, File> files = new HashMap<>();
        files.put("thumbnail_url", avatar);
        FileUploadUtil.getInstance().post(NetworkInterfaceMethod.SAVE_METHOD_UPDATE_USER_INFO, params, files, recorder);
        // If the upload fails, answer stays null, Gson returns null for it and the next assert
        // throws, failing the test.
        Jobs.until(() -> answer != null || failure != null);

        UserInfo info = new Gson().fromJson(answer, UserInfo.class);
        assertEquals("林小舟", info.getNickName());
        // The server keeps the file and answers the same avatar value it puts on its User record.
        assertEquals(user.avatar, info.getAvatar());
        assertArrayEquals(Files.readAllBytes(avatar.toPath()), user.avatarPicture);
        assertEquals("林小舟", user.nickName);
        assertEquals("123456789", user.qq);
    }

    /** Two avatar uploads on their own threads at once, through the one shared client. */
    @Test
    public void twoUploadsAtOnceBothReachTheServer() throws Exception {
        User user = Jobs.newUser("pass123");
        Jobs.signIn(user);
        File avatar = File.createTempFile("avatar", ".png");
        // 4 << 20 is 4,194,304 zero bytes (4 MiB), sent twice from the same file.
        Files.write(avatar.toPath(), new byte[4 << 20]);
        for (int i = 0; i < 2; i++) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("head", new Parameter().getHead());
            HashMap<String, File> files = new HashMap<>();
            files.put("thumbnail_url", avatar);
            FileUploadUtil.getInstance().post(NetworkInterfaceMethod.SAVE_METHOD_UPDATE_USER_INFO, params, files, recorder);
        }
        // Ends on two successes or on the first failure, whichever comes first.
        Jobs.until(() -> answers.get() == 2 || failure != null);
        assertEquals(null, failure);
    }
}
