/*
 * Stands in for the merchant API server and for the directions and weather services: a small
 * HTTP server on 127.0.0.1 with in-memory state, seeded in code with one merchant, a few locks
 * and one drop zone. It answers every path of LinkaMerchantAPIService, Google Directions shaped
 * routes and OpenWeatherMap shaped current weather.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

public class MerchantServer {
    // The rental "command" is the ordinal of RentalService.RentalAction.
    static final int START = 0, CONTINUE = 1, PAUSE = 2, END = 3, CANCEL = 4;
    // rental_bitmask values the app reads: 10 riding, 100 paused.
    static final int RIDING = 10, PAUSED = 100, ENDED = 0;
    static final long MINUTE = 60 * 1000L, RESERVATION_TIME = 10 * MINUTE, RESET_CODE_TIME = 60 * MINUTE;
    static final double MERCHANT_RADIUS_METERS = 50000;

    static class Merchant {
        String id, name, friendlyName, accessToken, stripeKey, currency = "EUR", eula, agreement;
        double latitude, longitude;
        boolean payments = true, giropay = false, multipleBikes = true, subsEnabled = true;
        int paygInitialDuration = 30, paygDuration = 15, subsInitialDuration = 45, subsDuration = 15;
        int paygInitialRate = 100, paygRate = 50, subsInitialRate = 0, subsRate = 50, subsMonthlyRate = 1500;
        int accessCount;
        long createdAt;
        List<Bike> locks = new ArrayList<Bike>();
        List<double[][]> dropZones = new ArrayList<double[][]>();
        List<String> dropZoneIds = new ArrayList<String>();
    }

    static class Bike {
        String id, mac;
        int number;
        double latitude, longitude;
        int paygInitialRate, paygRate, subsInitialRate, subsRate;
        String[] keys = new String[8];
        User reservedBy;
        long reservedAt;
        User advanceUser;
        long advanceStart, advanceEnd;
        int advanceFare, advanceLateFee;
        boolean keyRevoked;
    }

    static class Card {
        String id, brand, last4;
        int expMonth, expYear;
    }

    static class User {
        String id, email, password, firstName, lastName, phone, verifyCode, resetCode, customer;
        boolean verified;
        long resetCodeTime;
        String paymentPreference = "none";
        long subsStart, subsEnd;
        boolean subsCanceled;
        List<Card> cards = new ArrayList<Card>();
        List<String> usedSources = new ArrayList<String>();
    }

    static class RentalLock {
        Bike bike;
        long start, end;
        double[] startLocation, endLocation;
        int bitmask = RIDING;
        boolean canceled;
    }

    static class Rental {
        String id;
        User user;
        Merchant merchant;
        String planType;
        long createdAt, reservationStart, advanceStart, advanceEnd;
        int initialRate, rate, initialDuration, duration, advanceFare, advanceLateFee;
        int totalFare;
        boolean ended, farePaid, postPay, fareCanceled;
        List<RentalLock> locks = new ArrayList<RentalLock>();
        List<double[]> route = new ArrayList<double[]>();
        List<Double> altitudes = new ArrayList<Double>();
        List<Double> timestamps = new ArrayList<Double>();
    }

    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class Request {
        String method, path, contentType;
        Map<String, String> query = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> headers = new HashMap<String, String>();
        JsonObject json;

        String param(String name) {
            return params.get(name);
        }
    }

    static class Reply {
        int code = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] body;
        String location;
    }

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final List<Merchant> merchants = new ArrayList<Merchant>();
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, User> sessions = new HashMap<String, User>();
    private final List<Rental> rentals = new ArrayList<Rental>();
    private final List<String> reports = new ArrayList<String>();
    private final Map<String, Integer> failures = new HashMap<String, Integer>();
    private long clockOffset;
    private int nextId = 1;

    private MerchantServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> handle(exchange));
        seed();
    }

    private static MerchantServer start(int port) {
        try {
            MerchantServer server = new MerchantServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the merchant stand-in", e);
        }
    }

    private static MerchantServer shared;

    /**
     * One server for every test of a run, on the port of the "merchant.api.url" setting when one
     * is set: the app builds its API client once, on the first base URL it sees.
     */
    public static synchronized MerchantServer shared() {
        if (shared == null) {
            String url = System.getProperty("merchant.api.url");
            shared = start(url == null ? 0 : java.net.URI.create(url).getPort());
            shared.useForApp();
        }
        return shared;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /**
     * Points the app at this server. The merchant API paths start with "/", so Retrofit puts them
     * on the host root; the directions and weather bases mirror the public ones' paths.
     */
    public void useForApp() {
        System.setProperty("merchant.api.url", baseUrl());
        System.setProperty("directions.api.url", baseUrl() + "maps/api/directions/");
        System.setProperty("weather.api.url", baseUrl() + "data/2.5/");
    }

    /* ------------------------------------------------------------ state tests set up or read */

    public synchronized String accessToken() {
        return merchants.get(0).accessToken;
    }

    /** Does what the emailed verification link does. */
    public synchronized boolean verifyEmail(String email) {
        User user = users.get(normalEmail(email));
        if (user == null || user.verifyCode == null) return false;
        verify(user.verifyCode);
        return true;
    }

    /** The code the last reset mail carried, or null. */
    public synchronized String resetCode(String email) {
        User user = users.get(normalEmail(email));
        return user == null ? null : user.resetCode;
    }

    public synchronized void setGiropay(boolean giropay) {
        merchants.get(0).giropay = giropay;
    }

    /** The merchant's staff revoke (or restore) a bike's lock key. */
    public synchronized void setKeyRevoked(int bikeNumber, boolean revoked) {
        bikeByNumber(merchants.get(0), bikeNumber).keyRevoked = revoked;
    }

    /** The payment provider confirms the rider's post-pay fares as paid. */
    public synchronized void payFares(String email) {
        for (Rental r : rentals) if (r.user == users.get(normalEmail(email))) r.farePaid = true;
    }

    /** An advance reservation as the merchant's staff would book it for a rider. */
    public synchronized void addAdvanceReservation(String email, int bikeNumber, long startMillis, long endMillis, int fareCents) {
        Bike bike = bikeByNumber(merchants.get(0), bikeNumber);
        bike.advanceUser = users.get(normalEmail(email));
        bike.advanceStart = startMillis;
        bike.advanceEnd = endMillis;
        bike.advanceFare = fareCents;
        bike.advanceLateFee = merchants.get(0).paygRate;
    }

    /**
     * Requests on this path fail until it is set again with null: with this HTTP status, or, for
     * 0, with the connection closed unanswered, as on a network failure.
     */
    public synchronized void fail(String path, Integer code) {
        if (code == null) failures.remove(path);
        else failures.put(path, code);
    }

    /** Moves the server's clock on, for fares and time limits. */
    public synchronized void passTime(long millis) {
        clockOffset += millis;
    }

    /** Maintenance and lock activity reports received, oldest first. */
    public synchronized List<String> reports() {
        return new ArrayList<String>(reports);
    }

    /* ------------------------------------------------------------------------------- seed */

    private void seed() {
        Merchant m = new Merchant();
        m.id = newId();
        m.name = "spree-bikes";
        m.friendlyName = "Spree Bikes Berlin";
        m.accessToken = newToken();
        m.stripeKey = "pk_test_" + newToken();
        m.latitude = 52.52;
        m.longitude = 13.405;
        m.createdAt = now();
        m.eula = "<p>Terms of use: ride with care, follow traffic rules, and end every ride inside a drop zone.</p>";
        m.agreement = "<p>You pay the fares shown in the app for the time a bike is rented to you.</p>";
        int[][] bikes = {{1001, 100, 50, 0, 50}, {1002, 150, 75, 0, 75}, {1003, 100, 50, 0, 50}};
        double[][] offsets = {{0.0010, 0.0012}, {-0.0008, 0.0020}, {0.0015, -0.0018}};
        for (int i = 0; i < bikes.length; i++) {
            Bike b = new Bike();
            b.id = newId();
            b.number = bikes[i][0];
            b.mac = String.format("E0:E5:CF:10:%02X:%02X", b.number / 100, b.number % 100);
            b.latitude = m.latitude + offsets[i][0];
            b.longitude = m.longitude + offsets[i][1];
            b.paygInitialRate = bikes[i][1];
            b.paygRate = bikes[i][2];
            b.subsInitialRate = bikes[i][3];
            b.subsRate = bikes[i][4];
            for (int k = 0; k < b.keys.length; k++) b.keys[k] = newToken();
            m.locks.add(b);
        }
        // [longitude, latitude] ring, closed, around the merchant point
        m.dropZones.add(new double[][]{
                {m.longitude - 0.008, m.latitude - 0.005}, {m.longitude + 0.008, m.latitude - 0.005},
                {m.longitude + 0.008, m.latitude + 0.005}, {m.longitude - 0.008, m.latitude + 0.005},
                {m.longitude - 0.008, m.latitude - 0.005}});
        m.dropZoneIds.add(newId());
        merchants.add(m);
    }

    /* ---------------------------------------------------------------------------- plumbing */

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = read(exchange);
            synchronized (this) {
                Integer failure = failures.get(request.path);
                if (failure == null) reply = route(request);
                else if (failure == 0) {
                    exchange.close();
                    return;
                } else reply = error(failure, "The server could not do this now");
            }
        } catch (Refusal refusal) {
            reply = error(refusal.code, refusal.getMessage());
        } catch (com.google.gson.JsonParseException e) {
            reply = error(400, "Malformed JSON");
        } catch (RuntimeException e) {
            reply = error(500, "Server error: " + e);
        }
        if (reply.location != null) exchange.getResponseHeaders().set("Location", reply.location);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private Request read(HttpExchange exchange) throws IOException {
        Request r = new Request();
        r.method = exchange.getRequestMethod();
        r.path = exchange.getRequestURI().getPath();
        r.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        for (String name : new String[]{"x-auth-token", "x-user-id"}) {
            r.headers.put(name, exchange.getRequestHeaders().getFirst(name));
        }
        decodeForm(exchange.getRequestURI().getRawQuery(), r.query);
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        String body = new String(bytes.toByteArray(), "UTF-8");
        if (r.contentType != null && r.contentType.contains("json")) {
            JsonElement element = JsonParser.parseString(body.isEmpty() ? "{}" : body);
            if (!element.isJsonObject()) throw new Refusal(400, "Expected a JSON object");
            r.json = element.getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : r.json.entrySet()) {
                if (e.getValue().isJsonPrimitive()) r.params.put(e.getKey(), e.getValue().getAsString());
            }
        } else {
            decodeForm(body, r.params);
        }
        return r;
    }

    private static void decodeForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private Reply json(int code, Object value) {
        Reply reply = new Reply();
        reply.code = code;
        reply.body = gson.toJson(value).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        return reply;
    }

    private Reply ok(Object data) {
        Map<String, Object> body = map("status", "success");
        if (data != null) body.put("data", data);
        return json(200, body);
    }

    private Reply error(int code, String message) {
        return json(code, map("status", "error", "message", message, "statusCode", code));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private Reply route(Request q) {
        switch (q.method + " " + q.path) {
            case "POST /api/register_v2": return ok(register(q));
            case "GET /api/verify_email": return verifyLink(q);
            case "POST /api/resend_email": return ok(resendEmail(q));
            case "POST /api/resetpassword/reset": return ok(resetPassword(q));
            case "POST /api/login_v3": return ok(login(q));
            case "POST /api/logout": sessions.remove(q.headers.get("x-auth-token")); return ok(null);
            case "GET /api/merchants/app_version/Android": return ok(map("build", 1, "version", "1.0"));
            case "PUT /api/merchants/geo_merchant_list": return ok(merchantsNear(q));
            case "PUT /api/merchants/merchant_info": return ok(merchantInfo(merchant(q)));
            case "PUT /api/merchants/merchant_payment_info": return ok(paymentInfo(merchant(q)));
            case "PUT /api/merchants/test_access_token": return ok(testAccessToken(merchant(q)));
            case "PUT /api/merchants/available_locks": return ok(availableLocks(q));
            case "PUT /api/merchants/reserve_lock": return ok(reserve(q));
            case "POST /api/merchants/lock_rates": return ok(lockRates(q));
            case "PUT /api/merchants/rental": return ok(Arrays.asList(rentalJson(rental(q))));
            case "PUT /api/merchants/user_state": return ok(userState(q));
            case "PUT /api/merchants/rental_history": return ok(rentalJson(ownRental(session(q), q.param("id"))));
            case "PUT /api/merchants/route_history": return ok(routeHistory(q));
            case "PUT /api/merchants/geo_add": return ok(geoAdd(q));
            case "PUT /api/merchants/geo_coordinates": return ok(geoCoordinates(q));
            case "PUT /api/merchants/geoblocks": return ok(geoblocks(merchant(q)));
            case "PUT /api/merchants/fetch_lock_v2": return ok(fetchLock(q));
            case "POST /api/merchants/maintenance": return ok(maintenance(q));
            case "PUT /api/merchants/merchant_activities_v2": return ok(activity(q));
            case "PUT /api/payments/stripe/cc": return ok(cards(q));
            case "POST /api/payments/stripe/cc": return ok(addCard(q));
            case "DELETE /api/payments/stripe/cc": return ok(removeCard(q));
            case "POST /api/payments/stripe/add_customer": return ok(addCustomer(q));
            case "POST /api/payments/stripe/payg": return ok(payAsYouGo(q));
            case "POST /api/payments/stripe/subscriptions": return ok(subscribe(q));
        }
        if (q.method.equals("GET") && q.path.startsWith("/images/")) return image(q.path);
        if (q.method.equals("GET") && q.path.endsWith("/directions/json")) return directions(q);
        if (q.method.equals("GET") && q.path.endsWith("/weather")) return weather(q);
        throw new Refusal(404, "No such endpoint: " + q.method + " " + q.path);
    }

    /* ------------------------------------------------------------------ helpers over state */

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private String newId() {
        return String.format("5f%022x", nextId++);
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static String iso(long millis) {
        if (millis == 0) return null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static String normalEmail(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.US);
    }

    private static String required(Request q, String name, String message) {
        String value = q.param(name);
        if (value == null || value.trim().isEmpty()) throw new Refusal(400, message);
        return value.trim();
    }

    private static double number(Request q, String name) {
        try {
            return Double.parseDouble(q.param(name));
        } catch (RuntimeException e) {
            throw new Refusal(400, name + " must be a number");
        }
    }

    private Merchant merchant(Request q) {
        String token = q.param("access_token");
        for (Merchant m : merchants) if (m.accessToken.equals(token)) return m;
        throw new Refusal(401, "Invalid access token");
    }

    private User session(Request q) {
        User user = optionalSession(q);
        if (user == null) throw new Refusal(401, "You must be logged in to do this");
        return user;
    }

    private User optionalSession(Request q) {
        User user = sessions.get(q.headers.get("x-auth-token"));
        return user != null && user.id.equals(q.headers.get("x-user-id")) ? user : null;
    }

    private static Bike bikeByNumber(Merchant m, int number) {
        for (Bike b : m.locks) if (b.number == number) return b;
        throw new Refusal(404, "Bike " + number + " not found");
    }

    /** A lock named by its MAC address, or by its bike number when the name is all digits. */
    private Bike bikeByName(Merchant m, String name) {
        if (name != null && name.matches("\\d+")) return bikeByNumber(m, Integer.parseInt(name));
        for (Bike b : m.locks) if (b.mac.equalsIgnoreCase(name)) return b;
        throw new Refusal(404, "Bike not found");
    }

    private Bike anyBike(String name) {
        for (Merchant m : merchants) {
            try {
                return bikeByName(m, name);
            } catch (Refusal notHere) {
                // look at the next merchant's bikes
            }
        }
        throw new Refusal(404, "Bike not found");
    }

    private RentalLock activeLock(Bike bike) {
        for (Rental r : rentals) for (RentalLock l : r.locks) if (l.bike == bike && l.end == 0) return l;
        return null;
    }

    private Rental activeRental(User user, Merchant m) {
        for (Rental r : rentals) if (r.user == user && r.merchant == m && !r.ended) return r;
        return null;
    }

    private boolean reservedForOther(Bike bike, User user) {
        boolean reserved = bike.reservedBy != null && bike.reservedBy != user && now() - bike.reservedAt < RESERVATION_TIME;
        boolean booked = bike.advanceUser != null && bike.advanceUser != user && now() >= bike.advanceStart && now() < bike.advanceEnd;
        return reserved || booked;
    }

    private static boolean needsCard(Merchant m, User user) {
        return m.payments && !m.giropay && user.cards.isEmpty();
    }

    private boolean subscriptionActive(User user) {
        return user.subsEnd > now();
    }

    private static String money(int cents) {
        return String.format(Locale.US, "%.2f", cents / 100.0);
    }

    private static Map<String, Object> point(double latitude, double longitude) {
        return map("type", "Point", "coordinates", new double[]{longitude, latitude});
    }

    private static boolean validLocation(double[] latLng) {
        return latLng != null && Math.abs(latLng[0]) <= 90 && Math.abs(latLng[1]) <= 180;
    }

    /** Ray casting over a [longitude, latitude] ring. */
    private static boolean inside(double[][] ring, double latitude, double longitude) {
        boolean in = false;
        for (int i = 0, j = ring.length - 1; i < ring.length; j = i++) {
            if ((ring[i][1] > latitude) != (ring[j][1] > latitude)
                    && longitude < (ring[j][0] - ring[i][0]) * (latitude - ring[i][1]) / (ring[j][1] - ring[i][1]) + ring[i][0]) {
                in = !in;
            }
        }
        return in;
    }

    private static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /* ---------------------------------------------------------------------------- accounts */

    private Object register(Request q) {
        merchant(q);
        String email = normalEmail(q.param("email"));
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Refusal(400, "Please enter a valid email address");
        String password = q.param("password");
        if (password == null || password.length() < 6) throw new Refusal(400, "The password must have at least 6 characters");
        if (users.containsKey(email)) throw new Refusal(409, "An account with this email already exists");
        JsonObject profile = q.json != null && q.json.has("profile") && q.json.get("profile").isJsonObject() ? q.json.getAsJsonObject("profile") : new JsonObject();
        User user = new User();
        user.id = newId();
        user.email = email;
        user.password = password;
        user.firstName = profile.has("first_name") ? profile.get("first_name").getAsString() : "";
        user.lastName = profile.has("last_name") ? profile.get("last_name").getAsString() : "";
        user.phone = profile.has("phone") ? profile.get("phone").getAsString() : "";
        user.verifyCode = newToken();
        users.put(email, user);
        return map("_id", user.id);
    }

    private void verify(String code) {
        for (User user : users.values()) {
            if (code != null && code.equals(user.verifyCode)) {
                user.verified = true;
                user.verifyCode = null;
                return;
            }
        }
        throw new Refusal(404, "This verification link is not valid");
    }

    /** The link in the verification mail: verifies, then hands over to the app. */
    private Reply verifyLink(Request q) {
        verify(q.query.get("code"));
        Reply reply = new Reply();
        reply.code = 302;
        reply.location = "velolock://app?action=email_verified";
        reply.body = new byte[0];
        return reply;
    }

    private Object resendEmail(Request q) {
        User user = users.get(normalEmail(q.param("email")));
        if (user == null) throw new Refusal(404, "No account with this email");
        if (user.verified) throw new Refusal(400, "This email is already verified");
        user.verifyCode = newToken();
        return null;
    }

    private Object resetPassword(Request q) {
        String action = q.param("action");
        if ("request_reset_password_code".equals(action)) {
            User user = users.get(normalEmail(q.param("email")));
            if (user == null) throw new Refusal(404, "No account with this email");
            user.resetCode = String.format("%06d", random.nextInt(1000000));
            user.resetCodeTime = now();
            return null;
        }
        if (!"reset_password".equals(action)) throw new Refusal(400, "Unknown action");
        String code = required(q, "code", "Please enter the code from the email");
        User user = null;
        for (User u : users.values()) if (code.equals(u.resetCode) && now() - u.resetCodeTime < RESET_CODE_TIME) user = u;
        if (user == null) throw new Refusal(400, "The reset code is wrong or has expired");
        String password = q.param("new_password");
        if (password == null || !password.equals(q.param("new_confirm_password"))) throw new Refusal(400, "The passwords do not match");
        if (password.length() < 6) throw new Refusal(400, "The password must have at least 6 characters");
        user.password = password;
        user.resetCode = null;
        sessions.values().removeAll(Arrays.asList(user));
        return null;
    }

    private Object login(Request q) {
        User user = users.get(normalEmail(q.param("email")));
        if (user == null || !user.password.equals(q.param("password"))) throw new Refusal(401, "Wrong email or password");
        if (!user.verified) throw new Refusal(403, "Your email is not verified");
        String token = newToken();
        sessions.put(token, user);
        return map("first_name", user.firstName, "last_name", user.lastName, "authToken", token,
                "userEmail", user.email, "userId", user.id);
    }

    /* ---------------------------------------------------------------------------- merchants */

    private Object merchantsNear(Request q) {
        required(q, "ed0290dc50f748eb8038df5eb92f8395", "Invalid application key");
        double latitude = number(q, "latitude"), longitude = number(q, "longitude");
        List<Object> list = new ArrayList<Object>();
        for (Merchant m : merchants) {
            if (meters(latitude, longitude, m.latitude, m.longitude) <= MERCHANT_RADIUS_METERS) {
                list.add(map("_id", m.id, "friendly_name", m.friendlyName, "icon", baseUrl() + "images/" + m.id + "/icon.png",
                        "logo", baseUrl() + "images/" + m.id + "/logo.png", "user_access_token", m.accessToken));
            }
        }
        return list;
    }

    private Map<String, Object> paymentConfiguration(Merchant m) {
        return map("payg_duration", m.paygDuration, "payg_initial_duration", m.paygInitialDuration,
                "payg_initial_rate", m.paygInitialRate, "payg_rate", m.paygRate,
                "subs_duration", m.subsDuration, "subs_initial_duration", m.subsInitialDuration,
                "subs_initial_rate", m.subsInitialRate, "subs_monthly_rate", m.subsMonthlyRate, "subs_rate", m.subsRate,
                "subs_plan_id", m.id + "-monthly", "payg_friendly_name", "Pay as you go", "subs_friendly_name", "Monthly pass",
                "payg_initial_rate_formatted", money(m.paygInitialRate), "payg_rate_formatted", money(m.paygRate),
                "subs_initial_rate_formatted", money(m.subsInitialRate), "subs_monthly_rate_formatted", money(m.subsMonthlyRate),
                "subs_rate_formatted", money(m.subsRate), "giropay", m.giropay, "subs_enabled", m.subsEnabled);
    }

    private Object merchantInfo(Merchant m) {
        return map("payments_configuration", paymentConfiguration(m), "currency", m.currency, "domain_name", "spree-bikes.test",
                "eula", m.eula, "friendly_name", m.friendlyName, "from_email", "rides@spree-bikes.test",
                "hex_code_1", "f4f4f4", "hex_code_2", "0b8457", "id", m.id,
                "icon", baseUrl() + "images/" + m.id + "/icon.png", "logo", baseUrl() + "images/" + m.id + "/logo.png",
                "measurements", "metric", "name", m.name, "service_agreement", m.agreement,
                "support_email", "help@spree-bikes.test", "location", point(m.latitude, m.longitude),
                "multiple_bikes", m.multipleBikes, "payments", m.payments, "linka_go", true, "hold_amount", 0, "ride_cap", 0);
    }

    private Object paymentInfo(Merchant m) {
        return map("payments_configuration", paymentConfiguration(m), "payments_stripe_connect", map("pk", m.stripeKey),
                "multiple_bikes", m.multipleBikes, "payments", m.payments);
    }

    private Object testAccessToken(Merchant m) {
        m.accessCount++;
        return map("_id", m.id, "access_token", m.accessToken, "access_token_expireAt", iso(m.createdAt + 365 * 24 * 60 * MINUTE),
                "createdAt", iso(m.createdAt), "modifiedAt", iso(m.createdAt), "name", m.name,
                "access_count", m.accessCount, "is_suspended", false);
    }

    /** Merchant icon and logo, each one solid shape in the merchant's colour. */
    private Reply image(String path) {
        String[] parts = path.split("/");
        Merchant found = null;
        for (Merchant m : merchants) if (parts.length == 4 && m.id.equals(parts[2])) found = m;
        if (found == null || !(parts[3].equals("icon.png") || parts[3].equals("logo.png"))) throw new Refusal(404, "No such image");
        boolean icon = parts[3].equals("icon.png");
        int width = icon ? 64 : 192, height = 64;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                double dx = x - width / 2.0 + 0.5, dy = y - height / 2.0 + 0.5;
                boolean shape = icon ? dx * dx + dy * dy <= 30 * 30 : Math.abs(dy) < 24;
                image.setRGB(x, y, shape ? 0xFF0B8457 : 0x00000000);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Reply reply = new Reply();
        reply.contentType = "image/png";
        reply.body = out.toByteArray();
        return reply;
    }

    private Object geoblocks(Merchant m) {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < m.dropZones.size(); i++) {
            list.add(map("_id", m.dropZoneIds.get(i), "merchant_id", m.id, "description", "Drop zone " + (i + 1),
                    "geoblock", map("type", "Polygon", "coordinates", new double[][][]{m.dropZones.get(i)}),
                    "createdAt", iso(m.createdAt), "modifiedAt", iso(m.createdAt), "removed", false));
        }
        return list;
    }

    /* ------------------------------------------------------------------------------- locks */

    private Object availableLocks(Request q) {
        Merchant m = merchant(q);
        User user = optionalSession(q);
        double lng1 = number(q, "longitudeX"), lat1 = number(q, "latitudeX"), lng2 = number(q, "longitudeY"), lat2 = number(q, "latitudeY");
        List<Object> list = new ArrayList<Object>();
        for (Bike b : m.locks) {
            boolean inBox = b.latitude >= Math.min(lat1, lat2) && b.latitude <= Math.max(lat1, lat2)
                    && b.longitude >= Math.min(lng1, lng2) && b.longitude <= Math.max(lng1, lng2);
            if (!inBox || activeLock(b) != null || reservedForOther(b, user)) continue;
            Map<String, Object> entry = map("location", point(b.latitude, b.longitude), "_id", b.id, "lock_number", b.number,
                    "lock_serial_no", b.mac, "payg_initial_rate_formatted", money(b.paygInitialRate), "payg_rate_formatted", money(b.paygRate),
                    "subs_initial_rate_formatted", money(b.subsInitialRate), "subs_rate_formatted", money(b.subsRate),
                    "advance_reservation", false);
            if (user != null && b.advanceUser == user && now() < b.advanceEnd) {
                entry.putAll(map("advance_reservation", true, "advance_reservation_start_date", iso(b.advanceStart),
                        "advance_reservation_end_date", iso(b.advanceEnd), "advance_reservation_fare", money(b.advanceFare),
                        "advance_reservation_late_fee", money(b.advanceLateFee),
                        "advance_reservation_first_name", user.firstName, "advance_reservation_last_name", user.lastName));
            }
            list.add(entry);
        }
        return list;
    }

    private Object reserve(Request q) {
        User user = session(q);
        Merchant m = merchant(q);
        Bike bike = bikeByName(m, q.param("lock_serial_no"));
        if (activeLock(bike) != null) throw new Refusal(409, "This bike is already in use");
        if (reservedForOther(bike, user)) throw new Refusal(409, "This bike is reserved by another rider");
        if (needsCard(m, user)) throw new Refusal(402, "Please add a payment method first");
        for (Bike b : m.locks) if (b.reservedBy == user) b.reservedBy = null;
        bike.reservedBy = user;
        bike.reservedAt = now();
        return map("lock_number", bike.number, "reservation_end_date", iso(bike.reservedAt + RESERVATION_TIME));
    }

    private Object lockRates(Request q) {
        Merchant m = merchant(q);
        Bike bike = bikeByName(m, required(q, "lock_number", "Please enter a bike number"));
        return map("_id", bike.id, "payg_initial_rate_formatted", money(bike.paygInitialRate), "payg_rate_formatted", money(bike.paygRate),
                "subs_initial_rate_formatted", money(bike.subsInitialRate), "subs_rate_formatted", money(bike.subsRate));
    }

    private Object fetchLock(Request q) {
        User user = session(q);
        Bike bike = bikeByName(merchant(q), q.param("lock_serial_no"));
        RentalLock lock = activeLock(bike);
        if (lock == null || rentalOf(lock).user != user) throw new Refusal(403, "This bike is not part of your rental");
        String[] k = bike.keys;
        return map("name", "Bike " + bike.number, "is_key_registered", true, "is_key_revoked", bike.keyRevoked,
                "access_key_admin", k[0], "access_key_admin_2", k[1], "access_key_user", k[2], "access_key_user_2", k[3],
                "v2_access_key_admin", k[4], "v2_access_key_admin_2", k[5], "v2_access_key_user", k[6], "v2_access_key_user_2", k[7]);
    }

    private Rental rentalOf(RentalLock lock) {
        for (Rental r : rentals) if (r.locks.contains(lock)) return r;
        return null;
    }

    private Object maintenance(Request q) {
        User user = session(q);
        String name = q.param("lock_serial_no") != null ? q.param("lock_serial_no") : q.param("lock_number");
        Bike bike = q.param("access_token") != null ? bikeByName(merchant(q), name) : anyBike(name);
        String message = required(q, "message", "Please describe the problem");
        reports.add("Bike " + bike.number + " maintenance from " + user.email + ": " + message);
        return null;
    }

    private Object activity(Request q) {
        Merchant m = merchant(q);
        Bike bike = bikeByName(m, q.param("lock_serial_no"));
        String latitude = q.param("latitude"), longitude = q.param("longitude");
        if (latitude != null && !latitude.isEmpty() && longitude != null && !longitude.isEmpty() && activeLock(bike) == null) {
            bike.latitude = Double.parseDouble(latitude);
            bike.longitude = Double.parseDouble(longitude);
        }
        reports.add("Bike " + bike.number + " activity " + q.param("linka_activity_status") + ": " + q.param("msg_desc")
                + " (battery " + q.param("battery_percent") + "%)");
        return map("name", "Bike " + bike.number);
    }

    /* ----------------------------------------------------------------------------- rentals */

    private Rental rental(Request q) {
        User user = session(q);
        Merchant m = merchant(q);
        Bike bike;
        if (q.param("lock_number") != null) {
            bike = bikeByNumber(m, (int) number(q, "lock_number"));
        } else {
            bike = bikeByName(m, required(q, "qr_code", "Please scan the bike's code"));
        }
        double[] location = null;
        if (q.param("latitude") != null && q.param("longitude") != null) {
            location = new double[]{number(q, "latitude"), number(q, "longitude")};
        }
        if (!validLocation(location)) location = null;
        int command = (int) number(q, "command");
        if (command == START) return startRental(q, user, m, bike, location);

        RentalLock lock = activeLock(bike);
        Rental rental = lock == null ? null : rentalOf(lock);
        if (rental == null || rental.user != user) throw new Refusal(400, "Bike " + bike.number + " is not in your rental");
        switch (command) {
            case PAUSE:
                if (lock.bitmask == PAUSED) throw new Refusal(400, "The ride is already paused");
                lock.bitmask = PAUSED;
                break;
            case CONTINUE:
                if (lock.bitmask != PAUSED) throw new Refusal(400, "The ride is not paused");
                lock.bitmask = RIDING;
                break;
            case END:
                if (location != null && !inDropZone(m, location)) throw new Refusal(400, "Please end the ride inside a drop zone");
                endLock(lock, location);
                break;
            case CANCEL:
                lock.canceled = true;
                endLock(lock, location);
                break;
            default:
                throw new Refusal(400, "Unknown command " + command);
        }
        if (rental.ended) finish(rental);
        return rental;
    }

    private boolean inDropZone(Merchant m, double[] location) {
        for (double[][] zone : m.dropZones) if (inside(zone, location[0], location[1])) return true;
        return false;
    }

    private Rental startRental(Request q, User user, Merchant m, Bike bike, double[] location) {
        RentalLock active = activeLock(bike);
        if (active != null) {
            throw new Refusal(409, rentalOf(active).user == user ? "This bike is already in your rental" : "This bike is already in use");
        }
        if (reservedForOther(bike, user)) throw new Refusal(409, "This bike is reserved by another rider");
        if (needsCard(m, user)) throw new Refusal(402, "Please add a payment method before renting");
        String source = q.param("card_source");
        if (source != null && !source.isEmpty() && card(user, source) == null) throw new Refusal(400, "Unknown payment card");
        Rental rental = activeRental(user, m);
        if (rental != null && !m.multipleBikes) throw new Refusal(409, "You already have a bike in rental");
        boolean advance = bike.advanceUser == user && now() < bike.advanceEnd;
        if (rental == null) {
            rental = new Rental();
            rental.id = newId();
            rental.user = user;
            rental.merchant = m;
            rental.createdAt = now();
            rental.postPay = m.payments && m.giropay;
            rentals.add(rental);
        }
        if (advance) {
            rental.planType = "advr";
            rental.advanceStart = bike.advanceStart;
            rental.advanceEnd = bike.advanceEnd;
            rental.advanceFare = bike.advanceFare;
            rental.advanceLateFee = bike.advanceLateFee;
            bike.advanceUser = null;
        } else if (!"advr".equals(rental.planType)) {
            // the newest bike's rates apply to every bike of the rental
            boolean subs = "subs".equals(user.paymentPreference) && subscriptionActive(user);
            rental.planType = subs ? "subs" : "payg";
            rental.initialRate = subs ? bike.subsInitialRate : bike.paygInitialRate;
            rental.rate = subs ? bike.subsRate : bike.paygRate;
            rental.initialDuration = subs ? m.subsInitialDuration : m.paygInitialDuration;
            rental.duration = subs ? m.subsDuration : m.paygDuration;
        }
        if (bike.reservedBy == user && now() - bike.reservedAt < RESERVATION_TIME) rental.reservationStart = bike.reservedAt;
        bike.reservedBy = null;
        RentalLock lock = new RentalLock();
        lock.bike = bike;
        lock.start = now();
        lock.startLocation = location != null ? location : new double[]{bike.latitude, bike.longitude};
        rental.locks.add(lock);
        return rental;
    }

    private void endLock(RentalLock lock, double[] location) {
        lock.end = now();
        lock.bitmask = ENDED;
        lock.endLocation = location != null ? location : new double[]{lock.bike.latitude, lock.bike.longitude};
        lock.bike.latitude = lock.endLocation[0];
        lock.bike.longitude = lock.endLocation[1];
        Rental rental = rentalOf(lock);
        boolean open = false;
        for (RentalLock l : rental.locks) open |= l.end == 0;
        rental.ended = !open;
    }

    private void finish(Rental rental) {
        boolean allCanceled = true;
        for (RentalLock l : rental.locks) allCanceled &= l.canceled;
        rental.fareCanceled = allCanceled;
        rental.totalFare = fare(rental);
        rental.postPay = rental.postPay && rental.totalFare > 0;
    }

    /**
     * Each bike pays the initial rate for the initial minutes and the rate for every started
     * period after them; an advance reservation pays its fare, plus the late fee when a bike came
     * back after the booked end. Canceled bikes pay nothing.
     */
    private int fare(Rental rental) {
        int total = 0;
        long lastEnd = 0;
        boolean charged = false;
        for (RentalLock l : rental.locks) {
            if (l.canceled) continue;
            charged = true;
            long end = l.end != 0 ? l.end : now();
            lastEnd = Math.max(lastEnd, end);
            long minutes = (end - l.start + MINUTE - 1) / MINUTE;
            total += rental.initialRate;
            if (minutes > rental.initialDuration && rental.duration > 0) {
                total += (int) ((minutes - rental.initialDuration + rental.duration - 1) / rental.duration) * rental.rate;
            }
        }
        if ("advr".equals(rental.planType)) {
            return charged ? rental.advanceFare + (lastEnd > rental.advanceEnd ? rental.advanceLateFee : 0) : 0;
        }
        return total;
    }

    private Map<String, Object> rentalJson(Rental r) {
        List<Object> locks = new ArrayList<Object>();
        for (RentalLock l : r.locks) {
            locks.add(map("merchantlock", l.bike.id, "merchantlock_lock_number", String.valueOf(l.bike.number),
                    "merchantlock_serial_no", l.bike.mac, "start_date", iso(l.start), "end_date", iso(l.end),
                    "starting_location", point(l.startLocation[0], l.startLocation[1]),
                    "ending_location", l.endLocation == null ? null : point(l.endLocation[0], l.endLocation[1]),
                    "rental_bitmask", l.bitmask));
        }
        int fare = r.ended ? r.totalFare : fare(r);
        return map("_id", r.id, "merchant_id", r.merchant.id, "user_id", r.user.id, "user_email", r.user.email,
                "plan_type", r.planType, "createdAt", iso(r.createdAt), "modifiedAt", iso(now()),
                "reservation_start_date", iso(r.reservationStart),
                "advance_reservation_start_date", iso(r.advanceStart), "advance_reservation_end_date", iso(r.advanceEnd),
                "initial_rate", r.initialRate, "initial_rate_formatted", money(r.initialRate), "initial_duration", r.initialDuration,
                "rate", r.rate, "rate_formatted", money(r.rate), "duration", r.duration,
                "total_fare", fare, "total_fare_formatted", money(fare), "fare_paid", r.farePaid, "fare_canceled", r.fareCanceled,
                "post_pay", r.postPay, "reservation_canceled", false, "locks", locks, "route", routeJson(r));
    }

    private Map<String, Object> routeJson(Rental r) {
        double[] altitudes = new double[r.altitudes.size()], times = new double[r.timestamps.size()];
        for (int i = 0; i < altitudes.length; i++) altitudes[i] = r.altitudes.get(i);
        for (int i = 0; i < times.length; i++) times[i] = r.timestamps.get(i);
        return map("geometry", map("type", "LineString", "coordinates", r.route.toArray(new double[0][])),
                "properties", map("altitude", altitudes, "timestamp", times));
    }

    private Map<String, Object> paymentPreferences(User user) {
        Map<String, Object> prefs = map("payment_preference", user.paymentPreference, "subscription_active", subscriptionActive(user));
        if (user.subsStart != 0) {
            Merchant m = merchants.get(0);
            prefs.put("subscription", map("frequency", "monthly", "plan_id", m.id + "-monthly", "rate", m.subsMonthlyRate,
                    "rate_formatted", money(m.subsMonthlyRate), "canceled", user.subsCanceled,
                    "current_period_start", iso(user.subsStart), "current_period_end", iso(user.subsEnd), "created", iso(user.subsStart)));
        }
        return prefs;
    }

    private Object userState(Request q) {
        User user = session(q);
        Merchant m = merchant(q);
        Rental latest = null;
        for (Rental r : rentals) if (r.user == user && r.merchant == m) latest = r;
        Map<String, Object> data = latest != null ? rentalJson(latest) : map("locks", new ArrayList<Object>());
        data.put("payment_preferences", paymentPreferences(user));
        return data;
    }

    private Rental ownRental(User user, String id) {
        for (Rental r : rentals) if (r.id.equals(id) && r.user == user) return r;
        throw new Refusal(404, "Rental not found");
    }

    private Object routeHistory(Request q) {
        User user = session(q);
        Merchant m = merchant(q);
        List<Object> list = new ArrayList<Object>();
        for (int i = rentals.size() - 1; i >= 0; i--) {
            if (rentals.get(i).user == user && rentals.get(i).merchant == m) list.add(rentalJson(rentals.get(i)));
        }
        return list;
    }

    private Object geoAdd(Request q) {
        User user = session(q);
        if (q.json == null) throw new Refusal(400, "Expected a JSON body");
        Rental rental = ownRental(user, q.param("rental_id"));
        GeoPoints points = gson.fromJson(q.json, GeoPoints.class);
        int n = points.coordinates == null ? 0 : points.coordinates.size();
        if (points.altitude == null || points.timestamp == null || points.altitude.size() != n || points.timestamp.size() != n) {
            throw new Refusal(400, "coordinates, altitude and timestamp must have the same length");
        }
        for (double[] c : points.coordinates) {
            if (c == null || c.length != 2 || !validLocation(new double[]{c[1], c[0]})) throw new Refusal(400, "Invalid coordinate");
        }
        rental.route.addAll(points.coordinates);
        rental.altitudes.addAll(points.altitude);
        for (Long t : points.timestamp) rental.timestamps.add(t.doubleValue());
        return map("points", rental.route.size());
    }

    static class GeoPoints {
        List<double[]> coordinates;
        List<Double> altitude;
        List<Long> timestamp;
    }

    private Object geoCoordinates(Request q) {
        Rental rental = ownRental(session(q), q.param("rental_id"));
        return map("_id", rental.id, "route", routeJson(rental));
    }

    /* ----------------------------------------------------------------------------- payments */

    private User paymentUser(Request q) {
        User user = session(q);
        Merchant m = merchant(q);
        if (!m.payments || m.stripeKey == null) throw new Refusal(400, "Stripe Connect not configured for this service");
        return user;
    }

    private static Card card(User user, String id) {
        for (Card c : user.cards) if (c.id.equals(id)) return c;
        return null;
    }

    private Object cards(Request q) {
        User user = paymentUser(q);
        if (user.customer == null) throw new Refusal(400, "No stripe customer for this user");
        List<Object> list = new ArrayList<Object>();
        for (Card c : user.cards) {
            list.add(map("id", c.id, "brand", c.brand, "country", "DE", "customer", user.customer, "cvc_check", "pass",
                    "exp_month", c.expMonth, "exp_year", c.expYear, "funding", "credit", "last4", c.last4,
                    "name", user.firstName + " " + user.lastName, "object", "card"));
        }
        return list;
    }

    private Object addCustomer(Request q) {
        User user = paymentUser(q);
        if (user.customer == null) user.customer = "cus_" + newToken().substring(0, 14);
        return map("customer", user.customer);
    }

    /**
     * A card token names its card as tok_BRAND_LAST4_MONTH_YEAR; a token in any other form keeps
     * its last four characters and an unknown brand. Each token is used once.
     */
    private Object addCard(Request q) {
        User user = paymentUser(q);
        if (user.customer == null) throw new Refusal(400, "No stripe customer for this user");
        String source = required(q, "source", "The card token is missing");
        if (user.usedSources.contains(source)) throw new Refusal(400, "This card token was already used");
        Card card = new Card();
        card.id = "card_" + newToken().substring(0, 20);
        String[] parts = source.split("_");
        if (parts.length == 5 && parts[2].matches("\\d{4}") && parts[3].matches("\\d{1,2}") && parts[4].matches("\\d{4}")) {
            card.brand = parts[1];
            card.last4 = parts[2];
            card.expMonth = Integer.parseInt(parts[3]);
            card.expYear = Integer.parseInt(parts[4]);
            Calendar today = Calendar.getInstance();
            today.setTimeInMillis(now());
            if (card.expYear * 12 + card.expMonth < today.get(Calendar.YEAR) * 12 + today.get(Calendar.MONTH) + 1) {
                throw new Refusal(400, "This card has expired");
            }
        } else {
            card.brand = "Unknown";
            card.last4 = source.length() > 4 ? source.substring(source.length() - 4) : source;
        }
        user.usedSources.add(source);
        user.cards.add(card);
        return map("id", card.id);
    }

    private Object removeCard(Request q) {
        User user = paymentUser(q);
        Card card = card(user, q.param("source"));
        if (card == null) throw new Refusal(404, "Card not found");
        if (user.cards.size() == 1) throw new Refusal(400, "You must keep at least one payment method");
        user.cards.remove(card);
        return null;
    }

    private Object payAsYouGo(Request q) {
        User user = session(q);
        Merchant m = merchant(q);
        if (needsCard(m, user)) throw new Refusal(402, "Please add a payment method first");
        // an active subscription runs to the end of its period
        if (subscriptionActive(user)) user.subsCanceled = true;
        user.paymentPreference = "payg";
        return paymentPreferences(user);
    }

    private Object subscribe(Request q) {
        User user = session(q);
        Merchant m = merchant(q);
        if (!m.subsEnabled) throw new Refusal(400, "This service offers no subscription");
        if (needsCard(m, user)) throw new Refusal(402, "Please add a payment method first");
        if (!subscriptionActive(user)) {
            user.subsStart = now();
            Calendar end = Calendar.getInstance();
            end.setTimeInMillis(user.subsStart);
            end.add(Calendar.MONTH, 1);
            user.subsEnd = end.getTimeInMillis();
        }
        user.subsCanceled = false;
        user.paymentPreference = "subs";
        return paymentPreferences(user);
    }

    /* ------------------------------------------------------------- directions and weather */

    private static double[] latLng(String text) {
        if (text == null) return null;
        String[] parts = text.split(",");
        try {
            double[] p = {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
            return validLocation(p) ? p : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A straight route from origin to destination in three steps, Google Directions shaped. */
    private Reply directions(Request q) {
        // Origin and destination are read only as "lat,lng" pairs; an address or place ID gives
        // INVALID_REQUEST with no routes here, whereas Google's Directions API geocodes such text.
        // No key is checked either, while Google refuses a request without a valid key with
        // REQUEST_DENIED.
        double[] from = latLng(q.query.get("origin")), to = latLng(q.query.get("destination"));
        if (from == null || to == null) return json(200, map("status", "INVALID_REQUEST", "routes", new ArrayList<Object>()));
        String mode = q.query.get("mode") == null ? "driving" : q.query.get("mode");
        // Travel speed is fixed by mode: walking 1.4 m/s, bicycling 4.2 m/s, and every other mode,
        // transit included, 11 m/s. Google instead plans each mode over its real network and
        // returns transit-specific steps. For example, 1400 m walking is 1000 s, which becomes "17
        // mins".
        double speed = mode.equals("walking") ? 1.4 : mode.equals("bicycling") ? 4.2 : 11.0;
        boolean imperial = "imperial".equals(q.query.get("units"));
        int stepCount = 3;
        List<Object> steps = new ArrayList<Object>();
        double[][] all = new double[stepCount + 1][];
        // The route is the straight line from origin to destination, cut into three equal steps by
        // interpolating in degrees. Google follows roads and returns as many steps as the turns
        // need. With origin 52.52,13.40 and destination 52.53,13.43, the step points are
        // 52.52,13.40, then about 52.5233,13.41, then 52.5267,13.42, then 52.53,13.43.
        for (int i = 0; i <= stepCount; i++) {
            all[i] = new double[]{from[0] + (to[0] - from[0]) * i / stepCount, from[1] + (to[1] - from[1]) * i / stepCount};
        }
        for (int i = 0; i < stepCount; i++) {
            double length = meters(all[i][0], all[i][1], all[i + 1][0], all[i + 1][1]);
            steps.add(map("distance", distance(length, imperial), "duration", duration(length / speed),
                    "start_location", map("lat", all[i][0], "lng", all[i][1]), "end_location", map("lat", all[i + 1][0], "lng", all[i + 1][1]),
                    "polyline", map("points", polyline(all[i], all[i + 1])), "travel_mode", mode.toUpperCase(Locale.US),
                    "html_instructions", i == 0 ? "Head toward the destination" : "Continue straight"));
        }
        double length = meters(from[0], from[1], to[0], to[1]);
        Map<String, Object> leg = map("distance", distance(length, imperial), "duration", duration(length / speed),
                "start_address", q.query.get("origin"), "end_address", q.query.get("destination"),
                "start_location", map("lat", from[0], "lng", from[1]), "end_location", map("lat", to[0], "lng", to[1]), "steps", steps);
        Map<String, Object> route = map("summary", "Straight line", "legs", Arrays.asList(leg),
                "overview_polyline", map("points", polyline(from, to)));
        return json(200, map("status", "OK", "routes", Arrays.asList(route)));
    }

    private static Map<String, Object> distance(double meters, boolean imperial) {
        String text;
        if (imperial) {
            double miles = meters / 1609.344;
            text = miles < 0.1 ? Math.round(meters * 3.28084) + " ft" : String.format(Locale.US, "%.1f mi", miles);
        } else {
            text = meters < 1000 ? Math.round(meters) + " m" : String.format(Locale.US, "%.1f km", meters / 1000);
        }
        return map("text", text, "value", Math.round(meters));
    }

    private static Map<String, Object> duration(double seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60));
        String text = minutes < 60 ? minutes + (minutes == 1 ? " min" : " mins")
                : minutes / 60 + (minutes / 60 == 1 ? " hour " : " hours ") + minutes % 60 + " mins";
        return map("text", text, "value", Math.round(seconds));
    }

    /** Google's encoded polyline format. */
    private static String polyline(double[]... points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long v = delta < 0 ? ~(delta << 1) : delta << 1;
                while (v >= 0x20) {
                    sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                sb.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    /**
     * Current weather, OpenWeatherMap shaped: a temperature from latitude and season, clear sky,
     * and a day or night icon from the local solar time.
     */
    private Reply weather(Request q) {
        double latitude, longitude;
        try {
            // Only lat and lon are read. OpenWeatherMap also accepts a city name, city ID or zip
            // code, and answers 401 without a valid appid. This server checks no key and fails any
            // request that lacks a numeric lat or lon.
            latitude = Double.parseDouble(q.query.get("lat"));
            longitude = Double.parseDouble(q.query.get("lon"));
        } catch (RuntimeException e) {
            return json(400, map("cod", "400", "message", "Nothing to geocode"));
        }
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(now());
        // `season` is +1 around mid-January and -1 around mid-July in the north, with its sign
        // flipped in the south. The result is a formula, not an observation. For latitude 52.52 on
        // day 15 it is cos(0) = 1, so celsius = 27 - 21.008 - 9 = -3.008. In metric that is
        // reported as -3.01, and with no units as 270.14 K.
        double season = Math.cos(2 * Math.PI * (utc.get(Calendar.DAY_OF_YEAR) - 15) / 365.0) * Math.signum(latitude);
        double celsius = 27 - 0.4 * Math.abs(latitude) - 9 * season;
        // Day or night comes from UTC time shifted by longitude/15 hours, not from sunrise and
        // sunset as OpenWeatherMap uses. At 12:00 UTC and longitude 13.405, the solar hour is
        // 12.89, so the icon is "01d". At 20:00 UTC the solar hour is 20.89, so the icon is "01n".
        double solarHour = (utc.get(Calendar.HOUR_OF_DAY) + utc.get(Calendar.MINUTE) / 60.0 + longitude / 15 + 24) % 24;
        String units = q.query.get("units");
        double temp = "metric".equals(units) ? celsius : "imperial".equals(units) ? celsius * 9 / 5 + 32 : celsius + 273.15;
        temp = Math.round(temp * 100) / 100.0;
        // The sky is always condition 800, "clear sky". OpenWeatherMap reports the observed
        // condition, which can list several weather entries.
        Map<String, Object> sky = map("id", 800, "main", "Clear", "description", "clear sky",
                "icon", solarHour >= 6 && solarHour < 18 ? "01d" : "01n");
        // Humidity is always 60 and pressure always 1013, and name is empty. Fields OpenWeatherMap
        // also returns, such as wind, clouds, visibility, feels_like, timezone and sys with
        // sunrise and sunset, are absent, so a client that reads them finds nothing.
        return json(200, map("coord", map("lon", longitude, "lat", latitude), "weather", Arrays.asList(sky),
                "main", map("temp", temp, "humidity", 60, "pressure", 1013), "dt", now() / 1000, "name", "", "cod", 200));
    }
}
