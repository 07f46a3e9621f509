/*
 * Calls RequestManager's get and post against ReportServer and checks both sides. Each request
 * must arrive as one report with its parameters decoded. The callback must receive the raw
 * response body, which ReportServer sets to its running count of reports. Callbacks are delivered
 * on the main looper, so each test idles it until results grows.
 */
package com.lanrenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lanrenia.sdk.config.SdkConfig;
import com.lanrenia.sdk.network.RequestManager;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import stubs.ReportServer;

public class RequestManagerTest extends SdkTestBase {

    /**
     * Holds successes and failures together, in delivery order.
     */
    private final List<Object> results = new ArrayList<>();
    private final RequestManager.ResponseCallback callback = new RequestManager.ResponseCallback() {
        @Override
        public void onSuccess(Object response) {
            results.add(response);
        }

        @Override
        public void onFailure(Exception e) {
            results.add(e);
        }
    };

    private static Map<String, String> params() {
        Map<String, String> params = new LinkedHashMap<>();
        // The space and ampersand test encoding. Sent unencoded, "&c" would split off as a
        // separate field "c" on the server.
        params.put("name", "a b&c");
        params.put("level", "3");
        return params;
    }

    @Test
    public void getSendsAQueryAndPostAFormAndBothHandOnTheRawBody() throws Exception {
        RequestManager manager = RequestManager.init(app);

        manager.get(SdkConfig.serverUrl + "/q", params(), callback, false);
        ReportServer.Report get = nextReport();
        assertEquals("GET /q {name=a b&c, level=3}", get.toString());
        // Waiting for the GET's callback before posting keeps results in request order.
        idleUntil(() -> results.size() == 1);

        manager.post(SdkConfig.serverUrl + "/f", params(), callback, false);
        ReportServer.Report post = nextReport();
        assertEquals("POST /f {name=a b&c, level=3}", post.toString());
        idleUntil(() -> results.size() == 2);

        // The GET is the server's first report and the POST its second. The callback gets the
        // bodies "1" and "2" unchanged, as strings.
        assertEquals(List.of("1", "2"), results);
    }

    @Test
    public void aFailedRequestReachesOnFailureAndNullUrlOrCallbackThrows() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket right away leaves a port with nothing listening,
        // so the POST's connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        RequestManager manager = RequestManager.init(app);
        manager.post("http://localhost:" + closedPort + "/f", params(), callback, false);
        idleUntil(() -> !results.isEmpty());
        assertTrue(results.get(0) instanceof Exception);

        // Both checks throw on the calling thread, before any request is queued.
        assertThrows(NullPointerException.class, () -> manager.get(null, params(), callback, false));
        assertThrows(NullPointerException.class, () -> manager.post(SdkConfig.serverUrl, params(), null, false));
    }
}
