// Stand-in for the app's content servers (the api.example scripts, the repo.example JSON and book
// repositories, and Google's geocoding API): an HTTP server on loopback that serves the files in
// stubs/contentserver/files by request path ("{base}" in a text file becomes this server's address)
// and answers the geocode path from a small gazetteer.
package contentserver;

import com.landania.shiacompanion.util.AppUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

public class ContentServer {
    static final String GEOCODE_PATH = "/maps/api/geocode/json";

    // name, formatted_address, lat, lng
    private static final String[][] GAZETTEER = {
            {"Karachi", "Karachi, Karachi City, Sindh, Pakistan", "24.8607", "67.0011"},
            {"Najaf", "Najaf, Najaf Governorate, Iraq", "31.9960", "44.3143"},
            {"Karbala", "Karbala, Karbala Governorate, Iraq", "32.6160", "44.0249"},
            {"London", "London, UK", "51.5074", "-0.1278"},
            {"Mashhad", "Mashhad, Razavi Khorasan Province, Iran", "36.2605", "59.6168"},
            {"Qom", "Qom, Qom Province, Iran", "34.6416", "50.8746"},
            {"New York", "New York, NY, USA", "40.7128", "-74.0060"},
    };

    private final HttpServer server;
    private final File root = new File("stubs/contentserver/files");

    private ContentServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ContentServer start() {
        try {
            return new ContentServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Sets every AppUtils URL the app fetches to this server. */
    public void pointAppUtilsAtThis() {
        String base = baseUrl();
        AppUtils.featuredJsonUrl = base + "/featured.json";
        AppUtils.adsUrl = base + "/getAds.php";
        AppUtils.adImagesUrl = base + "/ads/";
        AppUtils.holyShrinesUrl = base + "/getHolyShrines.php";
        AppUtils.islamicChannelsUrl = base + "/getIslamicChannels.php";
        AppUtils.libraryJsonUrl = base + "/library.json";
        AppUtils.bookMetadataUrlFormat = base + "/books/%s/metadata.yml";
        AppUtils.booksBaseUrl = base + "/books/";
        AppUtils.geocodeUrlFormat = base + GEOCODE_PATH + "?address=%s";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals(GEOCODE_PATH)) {
            send(exchange, 200, "application/json", geocode(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(root, path);
        if (path.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        String type = contentType(file.getName());
        if (!type.equals("image/png"))
            body = new String(body, StandardCharsets.UTF_8).replace("{base}", baseUrl()).getBytes(StandardCharsets.UTF_8);
        send(exchange, 200, type, body);
    }

    private static String geocode(String query) {
        String address = "";
        if (query != null)
            for (String param : query.split("&"))
                if (param.startsWith("address="))
                    address = URLDecoder.decode(param.substring("address=".length()), StandardCharsets.UTF_8).trim();
        // Only an exact, case-insensitive name from the gazetteer gives a result, and no key is
        // asked for, unlike Google's geocoding API, which matches free-form addresses and needs an
        // API key.
        for (String[] place : GAZETTEER)
            if (place[0].equalsIgnoreCase(address))
                return String.format(Locale.ROOT,
                        "{\"status\":\"OK\",\"results\":[{\"formatted_address\":\"%s\",\"geometry\":{\"location\":{\"lat\":%s,\"lng\":%s}}}]}",
                        place[1], place[2], place[3]);
        return "{\"status\":\"ZERO_RESULTS\",\"results\":[]}";
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".html")) return "text/html";
        if (name.endsWith(".yml")) return "text/yaml";
        if (name.endsWith(".md")) return "text/markdown";
        return "application/json";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type.equals("image/png") ? type : type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
