/*
 * Tests the HTTP POST binding against a local JDK HttpServer and checks how each reply reaches the
 * engine: status and failure flag in HTTPPostComplete, the body in HTTPPostData. Cases cover a
 * plain reply, a gzipped reply, a server error, a stopped server and an engine that refuses data.
 */
package com.privera.android.horque;

import static horque.EngineRecord.calls;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import horque.EngineRecord;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Scanner;
import java.util.zip.GZIPOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpPostTest extends App {
    HttpServer server;
    /**
     * Written by the server's handler thread and read by the test thread, hence volatile.
     */
    volatile String got;

    // replies "hello"; /big 30000 x's, /gz "zipped" gzipped, /err status 500
    @Before
    public void serve() throws Exception {
        // Port 0 binds a free ephemeral port, which post reads back from the server address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            String p = x.getRequestURI().getPath();
            got = x.getRequestMethod() + " " + p + " " + x.getRequestHeaders().getFirst("Content-Type") + " "
                    + new Scanner(x.getRequestBody()).useDelimiter("\\A").next();
            byte[] b = "hello".getBytes();
            if (p.equals("/big")) Arrays.fill(b = new byte[30000], (byte) 'x');
            if (p.equals("/gz")) {
                ByteArrayOutputStream z = new ByteArrayOutputStream();
                try (GZIPOutputStream g = new GZIPOutputStream(z)) { g.write("zipped".getBytes()); }
                b = z.toByteArray();
                x.getResponseHeaders().add("Content-Encoding", "gzip");
            }
            x.sendResponseHeaders(p.equals("/err") ? 500 : 200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    static String await(String prefix) throws InterruptedException {
        // Polls every 10 ms for up to 5 s; the engine records from another thread, so iterating
        // calls requires holding its lock.
        for (int i = 0; i < 500; i++, Thread.sleep(10))
            synchronized (calls) { for (String c : calls) if (c.startsWith(prefix)) return c; }
        throw new AssertionError(prefix + " not in " + calls);
    }

    String post(int id, String path) throws InterruptedException {
        NativeBindings.HTTPPostJSONRequest(id, "http://127.0.0.1:" + server.getAddress().getPort(), path, "{\"a\":1}".getBytes());
        // Id 5 is the refused-data case, which never completes, so it waits for its first data
        // chunk instead.
        return await("HTTPPost" + (id == 5 ? "Data(" : "Complete(") + id + ",");
    }

    @Test
    public void postsJsonAndHandsReplyToEngine() throws Exception {
        // The Complete entry holds id, failed flag and HTTP status; the server saw the request as
        // JSON.
        assertEquals("HTTPPostComplete(1, false, 200)", post(1, "path"));
        assertEquals("POST /path application/json {\"a\":1}", got);
        assertEngineGot("HTTPPostData(1, hello)");
    }

    @Test
    public void gzipFailureRefusedConnectionAndRefusedData() throws Exception {
        EngineRecord.acceptHttpData = false;
        post(5, "big");
        EngineRecord.acceptHttpData = true;
        assertEquals("HTTPPostComplete(2, false, 200)", post(2, "gz"));
        // The gzip Content-Encoding is undone before the body is handed over, so the engine gets
        // the plain text.
        assertEngineGot("HTTPPostData(2, zipped)");
        assertEquals("HTTPPostComplete(3, true, 500)", post(3, "err"));
        server.stop(0);
        // A refused connection reports failure with status 0.
        assertEquals("HTTPPostComplete(4, true, 0)", post(4, "path"));
        // refused data: one chunk and no completion by now
        synchronized (calls) { assertEquals(1, calls.stream().filter(c -> c.matches("HTTPPost\\w+\\(5,.*")).count()); }
    }
}
