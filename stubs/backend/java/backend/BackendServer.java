/*
 * Stand-in for the app's backend server, which can't be had here. A small HTTPS server (the JDK's
 * com.sun.net.httpserver behind a TLS front, and Gson) on the loopback address that answers every call the app makes, written from
 * the app's calls. It works on state loaded from a seed JSON file (stubs/backend/seed.json or the one given) and
 * on what the app sends: accounts, log in, sign out, notification ids, seen flags, appointment requests,
 * maintenance requests, staff messages, contact messages, uploaded pictures and the notification history.
 * Run: java -cp <gson.jar>:<classes> backend.BackendServer [seed.json]   (port 9000, until killed)
 * TLS uses the stand-in's own key and certificate, stubs/backend/backend.p12 (password "backend"), made for the app's
 * host names; the test JVM trusts it as its javax.net.ssl.trustStore (surefire's argLine).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    private static final List<String> POSTS = Arrays.asList("register", "update", "submit_contact",
            "send_appointment_request", "update_appointment_request", "send_staff_message", "send_maintenance_request");
    // seen_item types (Constants.SEEN_ITEM_TYPE_*) and notification types (Constants.NOTIFICATION_TYPE_*)
    private static final String[] SEEN = {null, "maintenanceRequests", "staffMessages", "appointmentRequests"};
    private static final String[] LINKED = {null, "appointmentRequests", "maintenanceRequests", "staffMessages", "properties"};
    private static final List<String> PAGES = Arrays.asList("about", "terms", "contact");
    private static final Pattern PART_NAME = Pattern.compile("(?<!file)name=\"([^\"]*)\"");

    /** The live state: the seed plus what arrived (accounts, appointmentRequests, maintenanceRequests, ...). */
    public JsonObject db;
    /** Pictures by path ("account_thumbnails/5", "maintenance_pics/1", ...): uploaded or made for the seed. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();
    private HttpServer server;
    private ServerSocket front;
    private Thread acceptor;

    public static BackendServer start(int port, String seedPath) throws IOException {
        BackendServer backend = new BackendServer();
        backend.db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8))
                .getAsJsonObject();
        for (JsonElement building : backend.list("buildings")) {
            backend.files.put("building_thumbnails/" + id(building), png(id(building)));
        }
        for (JsonElement property : backend.list("properties")) {
            for (JsonElement photo : property.getAsJsonObject().getAsJsonArray("galleryItems")) {
                backend.files.put("property_gallery/" + id(property) + "/" + photo.getAsLong(), png(id(property) * 7 + photo.getAsLong()));
            }
        }
        backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        backend.server.createContext("/", backend::handle);
        backend.server.start();
        backend.front = tls().getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        backend.acceptor = new Thread(backend::accept, "backend-front");
        backend.acceptor.setDaemon(true);
        backend.acceptor.start();
        return backend;
    }

    private static SSLContext tls() throws IOException {
        char[] password = "backend".toCharArray();
        try (InputStream in = Files.newInputStream(Paths.get("stubs/backend/backend.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        try {
            front.close();
            // The port is free only once the thread blocked in accept() has left it; the next test binds it again.
            acceptor.join(1000);
        } catch (IOException | InterruptedException ignored) {
            // already closed
        }
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(9000, args.length > 0 ? args[0] : "stubs/backend/seed.json");
    }

    private static class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /*
     * The JDK server reads "//is_active" as an authority with an empty path and finds no context for it, so a TLS front
     * on the port hands each request on to it, decrypted, with one leading slash, one request a connection.
     */
    private void accept() {
        while (!front.isClosed()) {
            try {
                final Socket client = front.accept();
                Thread relay = new Thread(() -> relay(client));
                relay.setDaemon(true);
                relay.start();
            } catch (IOException closed) {
                // the front was closed by stop()
            }
        }
    }

    private void relay(Socket client) {
        try (Socket c = client; Socket back = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int b, tail = 0; tail != 0x0d0a0d0a; tail = tail << 8 | b) {
                if ((b = in.read()) < 0) {
                    return;
                }
                head.write(b);
            }
            String text = new String(head.toByteArray(), StandardCharsets.ISO_8859_1).replaceFirst("^(\\S+ )/+", "$1/")
                    .replaceAll("(?im)^connection:.*\r\n", "");
            OutputStream out = back.getOutputStream();
            out.write((text.substring(0, text.length() - 2) + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            Thread body = new Thread(() -> copy(in, out));
            body.setDaemon(true);
            body.start();
            copy(back.getInputStream(), c.getOutputStream());
        } catch (IOException e) {
            // the client went away
        }
    }

    private static void copy(InputStream in, OutputStream out) {
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException closed) {
            // the other side is done
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
        try {
            String[] p = path.split("/");
            if (POSTS.contains(p[0]) != ex.getRequestMethod().equals("POST")) {
                throw new Refused(405, "Method not allowed: " + ex.getRequestMethod() + " " + path);
            }
            Object out = route(ex, p, readAll(ex.getRequestBody()));
            if (out instanceof JsonElement) {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson((JsonElement) out).getBytes(StandardCharsets.UTF_8));
            } else if (out instanceof byte[]) {
                byte[] bytes = (byte[]) out;
                send(ex, 200, bytes.length > 0 && bytes[0] == (byte) 0x89 ? "image/png" : "image/jpeg", bytes);
            } else {
                String type = PAGES.contains(p[0]) ? "text/html" : "text/plain";
                send(ex, 200, type + "; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Refused r) {
            send(ex, r.status, "text/plain; charset=utf-8", r.getMessage().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain; charset=utf-8", ("Bad request: " + e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object route(HttpExchange ex, String[] p, byte[] body) throws IOException {
        JsonObject me;
        JsonArray out = new JsonArray();
        switch (p[0]) {
            case "is_active": {
                JsonObject account = byEmail(header(ex, "email"));
                return account == null ? "2" : account.get("active").getAsBoolean() ? "1" : "0";
            }
            case "login":
                me = auth(ex);
                me.addProperty("notificationID", header(ex, "notification_id"));
                return accountView(me, false);
            case "forgot_password":
                return byEmail(header(ex, "email")) == null ? "0" : "1";
            case "register":
                return register(ex, body);
            case "update": {
                JsonObject sent = headerJson(ex, "account");
                JsonObject account = find("accounts", sent.get("id").getAsLong());
                for (String key : new String[]{"fullName", "phoneNumber", "password"}) {
                    if (sent.has(key)) {
                        account.add(key, sent.get(key));
                    }
                }
                keep(parts(ex, body), "file", "account_thumbnails/" + id(account));
                return "1";
            }
            case "sign_out":
                auth(ex).remove("notificationID");
                return "1";
            case "update_notification_id": {
                JsonObject account = byEmail(header(ex, "email"));
                if (account == null) {
                    throw new Refused(404, "No such account");
                }
                account.addProperty("notificationID", header(ex, "notification_id"));
                JsonObject answer = new JsonObject();
                answer.add("email", account.get("email"));
                answer.add("notificationID", account.get("notificationID"));
                return answer;
            }
            case "seen_item": {
                auth(ex);
                JsonArray seenBy = seenBy(find(SEEN[Integer.parseInt(p[3])], Long.parseLong(p[2])));
                if (!seenBy.contains(new JsonPrimitive(Long.parseLong(p[1])))) {
                    seenBy.add(Long.parseLong(p[1]));
                }
                return "success";
            }
            case "property": {
                int page = Integer.parseInt(p[1]);
                int size = Integer.parseInt(p[2]);
                JsonArray all = list("properties");
                for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) {
                    out.add(propertyView(all.get(i).getAsJsonObject()));
                }
                return out;
            }
            case "tenant_property":
            case "staff_property": {
                auth(ex);
                String key = p[0].equals("tenant_property") ? "tenantUserID" : "staffUserID";
                for (JsonElement property : list("properties")) {
                    if (has(property, key) && property.getAsJsonObject().get(key).getAsLong() == Long.parseLong(p[1])) {
                        out.add(propertyView(property.getAsJsonObject()));
                    }
                }
                return out;
            }
            case "get_all_cities":
                return list("cities");
            case "get_all_property_types":
                return list("propertyTypes");
            case "get_all_statuses":
                return list("statuses");
            case "get_all_buildings":
                return list("buildings");
            case "get_all_phone":
                return list("phones");
            case "get_all_email":
                return list("emails");
            case "get_all_location":
                return list("locations");
            case "get_all_maintenance_types":
                return list("maintenanceTypes");
            case "get_all_maintenance_sub_types":
                return list("maintenanceSubTypes");
            case "about":
            case "terms":
            case "contact":
                return db.getAsJsonObject("pages").get(p[0]).getAsString();
            case "submit_contact":
                list("contacts").add(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)));
                return "success";
            case "send_appointment_request": {
                auth(ex);
                JsonObject request = addItem("appointmentRequests", JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
                for (String key : new String[]{"customerName", "customerPhone", "appointmentDate", "appointmentTime", "noteMsg"}) {
                    if (!has(request, key)) {
                        request.addProperty(key, "");
                    }
                }
                request.addProperty("status", 0);
                record(1, request, request.get("customerName").getAsString() + " - " + title(request), request.get("noteMsg").getAsString());
                return "success";
            }
            case "update_appointment_request":
                auth(ex);
                find("appointmentRequests", Long.parseLong(p[1])).addProperty("status", Integer.parseInt(p[2]));
                return "success";
            case "get_appointment_requests":
            case "get_all_appointment_requests":
                auth(ex);
                for (JsonElement request : list("appointmentRequests")) {
                    if (p[0].startsWith("get_all") || request.getAsJsonObject().get("agentID").getAsLong() == Long.parseLong(p[1])) {
                        out.add(linked(1, request.getAsJsonObject(), Long.parseLong(p[1])));
                    }
                }
                return out;
            case "send_maintenance_request": {
                me = auth(ex);
                JsonObject request = addItem("maintenanceRequests", headerJson(ex, "maintenance_request"));
                if (!has(request, "tenantID") || request.get("tenantID").getAsLong() == 0) {
                    request.add("tenantID", me.get("id"));
                }
                request.addProperty("status", 0);
                keep(parts(ex, body), "file", "maintenance_pics/" + id(request));
                record(2, request, title(request), has(request, "description") ? request.get("description").getAsString() : "");
                return "success";
            }
            case "get_all_maintenance_requests":
            case "get_maintenance_history": {
                auth(ex);
                long viewer = Long.parseLong(p[p.length - 1]);
                for (JsonElement request : list("maintenanceRequests")) {
                    if (p.length == 2 || request.getAsJsonObject().get("propertyID").getAsLong() == Long.parseLong(p[1])) {
                        out.add(linked(2, request.getAsJsonObject(), viewer));
                    }
                }
                return out;
            }
            case "send_staff_message": {
                auth(ex);
                JsonObject message = addItem("staffMessages", JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
                JsonObject from = find("accounts", message.get("fromID").getAsLong());
                record(3, message, from.get("fullName").getAsString(), message.get("message").getAsString());
                return "success";
            }
            case "get_all_staff_messages":
                auth(ex);
                for (JsonElement message : list("staffMessages")) {
                    if (message.getAsJsonObject().get("staffID").getAsLong() == Long.parseLong(p[1])) {
                        out.add(linked(3, message.getAsJsonObject(), Long.parseLong(p[1])));
                    }
                }
                return out;
            case "get_all_notification_history": {
                me = auth(ex);
                for (JsonElement element : list("notifications")) {
                    JsonObject entry = element.getAsJsonObject().deepCopy();
                    int type = entry.get("type").getAsInt();
                    entry.add("typeString", list("notificationTypes").get(type));
                    if (entry.has("objectID")) {
                        entry.add("objectModel", linked(type, find(LINKED[type], entry.remove("objectID").getAsLong()), id(me)));
                    }
                    out.add(entry);
                }
                return out;
            }
            default:
                byte[] picture = files.get(String.join("/", p));
                if (picture == null) {
                    throw new Refused(404, "Not found: " + String.join("/", p));
                }
                return picture;
        }
    }

    private String register(HttpExchange ex, byte[] body) {
        JsonObject account = headerJson(ex, "account");
        String email = account.get("email").getAsString().trim().toLowerCase();
        if (byEmail(email) != null) {
            return "0";
        }
        account.addProperty("email", email);
        if (has(account, "dateOfBirth")) {
            account.addProperty("dateOfBirth", date(account.get("dateOfBirth")));
        }
        account.addProperty("active", "1".equals(account.get("role").getAsString()));
        add("accounts", account);
        Map<String, byte[]> parts = parts(ex, body);
        keep(parts, "file", "account_thumbnails/" + id(account));
        if (header(ex, "agent_request") != null) {
            JsonObject agentRequest = add("agentRequests", headerJson(ex, "agent_request"));
            agentRequest.add("agentID", account.get("id"));
            keep(parts, "agent_request_business_card", "agent_request_business_card/" + id(agentRequest));
            keep(parts, "agent_request_license", "agent_request_license/" + id(agentRequest));
        }
        return String.valueOf(id(account));
    }

    /* An appointment request (1), maintenance request (2), staff message (3) or property (4) as the app reads it. */
    private JsonObject linked(int type, JsonObject item, long viewer) {
        if (type == 4) {
            return propertyView(item);
        }
        JsonObject view = item.deepCopy();
        view.remove("seenBy");
        view.addProperty("seen", seenBy(item).contains(new JsonPrimitive(viewer)));
        if (type == 1 || type == 2) {
            view.addProperty("name", title(item));
        }
        if (type == 2) {
            view.add("typeName", nameOf("maintenanceTypes", item.get("maintenanceTypeID")));
            view.add("subTypeName", nameOf("maintenanceSubTypes", item.get("maintenanceSubTypeID")));
        }
        if (type == 3) {
            view.add("fromModel", accountView(find("accounts", item.get("fromID").getAsLong()), true));
        }
        return view;
    }

    private JsonObject propertyView(JsonObject property) {
        JsonObject view = property.deepCopy();
        JsonObject building = find("buildings", property.get("buildingID").getAsLong());
        view.add("buildingModel", building);
        view.add("cityModel", find("cities", building.get("cityID").getAsLong()));
        view.add("propertyStatusModel", find("statuses", property.get("statusID").getAsLong()));
        if (has(property, "tenantUserID")) {
            view.add("tenantModel", accountView(find("accounts", property.get("tenantUserID").getAsLong()), true));
        }
        return view;
    }

    /* Without password and notification id; an account inside another object has its date as plain Gson writes a java.sql.Date. */
    private JsonObject accountView(JsonObject account, boolean nested) {
        JsonObject view = account.deepCopy();
        view.remove("password");
        view.remove("notificationID");
        if (nested && has(view, "dateOfBirth")) {
            view.add("dateOfBirth", gson.toJsonTree(java.sql.Date.valueOf(view.get("dateOfBirth").getAsString())));
        }
        return view;
    }

    /* The property's title as the app shows it: building name, block and apartment number. */
    private String title(JsonObject item) {
        JsonObject property = find("properties", item.get("propertyID").getAsLong());
        return find("buildings", property.get("buildingID").getAsLong()).get("name").getAsString() + " "
                + property.get("block").getAsString() + " " + property.get("apartmentNo").getAsString();
    }

    private void record(int type, JsonObject item, String title, String body) {
        JsonObject entry = new JsonObject();
        entry.addProperty("title", title);
        entry.addProperty("body", body);
        entry.addProperty("type", type);
        entry.add("objectID", item.get("id"));
        add("notifications", entry);
    }

    private JsonObject auth(HttpExchange ex) {
        String token = ex.getRequestHeaders().getFirst("Authorization");
        if (token != null && token.startsWith("Basic ")) {
            String[] credentials = new String(Base64.getDecoder().decode(token.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            JsonObject account = byEmail(credentials[0]);
            if (credentials.length == 2 && account != null && account.get("password").getAsString().equals(credentials[1])
                    && account.get("active").getAsBoolean()) {
                return account;
            }
        }
        throw new Refused(401, "Wrong e-mail or password");
    }

    private JsonObject byEmail(String email) {
        for (JsonElement account : list("accounts")) {
            if (account.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email == null ? "" : email.trim())) {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    /* A date as yyyy-MM-dd, from yyyy-MM-dd or from a java.sql.Date as plain Gson writes it ("Jan 5, 1990"). */
    private String date(JsonElement value) {
        try {
            return java.sql.Date.valueOf(value.getAsString()).toString();
        } catch (IllegalArgumentException notIso) {
            try {
                return gson.fromJson(value, java.sql.Date.class).toString();
            } catch (JsonSyntaxException notDefaultLocale) {
                try {
                    return new java.sql.Date(new SimpleDateFormat("MMM d, yyyy", Locale.US).parse(value.getAsString()).getTime()).toString();
                } catch (ParseException e) {
                    throw new Refused(400, "Bad date: " + value);
                }
            }
        }
    }

    /* The collection, made empty when the seed has none. */
    private JsonArray list(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    private JsonObject find(String collection, long id) {
        for (JsonElement item : list(collection)) {
            if (id(item) == id) {
                return item.getAsJsonObject();
            }
        }
        throw new Refused(404, "No " + collection + " item " + id);
    }

    private JsonElement nameOf(String collection, JsonElement id) {
        for (JsonElement item : list(collection)) {
            if (id != null && id(item) == id.getAsLong()) {
                return item.getAsJsonObject().get("name");
            }
        }
        return null;
    }

    /* Stores the item under the next id. */
    private JsonObject add(String collection, JsonObject item) {
        long next = 1;
        for (JsonElement existing : list(collection)) {
            next = Math.max(next, id(existing) + 1);
        }
        item.addProperty("id", next);
        list(collection).add(item);
        return item;
    }

    /* A request or message: stored with its date, no one having seen it yet. */
    private JsonObject addItem(String collection, JsonObject item) {
        item.add("seenBy", new JsonArray());
        item.addProperty("dateCreatedString", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new java.util.Date()));
        return add(collection, item);
    }

    /* The ids of the accounts that have seen the item (a seeded item may have none yet). */
    private static JsonArray seenBy(JsonObject item) {
        if (!item.has("seenBy")) {
            item.add("seenBy", new JsonArray());
        }
        return item.getAsJsonArray("seenBy");
    }

    private static long id(JsonElement item) {
        return item.getAsJsonObject().get("id").getAsLong();
    }

    private static boolean has(JsonElement item, String key) {
        JsonElement value = item.getAsJsonObject().get(key);
        return value != null && !value.isJsonNull();
    }

    /* A header as the app sent it (UTF-8 bytes arrive as ISO-8859-1 chars). */
    private static String header(HttpExchange ex, String name) {
        String value = ex.getRequestHeaders().getFirst(name);
        return value == null ? null : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static JsonObject headerJson(HttpExchange ex, String name) {
        String value = header(ex, name);
        if (value == null) {
            throw new Refused(400, "Missing header " + name);
        }
        return JsonParser.parseString(value).getAsJsonObject();
    }

    private void keep(Map<String, byte[]> parts, String part, String path) {
        if (parts.get(part) != null && parts.get(part).length > 0) {
            files.put(path, parts.get(part));
        }
    }

    /* The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> parts(HttpExchange ex, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("multipart/")) {
            return parts;
        }
        byte[] boundary = ("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int start = at + boundary.length;
            int next = indexOf(body, boundary, start);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            Matcher name = PART_NAME.matcher(new String(body, start, headersEnd - start, StandardCharsets.UTF_8));
            if (name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(body, headersEnd + 4, next - 2));
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /* A small one-colour PNG for a seeded picture. */
    private static byte[] png(long seed) throws IOException {
        BufferedImage image = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(seed * 0.17f, 0.45f, 0.85f);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
