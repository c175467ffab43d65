/*
 * Stand-in for the vendor's server (Utility.API_URL): a small HTTP server on 127.0.0.1 working
 * from its own data. isShopEnabled.php and getWallpapers.php answer for the packages it enables,
 * contactEmail.php checks and keeps the messages, and /images/ serves the catalogue's plain
 * solid-colour PNG files. URLs in replies are built from the request's Host header.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VendorServer {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[a-zA-Z]{2,}");
    /** Image kinds: name, width, height, how much of the wallpaper's colour it keeps. */
    private static final Object[][] KINDS = {
            {"banner_on", 600, 200, 1.0}, {"banner_off", 600, 200, 0.4},
            {"portrait", 1600, 1920, 0.8}, {"landscape", 2560, 1080, 0.6},
            {"preview1", 540, 960, 0.9}, {"preview2", 540, 960, 0.7}};

    public final Set<String> enabledPackages = new HashSet<>();
    public final List<Map<String, String>> messages = new ArrayList<>();
    /** Catalogue rows: id, product id, title, rank, paid, status, version, colour. */
    private final List<Object[]> wallpapers = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final HttpServer server;

    public VendorServer(int port) throws IOException {
        enabledPackages.add("com.talnevel.ul13_endless_scroll_FREE");
        wallpapers.add(new Object[]{1, "wallpaper_ocean", "Ocean", 1, 0, 1, 1, 0x1E88E5});
        wallpapers.add(new Object[]{2, "wallpaper_forest", "Forest", 2, 0, 1, 1, 0x43A047});
        wallpapers.add(new Object[]{3, "wallpaper_sunset", "Sunset", 3, 1, 1, 1, 0xFB8C00});
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    /** A new download version of a wallpaper, as the vendor publishes an update. */
    public void setVersion(int wallpaperID, int version) {
        for (Object[] w : wallpapers) {
            if ((int) w[0] == wallpaperID) {
                w[6] = version;
            }
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        try {
            if (path.startsWith("/images/")) {
                byte[] image = image(path.substring("/images/".length()));
                reply(exchange, image == null ? 404 : 200, "image/png", image == null ? new byte[0] : image);
                return;
            }
            Map<String, String> form = form(exchange);
            JSONObject result = new JSONObject();
            boolean enabled = enabledPackages.contains(form.get("package_name"));
            if (path.equals("/api/isShopEnabled.php")) {
                result.put("Result", enabled);
            } else if (path.equals("/api/getWallpapers.php")) {
                result.put("Result", enabled);
                if (enabled) {
                    result.put("Wallpapers", catalogue(base));
                }
            } else if (path.equals("/api/contactEmail.php")) {
                contact(form, result);
            } else {
                reply(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            reply(exchange, 200, "application/json", result.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized void contact(Map<String, String> form, JSONObject result) throws JSONException {
        String email = form.get("from_email");
        String message = form.get("from_message");
        if (email == null || !EMAIL.matcher(email).matches()) {
            result.put("Result", false).put("Message", "The e-mail address is not valid.");
        } else if (message == null || message.trim().isEmpty()) {
            result.put("Result", false).put("Message", "The message is empty.");
        } else {
            messages.add(form);
            result.put("Result", true);
        }
    }

    private JSONArray catalogue(String base) throws JSONException, IOException {
        JSONArray list = new JSONArray();
        for (Object[] w : wallpapers) {
            String prefix = base + "/images/" + w[0] + "_";
            list.put(new JSONObject()
                    .put("wallpaper_id", w[0]).put("product_id", w[1]).put("title", w[2])
                    .put("rank", w[3]).put("paid", w[4]).put("status", w[5]).put("version", w[6])
                    .put("banner_on_url", prefix + "banner_on.png")
                    .put("banner_on_size", image(w[0] + "_banner_on.png").length)
                    .put("banner_off_url", prefix + "banner_off.png")
                    .put("banner_off_size", image(w[0] + "_banner_off.png").length)
                    .put("portrait_url", prefix + "portrait.png")
                    .put("portrait_size", image(w[0] + "_portrait.png").length)
                    .put("landscape_url", prefix + "landscape.png")
                    .put("landscape_size", image(w[0] + "_landscape.png").length)
                    .put("preview_urls", new JSONArray().put(prefix + "preview1.png").put(prefix + "preview2.png")));
        }
        return list;
    }

    /** The PNG named "<wallpaper id>_<kind>.png", made once, or null for an unknown name. */
    private synchronized byte[] image(String name) throws IOException {
        if (!images.containsKey(name)) {
            images.put(name, null);
            for (Object[] w : wallpapers) {
                for (Object[] kind : KINDS) {
                    if (name.equals(w[0] + "_" + kind[0] + ".png")) {
                        images.put(name, png((int) kind[1], (int) kind[2], (int) w[7], (double) kind[3]));
                    }
                }
            }
        }
        return images.get(name);
    }

    private static byte[] png(int width, int height, int colour, double shade) throws IOException {
        int rgb = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            rgb |= (int) (((colour >> shift) & 0xFF) * shade) << shift;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] row = new int[width];
        java.util.Arrays.fill(row, rgb);
        for (int y = 0; y < height; y++) {
            image.setRGB(0, y, width, 1, row, 0, width);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
