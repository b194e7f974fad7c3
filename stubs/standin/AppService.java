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
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app service (应用服务) and the open API's HTTP GETs: HTTP on a loopback ephemeral port (the JDK's
 * HttpServer), answering from a data file of tables, {@code {"service":{funcNo:[row…]}, "get":{path:[row…]}}}.
 * <ul>
 * <li>{@code POST /service} with the JSON of gmubase.network.HttpManager ({@code {"funcNo":n, "params":{…}}}) →
 * {@code {"error_no":"0","error_info":"","results":[row…]}}: the rows of table funcNo whose fields equal every
 * param that names one of their fields; an unknown funcNo gives error_no "-1".</li>
 * <li>{@code GET <path>?k=v&…} (quotationbase.datacenter.OpenAPIManager) → {@code {"data":[row…]}}: the rows of
 * table path filtered the same way by the query; an unknown path gives 404.</li>
 * </ul>
 */
public class AppService {
    /** The data file in stubs/, relative to the project's root (where Maven runs). */
    public static final String DATA = "stubs/standin/app_service.json";
    private final JSONObject mService;
    private final JSONObject mGet;
    private HttpServer mServer;

    public AppService(File data) throws IOException, JSONException {
        JSONObject json = new JSONObject(new String(Files.readAllBytes(data.toPath()), "UTF-8"));
        mService = json.getJSONObject("service");
        mGet = json.getJSONObject("get");
    }

    /**
     * Listens on the loopback address and an ephemeral port.
     *
     * @return the base URL with a trailing "/", e.g. http://127.0.0.1:port/ (the service is at base + "service")
     */
    public String start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int status = 200;
                JSONObject answer;
                try {
                    if ("POST".equals(exchange.getRequestMethod()) && "/service".equals(exchange.getRequestURI().getPath())) {
                        answer = service(new JSONObject(read(exchange.getRequestBody())));
                    } else {
                        String path = exchange.getRequestURI().getPath();
                        JSONArray table = mGet.optJSONArray(path);
                        if (table == null) {
                            status = 404;
                            answer = new JSONObject().put("error_info", "no path " + path);
                        } else {
                            answer = new JSONObject().put("data", filter(table, query(exchange.getRequestURI().getRawQuery())));
                        }
                    }
                } catch (JSONException e) {
                    answer = new JSONObject();
                    status = 400;
                }
                byte[] body = answer.toString().getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(status, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        mServer.start();
        return "http://" + mServer.getAddress().getAddress().getHostAddress() + ":" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    private JSONObject service(JSONObject request) throws JSONException {
        JSONArray table = mService.optJSONArray(request.optString("funcNo"));
        if (table == null) {
            return new JSONObject().put("error_no", "-1").put("error_info", "no function " + request.optString("funcNo"));
        }
        JSONObject params = request.optJSONObject("params");
        Map<String, String> values = new HashMap<>();
        for (Iterator<String> keys = params == null ? null : params.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            values.put(key, params.getString(key));
        }
        return new JSONObject().put("error_no", "0").put("error_info", "").put("results", filter(table, values));
    }

    /** The rows whose fields equal every value that names one of their fields. */
    private static JSONArray filter(JSONArray table, Map<String, String> values) throws JSONException {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < table.length(); i++) {
            JSONObject row = table.getJSONObject(i);
            boolean match = true;
            for (Map.Entry<String, String> value : values.entrySet()) {
                match &= !row.has(value.getKey()) || row.getString(value.getKey()).equals(value.getValue());
            }
            if (match) {
                rows.put(row);
            }
        }
        return rows;
    }

    private static Map<String, String> query(String query) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
