package kr.bridera.bptuapp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** The service at service_url (http://localhost:8080) for the tests: one answer a path, and a record of the request bodies. */
class LocalServer {
    final HttpServer server;
    final List<String> bodies = new ArrayList<>();

    LocalServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.start();
    }

    LocalServer answer(String path, int code, String body) {
        return answer(path, code, body.getBytes());
    }

    LocalServer answer(String path, int code, byte[] body) {
        server.createContext(path, (HttpExchange ex) -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) got.write(b);
            synchronized (bodies) { bodies.add(got.toString("UTF-8")); }
            ex.sendResponseHeaders(code, body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        });
        return this;
    }

    void stop() {
        server.stop(0);
    }
}
