// Stand-in for the store server topup-store.example, which can't be had here. It serves the app's
// three API calls, the store page and its icons over https on 443, and the same over http on 80
// (the port the app's connectivity probe opens). The SMS that would carry a verification code is a
// sign-in service and is not rebuilt: the code is only printed.
// Run as root: java -Dfile.encoding=UTF-8 stubs/StoreServer.java [categories file]
// The app's host name reaches it through stubs/hosts and stubs/store.p12 (see README.md).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StoreServer {
    static final Path DIR = Path.of("stubs");
    static final char[] PASSWORD = "changeit".toCharArray();
    static final long CODE_SECONDS = 120;
    static final int PAGE_SIZE = 10;

    record Code(String value, long until) {}

    // Rows of id, parent_id, active, title and icon URL, tab-separated.
    final List<String[]> categories;
    final Map<String, Code> pending = new ConcurrentHashMap<>();
    final Set<String> verified = ConcurrentHashMap.newKeySet();
    final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws Exception {
        new StoreServer(Path.of(args.length > 0 ? args[0] : "stubs/categories.tsv")).start();
        System.out.println("Store stand-in listening: https on 443, http on 80");
    }

    StoreServer(Path data) throws IOException {
        categories = Files.readAllLines(data).stream().filter(l -> !l.isBlank()).map(l -> l.split("\t"))
                .collect(Collectors.toList());
    }

    void start() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(DIR.resolve("store.p12"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
        for (HttpServer server : List.of(https, http)) {
            server.createContext("/", this::handle);
            server.start();
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        String path = exchange.getRequestURI().getPath();
        switch (path) {
            case "/api/send_verification_code":
                answer(exchange, 200, sendCode(form.getOrDefault("phone_number", "")));
                break;
            case "/api/check_verification_code":
                answer(exchange, 200, checkCode(form.get("phone_number"), form.get("code")));
                break;
            case "/api/get_tr_category":
                answer(exchange, 200, categoryJson(form.get("parent_id"), form.get("active"), "true".equals(form.get("no_limit"))));
                break;
            case "/":
                StringBuilder page = new StringBuilder("<!DOCTYPE html><html><body>");
                for (String[] row : select("0", "1", true)) page.append("<img src=\"").append(row[4]).append("\" alt=\"").append(row[3]).append("\">");
                answer(exchange, 200, page.append("</body></html>").toString());
                break;
            default:
                Path image = DIR.resolve("images").resolve(Path.of(path).getFileName().toString());
                if (path.startsWith("/images/") && Files.isRegularFile(image)) {
                    exchange.getResponseHeaders().set("Content-Type", "image/png");
                    send(exchange, 200, Files.readAllBytes(image));
                } else {
                    answer(exchange, 404, "not found");
                }
        }
    }

    String sendCode(String phone) {
        if (!phone.matches("09\\d{9}")) return message("error", "شماره تلفن معتبر نیست");
        if (verified.contains(phone)) return message("success", "شماره شما تایید شده است");
        Code code = pending.get(phone);
        if (code != null && code.until() > System.currentTimeMillis()) {
            return message("msg", "کد تایید قبلاً ارسال شده است");
        }
        code = new Code(String.format("%05d", random.nextInt(100000)), System.currentTimeMillis() + CODE_SECONDS * 1000);
        pending.put(phone, code);
        System.out.println("SMS to " + phone + ": verification code " + code.value());
        return String.valueOf(CODE_SECONDS);
    }

    String checkCode(String phone, String entered) {
        Code code = phone == null ? null : pending.get(phone);
        if (code == null || code.until() < System.currentTimeMillis() || !code.value().equals(entered)) {
            return message("error", "کد تایید صحیح نیست");
        }
        pending.remove(phone);
        verified.add(phone);
        return "true";
    }

    List<String[]> select(String parentId, String active, boolean noLimit) {
        return categories.stream().filter(row -> row[1].equals(parentId) && row[2].equals(active))
                .limit(noLimit ? Long.MAX_VALUE : PAGE_SIZE).collect(Collectors.toList());
    }

    String categoryJson(String parentId, String active, boolean noLimit) {
        return select(parentId, active, noLimit).stream()
                .map(row -> "{\"id\": " + row[0] + ", \"parent_id\": " + row[1] + ", \"active\": " + row[2]
                        + ", \"title\": \"" + row[3] + "\"" + (row.length > 4 ? ", \"icon\": \"" + row[4] + "\"" : "") + "}")
                .collect(Collectors.joining(", ", "[", "]"));
    }

    static String message(String key, String text) {
        return "{\"" + key + "\": \"" + text + "\"}";
    }

    // UTF-8 with no charset named, as the real server answers.
    static void answer(HttpExchange exchange, int status, String body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("<") ? "text/html" : body.startsWith("{") || body.startsWith("[") ? "application/json" : "text/plain");
        send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
