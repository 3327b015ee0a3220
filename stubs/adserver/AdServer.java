/*
 * Stand-in for the SDK's ad back-end server (config, reports, native config, stat posts, and the
 * ads' media and tracking URLs), which can't be had here; see README. A plain HTTP server on a
 * loopback port: it answers a config request with the document kept for that app key and ad
 * type in its data folder (a native config request with native/<appkey>.json), serves the data
 * folder's files, and records every other request it receives (printed, and kept for the caller
 * to read).
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServer {

    /** The data folder shipped with the stand-in. */
    public static final String DEFAULT_DATA = "stubs/server-data";
    /** Written in the data folder's documents where the server's own address belongs. */
    public static final String HOST_MARK = "{HOST}";

    /** One request that the server received. */
    public static class Received {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Received(String pMethod, String pPath, String pQuery, String pBody) {
            method = pMethod;
            path = pPath;
            query = pQuery;
            body = pBody;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body);
        }
    }

    private final File mData;
    private final HttpServer mServer;
    private final List<Received> mReceived = new ArrayList<>();

    public AdServer(int pPort, String pDataFolder) throws IOException {
        mData = new File(pDataFolder);
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), pPort), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
    }

    /** "http://127.0.0.1:PORT/" */
    public String getHost() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Every request recorded so far, in order. */
    public synchronized List<Received> received() {
        return new ArrayList<>(mReceived);
    }

    /** The recorded requests whose path starts with the prefix. */
    public synchronized List<Received> received(String pPathPrefix) {
        List<Received> found = new ArrayList<>();
        for (Received received : mReceived) {
            if (received.path.startsWith(pPathPrefix)) {
                found.add(received);
            }
        }
        return found;
    }

    public synchronized void clear() {
        mReceived.clear();
    }

    private void handle(HttpExchange pExchange) throws IOException {
        String path = pExchange.getRequestURI().getPath();
        String body = new String(pExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (path.equals("/adx/v1/getConfig")) {
                answerDocument(pExchange, "config/" + field(body, "appKey") + "_" + field(body, "adType") + ".json");
                return;
            }
            if (path.equals("/VideoAds/getPicAdList")) {
                answerDocument(pExchange, "native/" + field(body, "appkey") + ".json");
                return;
            }
            if (path.startsWith("/files/")) {
                answerFile(pExchange, new File(mData, path.substring(1)));
                return;
            }
            Received received = new Received(pExchange.getRequestMethod(), path, pExchange.getRequestURI().getRawQuery(), body);
            synchronized (this) {
                mReceived.add(received);
            }
            System.out.println("[ad server] " + received);
            answer(pExchange, 200, "{\"code\":0}".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            answer(pExchange, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A string or number field of a flat JSON request; "" when absent. */
    private static String field(String pJson, String pName) {
        Matcher matcher = Pattern.compile("\"" + pName + "\"\\s*:\\s*\"?([^\",}]*)").matcher(pJson);
        return matcher.find() ? matcher.group(1) : "";
    }

    private void answerDocument(HttpExchange pExchange, String pName) throws IOException {
        File file = new File(mData, pName);
        if (!file.isFile()) {
            answer(pExchange, 404, new byte[0]);
            return;
        }
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace(HOST_MARK, getHost());
        answer(pExchange, 200, text.getBytes(StandardCharsets.UTF_8));
    }

    /** Serves a file, or its tail from a "Range: bytes=N-" request. */
    private void answerFile(HttpExchange pExchange, File pFile) throws IOException {
        if (!pFile.isFile()) {
            answer(pExchange, 404, new byte[0]);
            return;
        }
        byte[] data = Files.readAllBytes(pFile.toPath());
        String range = pExchange.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            answer(pExchange, 200, data);
            return;
        }
        int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
        if (from >= data.length) {
            answer(pExchange, 416, new byte[0]);
            return;
        }
        pExchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        byte[] tail = new byte[data.length - from];
        System.arraycopy(data, from, tail, 0, tail.length);
        answer(pExchange, 206, tail);
    }

    private static void answer(HttpExchange pExchange, int pCode, byte[] pBody) throws IOException {
        pExchange.sendResponseHeaders(pCode, pBody.length == 0 ? -1 : pBody.length);
        try (OutputStream out = pExchange.getResponseBody()) {
            out.write(pBody);
        }
    }

    /** Runs the server alone: AdServer [port] [data folder]. */
    public static void main(String[] pArgs) throws IOException {
        int port = pArgs.length > 0 ? Integer.parseInt(pArgs[0]) : 8080;
        AdServer server = new AdServer(port, pArgs.length > 1 ? pArgs[1] : DEFAULT_DATA);
        System.out.println("[ad server] listening at " + server.getHost());
    }
}
