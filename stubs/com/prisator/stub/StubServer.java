package com.prisator.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prisator.RemotoBuildConfiguration;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Stand-in, on this machine's loopback, for every server the app talks to: the car maker's API
 * (reached by the Retrofit client in api/server and by the older client in server/), its status
 * server, the help desk's ticket API, the reverse geocoder, and the other backends Remoto.Builder
 * offers (orders, insurance, InfinityCa, GPS RUAMC: see Backends). StubServer.start() runs it in
 * process and sets the system property remoto.server.url (RemotoBuildConfiguration.serverUrl), so
 * every base URL of the app points at it.
 *
 * It answers the requests the app's code makes, in the JSON the app's models read, from what it
 * holds in memory: accounts (phone and PIN) with their cars, the state the cars' commands change,
 * the events that make their history, and what the app posted. The demo account demo/1111 is one
 * of them: the maker's showcase, with no car to pay for, so it is served without the 402. Every
 * other account's car is unpaid: a request carrying "Server-Check: payment" is refused with 402
 * until a test calls markPaid; only the pay info, with which the app opens the payment provider's
 * page (a plain page served here), passes.
 */
public final class StubServer {

    private static final String DEMO_PHONE = "demo";
    private static final String DEMO_PIN = "1111";
    private static final String DEMO_VIN = "XW8DM000000000001";

    private static final long MINUTE = 60 * 1000;
    private static final double[] DEMO_AWAY = {25.1972, 55.2744};

    private static StubServer running;

    private final HttpServer http;
    private final Random random = new Random();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Car> cars = new HashMap<>();
    private final Map<String, String> sms = new HashMap<>();
    private final List<String> tickets = new ArrayList<>();
    /**
     * The maker's special offers by id, as a push names them.
     */
    private final Map<String, JsonObject> specials = new HashMap<>();
    private final Backends backends = new Backends();
    /**
     * What the status server reports: 0 no maintenance, 1 maintenance planned, 2 under way.
     */
    private int serviceStatus;
    private String serviceStartUtc;
    private String serviceEndUtc;

    private static final class Account {
        final String phone;
        String pin;
        final Car car;
        final boolean owner;
        String firstName = "";
        String lastName = "";
        String email = "";
        int utcDiff;
        boolean agreementAccepted;
        final List<String> pushTokens = new ArrayList<>();

        Account(String phone, String pin, Car car, boolean owner) {
            this.phone = phone;
            this.pin = pin;
            this.car = car;
            this.owner = owner;
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /**
     * Starts the server once in this process, on a free loopback port, and points the app at it.
     */
    public static synchronized StubServer start() throws IOException {
        if (running == null) {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            running = new StubServer(http);
            http.createContext("/", running::handle);
            http.start();
        }
        System.setProperty(RemotoBuildConfiguration.SERVER_URL_PROPERTY, running.url());
        return running;
    }

    private StubServer(HttpServer http) {
        this.http = http;
        // The demo car has a past: installed three days ago at home, a trip yesterday to a place
        // where its doors were locked, and back home today.
        long now = now();
        Car demo = new Car(DEMO_VIN, now - 3 * Car.DAY);
        cars.put(DEMO_VIN, demo);
        demo.command(100, now - Car.DAY - 3 * MINUTE);
        demo.latitude = DEMO_AWAY[0];
        demo.longitude = DEMO_AWAY[1];
        demo.command(108, now - Car.DAY - 2 * MINUTE);
        demo.command(102, now - Car.DAY - MINUTE);
        demo.command(100, now - 3 * MINUTE);
        demo.latitude = Car.HOME_LATITUDE;
        demo.longitude = Car.HOME_LONGITUDE;
        demo.command(102, now - 2 * MINUTE);
        addAccount(DEMO_PHONE, DEMO_PIN, DEMO_VIN, "Demo", "User");
    }

    /**
     * Base URL of the server, e.g. http://127.0.0.1:41234.
     */
    public String url() {
        InetAddress address = http.getAddress().getAddress();
        String host = address.getHostAddress();
        return "http://" + (address instanceof Inet6Address ? "[" + host + "]" : host) + ":" + http.getAddress().getPort();
    }

    // --- calls of the tests ---------------------------------------------------------------------

    /**
     * A car whose unit the maker has installed; registration can then find it by its VIN.
     */
    public synchronized void addVehicle(String vin) {
        car(vin);
    }

    /**
     * The driver turns the key in this car, as registration's engine check asks.
     */
    public synchronized void startEngine(String vin) {
        car(vin).engineOn = true;
    }

    /**
     * The car with this VIN has been driven to this point and stands there.
     */
    public synchronized void moveVehicle(String vin, double latitude, double longitude) {
        Car car = car(vin);
        car.latitude = latitude;
        car.longitude = longitude;
    }

    /**
     * The car's unit loses (false) or regains (true) its connection to the server.
     */
    public synchronized void setOnline(String vin, boolean online) {
        car(vin).online = online;
    }

    /**
     * The dealer switches the car's service mode on or off; its settings show it.
     */
    public synchronized void setServiceMode(String vin, boolean on) {
        car(vin).settings.getAsJsonObject("ModesSettings").addProperty("IsServiceModeEnabled", on);
    }

    /**
     * An account owning the car with this VIN (added if unknown), as registration would leave it.
     */
    public synchronized void addAccount(String phone, String pin, String vin, String firstName, String lastName) {
        Account account = new Account(phone, pin, car(vin), true);
        account.firstName = firstName;
        account.lastName = lastName;
        accounts.put(phone, account);
    }

    /**
     * Marks the car of this account paid for the next 30 days.
     */
    public synchronized void markPaid(String phone) {
        Car car = accounts.get(phone).car;
        car.paid = true;
        car.payTo = now() + 30 * Car.DAY;
    }

    /**
     * The last text message sent to this phone (its PIN), or null.
     */
    public synchronized String sms(String phone) {
        return sms.get(phone);
    }

    /**
     * The help-desk tickets filed, as posted.
     */
    public synchronized List<String> tickets() {
        return new ArrayList<>(tickets);
    }

    /**
     * The UTC offset, in hours, the app last posted for this account.
     */
    public synchronized int utcDiff(String phone) {
        return accounts.get(phone).utcDiff;
    }

    /**
     * A phone the owner of this account's car has authorised, as accounts/add leaves it; its PIN
     * is sent by text message.
     */
    public synchronized void addPhone(String ownerPhone, String phone) {
        authorise(accounts.get(ownerPhone).car, phone);
    }

    /**
     * The push tokens this account is subscribed with.
     */
    public synchronized List<String> pushTokens(String phone) {
        return new ArrayList<>(accounts.get(phone).pushTokens);
    }

    /**
     * A special offer of the maker to its users, which a push names by the id returned.
     */
    public synchronized String addSpecial(String title, String content, String callContact) {
        JsonObject special = new JsonObject();
        special.addProperty("Title", title);
        special.addProperty("Content", content);
        special.addProperty("CallContact", callContact);
        String id = Integer.toString(specials.size() + 1);
        specials.put(id, special);
        return id;
    }

    private void authorise(Car car, String phone) {
        Account added = new Account(phone, String.format(Locale.US, "%04d", random.nextInt(10000)), car, false);
        accounts.put(phone, added);
        sms.put(phone, added.pin);
    }

    /**
     * Sets what the status server reports; the times are passed on as given.
     */
    public synchronized void setServiceStatus(int status, String startUtc, String endUtc) {
        serviceStatus = status;
        serviceStartUtc = startUtc;
        serviceEndUtc = endUtc;
    }

    private Car car(String vin) {
        return cars.computeIfAbsent(vin, v -> new Car(v, now()));
    }

    // --- HTTP ----------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            synchronized (this) {
                reply = answer(exchange.getRequestMethod(), exchange.getRequestURI(),
                        exchange.getRequestHeaders(), body);
            }
        } catch (RuntimeException e) {
            // A body or parameter that is not what the call takes.
            reply = error(400, String.valueOf(e.getMessage()));
        }
        byte[] bytes = reply.body;
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply answer(String method, URI uri, Headers headers, String body) {
        String path = uri.getRawPath();
        Map<String, String> query = query(uri.getRawQuery());
        String call = method + " " + path;
        if (call.startsWith("GET " + IMAGES)) {
            // Where feed/image points: a plain download, without key or sign-in.
            return mapImage(path.substring(IMAGES.length()).replace(".png", ""));
        }
        switch (call) {
            case "GET /maps/api/geocode/json":
                return json(geocode(query.get("latlng")));
            case "GET /api/status":
                JsonObject status = new JsonObject();
                status.addProperty("ServiceStatusType", serviceStatus);
                status.addProperty("ServiceStartUtc", serviceStartUtc);
                status.addProperty("ServiceEndUtc", serviceEndUtc);
                return json(status);
            case "POST /api/v2/tickets.json":
                return ticket(headers, body);
            case "GET /agreement":
                return new Reply(200, "text/plain; charset=utf-8",
                        "User agreement: the service starts, locks and locates your car on your request.");
            case "GET /Merchant/Index.aspx":
                // The payment provider's page, which the app opens with the pay info's user and
                // sum. Paying there is not stood in for: only a test's markPaid marks paid.
                return new Reply(200, "text/html; charset=utf-8", "<html><body>Pay " + query.get("OutSum")
                        + " for " + query.get("shpUserId") + "</body></html>");
            default:
                Reply backend = backends.answer(call, query, headers, body);
                if (backend != null) {
                    return backend;
                }
                break;
        }

        // The car maker's API.
        if (headers.getFirst("apikey") == null) {
            return error(403, "No API key");
        }
        Account account = null;
        String authorization = headers.getFirst("Authorization");
        if (authorization != null) {
            account = signIn(authorization);
            if (account == null) {
                return error(401, "Wrong phone or PIN");
            }
            // The pay info is what an unpaid account pays with, so the paywall does not hold it;
            // nor does it hold the demo account, which has no car to pay for.
            if ("payment".equals(headers.getFirst("Server-Check")) && !account.car.paid && !call.equals(PAY_INFO)
                    && !account.phone.equals(DEMO_PHONE)) {
                return error(402, "Payment required");
            }
        }
        Reply reply = answerAnyone(call, query, body);
        if (reply != null) {
            return reply;
        }
        if (account == null) {
            return error(401, "Sign in first");
        }
        reply = answerAccount(account, call, query, body);
        return reply != null ? reply : error(404, "Not found: " + call);
    }

    private Account signIn(String authorization) {
        if (!authorization.startsWith("Basic ")) {
            return null;
        }
        String credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
                StandardCharsets.UTF_8);
        int colon = credentials.indexOf(':');
        Account account = colon < 0 ? null : accounts.get(credentials.substring(0, colon));
        return account != null && account.pin.equals(credentials.substring(colon + 1)) ? account : null;
    }

    /**
     * Calls made before sign-in: registration, catalogues, the support line, and the orders and
     * insurance backends (Backends). Null for others.
     */
    private Reply answerAnyone(String call, Map<String, String> query, String body) {
        JsonObject catalogue;
        switch (call) {
            case "POST /api/v1/users/checkphone":
                return accounts.containsKey(text(object(body), "MobilePhone")) ? ok() : error(404, "Unknown phone");
            case "POST /api/v1/users/checkvin":
                return cars.containsKey(text(object(body), "Vin")) ? ok() : error(404, "No unit in this car");
            case "POST /api/v2/users/registrationnumber": {
                Car car = cars.get(text(object(body), "Vin"));
                if (car == null || car.plate.isEmpty()) {
                    return error(404, "Registration number unknown");
                }
                JsonObject number = new JsonObject();
                number.addProperty("RegistrationNumber", car.plate);
                return json(number);
            }
            case "GET /api/v1/users/newvehicle": {
                Car car = cars.get(query.get("Vin"));
                if (car == null) {
                    return error(404, "No unit in this car");
                }
                JsonObject vehicle = new JsonObject();
                String[] brand = Catalogue.brandOf(car.modelId);
                vehicle.addProperty("BrandId", brand == null ? null : brand[0]);
                vehicle.addProperty("ModelId", car.modelId);
                vehicle.addProperty("ModificationId", car.modificationId);
                vehicle.addProperty("TransmissionType", car.transmission);
                vehicle.addProperty("Year", car.year);
                vehicle.addProperty("Mileage", car.mileage);
                return json(vehicle);
            }
            case "GET /api/v1/users/verifyengine": {
                Car car = cars.get(query.get("Vin"));
                if (car == null) {
                    return error(404, "No unit in this car");
                }
                JsonObject engine = new JsonObject();
                engine.addProperty("IsEngineRunning", car.engineOn);
                return json(engine);
            }
            case "POST /api/v2/users/newprofile":
                return newProfile(object(body));
            case "POST /api/v1/remote/startactivation": {
                JsonObject activation = object(body);
                Account account = accounts.get(text(activation, "PhoneNumber"));
                if (account == null || !account.car.vin.equals(text(activation, "VehicleIdentifier"))) {
                    return error(404, "No such phone for this car");
                }
                sms.put(account.phone, account.pin);
                return ok();
            }
            case "POST /api/v1/remote/confirmpin": {
                JsonObject confirmation = object(body);
                Account account = accounts.get(text(confirmation, "MobilePhone"));
                if (account == null) {
                    return error(404, "Unknown phone");
                }
                return account.pin.equals(text(confirmation, "Pin")) ? ok() : error(401, "Wrong PIN");
            }
            case "GET /api/v2/countries":
                return json(Catalogue.countries());
            case "GET /api/v2/cities":
                catalogue = Catalogue.cities(query.get("CountryId"));
                return catalogue != null ? json(catalogue) : error(404, "Unknown country");
            case "GET /api/v1/brands":
                return json(Catalogue.brands());
            case "GET /api/v1/models":
                catalogue = Catalogue.models(query.get("BrandId"));
                return catalogue != null ? json(catalogue) : error(404, "Unknown brand");
            case "GET /api/v1/modif":
                catalogue = Catalogue.modifications(query.get("ModelId"));
                return catalogue != null ? json(catalogue) : error(404, "Unknown model");
            case "GET /api/v2/transmissiontypes":
                return json(Catalogue.transmissions());
            case "GET /api/v2/supportphone": {
                String phone = Catalogue.supportPhone(query.get("Prefix"));
                if (phone == null) {
                    return error(404, "No support line for this country");
                }
                JsonObject support = new JsonObject();
                support.addProperty("Phone", phone);
                return json(support);
            }
            default:
                return backends.answerWithKey(call, query, body);
        }
    }

    /**
     * Creates the account and sends its PIN by text message.
     */
    private Reply newProfile(JsonObject profile) {
        String phone = text(profile, "MobilePhone");
        if (phone == null || accounts.containsKey(phone)) {
            return error(409, "This phone already has an account");
        }
        Car car = car(text(profile, "Vin"));
        if (Catalogue.model(text(profile, "ModelId")) != null) {
            car.modelId = text(profile, "ModelId");
            car.modificationId = text(profile, "ModificationId");
        }
        car.transmission = profile.get("TransmissionType").getAsInt();
        car.year = profile.get("Year").getAsInt();
        car.mileage = profile.get("Mileage").getAsInt();
        car.plate = String.valueOf(text(profile, "RegistrationNumber"));
        Account account = new Account(phone, String.format(Locale.US, "%04d", random.nextInt(10000)), car, true);
        account.firstName = text(profile, "FirstName");
        account.lastName = text(profile, "LastName");
        account.email = text(profile, "Email");
        accounts.put(phone, account);
        sms.put(phone, account.pin);
        JsonObject verification = new JsonObject();
        verification.addProperty("VerificationCode", Integer.toString(100000 + random.nextInt(900000)));
        return json(verification);
    }

    /**
     * Calls of a signed-in account. Null for others.
     */
    private Reply answerAccount(Account account, String call, Map<String, String> query, String body) {
        Car car = account.car;
        long now = now();
        if (call.startsWith("GET /api/v1/user/specials/")) {
            JsonObject special = specials.get(call.substring(call.lastIndexOf('/') + 1));
            return special != null ? json(special) : error(404, "No such offer");
        }
        switch (call) {
            case "GET /api/v2/devices":
                return json(car.deviceInfo(now));
            case "POST /api/v1/devices/commands":
                return car.command(object(body).getAsJsonObject("Info").get("CommandType").getAsInt(), now)
                        ? ok() : error(400, "Unknown command");
            case "GET /api/v2/devices/location":
                return json(car.location());
            case "GET /api/v1/users/me/vehicle":
                return json(vehicle(car));
            case "GET /api/v2/users/me":
                return json(profile(account));
            case "POST /api/v2/users/me": {
                JsonObject user = object(body);
                account.firstName = text(user, "FirstName");
                account.lastName = text(user, "LastName");
                account.email = text(user, "Email");
                return ok();
            }
            case PAY_INFO:
                return json(payInfo(account, object(body)));
            case "GET /api/v2/users/minime": {
                JsonObject mini = new JsonObject();
                mini.addProperty("FirstName", account.firstName);
                mini.addProperty("LastName", account.lastName);
                mini.add("Thumbnail", JsonNull.INSTANCE);
                mini.addProperty("VehicleModel", car.modelName());
                return json(mini);
            }
            case "POST /api/v2/users/setUtcDiff":
                account.utcDiff = Integer.parseInt(query.get("UtcDiff"));
                return ok();
            case "GET /api/v2/users/userAgreementAcceptedOrNot": {
                JsonObject agreement = new JsonObject();
                agreement.addProperty("AgreementAccepted", account.agreementAccepted);
                agreement.addProperty("AgreementUrl", url() + "/agreement");
                return json(agreement);
            }
            case "POST /api/v2/users/acceptUserAgreement":
                account.agreementAccepted = true;
                return ok();
            case "POST /api/v1/remote/changepin": {
                JsonObject change = object(body);
                String pin = text(change, "NewPin");
                if (!account.pin.equals(text(change, "ConfirmationCode"))) {
                    return error(400, "Wrong PIN");
                }
                if (pin == null || pin.isEmpty() || !pin.equals(text(change, "NewPinConfirm"))) {
                    return error(400, "The new PINs differ");
                }
                account.pin = pin;
                return ok();
            }
            case "GET /api/v2.1/remote/settings": {
                JsonObject settings = car.settings.deepCopy();
                settings.addProperty("IsOwner", account.owner);
                return json(settings);
            }
            case "PUT /api/v2.1/remote/settings":
                car.settings = object(body);
                return ok();
            case "POST /api/v2.1/remote/specifiedsettings":
                Car.merge(car.settings, object(body));
                return ok();
            case "GET /api/v2/remote/areas/allowed": {
                JsonObject areas = new JsonObject();
                areas.add("Polygon", car.area.deepCopy());
                return json(areas);
            }
            case "POST /api/v2/remote/areas/allowed":
                car.area = object(body).getAsJsonArray("Polygon");
                return ok();
            case "GET /api/v1/remote/profile/accounts": {
                JsonArray phones = new JsonArray();
                for (Account other : accounts.values()) {
                    if (other.car == car) {
                        phones.add(other.phone);
                    }
                }
                JsonObject list = new JsonObject();
                list.add("Phones", phones);
                return json(list);
            }
            case "POST /api/v1/remote/profile/accounts/add": {
                String phone = text(object(body), "Phone");
                if (!account.owner) {
                    return error(403, "Only the owner adds phones");
                }
                if (phone == null || accounts.containsKey(phone)) {
                    return error(409, "This phone already has an account");
                }
                authorise(car, phone);
                return ok();
            }
            case "POST /api/v1/remote/profile/accounts/delete": {
                Account other = accounts.get(text(object(body), "Phone"));
                // The owner removes any other phone of the car; another phone only itself.
                if (!account.owner && other != account) {
                    return error(403, "Only the owner removes other phones");
                }
                if (other == null || other.car != car || other.owner) {
                    return error(404, "No such phone to remove");
                }
                accounts.remove(other.phone);
                return ok();
            }
            case "POST /api/v1/services/pushsubscription":
                account.pushTokens.add(text(object(body), "Token"));
                return ok();
            case "POST /api/v2/services/pushunsubscribe":
                account.pushTokens.remove(text(object(body), "Token"));
                return ok();
            case "GET /api/v2.2/remote/feed/":
                return feed(car, millis(query.get("Date")), Long.MIN_VALUE, now);
            case "GET /api/v2.3/remote/feed/day/": {
                long day = millis(query.get("Date"));
                return feed(car, day + Car.DAY, day, now);
            }
            case "GET /api/v2.2/remote/feed/scroll":
                return scroll(car, query.get("StartRouteId"), Integer.parseInt(query.get("direction")), now);
            case "GET /api/v2/remote/feed/image": {
                String id = query.get("ImageId");
                if (car.item(id, now) == null) {
                    return error(404, "No such route");
                }
                JsonObject image = new JsonObject();
                image.addProperty("AcpectRatio", 2.0);
                image.addProperty("Url", url() + IMAGES + id + ".png");
                return json(image);
            }
            case "GET /api/v2/remote/route": {
                JsonObject item = car.item(query.get("RouteId"), now);
                if (item == null) {
                    return error(404, "No such route");
                }
                JsonArray points = new JsonArray();
                // Where the item starts, its events, where it ends.
                points.add(wayPoint(item.get("StartDate").getAsString(), item.get("StartPoint").getAsString()));
                for (JsonElement event : item.getAsJsonArray("Events")) {
                    JsonObject e = event.getAsJsonObject();
                    points.add(wayPoint(e.get("Time").getAsString(), e.get("Latitude") + "," + e.get("Longitude")));
                }
                points.add(wayPoint(item.get("EndDate").getAsString(), item.get("EndPoint").getAsString()));
                JsonObject route = new JsonObject();
                route.add("Data", points);
                return json(route);
            }
            case "GET /api/v2/remote/eventInfo": {
                JsonObject event = car.event(query.get("eventId"));
                return event != null ? json(event) : error(404, "No such event");
            }
            case "GET /api/v2/remote/charts": {
                JsonObject item = car.item(query.get("routeId"), now);
                if (item == null) {
                    return error(404, "No such route");
                }
                long start = millis(item.get("StartDate").getAsString());
                return json(car.chart(start, start + 1, now));
            }
            // The app names the day its week starts on.
            case "GET /api/v2.1/remote/efficiencycharts/manydays":
                return json(car.weekChart(millis(query.get("DateTime")), now));
            case "GET /api/v2.1/remote/feed/score/": {
                JsonObject week = car.weekChart(millis(query.get("Date")), now);
                JsonObject score = new JsonObject();
                for (String key : new String[]{"Mileage", "Score", "Duration"}) {
                    score.add(key, week.get(key));
                }
                return json(score);
            }
            case "GET /api/v2/remote/motimessage": {
                int count = 0;
                for (JsonObject event : car.events) {
                    if (millis(event.get("Time").getAsString()) >= Car.weekStart(now)) {
                        count++;
                    }
                }
                // Two sentences parted by "! ", as HistoryInfoFragment shows them.
                return new Reply(200, "text/plain; charset=utf-8", "Keep it up! You sent your car " + count
                        + (count == 1 ? " command" : " commands") + " this week.");
            }
            default:
                return null;
        }
    }

    private static final String PAY_INFO = "POST /api/v1/authExt/payinfo";
    /**
     * The secret the app signs its pay-info request with (ActivityShouldPay), and what paying for
     * 30 days (markPaid's period) costs.
     */
    private static final String PAY_INFO_SECRET = "YOUR_PAY_INFO_SECRET";
    private static final String PRICE = "1000";

    /**
     * What the payment page is opened with: the account as the payment's user id and the sum to
     * pay; Success "false" when the body's phone, PIN (DeviceId) or signature are not the
     * account's.
     */
    private static JsonObject payInfo(Account account, JsonObject request) {
        JsonObject info = new JsonObject();
        String signature = md5(account.phone + ":" + account.pin + ":" + PAY_INFO_SECRET);
        if (!account.phone.equals(text(request, "Phone")) || !account.pin.equals(text(request, "DeviceId"))
                || !signature.equals(text(request, "Signature"))) {
            info.addProperty("Success", "false");
            return info;
        }
        JsonObject user = new JsonObject();
        user.addProperty("Id", account.phone);
        user.addProperty("CountToPay", PRICE);
        info.addProperty("Success", "true");
        info.add("UserModel", user);
        return info;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject vehicle(Car car) {
        String[] brand = Catalogue.brandOf(car.modelId);
        String[] model = Catalogue.model(car.modelId);
        JsonObject brandJson = new JsonObject();
        brandJson.addProperty("Id", brand == null ? null : brand[0]);
        brandJson.addProperty("Name", brand == null ? null : brand[1]);
        JsonObject modelJson = new JsonObject();
        modelJson.addProperty("Name", model == null ? null : model[1]);
        modelJson.add("Brand", brandJson);
        JsonObject vehicle = new JsonObject();
        vehicle.addProperty("Id", car.vin);
        vehicle.addProperty("Vin", car.vin);
        vehicle.addProperty("Name", car.modelName());
        vehicle.add("Model", modelJson);
        vehicle.addProperty("Year", car.year);
        vehicle.addProperty("Mileage", car.mileage);
        vehicle.addProperty("LicenseNumber", car.plate);
        vehicle.addProperty("TransmissionTypeId", Integer.toString(car.transmission));
        for (String[] t : Catalogue.TRANSMISSIONS) {
            if (t[0].equals(Integer.toString(car.transmission))) {
                vehicle.addProperty("TransmissionTypeName", t[1]);
            }
        }
        vehicle.addProperty("DoorsLockInactiveWhenEngineOn", true);
        return vehicle;
    }

    private JsonObject profile(Account account) {
        JsonObject user = new JsonObject();
        user.addProperty("FirstName", account.firstName);
        user.addProperty("LastName", account.lastName);
        user.addProperty("Email", account.email);
        user.addProperty("MobilePhone", account.phone);
        user.addProperty("IsOwner", account.owner);
        JsonObject vehicle = new JsonObject();
        vehicle.addProperty("Vin", account.car.vin);
        vehicle.addProperty("Model", account.car.modelName());
        vehicle.addProperty("Firmware", account.car.firmware);
        JsonObject payment = new JsonObject();
        payment.addProperty("IsPaid", account.car.paid);
        payment.addProperty("PayTo", date(account.car.payTo));
        JsonObject profile = new JsonObject();
        profile.add("User", user);
        profile.add("MembershipStatus", JsonNull.INSTANCE);
        profile.add("Vehicle", vehicle);
        profile.add("Payment", payment);
        profile.addProperty("UserSpecialsCount", 0);
        return profile;
    }

    /**
     * Feed items that started before {@code before} and ended at or after {@code from}, newest
     * first, at most a page.
     */
    private Reply feed(Car car, long before, long from, long now) {
        JsonArray page = new JsonArray();
        for (JsonObject item : car.items(now)) {
            if (page.size() < PAGE && millis(item.get("StartDate").getAsString()) < before
                    && millis(item.get("EndDate").getAsString()) >= from) {
                page.add(item);
            }
        }
        return json(routes(car, page));
    }

    private static final int PAGE = 20;

    /**
     * direction 1: the cursor item and the older ones after it; 2: the newer ones before it and
     * the cursor item.
     */
    private Reply scroll(Car car, String cursor, int direction, long now) {
        List<JsonObject> items = car.items(now);
        int at = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).get("Id").getAsString().equals(cursor)) {
                at = i;
            }
        }
        if (at < 0 || (direction != 1 && direction != 2)) {
            return error(404, "No such route");
        }
        JsonArray page = new JsonArray();
        int from = direction == 1 ? at : Math.max(0, at - PAGE);
        int to = direction == 1 ? Math.min(items.size(), at + PAGE + 1) : at + 1;
        for (JsonObject item : items.subList(from, to)) {
            page.add(item);
        }
        return json(routes(car, page));
    }

    private static final String IMAGES = "/images/";

    /**
     * The rendered map of a feed item, 2:1 PNG: the car, which does not move, as a dot in the
     * middle of plain ground.
     */
    private Reply mapImage(String id) {
        for (Car car : cars.values()) {
            if (car.item(id, now()) != null) {
                BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
                Graphics2D graphics = image.createGraphics();
                graphics.setColor(new Color(0x343332));
                graphics.fillRect(0, 0, 200, 100);
                graphics.setColor(new Color(0xE53935));
                graphics.fillOval(94, 44, 12, 12);
                graphics.dispose();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                try {
                    ImageIO.write(image, "png", png);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                return new Reply(200, "image/png", png.toByteArray());
            }
        }
        return error(404, "No such image");
    }

    private static JsonObject routes(Car car, JsonArray items) {
        JsonObject routes = new JsonObject();
        routes.addProperty("RootDate", date(car.since));
        routes.add("Routes", items);
        return routes;
    }

    /**
     * A point of a route at "lat, lng".
     */
    private static JsonObject wayPoint(String time, String place) {
        String[] latLng = place.split(",");
        JsonObject point = new JsonObject();
        point.addProperty("Time", time);
        point.addProperty("Latitude", Double.parseDouble(latLng[0].trim()));
        point.addProperty("Longitude", Double.parseDouble(latLng[1].trim()));
        return point;
    }

    /**
     * The help desk files the ticket under its requester; it takes any signed request.
     */
    private Reply ticket(Headers headers, String body) {
        if (headers.getFirst("Authorization") == null) {
            return error(401, "Sign in first");
        }
        JsonObject ticket = object(body).getAsJsonObject("ticket");
        tickets.add(ticket.toString());
        backends.requester(ticket);
        ticket.addProperty("id", tickets.size());
        JsonObject reply = new JsonObject();
        reply.add("ticket", ticket);
        return new Reply(201, "application/json; charset=utf-8", reply.toString());
    }

    /**
     * Reverse geocoding of "lat,lng": a street address, district, city and region, each named
     * after the point at a coarser precision.
     */
    private static JsonObject geocode(String latlng) {
        String[] parts = latlng.split(",");
        double lat = Double.parseDouble(parts[0].trim());
        double lng = Double.parseDouble(parts[1].trim());
        String[][] levels = {
                {"street_address", "%.4f, %.4f"}, {"sublocality", "District %.2f, %.2f"},
                {"locality", "City %.1f, %.1f"}, {"administrative_area_level_1", "Region %.0f, %.0f"}};
        JsonArray results = new JsonArray();
        for (String[] level : levels) {
            String name = String.format(Locale.US, level[1], lat, lng);
            JsonArray types = new JsonArray();
            types.add(level[0]);
            types.add("political");
            JsonObject component = new JsonObject();
            component.addProperty("long_name", name);
            component.addProperty("short_name", name);
            component.add("types", types);
            JsonArray components = new JsonArray();
            components.add(component);
            JsonObject location = new JsonObject();
            location.addProperty("lat", lat);
            location.addProperty("lng", lng);
            JsonObject geometry = new JsonObject();
            geometry.add("location", location);
            geometry.addProperty("location_type", "APPROXIMATE");
            JsonObject result = new JsonObject();
            result.add("address_components", components);
            result.addProperty("formatted_address", name);
            result.addProperty("place_id", level[0] + ":" + name);
            result.add("types", types.deepCopy());
            result.add("geometry", geometry);
            results.add(result);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "OK");
        answer.add("results", results);
        return answer;
    }

    // --- helpers -------------------------------------------------------------------------------

    static Reply json(JsonElement body) {
        return new Reply(200, "application/json; charset=utf-8", body.toString());
    }

    private static Reply ok() {
        return json(new JsonObject());
    }

    /**
     * The error body the app reads: ResponseStatus with ErrorCode and Message.
     */
    static Reply error(int status, String message) {
        JsonObject responseStatus = new JsonObject();
        responseStatus.addProperty("ErrorCode", status);
        responseStatus.addProperty("Message", message);
        JsonObject body = new JsonObject();
        body.add("ResponseStatus", responseStatus);
        return new Reply(status, "application/json; charset=utf-8", body.toString());
    }

    static JsonObject object(String body) {
        return new JsonParser().parse(body).getAsJsonObject();
    }

    /**
     * A string member, its name matched regardless of case as the server's JSON reader does; null
     * if absent.
     */
    static String text(JsonObject object, String name) {
        for (Map.Entry<String, JsonElement> e : object.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return e.getValue().isJsonNull() ? null : e.getValue().getAsString();
            }
        }
        return null;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return query;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    /**
     * The API's date form, "/Date(1500000000000)/".
     */
    static String date(long millis) {
        return "/Date(" + millis + ")/";
    }

    static long millis(String date) {
        String digits = date.substring(date.indexOf('(') + 1, date.indexOf(')'));
        int offset = Math.max(digits.lastIndexOf('+'), digits.lastIndexOf('-'));
        return Long.parseLong(offset > 0 ? digits.substring(0, offset) : digits);
    }
}
