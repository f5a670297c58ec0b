/*
 * Stand-in for the recipes server at https://recipes.example, which can't be had here. It serves
 * the requests the app sends (NiuniaJsonApi, SUser..., SendEmail, UploadFile, comments, recipes,
 * images) from state in memory that starts from stubs/seed.json; seeded pictures are solid-colour
 * PNGs drawn at start. HTTPS on 127.0.0.1:443 with the build's self-signed certificate
 * (-Dstandin.keystore, -Dstandin.password); the app reaches it through a hosts file
 * (-Djdk.net.hosts.file=stubs/hosts). Tests call ensureStarted(); main() runs it alone.
 */
package fensavio.niuniagotuje;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RecipesServer {
    static final String NO_PICTURE = "*#pi";
    /** The state of the stand-in started in this class loader, for tests to read. */
    static RecipesServer running;
    private static final Gson GSON = new Gson();

    final List<Map<String, String>> users;
    final List<Map<String, String>> recipes;
    final List<Map<String, String>> comments;
    final Map<String, byte[]> images = new HashMap<>();
    final List<String> outbox = new ArrayList<>();

    RecipesServer(String seedFile) throws IOException {
        Map<String, List<Map<String, String>>> seed;
        try (FileReader in = new FileReader(seedFile, StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(in, new TypeToken<Map<String, List<Map<String, String>>>>() {}.getType());
        }
        users = seed.get("users");
        recipes = seed.get("recipes");
        comments = seed.get("comments");
        int colour = 0;
        for (Map<String, String> u : users) {
            images.put(u.get("photo"), draw(64, 64, colour++));
        }
        for (Map<String, String> r : recipes) {
            for (int n = 0; n <= 10; n++) {
                String pic = r.get(n == 0 ? "picm" : "pic" + n);
                if (pic != null) {
                    images.put(pic, draw(160, 120, colour++));
                }
            }
        }
    }

    /** Starts the stand-in once per JVM; each Robolectric sandbox has its own class loader. */
    public static void ensureStarted() throws Exception {
        synchronized (System.class) {
            if (System.getProperty("standin.started") == null) {
                start();
                System.setProperty("standin.started", "yes");
            }
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("recipes.example stand-in on https://127.0.0.1:443");
    }

    static void start() throws Exception {
        final RecipesServer state = new RecipesServer("stubs/seed.json");
        running = state;
        char[] password = System.getProperty("standin.password").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "recipes-standin");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", exchange -> {
            try {
                state.handle(exchange);
            } catch (IOException e) {
                exchange.close(); // the client went away, as a picture decoder may before the end
            } catch (Exception e) {
                e.printStackTrace();
                reply(exchange, 500, "text/plain", new byte[0]);
            }
        });
        server.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        if (path.startsWith("/images/")) {
            byte[] img;
            synchronized (this) {
                img = images.get(path.substring(path.indexOf('/', 8) + 1));
            }
            if (img == null) {
                reply(ex, 404, "text/plain", new byte[0]);
            } else {
                reply(ex, 200, "image/png", img);
            }
            return;
        }
        if (path.equals("/UploadFile")) {
            Map<String, byte[]> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
            String name = new String(parts.get("ids"), StandardCharsets.UTF_8) + new String(parts.get("filename"), StandardCharsets.UTF_8);
            synchronized (this) {
                images.put(name, parts.get("file"));
            }
            reply(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> p = form(path.equals("/NiuniaJsonApi") ? ex.getRequestURI().getRawQuery() : new String(body, StandardCharsets.UTF_8));
        int code;
        String answer;
        synchronized (this) {
            if (path.equals("/NiuniaJsonApi")) {
                answer = api(p);
                code = answer == null ? 404 : 200;
            } else {
                code = post(path, p, ex.getRemoteAddress().getAddress().getHostAddress());
                answer = code == 200 ? "OK" : "";
            }
        }
        reply(ex, code, "application/json; charset=utf-8", answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8));
    }

    /** GET NiuniaJsonApi?c=N: the JSON answer, or null for an unknown request. */
    String api(Map<String, String> p) {
        String o = p.get("o");
        switch (p.getOrDefault("c", "")) {
            case "1": {
                Map<String, String> r = find(recipes, "reciptsid", o);
                return r == null ? "null" : GSON.toJson(r);
            }
            case "2": {
                Map<String, String> sg = new LinkedHashMap<>();
                List<Map<String, String>> newest = new ArrayList<>(recipes);
                newest.sort((a, b) -> Integer.parseInt(b.get("reciptsid")) - Integer.parseInt(a.get("reciptsid")));
                for (int n = 1; n <= 18 && n <= newest.size(); n++) {
                    Map<String, String> r = newest.get(n - 1);
                    sg.put("picm_" + n, r.get("picm"));
                    sg.put("name_" + n, r.get("name"));
                    sg.put("reciptsid_" + n, r.get("reciptsid"));
                }
                return GSON.toJson(sg);
            }
            case "3": {
                List<Map<String, String>> found = new ArrayList<>();
                for (Map<String, String> r : recipes) {
                    if (matches(r, p.get("t"), p.get("k"), p.get("q"))) {
                        found.add(entry("ids", r.get("reciptsid"), "name", r.get("name"), "pict", r.get("picm")));
                    }
                }
                return GSON.toJson(found.isEmpty() ? List.of(entry("name", "0")) : found);
            }
            case "4": {
                Map<String, String> u = find(users, "login", p.get("l"));
                if (u == null || !u.get("password").equals(p.get("p"))) {
                    return "null";
                }
                Map<String, String> answer = new LinkedHashMap<>(u);
                answer.put("recipts", Integer.toString(ownRecipes(u.get("id")).size()));
                return GSON.toJson(answer);
            }
            case "5": {
                List<Map<String, String>> own = new ArrayList<>();
                for (Map<String, String> r : ownRecipes(o)) {
                    own.add(entry("ids", r.get("reciptsid"), "name", r.get("name"), "pict", r.get("picm"),
                            "create", r.get("dataadd"), "update", r.get("datamod")));
                }
                return GSON.toJson(own.isEmpty() ? List.of(entry("ids", "0")) : own);
            }
            case "6": {
                List<Map<String, String>> list = new ArrayList<>();
                for (Map<String, String> c : comments) {
                    if (c.get("script").equals(o)) {
                        Map<String, String> author = find(users, "id", c.get("useraddid"));
                        Map<String, String> answer = new LinkedHashMap<>(c);
                        answer.put("useraddlogin", author == null ? "" : author.get("login"));
                        answer.put("useraddpicture", author == null ? "" : author.get("photo"));
                        list.add(answer);
                    }
                }
                return GSON.toJson(list.isEmpty() ? List.of(entry("ids", "0")) : list);
            }
            case "7":
                return GSON.toJson(entry("is", find(users, "login", p.get("l")) == null ? "N" : "Y"));
            case "8":
                return GSON.toJson(entry("is", find(users, "email", p.get("l")) == null ? "N" : "Y"));
            default:
                return null;
        }
    }

    /** Type t and cuisine k (0 = any), and every comma-separated ingredient of q ('_' is a space). */
    private static boolean matches(Map<String, String> r, String t, String k, String q) {
        if (!"0".equals(t) && !r.get("category").equals(t)) {
            return false;
        }
        if (!"0".equals(k) && !r.get("kind").equals(k)) {
            return false;
        }
        if (q != null) {
            String ingredients = r.get("recipt").toLowerCase();
            for (String want : q.replace('_', ' ').toLowerCase().split(",")) {
                if (!want.trim().isEmpty() && !ingredients.contains(want.trim())) {
                    return false;
                }
            }
        }
        return true;
    }

    /** A POST: 200 when done, 403 when refused, 404 for an unknown path. */
    int post(String path, Map<String, String> p, String ip) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        switch (path) {
            case "/SUser": {
                Map<String, String> u = entry("id", nextId(users, "id"), "status", "0", "points", "0",
                        "password", p.get("pass"), "createdata", now, "firstip", ip);
                userData(u, p, now, ip);
                users.add(u);
                return 200;
            }
            case "/SUser_edit": {
                Map<String, String> u = find(users, "id", p.get("id"));
                if (u == null) {
                    return 403;
                }
                userData(u, p, now, ip);
                return 200;
            }
            case "/SUser_password": {
                Map<String, String> u = find(users, "id", p.get("id"));
                if (u == null || !u.get("login").equals(p.get("na")) || !u.get("password").equals(p.get("op"))) {
                    return 403;
                }
                u.put("password", p.get("np"));
                return 200;
            }
            case "/SendEmail":
                sendEmail(p);
                return 200;
            case "/addcoments":
                if (find(recipes, "reciptsid", p.get("whereid")) == null || find(users, "id", p.get("whosendid")) == null) {
                    return 403;
                }
                comments.add(entry("ids", nextId(comments, "ids"), "useraddid", p.get("whosendid"),
                        "adddate", new SimpleDateFormat("yyMMddHHmmss").format(new Date()),
                        "source", p.get("smessage"), "script", p.get("whereid")));
                return 200;
            case "/deletecoments": {
                Map<String, String> c = find(comments, "ids", p.get("wichdelete"));
                Map<String, String> r = find(recipes, "reciptsid", p.get("wheredelete"));
                String who = p.get("wchodelete");
                if (c == null || r == null || !c.get("script").equals(r.get("reciptsid"))
                        || !(who.equals(c.get("useraddid")) || who.equals(r.get("masterid")))) {
                    return 403;
                }
                comments.remove(c);
                return 200;
            }
            case "/addrecipts": {
                Map<String, String> r = entry("reciptsid", nextId(recipes, "reciptsid"), "masterid", p.get("userid"), "dataadd", now);
                reciptData(r, p, now);
                recipes.add(r);
                return 200;
            }
            case "/changerecipts": {
                Map<String, String> r = find(recipes, "reciptsid", p.get("rid"));
                if (r == null) {
                    return 403;
                }
                reciptData(r, p, now);
                return 200;
            }
            case "/deleterecipts": {
                Map<String, String> r = find(recipes, "reciptsid", p.get("rid"));
                if (r == null || !r.get("masterid").equals(p.get("userid"))) {
                    return 403;
                }
                recipes.remove(r);
                comments.removeIf(c -> c.get("script").equals(r.get("reciptsid")));
                return 200;
            }
            default:
                return 404;
        }
    }

    private void userData(Map<String, String> u, Map<String, String> p, String now, String ip) {
        u.put("login", p.get("login"));
        u.put("firstname", p.get("fname"));
        u.put("lastname", p.get("lname"));
        u.put("photo", p.get("timest") + p.get("fil"));
        u.put("gender", p.get("gender"));
        u.put("email", p.get("mail"));
        u.put("age", p.get("age"));
        u.put("country", p.get("country"));
        u.put("state", p.get("region"));
        u.put("city", p.get("city"));
        u.put("permision", p.get("agry"));
        u.put("update", now);
        u.put("lastip", ip);
    }

    /** Steps and pictures past the chosen step count are dropped; "*#pi" means no picture. */
    private void reciptData(Map<String, String> r, Map<String, String> p, String now) {
        int steps = Integer.parseInt(p.get("steps"));
        r.put("name", p.get("name"));
        r.put("recipt", p.get("recipt"));
        r.put("category", p.get("type"));
        r.put("kind", p.get("kind"));
        r.put("dificul", p.get("level"));
        r.put("datamod", now);
        r.put("picm", picture(p.get("tag"), p.get("pic0")));
        for (int n = 1; n <= 10; n++) {
            String step = p.get("step" + n);
            String pic = picture(p.get("tag"), p.get("pic" + n));
            if (n <= steps && step != null && !step.isEmpty()) {
                r.put("step" + n, step);
            } else {
                r.remove("step" + n);
            }
            if (n <= steps && pic != null) {
                r.put("pic" + n, pic);
            } else {
                r.remove("pic" + n);
            }
        }
    }

    /** A name already stored stays; a new file name gets the upload's timestamp tag in front. */
    private String picture(String tag, String name) {
        if (name == null || name.equals(NO_PICTURE)) {
            return null;
        }
        return images.containsKey(name) ? name : tag + name;
    }

    private void sendEmail(Map<String, String> p) {
        String com = p.get("com");
        String mail;
        if (com.equals("6")) {
            Map<String, String> u = find(users, "email", p.get("mess"));
            mail = u == null ? null
                    : "do: " + u.get("email") + " | Przypomnienie hasła | login: " + u.get("login") + ", hasło: " + u.get("password");
        } else if (com.equals("10")) {
            mail = "do: " + p.get("mail") + " | " + p.get("subj") + " | " + p.get("mess");
        } else {
            Map<String, String> u = find(users, "login", p.get("login"));
            mail = "do: " + (u == null ? p.get("login") : u.get("email")) + " | com=" + com + " | login: " + p.get("login") + " " + p.get("mess");
        }
        if (mail != null) {
            outbox.add(mail);
            System.out.println("[recipes.example outbox] " + mail);
        }
    }

    private List<Map<String, String>> ownRecipes(String userId) {
        List<Map<String, String>> own = new ArrayList<>();
        for (Map<String, String> r : recipes) {
            if (r.get("masterid").equals(userId)) {
                own.add(r);
            }
        }
        return own;
    }

    static Map<String, String> find(List<Map<String, String>> list, String key, String value) {
        for (Map<String, String> m : list) {
            if (m.get(key) != null && m.get(key).equals(value)) {
                return m;
            }
        }
        return null;
    }

    private static String nextId(List<Map<String, String>> list, String key) {
        int max = 0;
        for (Map<String, String> m : list) {
            max = Math.max(max, Integer.parseInt(m.get(key)));
        }
        return Integer.toString(max + 1);
    }

    private static Map<String, String> entry(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, String> form(String query) {
        Map<String, String> p = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    /** multipart/form-data: each part's bytes by its name, and the file part's name as "filename". */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : all.split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String headers = part.substring(0, end);
            String data = part.substring(end + 4, part.length() - 2);
            String name = header(headers, "name");
            parts.put(name, data.getBytes(StandardCharsets.ISO_8859_1));
            String file = header(headers, "filename");
            if (file != null) {
                parts.put("filename", file.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    private static String header(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    /** A plain solid-colour PNG; each index gets its own hue. */
    private static byte[] draw(int width, int height, int index) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(Color.getHSBColor((index * 0.13f) % 1f, 0.6f, 0.85f));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
