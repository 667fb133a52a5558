/*
 * Tests ApiService's video request against a local JDK HttpServer whose replies each test scripts.
 * The cases cover retries on status 0, the result after giving up, and the messages for unreadable
 * bodies, HTTP errors and refused connections. setUp binds the server to a free port, then writes
 * and activates settings whose API URL points at it. getVideos() makes one call and idles until
 * the callback fills a one-element holder, since a lambda cannot assign a local. The handler
 * counts every request it receives.
 */
package fenririo.adrama.service;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import fenririo.adrama.R;
import fenririo.adrama.StubBackend;
import fenririo.adrama.model.ApiResult;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Deque<String> answers = new ArrayDeque<>();
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    /**
     * Status sent with every reply; a test may change it partway through, and the new value holds
     * for later calls.
     */
    private int httpStatus = 200;

    @Before
    public void setUp() throws Exception {
        // A server whose answers each test sets: the last one repeats.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            // While several answers are queued, each request consumes one; the final answer is
            // only peeked, so a test that queues a single reply gets it on every retry.
            String answer = answers.size() > 1 ? answers.poll() : answers.peek();
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // The content length is the byte count of the UTF-8 body, not the string length.
            exchange.sendResponseHeaders(httpStatus, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Port 0 let the OS choose a free port, which is read back here to build the API URL.
        StubBackend.writeSettings("{\"api_url\": \"http://127.0.0.1:" + server.getAddress().getPort()
                + "\", \"crypt_key_server\": \"k\"}");
        StubBackend.activateSettings();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private ApiResult getVideos() throws InterruptedException {
        ApiResult[] result = new ApiResult[1];
        // The callback runs asynchronously, so the array lets the lambda hand its result back to
        // this method.
        ApiService.getVideos(context, "s1", 1, r -> result[0] = r);
        StubBackend.idleUntil(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void retriesWhileTheServerAnswersStatusZero() throws Exception {
        answers.add("{\"status\":0}");
        answers.add("{\"status\":0}");
        answers.add("{\"status\":1,\"msg\":\"\",\"data\":[{\"text\":\"Server 1\"}]}");
        ApiResult result = getVideos();
        assertEquals(1, result.getStatus());
        assertEquals(1, result.getData().length());
        // Two status-0 replies and then a success: the first call plus two retries.
        assertEquals(3, requests.get());
    }

    @Test
    public void givesUpAfterThreeRetries() throws Exception {
        answers.add("{\"status\":0,\"msg\":\"busy\"}");
        ApiResult result = getVideos();
        // The single status-0 answer repeats, so the call is made once and retried three times, 4
        // requests in all, before it fails with status -1 and the server's own msg.
        assertEquals(-1, result.getStatus());
        assertEquals("busy", result.getMsg());
        assertEquals(4, requests.get());
    }

    @Test
    public void mapsFailuresToMessages() throws Exception {
        String loadingError = context.getString(R.string.videos_loading_error);
        // A body the service cannot read maps to the loading error.
        answers.add("not json and not sealed");
        assertEquals(loadingError, getVideos().getMsg());

        // The same body now arrives with HTTP 500, and the status code is appended to the loading
        // message.
        httpStatus = 500;
        ApiResult result = getVideos();
        assertEquals(-1, result.getStatus());
        assertEquals(loadingError + " - code:500", result.getMsg());

        // With the server gone the connection itself fails, and that failure has its own message.
        server.stop(0);
        assertEquals(context.getString(R.string.videos_connect_error), getVideos().getMsg());
    }
}
