package com.ew.commonlogsdk.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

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
import java.util.ArrayList;
import java.util.List;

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
        // A request without any query parameter is sent too.
        assertEquals("1.2.7", ((ResponseData) run(new UpdateCheckRequest(), host + "/up")).getLast());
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
        // A body that can't be prepared, an empty body list, is reported once.
        UpdateCheckRequest emptyList = new UpdateCheckRequest();
        emptyList.addBodyList(new ArrayList<>());
        assertEquals(-100012, ((ExError) run(emptyList, host + "/up")).getCode());
        // The network is lost after an earlier request has found it.
        ConnectivityManager connectivity = (ConnectivityManager) SdkContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(-100000, ((ExError) run(new UpdateCheckRequest(), host + "/up")).getCode());
    }

    /**
     * Executes the request on this thread and returns what reached its callback, once: the parsed
     * data or the error.
     */
    @SuppressWarnings("unchecked")
    private static Object run(BaseRequest request, String url) {
        List<Object> results = new ArrayList<>();
        request.setRequestExecutor(Runnable::run);
        request.setCallbackExecutor(Runnable::run);
        request.setCallback(new Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
                results.add(data);
            }

            @Override
            public void onError(ExError e) {
                results.add(e);
            }
        });
        request.execute(url);
        assertEquals(1, results.size());
        return results.get(0);
    }
}
