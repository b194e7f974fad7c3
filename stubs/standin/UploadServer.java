package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for a file upload server (where the app posts files as multipart/form-data, UploadAsyncTask): HTTP on a
 * loopback ephemeral port. Each POST is parsed by the boundary of its Content-Type and answered with JSON of what
 * arrived: {@code {"fields":{name:value}, "files":[{"name", "filename", "size"}]}}; a body that is not multipart
 * gets a 400.
 */
public class UploadServer {
    private static final Pattern BOUNDARY = Pattern.compile("boundary=(\\S+)");
    private static final Pattern NAME = Pattern.compile(" name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile(" filename=\"([^\"]*)\"");
    private HttpServer mServer;

    /**
     * @return the base URL, e.g. http://127.0.0.1:port; any path takes uploads
     */
    public String start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        mServer.start();
        return "http://" + mServer.getAddress().getAddress().getHostAddress() + ":" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = BOUNDARY.matcher(type == null ? "" : type);
        byte[] answer;
        int code = 200;
        try {
            if (!"POST".equals(exchange.getRequestMethod()) || !type.startsWith("multipart/form-data") || !boundary.find()) {
                throw new IllegalArgumentException("not a multipart POST");
            }
            // ISO-8859-1 keeps one char per byte, so the file's bytes are counted as sent.
            String body = new String(read(exchange.getRequestBody()), "ISO-8859-1");
            JSONObject fields = new JSONObject();
            JSONArray files = new JSONArray();
            String[] parts = body.split("--" + Pattern.quote(boundary.group(1)));
            for (int i = 1; i < parts.length && !parts[i].startsWith("--"); i++) {
                int end = parts[i].indexOf("\r\n\r\n");
                String headers = parts[i].substring(0, end);
                String content = parts[i].substring(end + 4, parts[i].length() - 2);
                Matcher name = NAME.matcher(headers);
                Matcher filename = FILENAME.matcher(headers);
                name.find();
                if (filename.find()) {
                    files.put(new JSONObject().put("name", name.group(1))
                            .put("filename", new String(filename.group(1).getBytes("ISO-8859-1"), "UTF-8"))
                            .put("size", content.length()));
                } else {
                    fields.put(name.group(1), new String(content.getBytes("ISO-8859-1"), "UTF-8"));
                }
            }
            answer = new JSONObject().put("fields", fields).put("files", files).toString().getBytes("UTF-8");
        } catch (Exception e) {
            code = 400;
            answer = String.valueOf(e).getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", code == 200 ? "application/json; charset=utf-8" : "text/plain");
        exchange.sendResponseHeaders(code, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
