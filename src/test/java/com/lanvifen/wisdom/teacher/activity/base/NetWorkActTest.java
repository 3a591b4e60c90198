/*
 * Drives NetWorkAct.requestJson end to end against a server that StandIn.startServer starts before
 * each test and tearDown stops after it. Each request first logs in a uid and token through
 * StandIn, then builds a fresh Host activity with Robolectric. It blocks in StandIn.waitFor until
 * the Answer listener has a result or a message, and the assertions then check which callback
 * fired and what it carried.
 */
package com.lanvifen.wisdom.teacher.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanvifen.dataparser.json.JsonHelper;
import com.lanvifen.wisdom.teacher.StandIn;
import com.lanvifen.wisdom.teacher.entity.UserInfoEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import standin.StandInServer;

/** The network layer as the screens use it: NetWorkAct's requests through HttpRequester. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkActTest {
    private static final String USER_INFO = "https://api.teacher.example/wise/user/getuserinfo";

    /**
     * Robolectric has to create the activity by reflection, so this empty subclass is public and
     * static and gives it a concrete NetWorkAct.
     */
    public static class Host extends NetWorkAct {
    }

    /**
     * Keeps whatever the last callback delivered, so code stays -1 unless onFailure2 ran.
     */
    private static class Answer implements NetWorkAct.ResultListener {
        String result;
        String msg;
        int code = -1;

        @Override
        public void onSuccess2(String result, int requestTag) {
            this.result = result;
        }

        @Override
        public void onFailure2(int errorCode, String msg, int requestTag) {
            this.code = errorCode;
            this.msg = msg;
        }
    }

    private StandInServer server;

    @Before
    public void setUp() throws IOException {
        server = StandIn.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Login comes before the activity is built. The wait ends only once result or msg is non-null,
     * so every failure that should end it has to pass a message.
     */
    private Answer request(String uid, String token, String url) {
        StandIn.login(uid, token);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        final Answer answer = new Answer();
        host.requestJson(url, null, "test", 3000, answer, false);
        StandIn.waitFor(() -> answer.result != null || answer.msg != null);
        return answer;
    }

    /** As UserCenterFragment asks: the *.example URL reaches the server, which knows the teacher. */
    @Test
    public void loggedInTeacherGetsTheirUserInfo() {
        Answer answer = request("10001", "5f0c2a9e7b1d4c38", USER_INFO);
        assertNull(answer.msg);
        UserInfoEntity info = JsonHelper.parse(answer.result, UserInfoEntity.class);
        assertEquals("王芳", info.getRealName());
        assertEquals("wangfang", info.getUserAccount());
        assertEquals(128, info.getCreditNum());
    }

    @Test
    public void failuresReachTheListenerWithTheirMessage() {
        // status 1: the server's error_msg.
        Answer answer = request("10001", "stale-token", USER_INFO);
        assertNull(answer.result);
        assertEquals("登录已失效，请重新登录", answer.msg);
        // An HTTP error: its code.
        answer = request("10001", "5f0c2a9e7b1d4c38", "https://api.teacher.example/wise/user/nosuchpath");
        assertNull(answer.result);
        assertEquals(404, answer.code);
    }
}
