/*
 * Tests DownloadManager's form POST against a real local HTTP server, the JDK's
 * com.sun.net.httpserver, which starts on a free port before each test and stops after it. The
 * /form handler records the request body and answers with a small JSON text. It uses status 201
 * instead of 200 when the body contains fail=1, so one handler serves both the success test and
 * the error test.
 */
package com.priretec.vakalibrary.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerTest {
    private HttpServer server;
    private String url;
    /**
     * The server's handler thread writes this field and the test thread reads it, so volatile
     * makes the write visible to the test.
     */
    private volatile String received;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; the real port is read back to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/form", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            received = body.toString("UTF-8");
            byte[] answer = "{\"status\":\"OK\"}".getBytes(StandardCharsets.UTF_8);
            // The length given here must match the bytes written after it, since
            // sendResponseHeaders fixes the Content-Length.
            exchange.sendResponseHeaders(received.contains("fail=1") ? 201 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/form";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postsTheFormAndReadsTheAnswer() throws Exception {
        String answer = new DownloadManager("test-agent", 0)
                .requestPostString(url, new String[][]{{"msisdn", "85291234567"}, {"token", "t1"}});

        // Parameters are sent as key=value pairs in array order, and each pair is followed by &,
        // the last one included.
        assertEquals("msisdn=85291234567&token=t1&", received);
        // The returned text ends with a newline that the server never sent.
        assertEquals("{\"status\":\"OK\"}\n", answer);
    }

    @Test
    public void aStatusOtherThan200IsReportedWithItsCode() throws Exception {
        try {
            new DownloadManager("test-agent", 0).requestPostString(url, new String[][]{{"fail", "1"}});
            fail("a 201 answer must not pass as a success");
        } catch (DownloadManagerPostException e) {
            // A 201, though a success status in HTTP, is thrown as DownloadManagerPostException,
            // and the exception keeps the status code.
            assertEquals(201, e.getHttpStatusCode());
        }
    }
}
