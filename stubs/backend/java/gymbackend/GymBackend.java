// A stand-in for the gym's backend, for running the app on this machine (JDK HttpServer + Gson, state in memory).
package gymbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.imageio.ImageIO;

/**
 * Routes: POST /app/&lt;call&gt; (JSON in, ResponseData-shaped JSON out, refusals in "err"),
 * GET /images/&lt;file&gt; (placeholder PNG), POST /gateway (payment gateway: always unpaid),
 * /app/app_payreturn.php (the page the gateway returns to).
 */
public class GymBackend {
    private static final String MERCHANT_ID = "MS100001";
    private final HttpServer server;
    private final Map<String, JsonObject> gyms = new LinkedHashMap<>(), customers = new LinkedHashMap<>(),
            classes = new LinkedHashMap<>(), products = new LinkedHashMap<>(), coaches = new LinkedHashMap<>(),
            sessions = new LinkedHashMap<>(), reservations = new LinkedHashMap<>(), pendingOrders = new LinkedHashMap<>();
    private final List<JsonObject> staff = new ArrayList<>(), news = new ArrayList<>(), orders = new ArrayList<>(),
            offers = new ArrayList<>(), history = new ArrayList<>(), scans = new ArrayList<>();
    private final Map<String, String> tokens = new LinkedHashMap<>(), fcmTokens = new LinkedHashMap<>(), signatures = new LinkedHashMap<>();
    private final byte[] png;
    private int orderNo = 1000;

    public static GymBackend start(int port, Path seed) throws IOException {
        return new GymBackend(port, seed);
    }

    public static void main(String[] args) throws IOException {
        GymBackend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, Paths.get(args.length > 1 ? args[1] : "stubs/backend/seed.json"));
        System.out.println("Gym backend stand-in on http://127.0.0.1:" + b.port() + "/ (account member / secret)");
    }

    private GymBackend(int port, Path seed) throws IOException {
        JsonObject s = JsonParser.parseString(Files.readString(seed)).getAsJsonObject();
        LocalDateTime now = LocalDateTime.now();
        for (JsonObject o : list(s, "gyms", now)) gyms.put(str(o, "gymId"), o);
        for (JsonObject o : list(s, "customers", now)) {
            JsonObject cd = o.getAsJsonObject("customerData");
            if (cd.has("dayOffObj")) relative(cd.getAsJsonObject("dayOffObj"), now);
            customers.put(str(cd, "id"), o);
        }
        for (JsonObject o : list(s, "coaches", now)) coaches.put(str(o, "id"), o);
        for (JsonObject o : list(s, "classes", now)) classes.put(str(o, "id"), o);
        for (JsonObject o : list(s, "products", now)) products.put(str(o, "id"), o);
        for (JsonObject o : list(s, "coachSessions", now)) sessions.put(str(o, "id"), o);
        staff.addAll(list(s, "staff", now));
        news.addAll(list(s, "news", now));
        offers.addAll(list(s, "offers", now));
        history.addAll(list(s, "groupHistory", now));
        for (JsonObject o : list(s, "orders", now)) {
            JsonObject p = products.get(str(o, "productId"));
            o.add("productData", p);
            o.addProperty("type", str(p, "type"));
            orders.add(o);
        }
        BufferedImage img = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[128 * 128];
        Arrays.fill(pixels, 0x5B8DEF);
        img.setRGB(0, 0, 128, 128, pixels, 0, 128);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bo);
        png = bo.toByteArray();

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Latest push token received per customer id. */
    public synchronized Map<String, String> fcmTokens() {
        return new LinkedHashMap<>(fcmTokens);
    }

    /** Latest signature (signHex) received per customer id. */
    public synchronized Map<String, String> signatures() {
        return new LinkedHashMap<>(signatures);
    }

    /** Entries recorded by appQRCodeScanToPOS: {customerId, gymId, time}. */
    public synchronized List<JsonObject> qrScans() {
        return new ArrayList<>(scans);
    }

    /** Orders made by appNewOrder and not deleted, by orderId; none is ever paid. */
    public synchronized Map<String, JsonObject> pendingOrders() {
        return new LinkedHashMap<>(pendingOrders);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/images/")) {
                send(ex, 200, "image/png", png);
            } else if (path.equals("/gateway")) {
                String orderId = "";
                for (String kv : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    if (kv.startsWith("TradeInfo=")) {
                        String info = new String(HexFormat.of().parseHex(URLDecoder.decode(kv.substring(10), StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
                        for (String p : info.split("&")) if (p.startsWith("MerchantOrderNo=")) orderId = p.substring(16);
                    }
                }
                String back = "http://127.0.0.1:" + port() + "/app/app_payreturn.php?Status=FAILED&MerchantOrderNo=" + orderId;
                html(ex, "<meta http-equiv=\"refresh\" content=\"1;url=" + back + "\"></head><body><p>Payment not completed.</p><a href=\""
                        + back + "\">Back to the shop</a>");
            } else if (path.equals("/app/app_payreturn.php")) {
                html(ex, "</head><body><p>Payment not completed.</p>");
            } else if (path.startsWith("/app/") && ex.getRequestMethod().equals("POST")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonElement q = JsonParser.parseString(body.isEmpty() ? "{}" : body);
                JsonObject r = call(path.substring(5), q.getAsJsonObject(), ex.getRequestHeaders().getFirst("Host"));
                if (r == null) send(ex, 404, "text/plain", "no such call".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/json; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void html(HttpExchange ex, String inner) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", ("<html><head><title>Payment</title>" + inner + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    // ---- calls ----

    private synchronized JsonObject call(String m, JsonObject q, String host) {
        JsonObject r = new JsonObject();
        LocalDateTime now = LocalDateTime.now();
        long nowSec = epoch(now);
        if (m.equals("appLogin")) {
            if (str(q, "account").isEmpty() || str(q, "password").isEmpty()) return err("account and password are required");
            for (JsonObject c : customers.values()) {
                if (str(c, "account").equals(str(q, "account")) && str(c, "password").equals(str(q, "password"))) {
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, str(c, "account"));
                    r.addProperty("appToken", token);
                    return r;
                }
            }
            return err("wrong account or password");
        }
        if (m.equals("getCustomerData")) {
            String account = tokens.get(str(q, "appToken"));
            if (account == null) return err("not logged in");
            JsonArray a = new JsonArray();
            for (JsonObject c : customers.values()) {
                if (str(c, "account").equals(account)) {
                    JsonObject cg = new JsonObject();
                    cg.add("customerData", c.get("customerData"));
                    cg.add("gymData", gyms.get(str(c, "gymId")));
                    a.add(cg);
                }
            }
            r.add("customerAtGym", a);
            return r;
        }
        String cid = str(q, "customerId");
        JsonObject cust = customers.get(cid);
        JsonObject gym = gyms.get(str(q, "gymId"));
        JsonObject cls = classes.get(str(q, "groupClassId"));
        String gymId = str(q, "gymId");
        int inDays = q.has("inDays") && q.get("inDays").getAsInt() > 0 ? q.get("inDays").getAsInt() : 7;
        LocalDate today = now.toLocalDate();
        String from = today.toString(), to = today.plusDays(inDays).toString();
        if (cust == null && !m.equals("checkReserveStatus")) return err("unknown customer");
        switch (m) {
            case "getCustomerWSInRange": {
                if (gym == null) return err("unknown gym");
                JsonArray all = new JsonArray(), in = new JsonArray(), ord = new JsonArray();
                for (JsonObject c : classes.values()) {
                    if (!str(c, "gymId").equals(gymId)) continue;
                    if (between(str(c, "scheduleDate"), from, to)) all.add(view(c, cid));
                    if (c.getAsJsonObject("booked").has(cid)) in.add(view(c, cid));
                }
                for (JsonObject o : orders) if (str(o, "customerId").equals(cid)) ord.add(o);
                JsonObject pl = new JsonObject();
                for (Map.Entry<String, JsonElement> e : cust.getAsJsonObject("balance").entrySet()) {
                    JsonObject b = new JsonObject();
                    b.add("pBalance", e.getValue());
                    pl.add(e.getKey(), b);
                }
                int enterNo = gym.get("enterNo").getAsInt();
                for (JsonObject sc : scans) if (str(sc, "gymId").equals(gymId)) enterNo++;
                r.add("gymGroupWorkSheet", all);
                r.add("gymWSIn", in);
                r.add("orders", ord);
                r.add("pointLog", pl);
                r.addProperty("enterNo", enterNo);
                return r;
            }
            case "reserveGroupClass": {
                if (cls == null) return err("unknown class");
                if (cls.getAsJsonObject("booked").has(cid)) return err("already reserved");
                String key = UUID.randomUUID().toString();
                JsonObject res = new JsonObject();
                res.addProperty("customerId", cid);
                res.addProperty("classId", str(cls, "id"));
                res.addProperty("numP", q.has("numP") ? q.get("numP").getAsInt() : 0);
                reservations.put(key, res);
                r.addProperty("statusKey", key);
                return r;
            }
            case "checkReserveStatus": {
                JsonObject res = reservations.get(str(q, "statusKey"));
                if (res == null) return err("unknown statusKey");
                if (!res.has("status")) {
                    // The first check finds the request still queued; the next one settles it.
                    if (!res.has("queued")) {
                        res.addProperty("queued", true);
                        r.addProperty("status", "Pending");
                        return r;
                    }
                    res.addProperty("status", settle(customers.get(str(res, "customerId")), classes.get(str(res, "classId")), res.get("numP").getAsInt(), now));
                }
                r.addProperty("status", str(res, "status"));
                return r;
            }
            case "cancelGroupClass": {
                if (cls == null || !cls.getAsJsonObject("booked").has(cid)) return err("not reserved");
                if (str(cls, "countType").equals("proclass")) return err("personal classes cannot be cancelled");
                if (minutesUntil(cls, now) < gyms.get(str(cls, "gymId")).get("cancelLimit").getAsInt()) return err("too late to cancel");
                int seats = 1 + cls.getAsJsonObject("booked").remove(cid).getAsJsonObject().get("numP").getAsInt();
                cls.addProperty("rCustNow", Math.max(0, cls.get("rCustNow").getAsInt() - seats));
                charge(cust, cls, -seats);
                return r;
            }
            case "appGetNotifyGroupWS": {
                JsonArray a = new JsonArray();
                for (Iterator<JsonObject> it = offers.iterator(); it.hasNext(); ) {
                    JsonObject o = it.next();
                    if (o.get("ttl").getAsLong() <= nowSec) it.remove();
                    else if (str(o, "customerId").equals(cid)) {
                        JsonObject v = view(classes.get(str(o, "classId")), cid);
                        v.add("ttl", o.get("ttl"));
                        a.add(v);
                    }
                }
                if (a.size() > 0) r.add("notifyGWS", a); // the app reads get(0) of any list it gets
                return r;
            }
            case "appConfirmAddGroupWS": {
                JsonObject offer = null;
                for (JsonObject o : offers) if (str(o, "customerId").equals(cid) && cls != null && str(o, "classId").equals(str(cls, "id"))) offer = o;
                if (offer == null) return err("no waitlist offer");
                offers.remove(offer);
                if (offer.get("ttl").getAsLong() <= nowSec) return err("the offer has timed out");
                if (!charge(cust, cls, 1)) return err("not enough balance");
                book(cls, cid, 0);
                return r;
            }
            case "appGetGymNews": {
                JsonArray a = new JsonArray();
                for (JsonObject n : news) {
                    if (!str(n, "gymId").equals(gymId)) continue;
                    JsonObject v = n.deepCopy();
                    String img = str(n, "imgUrl");
                    if (!img.isEmpty() && !img.startsWith("http")) v.addProperty("imgUrl", "http://" + host + "/" + img);
                    a.add(v);
                }
                r.add("gymNews", a);
                return r;
            }
            case "appAddUserFCMToken":
                if (str(q, "fcmToken").isEmpty()) return err("no token");
                fcmTokens.put(cid, str(q, "fcmToken"));
                return r;
            case "appAddSign":
                if (str(q, "signHex").isEmpty()) return err("no signature");
                signatures.put(cid, str(q, "signHex"));
                return r;
            case "appGetGymCoach":
            case "appGetGymERPUser": {
                JsonArray a = new JsonArray();
                for (JsonObject c : m.equals("appGetGymCoach") ? coaches.values() : staff) if (str(c, "gymId").equals(gymId)) a.add(c);
                r.add(m.equals("appGetGymCoach") ? "teacher" : "ERPOP", a);
                return r;
            }
            case "appGetCustomerCoachWSInDays":
            case "appGetMyWorksheetHistory": {
                // Coach sessions: the coming inDays days, or the history up to today.
                JsonArray a = new JsonArray();
                for (JsonObject w : sessions.values()) {
                    String d = str(w, "scheduleDate");
                    if (!str(w, "customerId").equals(cid) || !str(w, "gymId").equals(gymId)) continue;
                    if (m.equals("appGetMyWorksheetHistory") ? d.compareTo(from) <= 0 : between(d, from, to)) {
                        JsonObject v = w.deepCopy();
                        v.add("coachData", coaches.get(str(w, "coachId")));
                        a.add(v);
                    }
                }
                r.add(m.equals("appGetMyWorksheetHistory") ? "ws" : "coachWS", a);
                return r;
            }
            case "appSignWorksheet": {
                JsonObject w = sessions.get(str(q, "worksheetId"));
                if (w == null || !str(w, "customerId").equals(cid)) return err("unknown worksheet");
                if (!str(cust.getAsJsonObject("customerData"), "signPassword").equals(str(q, "signPassword"))) return err("wrong sign password");
                if (!str(w, "state").equals("open")) return err("already signed");
                w.addProperty("state", "closed");
                w.addProperty("registered", 1);
                return r;
            }
            case "appGetMyGroupWorksheetHistory": {
                JsonArray a = new JsonArray();
                for (JsonObject h : history) if (str(h, "customerId").equals(cid) && str(h, "gymId").equals(gymId)) a.add(h);
                r.add("cWSData", a);
                return r;
            }
            case "appGetGymProducts": {
                JsonArray a = new JsonArray();
                for (JsonObject p : products.values()) if (str(p, "gymId").equals(gymId)) a.add(p);
                r.add("products", a);
                return r;
            }
            case "appNewOrder": {
                JsonObject p = products.get(str(q, "productId"));
                if (p == null || !str(p, "gymId").equals(gymId)) return err("unknown product");
                if (str(p, "type").equals("class") && str(q, "coachIds").isEmpty()) return err("choose a coach");
                String id = "ORD" + (++orderNo);
                JsonObject o = q.deepCopy();
                o.addProperty("orderId", id);
                o.add("amount", p.get("unitPrice"));
                o.addProperty("status", "pending");
                pendingOrders.put(id, o);
                String info = "MerchantID=" + MERCHANT_ID + "&MerchantOrderNo=" + id + "&Amt=" + p.get("unitPrice").getAsInt()
                        + "&ItemDesc=" + URLEncoder.encode(str(p, "name"), StandardCharsets.UTF_8) + "&TimeStamp=" + nowSec;
                String tradeInfo = HexFormat.of().formatHex(info.getBytes(StandardCharsets.UTF_8));
                JsonObject resp = new JsonObject();
                resp.addProperty("MerchantID", MERCHANT_ID);
                resp.addProperty("Version", "1.5");
                resp.addProperty("TradeInfo", tradeInfo);
                resp.addProperty("TradeSha", sha256("HashKey=stand-in&" + tradeInfo + "&HashIV=stand-in"));
                resp.addProperty("orderId", id);
                r.add("resp", resp);
                return r;
            }
            case "appDeleteOrder": {
                JsonObject o = pendingOrders.get(str(q, "orderId"));
                if (o == null || !str(o, "customerId").equals(cid)) return err("unknown order");
                pendingOrders.remove(str(q, "orderId"));
                return r;
            }
            case "appQRCodeScanToPOS": {
                // The app lower-cases the scanned text, so the gym id is matched ignoring case.
                for (String id : gyms.keySet()) {
                    if (id.equalsIgnoreCase(gymId)) {
                        JsonObject sc = new JsonObject();
                        sc.addProperty("customerId", cid);
                        sc.addProperty("gymId", id);
                        sc.addProperty("time", nowSec);
                        scans.add(sc);
                        return r;
                    }
                }
                return err("unknown gym");
            }
            default:
                return null;
        }
    }

    /** Settles a reservation by lock, time, seats and the member's balance. */
    private String settle(JsonObject cust, JsonObject cls, int numP, LocalDateTime now) {
        String cid = str(cust.getAsJsonObject("customerData"), "id");
        if (cls.getAsJsonObject("booked").has(cid)) return "Reserved";
        int limit = cls.get("cusLimit").getAsInt();
        if (cls.get("lock").getAsInt() == 1
                || minutesUntil(cls, now) < gyms.get(str(cls, "gymId")).get("reservLimit").getAsInt()
                || (limit > 0 && cls.get("rCustNow").getAsInt() + 1 + numP > limit)
                || !charge(cust, cls, 1 + numP)) return "Not Reserved";
        book(cls, cid, numP);
        return "Reserved";
    }

    private static void book(JsonObject cls, String cid, int numP) {
        JsonObject b = new JsonObject();
        b.addProperty("numP", numP);
        b.addProperty("rCf", 0);
        cls.getAsJsonObject("booked").add(cid, b);
        cls.addProperty("rCustNow", cls.get("rCustNow").getAsInt() + 1 + numP);
    }

    /** Takes (seats > 0) or gives back (seats < 0) the class's price from the matching balance. */
    private boolean charge(JsonObject cust, JsonObject cls, int seats) {
        String type = str(cls, "countType");
        if (type.equals("month")) {
            long at = epoch(start(cls));
            for (JsonObject o : orders) {
                if (str(o, "customerId").equals(str(cust.getAsJsonObject("customerData"), "id")) && str(o, "type").equals("month")
                        && o.get("startUTC").getAsLong() <= at && at <= o.get("endUTC").getAsLong()) return true;
            }
            return seats < 0;
        }
        String log = type.equals("gclass") ? "classLog" : type.equals("point") ? "pointLog" : type.equals("ee_point") ? "eeLog" : type.equals("tk_point") ? "tkLog" : null;
        if (log == null) return true;
        JsonObject bal = cust.getAsJsonObject("balance");
        double left = bal.get(log).getAsDouble() - cls.get("countNumber").getAsDouble() * seats;
        if (left < 0) return false;
        bal.addProperty(log, left);
        return true;
    }

    /** A class as the member sees it: coach, rOk (may reserve), rEd (reserved), rCf (checked in). */
    private JsonObject view(JsonObject cls, String cid) {
        JsonObject v = cls.deepCopy();
        JsonElement b = v.remove("booked").getAsJsonObject().get(cid);
        v.add("coachData", coaches.get(str(cls, "coachId")));
        v.addProperty("rOk", b == null ? 1 : 0);
        v.addProperty("rEd", b == null ? 0 : 1);
        v.addProperty("rCf", b == null ? 0 : b.getAsJsonObject().get("rCf").getAsInt());
        return v;
    }

    private static JsonObject err(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("err", message);
        return r;
    }

    // ---- seed and helpers ----

    private static List<JsonObject> list(JsonObject seed, String key, LocalDateTime now) {
        List<JsonObject> l = new ArrayList<>();
        if (seed.has(key)) for (JsonElement e : seed.getAsJsonArray(key)) l.add(relative(e.getAsJsonObject(), now));
        return l;
    }

    /** Turns the seed's relative times into the app's fields (dates yyyy-MM-dd, times HH:mm, UTC in seconds). */
    private static JsonObject relative(JsonObject o, LocalDateTime now) {
        LocalDateTime t = null;
        if (o.has("day")) t = now.toLocalDate().plusDays(o.remove("day").getAsInt()).atTime(java.time.LocalTime.parse(o.remove("at").getAsString()));
        if (o.has("inMinutes")) {
            t = now.plusMinutes(o.remove("inMinutes").getAsInt()).truncatedTo(ChronoUnit.MINUTES);
            t = t.minusMinutes(t.getMinute() % 5);
            // stays on today's date, so a run near midnight sees the same days
            if (!t.toLocalDate().equals(now.toLocalDate())) t = now.toLocalDate().atTime(t.isAfter(now) ? java.time.LocalTime.of(23, 55) : java.time.LocalTime.MIN);
        }
        if (t != null) {
            o.addProperty("scheduleDate", t.toLocalDate().toString());
            o.addProperty("scheduleAt", t.toLocalTime().toString());
        }
        if (o.has("booked") || o.has("cusLimit")) o.add("booked", o.has("booked") ? o.get("booked") : new JsonObject());
        long sec = epoch(now);
        if (o.has("startDays")) {
            o.addProperty("startUTC", sec + 86400L * o.remove("startDays").getAsInt());
            o.add("createDTUTC", o.get("startUTC"));
        }
        if (o.has("productId") && o.has("gymOrderId")) o.addProperty("endUTC", o.has("endDays") ? sec + 86400L * o.remove("endDays").getAsInt() : 0);
        if (o.has("daysAgo")) o.addProperty("modifyDTUTC", sec - 86400L * o.remove("daysAgo").getAsInt());
        if (o.has("ttlMinutes")) o.addProperty("ttl", sec + 60L * o.remove("ttlMinutes").getAsInt());
        if (o.has("startDay")) o.addProperty("dayOffStart", now.toLocalDate().plusDays(o.remove("startDay").getAsInt()).toString());
        if (o.has("endDay")) o.addProperty("dayOffEnd", now.toLocalDate().plusDays(o.remove("endDay").getAsInt()).toString());
        return o;
    }

    private static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static boolean between(String day, String from, String to) {
        return day.compareTo(from) >= 0 && day.compareTo(to) <= 0;
    }

    private static LocalDateTime start(JsonObject cls) {
        return LocalDateTime.parse(str(cls, "scheduleDate") + "T" + str(cls, "scheduleAt"));
    }

    private static long minutesUntil(JsonObject cls, LocalDateTime now) {
        return Duration.between(now, start(cls)).toMinutes();
    }

    private static long epoch(LocalDateTime t) {
        return t.atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private static String sha256(String s) {
        try {
            return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
