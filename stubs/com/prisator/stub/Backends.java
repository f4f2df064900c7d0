/*
 * Records what the main server hands over and answers from it: `answer` takes calls without the
 * API key, `answerWithKey` takes the orders and insurance calls, and each returns null for a call
 * it does not know so the caller can try elsewhere. Everything posted is kept in per-instance
 * lists, and each new id is the list's size plus one, so ids count up from 1. User search and
 * update need only some Authorization header, and an update changes just name and email.
 * `requester` adds a ticket's requester as a user once per external id. An insurance price is the
 * car's Price times the provider's share, rounded to cents: 20000 with provider 2 (0.05) gives
 * 1000.0, and its first policy is "2-000001".
 */
package com.prisator.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * StubServer's part for the backends Remoto.Builder offers beside the main API: orders and
 * insurance (asked with the API key, after StubServer's checks), InfinityCa's service orders,
 * GPS RUAMC's cases and the help desk's users (its tickets are StubServer's). Each answer is made
 * from what was posted.
 */
final class Backends {

    /**
     * Insurance providers: id, name, and the share of the car's price a policy costs.
     */
    private static final String[][] PROVIDERS = {{"1", "Northwind Mutual", "0.04"}, {"2", "Gulf Assurance", "0.05"}};
    /**
     * The fields each provider asks for: section name, then its fields.
     */
    private static final String[][] SECTIONS = {{"Vehicle", "Vin", "Price"}, {"Owner", "Name", "Phone"}};

    private final List<JsonObject> orders = new ArrayList<>();
    private final List<JsonObject> serviceOrders = new ArrayList<>();
    private final List<JsonObject> policies = new ArrayList<>();
    private final List<JsonObject> cases = new ArrayList<>();
    private final List<JsonObject> users = new ArrayList<>();

    /**
     * Calls that carry no API key (InfinityCa, GPS RUAMC, the help desk). Null for others.
     */
    StubServer.Reply answer(String call, Map<String, String> query, Headers headers, String body) {
        if (call.equals("GET /api/externalmobile/createOrder")) {
            return serviceOrder(query);
        }
        if (call.equals("POST /geo/case")) {
            JsonObject posted = StubServer.object(body);
            JsonObject stored = new JsonObject();
            stored.addProperty("Id", Integer.toString(cases.size() + 1));
            stored.addProperty("Latitude", posted.get("Latitude").getAsDouble());
            stored.addProperty("Longitude", posted.get("Longitude").getAsDouble());
            cases.add(stored);
            return StubServer.json(stored);
        }
        boolean search = call.equals("GET /api/v2/users/search.json");
        boolean update = call.matches("PUT /api/v2/users/[^/]+\\.json");
        if (!search && !update) {
            return null;
        }
        if (headers.getFirst("Authorization") == null) {
            return StubServer.error(401, "Sign in first");
        }
        if (search) {
            JsonArray found = new JsonArray();
            for (JsonObject user : users) {
                if (user.get("external_id").getAsString().equals(query.get("external_id"))) {
                    found.add(user);
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("users", found);
            reply.addProperty("count", found.size());
            return StubServer.json(reply);
        }
        String id = call.substring("PUT /api/v2/users/".length(), call.length() - ".json".length());
        for (JsonObject user : users) {
            if (user.get("id").getAsString().equals(id)) {
                JsonObject change = StubServer.object(body).getAsJsonObject("user");
                for (String key : new String[]{"name", "email"}) {
                    if (change.has(key) && !change.get(key).isJsonNull()) {
                        user.add(key, change.get(key));
                    }
                }
                JsonObject reply = new JsonObject();
                reply.add("user", user);
                return StubServer.json(reply);
            }
        }
        return StubServer.error(404, "No such user");
    }

    /**
     * Calls of the orders and insurance backends, which take the API key. Null for others.
     */
    StubServer.Reply answerWithKey(String call, Map<String, String> query, String body) {
        switch (call) {
            case "POST /api/ExternalOrder/GetModels/": {
                JsonArray brands = new JsonArray();
                for (Map.Entry<String, JsonElement> brand : Catalogue.brands().getAsJsonObject("Brands").entrySet()) {
                    JsonArray models = new JsonArray();
                    for (Map.Entry<String, JsonElement> model
                            : Catalogue.models(brand.getKey()).getAsJsonObject("Models").entrySet()) {
                        models.add(idName(model));
                    }
                    JsonObject item = idName(brand);
                    item.add("Models", models);
                    brands.add(item);
                }
                JsonObject reply = new JsonObject();
                reply.add("Brands", brands);
                return StubServer.json(reply);
            }
            case "POST /api/ExternalOrder/MakeOrder/": {
                JsonObject order = StubServer.object(body);
                if (Catalogue.model(StubServer.text(order, "ModelId")) == null) {
                    return StubServer.error(404, "Unknown model");
                }
                if (empty(StubServer.text(order, "Phone"))) {
                    return StubServer.error(400, "No phone to call the client at");
                }
                order.addProperty("Id", orders.size() + 1);
                orders.add(order);
                return StubServer.json(order);
            }
            case "GET /api/1/insurance/providers": {
                JsonArray list = new JsonArray();
                for (String[] provider : PROVIDERS) {
                    JsonObject item = new JsonObject();
                    item.addProperty("Id", provider[0]);
                    item.addProperty("Name", provider[1]);
                    list.add(item);
                }
                JsonObject reply = new JsonObject();
                reply.add("Providers", list);
                return StubServer.json(reply);
            }
            case "GET /api/1/insurance/providerFields": {
                if (provider(query.get("ProviderId")) == null) {
                    return StubServer.error(404, "Unknown provider");
                }
                JsonArray sections = new JsonArray();
                for (String[] section : SECTIONS) {
                    JsonArray fields = new JsonArray();
                    for (int i = 1; i < section.length; i++) {
                        fields.add(section[i]);
                    }
                    JsonObject item = new JsonObject();
                    item.addProperty("Name", section[0]);
                    item.add("Fields", fields);
                    sections.add(item);
                }
                JsonObject reply = new JsonObject();
                reply.add("sections", sections);
                return StubServer.json(reply);
            }
            case "POST /api/1/insurance/calculate":
            case "POST /api/1/insurance/makeOrder": {
                JsonObject order = StubServer.object(body);
                String[] provider = provider(StubServer.text(order, "ProviderId"));
                if (provider == null) {
                    return StubServer.error(404, "Unknown provider");
                }
                JsonObject fields = order.getAsJsonObject("Fields");
                for (String[] section : SECTIONS) {
                    for (int i = 1; i < section.length; i++) {
                        if (empty(StubServer.text(fields, section[i]))) {
                            return StubServer.error(400, "Missing field " + section[i]);
                        }
                    }
                }
                double price = Math.round(Double.parseDouble(StubServer.text(fields, "Price"))
                        * Double.parseDouble(provider[2]) * 100) / 100.0;
                JsonObject reply = new JsonObject();
                if (call.endsWith("calculate")) {
                    reply.addProperty("Price", price);
                } else {
                    order.addProperty("Price", price);
                    order.addProperty("PolicyId", String.format(Locale.US, "%s-%06d", provider[0], policies.size() + 1));
                    policies.add(order);
                    reply.add("PolicyId", order.get("PolicyId"));
                }
                return StubServer.json(reply);
            }
            default:
                return null;
        }
    }

    /**
     * The help desk makes a ticket's requester (external id, name, email) a user, unless a user
     * has that external id.
     */
    void requester(JsonObject ticket) {
        JsonObject requester = ticket.getAsJsonObject("requester");
        if (requester == null || empty(StubServer.text(requester, "external_id"))) {
            return;
        }
        for (JsonObject user : users) {
            if (user.get("external_id").getAsString().equals(StubServer.text(requester, "external_id"))) {
                return;
            }
        }
        JsonObject user = requester.deepCopy();
        user.addProperty("id", users.size() + 1);
        users.add(user);
    }

    /**
     * InfinityCa's order for help at a place: stored with the query's values, its coordinates read
     * as numbers.
     */
    private StubServer.Reply serviceOrder(Map<String, String> query) {
        for (String key : new String[]{"vendor", "sid", "phone", "vehicleVin", "placeLat", "placeLon", "problemType"}) {
            if (empty(query.get(key))) {
                return StubServer.error(400, "Missing " + key);
            }
        }
        JsonObject order = new JsonObject();
        order.addProperty("orderId", serviceOrders.size() + 1);
        for (Map.Entry<String, String> entry : query.entrySet()) {
            order.addProperty(entry.getKey(), entry.getValue());
        }
        order.addProperty("placeLat", Double.parseDouble(query.get("placeLat")));
        order.addProperty("placeLon", Double.parseDouble(query.get("placeLon")));
        serviceOrders.add(order);
        return StubServer.json(order);
    }

    private static String[] provider(String id) {
        for (String[] provider : PROVIDERS) {
            if (provider[0].equals(id)) {
                return provider;
            }
        }
        return null;
    }

    private static JsonObject idName(Map.Entry<String, JsonElement> entry) {
        JsonObject item = new JsonObject();
        item.addProperty("Id", entry.getKey());
        item.add("Name", entry.getValue());
        return item;
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }
}
