/*
 * Checks what HttpSender.send puts on the wire by capturing the one request body that a local
 * HttpServer receives. It then compares the body's fields as a sorted list. The form fixes the
 * encoding rules: "(cdnName)[1]" loses its brackets and is split on "|", "_bufferTime" keeps its
 * name and is split, "pageName" stays one URL-encoded value, and the empty "userId" is left out.
 */
package com.garlavo.android.tracking.qos;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpSenderTest {

    @Test
    public void postsTheFormWithPrefixedKeysTrimmedMultiValuesSplitAndEmptyValuesLeftOut() throws Exception {
        // Capacity 1 because exactly one POST is expected.
        final BlockingQueue<String> bodies = new ArrayBlockingQueue<>(1);
        // Port 0 lets the system pick a free port, which getAddress().getPort() reads back for the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/qos", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = read(exchange.getRequestBody());
                // Sends 200 with length -1, which tells HttpServer there is no response body; the
                // captured body is queued only after the exchange is closed.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
                bodies.add(body);
            }
        });
        server.start();
        try {
            Map<String, String> form = new TreeMap<>();
            form.put("(cdnName)[1]", "a|b");
            form.put("_bufferTime", "120|300");
            form.put("pageName", "x|y");
            form.put("userId", "");
            HttpSender.send("http://127.0.0.1:" + server.getAddress().getPort() + "/qos", form);

            // Waits up to 10 seconds; if nothing arrived, body is null and the split fails the
            // test.
            String body = bodies.poll(10, TimeUnit.SECONDS);
            List<String> fields = Arrays.asList(body.split("&"));
            // Sorting makes the check independent of the order in which the sender writes fields.
            Collections.sort(fields);
            // Worked example: "a|b" under "(cdnName)[1]" becomes cdnName=a and cdnName=b, while
            // "x|y" under "pageName" is kept whole with "|" encoded as %7C.
            assertEquals(Arrays.asList("_bufferTime=120", "_bufferTime=300", "cdnName=a", "cdnName=b", "pageName=x%7Cy"), fields);
        } finally {
            // Stopping in finally releases the port even when an assertion fails.
            server.stop(0);
        }
    }

    /**
     * Reads the stream to its end in 4096-byte chunks and decodes the bytes as UTF-8.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
