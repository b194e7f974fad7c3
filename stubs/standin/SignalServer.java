package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the "fstock" signal server (信号服务) of the Dog pages (mystockgmu.DogSettingFragment,
 * DogHistoryFragment): HTTP on a loopback ephemeral port (the JDK's HttpServer). It keeps each user's chosen pattern
 * (index_pattern) in memory, starting from the data file, and serves each user's signal history from that file.
 * <p>
 * Requests are POSTs whose body is {@code k=v&k=v} as the pages send it (not URL-encoded, no Content-Type):
 * <ul>
 * <li>{@code /fstock/analytics/getSignal.json} {user_id} → {@code {"success":"true","data":{"index_pattern":p}}}, p null
 * when the user has chosen none;</li>
 * <li>{@code /fstock/analytics/setSignal.json} {user_id, index_pattern} → {@code {"success":"true"}}, the pattern kept;</li>
 * <li>{@code /fstock/analytics/getPiStock.json} {user_id} → {@code {"success":"true","data":[{stock_code, code_type,
 * stock_name, index_pattern, entrust_bs, create_date (yyyyMMdd)}]}}, the user's signals as the file lists them.</li>
 * </ul>
 * Without a user_id (or an index_pattern for setSignal) the answer is {@code {"success":"false","error_info":…}}.
 * The data file is JSON: {@code {"patterns":{user_id:pattern}, "signals":{user_id:[signal…]}}}.
 */
public class SignalServer {
    /** The data file in stubs/, relative to the project's root (where Maven runs). */
    public static final String DATA = "stubs/standin/fstock_signals.json";
    private static final String PATH = "/fstock/analytics/";
    private final Map<String, String> mPatterns = new ConcurrentHashMap<>();
    private final JSONObject mSignals;
    private HttpServer mServer;

    public SignalServer(File data) throws IOException, JSONException {
        JSONObject json = new JSONObject(new String(Files.readAllBytes(data.toPath()), "UTF-8"));
        JSONObject patterns = json.getJSONObject("patterns");
        for (Iterator<String> users = patterns.keys(); users.hasNext(); ) {
            String user = users.next();
            mPatterns.put(user, patterns.getString(user));
        }
        mSignals = json.getJSONObject("signals");
    }

    /**
     * Listens on the loopback address and an ephemeral port.
     *
     * @return the base URL, e.g. http://127.0.0.1:port (the pages add /fstock/analytics/...)
     */
    public String start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject answer;
                try {
                    answer = answer(exchange.getRequestURI().getPath().substring(PATH.length()), form(exchange.getRequestBody()));
                } catch (JSONException e) {
                    answer = failure(e.toString());
                }
                byte[] body = answer.toString().getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        mServer.start();
        return "http://" + mServer.getAddress().getAddress().getHostAddress() + ":" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * @return the pattern kept for the user, null if none
     */
    public String getPattern(String userId) {
        return mPatterns.get(userId);
    }

    private JSONObject answer(String function, Map<String, String> form) throws JSONException {
        String user = form.get("user_id");
        if (user == null || user.isEmpty()) {
            return failure("no user_id");
        }
        switch (function) {
            case "getSignal.json":
                String pattern = mPatterns.get(user);
                return success(new JSONObject().put("index_pattern", pattern == null ? JSONObject.NULL : pattern));
            case "setSignal.json":
                String chosen = form.get("index_pattern");
                if (chosen == null || chosen.isEmpty()) {
                    return failure("no index_pattern");
                }
                mPatterns.put(user, chosen);
                return success(null);
            case "getPiStock.json":
                JSONArray signals = mSignals.optJSONArray(user);
                return success(signals == null ? new JSONArray() : signals);
            default:
                return failure("no function " + function);
        }
    }

    private static JSONObject success(Object data) throws JSONException {
        JSONObject answer = new JSONObject().put("success", "true");
        return data == null ? answer : answer.put("data", data);
    }

    private static JSONObject failure(String info) {
        try {
            return new JSONObject().put("success", "false").put("error_info", info);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Splits a body of {@code k=v&k=v}, taken as it is sent (not decoded). */
    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return form;
    }
}
