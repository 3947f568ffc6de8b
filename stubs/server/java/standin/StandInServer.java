/*
 * Stand-in server, written for this project: one small HTTPS server that answers every *.example host the app
 * calls from its own in-memory store: the account service (home.asmx), the subscription service
 * (home_subscription.asmx), the payment pages and notification, the PDF uploads and hosted files under
 * pdf_android/, and the Azure Mobile Apps tables (see Tables), which start with the template library of
 * stubs/server/library.json. Subscriptions answer unpaid: nothing here grants a paid state, and the payment
 * pages say that no payment can be taken here.
 * The hosts resolve to this machine through stubs/hosts (-Djdk.net.hosts.file); the server listens on the
 * loopback address, port 443, with the certificate stubs/server/make-keystore.sh makes at build time, read from
 * the keystore the JVM trusts (-Djavax.net.ssl.trustStore, -Djavax.net.ssl.trustStorePassword).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    private static final int PORT = 443;

    /** Form fields of insertLogin1, kept as the account row; getLogin answers them with login_activity. */
    private static final String[] LOGIN_FIELDS = {"id", "emailid", "name", "device_id", "user_block", "pin",
            "apple_id", "mobile", "sign_up_source"};

    /** Row fields of a subscription, in the order of insertSubscription's f1..f16. */
    private static final String[] SUBSCRIPTION_FIELDS = {"email", "plan_name", "unit_count", "unit_amount",
            "paid_amount", "currency", "recurring", "start_date", "next_date", "customer_id", "subs_id", "plan_id",
            "subs_method", "status", "payload", "order_id"};

    private static final String NO_PAYMENT_PAGE = "/stripe/no_payment.html";
    private static final String LOGO = "/pdf_android/logo/home_logo.png";
    /** The backend's library templates (master_email "JRSPIM"), relative to the project folder tests run in. */
    private static final Path LIBRARY = Path.of("stubs/server/library.json");
    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    private static StandInServer running;

    private final HttpsServer server;
    private final Gson gson = new Gson();
    private final Map<String, Map<String, String>> logins = new HashMap<>();
    private final Map<String, Map<String, String>> subscriptions = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Tables tables = new Tables();

    private StandInServer(HttpsServer server) {
        this.server = server;
    }

    /**
     * Starts the server once per JVM. When another JVM's server already holds the port, that one answers.
     */
    public static synchronized void start() throws IOException, GeneralSecurityException {
        if (running != null) {
            return;
        }
        HttpsServer server;
        try {
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (BindException e) {
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        running = new StandInServer(server);
        running.tables.load(JsonParser.parseString(Files.readString(LIBRARY)).getAsJsonObject());
        server.createContext("/", running::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        String file = System.getProperty("javax.net.ssl.trustStore");
        if (file == null) {
            throw new IllegalStateException("run with -Djavax.net.ssl.trustStore=<the stand-in's keystore>");
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/tables/")) {
                tables.handle(exchange);
            } else if (exchange.getRequestMethod().equals("GET")) {
                get(exchange, path);
            } else if (path.equals("/pdf_android/inspection_upload")) {
                Map<String, byte[]> parts = multipart(exchange);
                upload(exchange, parts, "/pdf_android/report/" + text(parts, "email") + "/" + text(parts, "blob_name"));
            } else if (path.equals("/pdf_android/order_upload")) {
                Map<String, byte[]> parts = multipart(exchange);
                upload(exchange, parts, "/pdf_android/service_order/" + text(parts, "folder") + "/" + text(parts, "name"));
            } else {
                post(exchange, path, decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
        } finally {
            exchange.close();
        }
    }

    private void post(HttpExchange exchange, String path, Map<String, String> form) throws IOException {
        switch (path) {
            case "/home.asmx/insertLogin1": {
                String user = key(form.get("id"));
                if (logins.containsKey(user)) {
                    send(exchange, 409, "text/plain", "user exists");
                    return;
                }
                Map<String, String> row = new LinkedHashMap<>();
                for (String field : LOGIN_FIELDS) {
                    row.put(field, form.getOrDefault(field, ""));
                }
                row.put("login_activity", "");
                logins.put(user, row);
                send(exchange, 200, "text/plain", "inserted");
                return;
            }
            case "/home.asmx/getLogin":
                sendRows(exchange, logins.get(key(form.get("user"))));
                return;
            case "/home.asmx/updateLogin": {
                Map<String, String> row = logins.get(key(form.get("id")));
                if (row == null) {
                    send(exchange, 404, "text/plain", "no such user");
                    return;
                }
                row.put("login_activity", form.getOrDefault("f2", ""));
                send(exchange, 200, "text/plain", "updated");
                return;
            }
            case "/home_subscription.asmx/getSubscription":
                sendRows(exchange, subscriptions.get(key(form.get("user"))));
                return;
            case "/home_subscription.asmx/insertSubscription":
            case "/home_subscription.asmx/updateSubscription": {
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < SUBSCRIPTION_FIELDS.length; i++) {
                    row.put(SUBSCRIPTION_FIELDS[i], form.getOrDefault("f" + (i + 1), ""));
                }
                subscriptions.put(key(row.get("email")), row);
                send(exchange, 200, "text/plain", "stored");
                return;
            }
            case "/home_subscription.asmx/updatePlaySubscription": {
                Map<String, String> row = subscriptions.get(key(form.get("masterEmail")));
                if (row == null) {
                    send(exchange, 404, "text/plain", "no subscription");
                    return;
                }
                row.put("status", form.getOrDefault("status", ""));
                row.put("start_date", form.getOrDefault("start_date", ""));
                row.put("next_date", form.getOrDefault("end_date", ""));
                send(exchange, 200, "text/plain", "updated");
                return;
            }
            case "/home_subscription.asmx/updateSubscriptionAfterCancel": {
                Map<String, String> row = subscriptions.get(key(form.get("email")));
                if (row == null) {
                    send(exchange, 404, "text/plain", "no subscription");
                    return;
                }
                row.put("status", "Canceled");
                send(exchange, 200, "text/plain", "updated");
                return;
            }
            case "/stripe/examples/cancel.php":
                for (Map<String, String> row : subscriptions.values()) {
                    if (row.get("subs_id").equals(form.get("subscriptionID"))) {
                        send(exchange, 200, "text/plain", "canceled");
                        return;
                    }
                }
                send(exchange, 404, "text/plain", "nothing to cancel");
                return;
            case "/stripe/checkout_multi.php":
                send(exchange, 200, "text/plain", "https://pay.example" + NO_PAYMENT_PAGE);
                return;
            case "/notification/payment_click.php":
                send(exchange, 200, "text/plain", "OK");
                return;
            default:
                send(exchange, 404, "text/plain", "not found");
        }
    }

    private void get(HttpExchange exchange, String path) throws IOException {
        byte[] file = files.get(path);
        if (file != null) {
            send(exchange, 200, "application/pdf", file);
        } else if (path.equals(LOGO)) {
            send(exchange, 200, "image/png", logo());
        } else if (path.equals(NO_PAYMENT_PAGE) || path.startsWith("/stripe/paypal/") && path.endsWith(".html")) {
            send(exchange, 200, "text/html", "<html><body><p>This is a stand-in server: no payment can be taken here."
                    + "</p></body></html>");
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    private void upload(HttpExchange exchange, Map<String, byte[]> parts, String name) throws IOException {
        byte[] pdf = parts.get("pdf");
        if (pdf == null) {
            send(exchange, 400, "text/plain", "no pdf part");
            return;
        }
        files.put(name + ".pdf", pdf);
        send(exchange, 200, "text/plain", "uploaded " + name + ".pdf");
    }

    private void sendRows(HttpExchange exchange, Map<String, String> row) throws IOException {
        List<Map<String, String>> rows = row == null ? Collections.emptyList() : Collections.singletonList(row);
        send(exchange, 200, "application/json", gson.toJson(rows));
    }

    /** Users are e-mail addresses; the app sends them as typed and as stored lower-cased. */
    private static String key(String user) {
        return user == null ? "" : user.toLowerCase(Locale.ROOT);
    }

    /** A small PNG logo: a house drawn on a blue square. */
    private static byte[] logo() throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0x1565C0));
        graphics.fillRect(0, 0, 64, 64);
        graphics.setColor(Color.WHITE);
        graphics.fillPolygon(new int[] {12, 32, 52}, new int[] {30, 12, 30}, 3);
        graphics.fillRect(18, 30, 28, 22);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static Map<String, String> decode(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            values.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    /** The parts of a multipart/form-data body, by name. */
    private static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] delimiter = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        // the body starts with the delimiter less its CRLF; each part follows a delimiter and its CRLF
        int start = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0) + delimiter.length;
        while (start >= delimiter.length) {
            int end = indexOf(body, delimiter, start);
            int contentStart = indexOf(body, headerEnd, start) + headerEnd.length;
            if (end < 0 || contentStart < headerEnd.length || contentStart > end) {
                break;
            }
            Matcher name = PART_NAME.matcher(new String(body, start, contentStart - start, StandardCharsets.UTF_8));
            if (name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(body, contentStart, end));
            }
            start = end + delimiter.length + 2;
        }
        return parts;
    }

    private static String text(Map<String, byte[]> parts, String name) {
        byte[] part = parts.get(name);
        return part == null ? "" : new String(part, StandardCharsets.UTF_8);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
