/*
 * Tests NetworkUtil's mapping from an HTTP answer to onSuccess or a NetworkStatus. It uses a local
 * JDK HttpServer whose answer body is whatever the request's query says. answer URL-encodes a body
 * onto base, and get runs one GET through NetworkUtil and turns the callback into a comparable
 * string, which each test then compares. The POST test swaps the server's handler to capture the
 * request body instead.
 */
package com.galmetra.qmsd.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galmetra.qmsd.Jobs;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/** How NetworkUtil turns a server's answer into onSuccess or a failure status. */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

    private HttpServer answers;
    private String base;

    /** A server that answers each request with the body its query spells. */
    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; base reads the real one back after start.
        answers = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answers.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            // URLEncoder turns spaces into "+" and URLDecoder turns them back, so any body
            // round-trips; a request with no query gets an empty body.
            byte[] body = URLDecoder.decode(query == null ? "" : query, StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer to send no body, the case the empty-answer test
            // needs.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        answers.start();
        // Ends with "?" so the encoded body becomes the whole query.
        base = "http://127.0.0.1:" + answers.getAddress().getPort() + "/answer?";
    }

    @After
    public void tearDown() {
        answers.stop(0);
    }

    /** The outcome of a GET of the url: "ok:" and the data, or the status and its message. */
    private static String get(String url) {
        // One-element array so the anonymous callback can write the outcome; the wait ends on
        // whichever callback fires.
        final String[] outcome = new String[1];
        NetworkUtil.getInstance().getFullUrl(url, new NetworkCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                outcome[0] = "ok:" + result;
            }

            @Override
            public void onFail(NetworkStatus ns) {
                outcome[0] = ns.name() + ":" + ns.getMessage();
            }
        });
        Jobs.until(() -> outcome[0] != null);
        return outcome[0];
    }

    private String answer(String body) {
        return get(base + URLEncoder.encode(body, StandardCharsets.UTF_8));
    }

    @Test
    public void codeOfTheAnswerPicksTheOutcome() {
        assertEquals("ok:{\"a\":1}", answer("{\"code\":200,\"data\":{\"a\":1}}"));
        // With code 200 and no data the callback gets null, and "ok:" + null gives "ok:null".
        assertEquals("ok:null", answer("{\"code\":200}"));
        assertEquals("STATUS_FAIL_PARAMS_ERROR:手机号错误", answer("{\"code\":400,\"message\":\"手机号错误\"}"));
        // For 401 the server's message "x" is replaced by a fixed text, while the messages of 400
        // and 503 pass through.
        assertEquals("STATUS_FAIL_SESSION_OUT:登录已过期，请重新登录", answer("{\"code\":401,\"message\":\"x\"}"));
        assertEquals("STATUS_FAIL_SERVICE_ERROR:维护中", answer("{\"code\":503,\"message\":\"维护中\"}"));
        // A 500 without a message gets the default text.
        assertEquals("STATUS_FAIL_SERVICE_ERROR:服务器异常，请稍后重试", answer("{\"code\":500}"));
    }

    @Test
    public void emptyBadOrMissingAnswersFail() {
        // Only the status name is checked, the part before the first colon.
        assertEquals("STATUS_FAIL_SERVICE_ERROR", answer("").split(":")[0]);
        assertEquals("STATUS_FAIL_PARSING_ERROR:数据解析失败", answer("<html>"));
        // With the server stopped, the connection itself fails, which maps to the IO status.
        answers.stop(0);
        assertEquals("STATUS_FAIL_IO_EXCEPTION:网络连接失败，请检查网络", get(base));
    }

    @Test
    public void postSendsTheDataWithTheHead() {
        // Replaces the echo handler for this test only; setUp builds a fresh server for the next
        // test.
        answers.removeContext("/");
        final String[] sent = new String[1];
        answers.createContext("/", exchange -> {
            // The request body is kept for the checks that run after done is set.
            sent[0] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = "{\"code\":200}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            // The response stream is not closed here, so the exchange is closed to finish the
            // answer.
            exchange.close();
        });
        Parameter parameter = new Parameter();
        HashMap<String, String> data = new HashMap<>();
        data.put("phone", "13800000000");
        parameter.setData(data);
        final boolean[] done = new boolean[1];
        NetworkUtil.getInstance().postFullUrl(base, parameter, new NetworkCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                assertNull(result);
                done[0] = true;
            }

            @Override
            public void onFail(NetworkStatus ns) {
            }
        });
        Jobs.until(() -> done[0]);
        // The data map's keys sit at the top level of the JSON, next to the head object.
        JsonObject body = JsonParser.parseString(sent[0]).getAsJsonObject();
        assertEquals("13800000000", body.get("phone").getAsString());
        assertEquals("android", body.getAsJsonObject("head").getAsJsonObject("deviceInfo").get("os").getAsString());
    }
}
