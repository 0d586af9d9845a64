/*
 * Runs a small HTTP server on localhost port 8080 for the tests. Every request, on any path, is
 * first recorded as its path, a space and the UTF-8 body. It is then answered from a path-keyed
 * table of status and body, or with 404 and an empty body when no entry exists. answers and bodies
 * are concurrent collections because the server thread uses them while the test thread reads and
 * writes them too.
 */
package kr.bridera.bptuapp;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The service at service_url (http://localhost:8080) for the tests: an answer a path, 404 elsewhere, and the request bodies. */
class LocalServer {
    final HttpServer server;
    final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    final List<String> bodies = new CopyOnWriteArrayList<>();

    LocalServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/", ex -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) got.write(b);
            // A GET with no body is stored as the path plus a trailing space. Paths without an
            // answer are recorded too.
            bodies.add(ex.getRequestURI().getPath() + " " + got.toString("UTF-8"));
            Object[] answer = answers.getOrDefault(ex.getRequestURI().getPath(), new Object[] {404, ""});
            byte[] body = ((String) answer[1]).getBytes("UTF-8");
            // For an empty body, a length of 0 makes HttpServer use chunked encoding, and closing
            // the stream ends the response.
            ex.sendResponseHeaders((Integer) answer[0], body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        });
        server.start();
    }

    /**
     * Replaces any earlier answer for the path and returns this so calls can be chained.
     */
    LocalServer answer(String path, int code, String body) {
        answers.put(path, new Object[] {code, body});
        return this;
    }

    void stop() {
        // A zero delay closes the server at once, freeing the port for the next setUp.
        server.stop(0);
    }
}
