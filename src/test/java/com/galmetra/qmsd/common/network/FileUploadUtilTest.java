package com.galmetra.qmsd.common.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galmetra.qmsd.Jobs;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.entity.UserInfo;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import backend.StandInServer;
import backend.User;

/** J41: FileUploadUtil posts its multipart form; the server answers from the parts it received. */
@RunWith(RobolectricTestRunner.class)
public class FileUploadUtilTest {

    private final String[] answer = new String[1];
    private final NetworkStatus[] failure = new NetworkStatus[1];

    @Before
    public void setUp() {
        StandInServer.shared();
    }

    /** Posts the profile update as the app would: the head and text fields as parts, the avatar as a file part. */
    private void upload(HashMap<String, Object> params, File avatar) {
        HashMap<String, File> files = new HashMap<>();
        files.put("thumbnail_url", avatar);
        FileUploadUtil.getInstance().post(NetworkInterfaceMethod.SAVE_METHOD_UPDATE_USER_INFO, params, files, new NetworkCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                answer[0] = result;
            }

            @Override
            public void onFail(NetworkStatus status) {
                failure[0] = status;
            }
        });
        Jobs.until(() -> answer[0] != null || failure[0] != null);
    }

    private static File avatar() throws Exception {
        File file = File.createTempFile("avatar", ".png");
        Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xFF, '\r', '\n'});
        return file;
    }

    @Test
    public void partsAndFileReachTheServerWhichAnswersTheUpdatedUser() throws Exception {
        User user = Jobs.newUser("pass123");
        Jobs.signIn(user);
        File avatar = avatar();
        HashMap<String, Object> params = new HashMap<>();
        params.put("head", new Parameter().getHead());
        params.put("nickname", "neo");
        upload(params, avatar);

        UserInfo info = new Gson().fromJson(answer[0], UserInfo.class);
        assertEquals("neo", info.getNickName());
        assertEquals(user.avatar, info.getAvatar());
        assertArrayEquals(Files.readAllBytes(avatar.toPath()), user.avatarPicture);
        assertEquals("neo", user.nickName);
    }

    @Test
    public void uploadWithoutTheSignedInHeadIsASessionOut() throws Exception {
        User user = Jobs.newUser("pass123");
        ClientApplication.getInstance().setUserInfo(null);
        HashMap<String, Object> params = new HashMap<>();
        params.put("head", new Parameter().getHead());
        upload(params, avatar());

        assertEquals(NetworkStatus.STATUS_FAIL_SESSION_OUT, failure[0]);
        assertNull(user.avatarPicture);
    }
}
