package com.ew.commonlogsdk.core;

import static org.junit.Assert.assertEquals;

import com.ew.commonlogsdk.bean.ResponseData;
import com.ew.commonlogsdk.open.Callback;
import com.ew.commonlogsdk.open.ExError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import collector.CollectionServer;

/**
 * The request classes against the collection-server stand-in: the parsed reply on success, and
 * the error code from ErrorCodes for each way a call fails.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestErrorTest {
    private CollectionServer server;
    private String host;

    @Before
    public void setUp() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        server = new CollectionServer(0, "1.2.7", 1000, 50);
        server.addApp("appReq", "secret");
        host = "http://127.0.0.1:" + server.getPort();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void updateCheckParsesWhetherTheVersionIsTheLatest() throws Exception {
        UpdateCheckRequest current = new UpdateCheckRequest();
        current.addParam("v", "1.2.7");
        UpdateCheckRequest old = new UpdateCheckRequest();
        old.addParam("v", "1.0.0");

        assertEquals(1, ((ResponseData) run(current, host + "/up")).getIsNew());
        ResponseData reply = (ResponseData) run(old, host + "/up");
        assertEquals(0, reply.getIsNew());
        assertEquals("1.2.7", reply.getLast());
    }

    @Test
    public void failuresReachOnErrorWithTheirCodes() throws Exception {
        // A non-200 HTTP status.
        UpdateCheckRequest missing = new UpdateCheckRequest();
        missing.addParam("v", "1.2.7");
        assertEquals(-100009, ((ExError) run(missing, host + "/missing")).getCode());
        // A 200 reply whose status is not 200: the server refuses the sign.
        AppRequest badSign = new AppRequest();
        badSign.addParam("sign", "0");
        badSign.setRawBody("[{\"who\":\"appReq\"}]");
        assertEquals(401, ((ExError) run(badSign, host)).getCode());
        // A port that nothing listens on.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        AppRequest refused = new AppRequest();
        refused.addParam("c", 1);
        refused.setRawBody("[]");
        assertEquals(-100001, ((ExError) run(refused, "http://127.0.0.1:" + closedPort)).getCode());
    }

    /**
     * Executes the request and returns what reached its callback: the parsed data or the error.
     */
    @SuppressWarnings("unchecked")
    private static Object run(BaseRequest request, String url) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        request.setCallback(new Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
                result.complete(data);
            }

            @Override
            public void onError(ExError e) {
                result.complete(e);
            }
        });
        request.execute(url);
        return result.get(10, TimeUnit.SECONDS);
    }
}
