package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.wellebex.gmubase.network.LightRequestHelper;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.GmuUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the update gateways (deploygw 部署网关, gmuconfgw 配置网关) and for the file server their package URLs
 * point to: HTTP on a loopback ephemeral port (the JDK's HttpServer). Every answer is computed when it is asked for
 * from a folder of packages laid out as {@code <kind>/<id>/<version>/<files>}; the newest version of an id is offered.
 * A version folder may hold a {@code package.json} with the gateway's fields for that version (upgradeMode,
 * notifyDay, network, update_strategy, updateStrategy, startTime, authStatus, ...); it is not part of the package.
 * <ul>
 * <li>{@code app/<appId>/}: the app's builds. Version request: {url (.apk), curVersion, versionDesc, notifyDay, upgradeMode}.</li>
 * <li>{@code h5/<h5AppId>/}: H5 offline packages (type "1", virtual domain {@code <h5AppId>.vhost.light.com});
 * {@code full/<id>/}: the full pack (type "2"). Package list (all), package list by h5AppIds.</li>
 * <li>{@code gmuconf/<aging|nonAging>/}: GMU config packs; their zips wrap the files in {@code gmu/}.</li>
 * <li>{@code miniapp/<mpKey>/}: mini-apps (production version); {@code miniapp-trial/} and {@code miniapp-review/}
 * hold their preview versions (versionType trial, review).</li>
 * </ul>
 * Gateway requests are POSTs of the app's JSON to {@code /deploygw<function>} or {@code /gmuconfgw<function>} (the
 * functions of LightRequestHelper and the mini-app paths), answered {@code {err_no, err_info, data}}. A package is
 * fetched as {@code GET /files/<kind>/<id>/<version>/<id>-<version>.zip} (.apk for an app build), zipped from its folder.
 * <p>
 * The gateway serves a copy of the folder it is given ({@link #getFolder()}), which may be changed while it runs,
 * as a deployer publishes a version.
 */
public class UpdateGateway {
    /** The packages in stubs/, relative to the project's root (where Maven runs). */
    public static final String PACKAGES = "stubs/standin/packages";
    private static final String DOMAIN_SUFFIX = ".vhost.light.com";
    private final File mFolder;
    private HttpServer mServer;

    /**
     * @param packages the folder of packages; the gateway serves a copy of it
     */
    public UpdateGateway(File packages) throws IOException {
        mFolder = Files.createTempDirectory("update-gateway").toFile();
        final Path from = packages.toPath();
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path to = mFolder.toPath().resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(path, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Listens on the loopback address and an ephemeral port.
     *
     * @return the base URL, e.g. http://127.0.0.1:port; the gateways are at base + "/deploygw" and base + "/gmuconfgw"
     */
    public String start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        mServer.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "UpdateGateway");
            thread.setDaemon(true);
            return thread;
        }));
        mServer.start();
        return "http://" + mServer.getAddress().getAddress().getHostAddress() + ":" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The folder served, a copy of the one given. */
    public File getFolder() {
        return mFolder;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                String[] parts = path.substring("/files/".length()).split("/");
                File dir = new File(mFolder, parts[0] + "/" + parts[1] + "/" + parts[2]);
                respond(exchange, dir.isDirectory() ? 200 : 404, dir.isDirectory() ? zip(dir, parts[0]) : new byte[0]);
                return;
            }
            int slash = path.indexOf('/', 1);
            String function = slash < 0 ? "" : path.substring(slash);
            JSONObject request = new JSONObject(GmuUtils.readString(exchange.getRequestBody()));
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            Object data = answer(function, request, base);
            JSONObject reply = new JSONObject();
            reply.put("err_no", data == JSONObject.NULL ? 1 : 0);
            reply.put("err_info", data == JSONObject.NULL ? "not found" : "");
            reply.put("data", data);
            respond(exchange, data == null ? 404 : 200, reply.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            System.out.println("UpdateGateway " + path + ": " + e);
            respond(exchange, 500, String.valueOf(e).getBytes("UTF-8"));
        }
    }

    /**
     * @return the reply's data; JSONObject.NULL when the asked package is missing, null for an unknown function
     */
    private Object answer(String function, JSONObject request, String base) throws Exception {
        if (function.equals(LightRequestHelper.getFuctionVersion())) {
            File build = newest("app", request.optString("appId"));
            if (build == null) {
                return new JSONObject();
            }
            return merge(new JSONObject().put("url", url(base, build, "apk")).put("curVersion", build.getName())
                    .put("versionDesc", "").put("notifyDay", 0).put("upgradeMode", 1), build);
        } else if (function.equals(LightRequestHelper.getFuctionApppkg())) {
            JSONArray list = new JSONArray();
            for (String kind : new String[] {"h5", "full"}) {
                for (String id : ids(kind)) {
                    list.put(offlinePack(kind, id, base));
                }
            }
            return list;
        } else if (function.equals(LightRequestHelper.getFuctionApppkgList())) {
            JSONObject packs = new JSONObject();
            JSONArray ids = request.optJSONArray("h5AppIds");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                if (newest("h5", ids.getString(i)) != null) {
                    packs.put(ids.getString(i), offlinePack("h5", ids.getString(i), base));
                }
            }
            return packs;
        } else if (function.equals(LightRequestHelper.getFuctionAppconfig())) {
            JSONArray list = new JSONArray();
            for (String type : ids("gmuconf")) {
                File pack = newest("gmuconf", type);
                list.put(merge(new JSONObject().put("url", url(base, pack, "zip")).put("gmuConfVersion", pack.getName())
                        .put("network", "wifi,wwan").put("updateStrategy", 1)
                        .put("confLifeTimeSwitch", "aging".equals(type) ? 1 : 0).put("startTime", "").put("endTime", ""), pack));
            }
            return list;
        } else if (function.equals("/build/miniprogram/getProductVersionByEnKey")) {
            return miniApp("miniapp", request.optString("mpKey"), base);
        } else if (function.equals("/build/miniprogram/getPreviewVersionByEnKey")) {
            return miniApp("miniapp-" + request.optString("versionType"), request.optString("mpKey"), base);
        }
        return null;
    }

    private JSONObject offlinePack(String kind, String id, String base) throws Exception {
        File pack = newest(kind, id);
        return merge(new JSONObject().put("h5AppId", id).put("virtualDomain", id + DOMAIN_SUFFIX)
                .put("type", "h5".equals(kind) ? "1" : "2").put("url", url(base, pack, "zip")).put("version", pack.getName())
                .put("network", "wifi,wwan").put("failbackUrl", "").put("update_strategy", "0")
                .put("jsapi_permission", new JSONArray()).put("h5pkg_type", ""), pack);
    }

    private Object miniApp(String kind, String mpKey, String base) throws Exception {
        File pack = newest(kind, mpKey);
        if (pack == null) {
            return JSONObject.NULL;
        }
        return merge(new JSONObject().put("mpKey", mpKey).put("version", pack.getName()).put("url", url(base, pack, "zip"))
                .put("showName", mpKey).put("icon", "").put("introduction", "").put("fileSize", zip(pack, kind).length)
                .put("serverList", new JSONArray()).put("authStatus", 1), pack);
    }

    /** The ids of a kind, sorted. */
    private List<String> ids(String kind) {
        List<String> ids = new ArrayList<String>();
        File[] dirs = new File(mFolder, kind).listFiles(File::isDirectory);
        for (int i = 0; dirs != null && i < dirs.length; i++) {
            if (newest(kind, dirs[i].getName()) != null) {
                ids.add(dirs[i].getName());
            }
        }
        Collections.sort(ids);
        return ids;
    }

    /** The newest version folder of an id, or null. */
    private File newest(String kind, String id) {
        File[] versions = id.isEmpty() ? null : new File(mFolder, kind + "/" + id).listFiles(File::isDirectory);
        File newest = null;
        for (int i = 0; versions != null && i < versions.length; i++) {
            if (newest == null || BaseTool.compareVersion(versions[i].getName(), newest.getName()) > 0) {
                newest = versions[i];
            }
        }
        return newest;
    }

    private static String url(String base, File version, String extension) {
        String id = version.getParentFile().getName();
        return base + "/files/" + version.getParentFile().getParentFile().getName() + "/" + id + "/" + version.getName()
                + "/" + id + "-" + version.getName() + "." + extension;
    }

    /** The fields of the version's package.json put over the defaults. */
    private static JSONObject merge(JSONObject defaults, File version) throws Exception {
        File fields = new File(version, "package.json");
        if (fields.isFile()) {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(fields.toPath()), "UTF-8"));
            for (String key : (Iterable<String>) json::keys) {
                defaults.put(key, json.get(key));
            }
        }
        return defaults;
    }

    /** The version folder's files (package.json left out) as a zip; a config pack's under gmu/. */
    private static byte[] zip(File version, String kind) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String prefix = "gmuconf".equals(kind) ? "gmu/" : "";
        try (ZipOutputStream out = new ZipOutputStream(bytes); Stream<Path> paths = Files.walk(version.toPath())) {
            List<Path> files = new ArrayList<Path>();
            for (Path path : (Iterable<Path>) paths::iterator) {
                if (Files.isRegularFile(path) && !path.equals(version.toPath().resolve("package.json"))) {
                    files.add(path);
                }
            }
            Collections.sort(files);
            for (Path file : files) {
                out.putNextEntry(new ZipEntry(prefix + version.toPath().relativize(file).toString().replace(File.separatorChar, '/')));
                out.write(Files.readAllBytes(file));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void respond(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
