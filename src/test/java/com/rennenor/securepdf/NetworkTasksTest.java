/*
 * Runs DownloadTask and PostJsonTask against an HttpServer on a loopback port, recording each
 * Message the tasks send to a main-looper Handler as "what:obj". /file serves 3000 seeded random
 * bytes. /json records the request's content type and body, then replies with JSON padded by
 * whitespace. Other paths get the server's 404. await idles until an expected entry arrives, then
 * empties the list so the next call starts clean.
 */
package com.rennenor.securepdf;

import android.os.*;

import com.rennenor.securepdf.network.*;
import com.rennenor.securepdf.utility.Constants;
import com.sun.net.httpserver.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class NetworkTasksTest extends TestSupport {
    private final byte[] data = new byte[3000];
    private final List<String> got = new ArrayList<>();
    private Handler handler;
    private HttpServer server;
    /**
     * Written on the server's thread and read on the test thread.
     */
    private volatile String posted;

    @Before
    public void startServer() throws IOException {
        // A fixed seed gives the same bytes on every run.
        new Random(7).nextBytes(data);
        // Messages reach got only while the main looper runs, which idleUntil drives.
        handler = new Handler(Looper.getMainLooper(), m -> got.add(m.what + ":" + m.obj));
        // Port 0 picks a free port; url() reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file", x -> reply(x, data));
        server.createContext("/json", x -> {
            posted = x.getRequestHeaders().getFirst("Content-Type") + " " + new String(x.getRequestBody().readAllBytes(), "UTF-8");
            // The surrounding space and newline check that the reply is trimmed.
            reply(x, " {\"ok\":1}\n".getBytes());
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void downloadReportsProgressThenDoneOrError() throws Exception {
        File file = new File(Constants.externalStorageRoot, "job.zip");
        // An older file already exists; the byte check below shows the download replaces it rather
        // than appending.
        Files.write(file.toPath(), "an earlier download".getBytes());
        new DownloadTask(handler, file.getPath()).execute(url("/file"));
        String m = await("1:done").toString();
        // Zero or more progress messages "2:3000,n", then one at 3000,3000, then "1:done".
        assertTrue(m, m.matches("\\[(2:3000,\\d+, )*2:3000,3000, 1:done]"));
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));

        // An unmapped path gets a 404, which the task reports as "1:error".
        new DownloadTask(handler, file + "2").execute(url("/missing"));
        assertEquals(List.of("1:error"), await("1:error"));
    }

    @Test
    public void postJsonSendsJsonAndReturnsTrimmedReplyOrError() throws Exception {
        JSONObject payload = new JSONObject().put("file_id", "f1").put("password", "pw");
        new PostJsonTask(handler, payload).execute(url("/json"));
        assertEquals(List.of("1:{\"ok\":1}"), await("1:{\"ok\":1}"));
        // The body is payload.toString(), sent with Content-Type application/json.
        assertEquals("application/json " + payload, posted);

        new PostJsonTask(handler, payload).execute(url("/missing"));
        assertEquals(List.of("1:error"), await("1:error"));
    }

    private List<String> await(String result) throws Exception {
        idleUntil(() -> got.contains(result), 5000);
        List<String> all = new ArrayList<>(got);
        got.clear();
        return all;
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static void reply(HttpExchange x, byte[] body) throws IOException {
        x.sendResponseHeaders(200, body.length);
        x.getResponseBody().write(body);
        x.close();
    }
}
