package cn.melnotec.app.utils.xutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.melnotec.app.testing.Await;
import cn.melnotec.app.utils.xutils.http.RequestParams;
import cn.melnotec.app.utils.xutils.http.client.HttpRequest;
import cn.melnotec.app.utils.xutils.util.MyHttpRequestCallBack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.Backend;
import standin.Store;

/** A request through HttpUtils reaches the backend and its reply arrives at the caller's Handler. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    private final List<Message> received = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A copy is kept because the looper recycles msg after handleMessage returns.
            received.add(Message.obtain(msg));
        }
    };

    @Before
    public void startBackend() {
        Backend.get();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void getReplyArrivesAsParsedMap() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("appkey", "YOUR_APP_KEY_2");
        params.addBodyParameter("fileName", "android_test_1.mp3"); // a GET carries body params in its query
        new HttpUtils().send(HttpRequest.HttpMethod.GET, "http://api.example/token/qn_audio_upload.do", params,
                new MyHttpRequestCallBack(handler, 150));

        Await.until(() -> !received.isEmpty());
        assertEquals(150, received.get(0).what);
        Map<String, Object> reply = (Map<String, Object>) received.get(0).obj;
        assertEquals("200", reply.get("code"));
        String token = (String) ((Map<String, Object>) reply.get("data")).get("upload_token");
        // Finding the issued token in the store proves the request reached the backend with
        // fileName carried along.
        Map<String, Object> issued = Store.find("tokens", "token", token);
        assertNotNull(issued);
        assertEquals("android_test_1.mp3", issued.get("fileName"));
    }

    @Test
    public void failedRequestHandsNull() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", "not-issued"); // the upload host answers 401
        new HttpUtils().send(HttpRequest.HttpMethod.POST, "http://upload.example/", params,
                new MyHttpRequestCallBack(handler, 7));

        Await.until(() -> !received.isEmpty());
        assertEquals(7, received.get(0).what);
        // A failed request delivers the caller's code with a null obj instead of an error map.
        assertNull(received.get(0).obj);
    }
}
