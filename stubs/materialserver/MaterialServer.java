// Stand-in for the app's own servers (material store, start-up config, ads config, badge, downloads):
// a small HTTP server on the JDK's com.sun.net.httpserver that answers the paths the app requests
// with JSON computed from a folder of sample materials (stubs/materials), and serves their files.
package materialserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The sample folder holds one folder a kind of material (sound, music, theme, fx, subtitle,
 * sticker), in it one folder a category named "&lt;id&gt;_&lt;name&gt;", and in that one folder a
 * material named the same way, holding the material's files. A material's icon.png is its
 * picture in the store (a music material's is its track, which the music page previews); its
 * other files are its package, sent as a zip that the app unpacks.
 * A category's icon.png is its picture. A material's material.properties, when there, sets its
 * listing (is_pro=1 marks a Pro material). app.properties holds the version the update check reads.
 * The folder "giphy" holds the GIFs of the GIF search ("&lt;id&gt;_&lt;name&gt;.gif"), answered under
 * /giphy/v1/stickers/trending and /giphy/v1/stickers/search (q matched against the names).
 * The folder "locker" holds the charging screen's videos ("&lt;id&gt;_&lt;title&gt;" folders, each an icon.png
 * and the video), answered under /content/locker/video.htm with app.properties' unlock_interval_day.
 *
 * Start by hand: java -cp target/classes materialserver.MaterialServer [port] [folder]
 * (port 8642 and stubs/materials by default, the address the app uses unless told otherwise).
 */
public class MaterialServer {

    public static final int DEFAULT_PORT = 8642;

    private static final int PAGE_SIZE = 50;

    /** Material type numbers the app uses, by the kind's folder name. */
    private static final Map<String, Integer> TYPES = new LinkedHashMap<String, Integer>();

    /** The kind each API prefix lists. */
    private static final Map<String, String> CLIENTS = new HashMap<String, String>();

    static {
        TYPES.put("sticker", 1);
        TYPES.put("sound", 4);
        TYPES.put("theme", 5);
        TYPES.put("music", 7);
        TYPES.put("subtitle", 8);
        TYPES.put("fx", 10);
        CLIENTS.put("soundClient", "sound");
        CLIENTS.put("musicClient", "music");
        CLIENTS.put("themeClient", "theme");
        CLIENTS.put("fxClient", "fx");
        CLIENTS.put("subtitleClient", "subtitle");
    }

    private final File root;
    private final HttpServer server;

    public MaterialServer(File root, int port) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (Exception e) {
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address to give the app (ConfigServer's setting). */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File folder = new File(args.length > 1 ? args[1] : "stubs/materials");
        MaterialServer s = new MaterialServer(folder, port);
        s.start();
        System.out.println("Material server on " + s.getUrl() + " serving " + s.root);
    }

    // ---- requests

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
        String body = readBody(exchange.getRequestBody());
        String[] parts = path.split("/");
        if (path.startsWith("/res/")) {
            sendFile(exchange, new File(root, path.substring(5)));
        } else if (path.equals("/content/locker/video.htm")) {
            answerLocker(exchange);
        } else if (path.startsWith("/giphy/v1/stickers/")) {
            answerGiphy(exchange, path.substring("/giphy/v1/stickers/".length()), params);
        } else if (parts.length == 3 && parts[2].equals("api.htm")) {
            answerAction(exchange, parts[1], params.get("act"), params);
        } else if (parts.length == 3 && parts[2].endsWith(".htm")) {
            answerZone(exchange, parts[1], parts[2].substring(0, parts[2].length() - 4), params, body);
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
        }
    }

    /** The zone API: "/soundClient/getSounds.htm" etc., with a JSON body for the lists. */
    private void answerZone(HttpExchange exchange, String client, String action, Map<String, String> params,
                            String body) throws IOException {
        String kind = CLIENTS.get(client);
        String base = baseUrl(exchange);
        Map<String, Object> json = ok();
        if (action.equals("downloadMaterial")) {
            sendZip(exchange, kind, params.get("materialId"));
            return;
        } else if (action.endsWith("TypeList")) {
            List<Map<String, Object>> categories = categories(kind, base);
            json.put(kind + "Typelist", categories);
            if (kind.equals("music")) {
                json.put("musicTaglist", tags(categories));
            }
            json.put("nextStartId", 0);
        } else if (action.equals("getMusicTagList")) {
            Map<String, Object> group = new LinkedHashMap<String, Object>();
            group.put("name", "Music");
            group.put("icon_url", "");
            group.put("taglist", tags(categories("music", base)));
            json.put("musicTaglist", Arrays.asList((Object) group));
        } else if (action.startsWith("get") && kind != null) {
            // getSounds, getMusics, getMusicsByTag, getFxs, getThemes, getSubtitles: one
            // category (typeId or tagId) or all of the kind, from startId on.
            String category = number(body, "typeId");
            if (category == null) {
                category = number(body, "tagId");
            }
            String start = number(body, "startId");
            List<Map<String, Object>> all = materials(kind, category);
            int from = start == null ? 0 : Math.min(Integer.parseInt(start), all.size());
            int to = Math.min(from + PAGE_SIZE, all.size());
            json.put("resource_url", base + "/res/");
            json.put("materiallist", all.subList(from, to));
            json.put("nextStartId", to < all.size() ? to : 0);
        }
        // downloadSuccess, downMaterialReport, themeRatingReport: acknowledged.
        sendJson(exchange, json);
    }

    /** The action API: "/materialClient/api.htm?act=getMaterialList&..." and the ads and badge ones. */
    private void answerAction(HttpExchange exchange, String client, String act, Map<String, String> params)
            throws IOException {
        String base = baseUrl(exchange);
        Map<String, Object> json = ok();
        if ("downMaterialItem".equals(act)) {
            sendZip(exchange, null, params.get("materialId"));
            return;
        } else if ("getMaterialList".equals(act)) {
            String kind = kindOfType(params.get("materialType"));
            List<Map<String, Object>> all = kind == null ? new ArrayList<Map<String, Object>>() : materials(kind, null);
            int page = Math.max(1, parseInt(params.get("page"), 1));
            int item = Math.max(1, parseInt(params.get("item"), PAGE_SIZE));
            int from = Math.min((page - 1) * item, all.size());
            json.put("resource_url", base + "/res/");
            json.put("materiallist", all.subList(from, Math.min(from + item, all.size())));
        } else if ("getMaterialVer".equals(act)) {
            for (String kind : TYPES.keySet()) {
                json.put(kind + "Ver", materials(kind, null).size());
            }
        } else if ("getAppStartCfg".equals(act)) {
            Properties app = properties(new File(root, "app.properties"));
            json.put("version_code", parseInt(app.getProperty("version_code"), 1));
            json.put("version_name", app.getProperty("version_name", ""));
            json.put("version_info", app.getProperty("version_info", ""));
            json.put("app_down_url", base + "/download/app.apk");
        } else if ("homeTopAdvert".equals(act) || "materialTopAdvert".equals(act)) {
            json.put("advertlist", new ArrayList<Object>());
        } else if ("queryUnlockerTime".equals(act)) {
            json.put("is_unlocker", 0);
            json.put("is_lite_unlocker", 0);
        } else if ("getAppVerRedDot".equals(act)) {
            Properties app = properties(new File(root, "app.properties"));
            json.put("status", parseInt(app.getProperty("badge_status"), 0));
            json.put("interval_time", parseInt(app.getProperty("badge_interval_time"), 24));
        } else if ("getSettingHelp".equals(act)) {
            send(exchange, 200, "text/html; charset=UTF-8",
                    "<html><body><p>Help</p></body></html>".getBytes("UTF-8"));
            return;
        }
        // reportDevice, downMaterialSuccess: acknowledged.
        sendJson(exchange, json);
    }

    /** The charging screen's videos: a folder each in "locker", its icon.png the picture, its other file the video. */
    private void answerLocker(HttpExchange exchange) throws IOException {
        String base = baseUrl(exchange);
        List<Object> videos = new ArrayList<Object>();
        for (File dir : folders(new File(root, "locker"))) {
            Map<String, Object> video = new LinkedHashMap<String, Object>();
            video.put("title", nameOf(dir));
            video.put("thumbnail_url", base + "/res/" + relative(new File(dir, "icon.png")));
            video.put("source_url", base + "/res/" + relative(packageFiles(dir).get(0)));
            videos.add(video);
        }
        Map<String, Object> json = ok();
        json.put("unlock_interval_day", parseInt(properties(new File(root, "app.properties")).getProperty("unlock_interval_day"), 0));
        json.put("videolist", videos);
        sendJson(exchange, json);
    }

    /** The GIF search: "trending" lists every GIF, "search" those whose name holds q. */
    private void answerGiphy(HttpExchange exchange, String action, Map<String, String> params) throws IOException {
        String base = baseUrl(exchange);
        String q = params.get("q") == null ? "" : params.get("q").toLowerCase();
        List<Object> data = new ArrayList<Object>();
        File[] files = new File(root, "giphy").listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (!f.isFile() || !f.getName().matches("\\d+_.*\\.gif")
                        || (action.equals("search") && !nameOf(f).toLowerCase().contains(q))) {
                    continue;
                }
                Map<String, Object> image = new LinkedHashMap<String, Object>();
                image.put("url", base + "/res/" + relative(f));
                image.put("size", "" + f.length());
                Map<String, Object> images = new LinkedHashMap<String, Object>();
                images.put("downsized", image);
                images.put("fixed_height_still", image);
                Map<String, Object> gif = new LinkedHashMap<String, Object>();
                gif.put("id", "" + idOf(f));
                gif.put("images", images);
                data.add(gif);
            }
        }
        int offset = Math.min(parseInt(params.get("offset"), 0), data.size());
        int limit = parseInt(params.get("limit"), PAGE_SIZE);
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("data", data.subList(offset, Math.min(offset + limit, data.size())));
        sendJson(exchange, json);
    }

    // ---- the folder

    private List<Map<String, Object>> categories(String kind, String base) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (File dir : folders(new File(root, kind == null ? "" : kind))) {
            Map<String, Object> c = new LinkedHashMap<String, Object>();
            c.put("id", idOf(dir));
            c.put("name", nameOf(dir));
            File icon = new File(dir, "icon.png");
            c.put("icon_url", icon.isFile() ? base + "/res/" + relative(icon) : "");
            c.put("ver_code", 1);
            list.add(c);
        }
        return list;
    }

    private static List<Map<String, Object>> tags(List<Map<String, Object>> categories) {
        List<Map<String, Object>> tags = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : categories) {
            Map<String, Object> t = new LinkedHashMap<String, Object>();
            t.put("id", c.get("id"));
            t.put("name", c.get("name"));
            tags.add(t);
        }
        return tags;
    }

    /** The materials of a kind, of one category when given. */
    private List<Map<String, Object>> materials(String kind, String category) throws IOException {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (File cat : folders(new File(root, kind))) {
            if (category != null && !category.equals("0") && !category.equals("" + idOf(cat))) {
                continue;
            }
            for (File dir : folders(cat)) {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                String icon = new File(dir, "icon.png").isFile() ? relative(new File(dir, "icon.png")) : "";
                List<Object> items = new ArrayList<Object>();
                for (File f : packageFiles(dir)) {
                    Map<String, Object> item = new LinkedHashMap<String, Object>();
                    item.put("item_name", f.getName());
                    items.add(item);
                }
                m.put("id", idOf(dir));
                m.put("material_name", nameOf(dir));
                m.put("material_icon", icon);
                m.put("material_pic", kind.equals("music") ? relative(packageFiles(dir).get(0)) : icon);
                m.put("material_type", TYPES.get(kind));
                m.put("ver_code", 1);
                m.put("is_new", 1);
                m.put("is_pro", parseInt(properties(new File(dir, "material.properties")).getProperty("is_pro"), 0));
                m.put("is_ver_update", 0);
                m.put("price", 0);
                m.put("file_size", zip(dir).length);
                m.put("material_paper", "");
                m.put("material_detail", "");
                m.put("pub_time", date(dir));
                m.put("material_sort", list.size());
                m.put("music_id", 0);
                m.put("tag_name_merge", nameOf(cat));
                m.put("itemlist", items);
                list.add(m);
            }
        }
        return list;
    }

    /** The folder of the material with this id, in the kind given or in any kind. */
    private File findMaterial(String kind, String id) {
        for (String k : kind != null ? Arrays.asList(kind) : new ArrayList<String>(TYPES.keySet())) {
            for (File cat : folders(new File(root, k))) {
                for (File dir : folders(cat)) {
                    if (("" + idOf(dir)).equals(id)) {
                        return dir;
                    }
                }
            }
        }
        return null;
    }

    private static Properties properties(File file) throws IOException {
        Properties properties = new Properties();
        if (file.isFile()) {
            InputStream in = new FileInputStream(file);
            properties.load(in);
            in.close();
        }
        return properties;
    }

    private static List<File> folders(File dir) {
        List<File> list = new ArrayList<File>();
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (f.isDirectory() && f.getName().matches("\\d+_.*")) {
                    list.add(f);
                }
            }
        }
        return list;
    }

    private static List<File> packageFiles(File dir) {
        List<File> list = new ArrayList<File>();
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (f.isFile() && !f.getName().equals("icon.png") && !f.getName().equals("material.properties")) {
                    list.add(f);
                }
            }
        }
        return list;
    }

    /** The material's package: its files except the icon, at the top of the zip. */
    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (File f : packageFiles(dir)) {
            ZipEntry entry = new ZipEntry(f.getName());
            entry.setTime(f.lastModified());
            zip.putNextEntry(entry);
            zip.write(readAll(new FileInputStream(f)));
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    private static int idOf(File dir) {
        return Integer.parseInt(dir.getName().substring(0, dir.getName().indexOf('_')));
    }

    private static String nameOf(File dir) {
        return dir.getName().substring(dir.getName().indexOf('_') + 1).replaceAll("\\.gif$", "").replace('_', ' ');
    }

    private static String date(File dir) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(dir.lastModified()));
    }

    private String relative(File file) {
        return file.getAbsolutePath().substring(root.getPath().length() + 1).replace(File.separatorChar, '/');
    }

    private static String kindOfType(String type) {
        for (Map.Entry<String, Integer> e : TYPES.entrySet()) {
            if (("" + e.getValue()).equals(type)) {
                return e.getKey();
            }
        }
        return null;
    }

    // ---- answers

    private static Map<String, Object> ok() {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("ret", 1);
        json.put("retCode", 1);
        return json;
    }

    private void sendZip(HttpExchange exchange, String kind, String id) throws IOException {
        File dir = id == null ? null : findMaterial(kind, id);
        if (dir == null) {
            send(exchange, 404, "text/plain", ("no material " + id).getBytes("UTF-8"));
            return;
        }
        sendRange(exchange, "application/zip", zip(dir));
    }

    private void sendFile(HttpExchange exchange, File file) throws IOException {
        File f = file.getCanonicalFile();
        if (!f.getPath().startsWith(root.getPath() + File.separator) || !f.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
            return;
        }
        String type = f.getName().endsWith(".png") ? "image/png" : "application/octet-stream";
        sendRange(exchange, type, readAll(new FileInputStream(f)));
    }

    /** Whole body, or the part from a "Range: bytes=N-" on (206), as a paused download asks. */
    private static void sendRange(HttpExchange exchange, String type, byte[] data) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-").matcher(range);
        if (m != null && m.find() && Integer.parseInt(m.group(1)) < data.length) {
            int from = Integer.parseInt(m.group(1));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            send(exchange, 206, type, Arrays.copyOfRange(data, from, data.length));
        } else {
            send(exchange, 200, type, data);
        }
    }

    private static void sendJson(HttpExchange exchange, Map<String, Object> json) throws IOException {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, json);
        send(exchange, 200, "application/json; charset=UTF-8", sb.toString().getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    private static void writeJson(StringBuilder sb, Object value) {
        if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object o : (List<?>) value) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(sb, o);
            }
            sb.append(']');
        } else if (value instanceof Number) {
            sb.append(value);
        } else {
            sb.append('"');
            for (char c : String.valueOf(value).toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }

    // ---- parsing

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    /** A number field of the request's JSON body, quoted or not, or null. */
    private static String number(String body, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?(\\d+)").matcher(body);
        return m.find() ? m.group(1) : null;
    }

    private static int parseInt(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return otherwise;
        }
    }

    private static String readBody(InputStream in) throws IOException {
        return new String(readAll(in), "UTF-8");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static String baseUrl(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort());
    }
}
