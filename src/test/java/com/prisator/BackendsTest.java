package com.prisator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prisator.api.model.BrandModel;
import com.prisator.api.model.BrandModels;
import com.prisator.api.model.CaRMaCase;
import com.prisator.api.model.InsuranceOrder;
import com.prisator.api.model.InsuranceProvider;
import com.prisator.api.model.InsuranceProviderSection;
import com.prisator.api.model.Order;
import com.prisator.api.model.PayInfo;
import com.prisator.api.model.ServerStatus;
import com.prisator.api.model.VehicleNew;
import com.prisator.api.model.ZendeskCustomField;
import com.prisator.api.model.ZendeskReg;
import com.prisator.api.model.ZendeskTicket;
import com.prisator.api.model.ZendeskUserInfo;
import com.prisator.api.server.ApiGpsRuamc;
import com.prisator.api.server.ApiInsurance;
import com.prisator.api.server.ApiOrders;
import com.prisator.api.server.ApiRemoto;
import com.prisator.api.server.ApiZendesk;
import com.prisator.api.server.Remoto;
import com.prisator.service.Robocassa;
import com.prisator.stub.StubServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyStore;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The backends Remoto.Builder offers beside the main API, each built as the app's call sites
 * build a client, called on the stand-in server and its answer read back from the models.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendsTest {

    /**
     * Given as the key only to the orders, insurance and main-API builders; every other builder
     * here gets null in its place.
     */
    private static final String API_KEY = "YOUR_API_KEY";

    private StubServer server;
    private String url;
    private String locale;

    @Before
    public void standIn() throws Exception {
        server = StubServer.start();
        url = server.url() + "/";
        locale = RuntimeEnvironment.getApplication().getString(R.string.locale);
    }

    @Test
    public void ordersListTheModelsAndTakeAnOrderForOne() throws Exception {
        ApiOrders orders = new Remoto.Builder(locale, API_KEY, false).apiOrders(url).build().orders();

        BrandModels brand = orders.models().blockingFirst().get(0);
        assertEquals("Northwind", brand.getName());
        BrandModel model = brand.getModels().get(0);
        assertEquals("Compact", model.getName());

        // The order comes back as a raw body, so the echoed ModelId and Phone are read as JSON
        // rather than through a model class.
        JsonObject placed = json(orders.orderMake(new Order(model.getId(), "+971501100001")).blockingFirst());
        assertEquals(model.getId(), placed.get("ModelId").getAsString());
        assertEquals("+971501100001", placed.get("Phone").getAsString());
    }

    @Test
    public void insuranceIsPricedFromTheOrderAndIssued() {
        ApiInsurance insurance = new Remoto.Builder(locale, API_KEY, false).apiInsurance(url).build().insurance();

        InsuranceProvider provider = insurance.insuranceProviders().blockingFirst().get(0);
        assertEquals("Northwind Mutual", provider.getName());
        Map<String, String> fields = new HashMap<>();
        // Every field each section asks for is filled with the section's name, a space and the
        // field's name; for example, a field Year in a section Car would get "Car Year".
        for (InsuranceProviderSection section : insurance.insuranceProviderFields(provider.getId()).blockingFirst()) {
            for (String field : section.getFields()) {
                fields.put(field, section.getName() + " " + field);
            }
        }
        // Set after the loop, so it overrides a section field of the same name. 40000 × 0.04 gives
        // the 1600 checked below, compared as doubles within 0.001.
        fields.put("Price", "40000");
        InsuranceOrder order = new InsuranceOrder(provider.getId(), fields);

        // This provider asks 4 % of the car's price.
        assertEquals(1600, insurance.insuranceCalculate(order).blockingFirst().getPrice(), 0.001);
        String policy = insurance.insuranceOrderMake(order).blockingFirst();
        // The policy must be 1- followed by exactly six digits; the policy itself is the failure
        // message, so a wrong answer shows what came back.
        assertTrue(policy, policy.matches("1-\\d{6}"));
    }

    @Test
    public void infinityCaTakesAServiceOrderAtAPlace() throws Exception {
        // This builder gets no API key. Every argument is sent as a string, the coordinates
        // included, and four of them are read back from the echoed JSON.
        ResponseBody body = new Remoto.Builder(locale, null, false).apiInfinityCa(url).build().infinityCa()
                .orderCreate("prisator", "sid-11", "2026-12-17T10:00:00", "Amal", "Haddad", "11",
                        "+971501100002", "Northwind Compact", "2019", "XW8NW000000001101",
                        "Sheikh Zayed Road", "25.2048", "55.2708", "flat tyre")
                .blockingFirst();

        JsonObject order = json(body);
        assertEquals("XW8NW000000001101", order.get("vehicleVin").getAsString());
        // The texts 25.2048 and 55.2708 parse to the same doubles as these literals, so a delta of
        // 0 holds.
        assertEquals(25.2048, order.get("placeLat").getAsDouble(), 0);
        assertEquals(55.2708, order.get("placeLon").getAsDouble(), 0);
        assertEquals("flat tyre", order.get("problemType").getAsString());
    }

    /**
     * The key store only sets whom https trusts, so the plain-http stand-in answers as well.
     */
    @Test
    public void gpsRuamcOpensACaseAtAPlace() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // Loading with a null stream makes an empty PKCS12 store. It is written to bytes under the
        // same password the builder is then given, so the builder reads a well-formed store with
        // no entries.
        keyStore.load(null, null);
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        keyStore.store(stored, "secret".toCharArray());
        ApiGpsRuamc gps = new Remoto.Builder(locale, null, false)
                .apiGpsRuamc(url, new ByteArrayInputStream(stored.toByteArray()), "secret").build().gpsRuamc();

        // Two cases at different places: each comes back with the coordinates it was sent and with
        // its own id.
        CaRMaCase first = gps.caRmaCase(new CaRMaCase(25.2048, 55.2708)).blockingFirst();
        CaRMaCase second = gps.caRmaCase(new CaRMaCase(24.4539, 54.3773)).blockingFirst();
        assertEquals(25.2048, first.getLatitude(), 0);
        assertEquals(54.3773, second.getLongitude(), 0);
        assertNotEquals(first.getId(), second.getId());
    }

    @Test
    public void serverStatusTellsOfPlannedMaintenance() {
        server.setServiceStatus(1, "2026-12-20T01:00:00Z", "2026-12-20T03:00:00Z");
        try {
            ServerStatus status = new Remoto.Builder(locale, null, false).apiServerStatus(url).build()
                    .serverStatus().status().blockingFirst();
            // With these settings the status asks for attention but reports no service at the
            // moment, and the start time comes back as it was sent.
            assertTrue(status.showAttention());
            assertFalse(status.serviceIsNow());
            assertEquals("2026-12-20T01:00:00Z", status.getStartUtc());
        } finally {
            server.setServiceStatus(0, null, null);
        }
    }

    @Test
    public void zendeskFilesATicketAndFindsAndUpdatesItsRequester() {
        ApiZendesk zendesk = new Remoto.Builder(locale, null, false)
                .apiZendesk(url, "agent@example.com/token", "token").build().zendesk();

        zendesk.zendeskTicketRegister(new ZendeskReg(new ZendeskTicket("Doors", "question",
                "The doors do not lock", "mobile", Collections.singletonList("android"),
                Collections.singletonList(new ZendeskCustomField(360001, "XW8NW000000001101")),
                "+971501100003", "Amal Haddad", "amal@example.com"))).blockingFirst().close();
        List<String> tickets = server.tickets();
        assertTrue(tickets.get(tickets.size() - 1).contains("\"custom_fields\":[{\"id\":360001,\"value\":\"XW8NW000000001101\"}]"));

        // The search by the ticket's phone must find a requester with the name given on the
        // ticket.
        ZendeskUserInfo.User user = zendesk.zendeskUsersSearch("+971501100003").blockingFirst().getUsers().get(0);
        assertEquals("Amal Haddad", user.getName());
        zendesk.zendeskUsersSet(user.getId(), "Amal Haddad", "amal.haddad@example.com").blockingFirst().close();
        assertEquals("amal.haddad@example.com",
                zendesk.zendeskUsersSearch("+971501100003").blockingFirst().getUsers().get(0).getEmail());
    }

    /**
     * Main-API calls no screen makes through this client: pay info (posted, as the old client's
     * payment screen posts it), the car of a VIN, the signed-in car and its week chart.
     */
    @Test
    public void remotoCallsWithoutAScreenComeBackParsed() {
        // A paid account whose phone and PIN also sign the client built below.
        server.addAccount("+971501100004", "4321", "XW8NW000000001104", "Amal", "Haddad");
        server.markPaid("+971501100004");
        ApiRemoto remoto = new Remoto.Builder(locale, API_KEY, false)
                .apiRemoto(url, "+971501100004", "4321").build().remoto();

        // The third argument is the hash Robocassa.getMd5Hash makes of the phone, the PIN and a
        // fixed string, joined by colons.
        PayInfo info = remoto.payInfo("4321", "+971501100004",
                Robocassa.getMd5Hash("+971501100004:4321:YOUR_PAY_INFO_SECRET")).blockingFirst();
        assertEquals("1000", info.getUserModel().getCountToPay());
        VehicleNew unit = remoto.vehicleNew("XW8NW000000001104").blockingFirst();
        assertEquals("11", unit.getModelId());
        assertEquals(2017, unit.getYear());
        assertEquals("Compact", remoto.vehicle().blockingFirst().getModel().getName());
        long now = System.currentTimeMillis();
        // The chart is asked for the week holding now, given in the /Date(millis)/ text form. Its
        // start must be at or before now and less than seven days earlier, that is, at most
        // 604800000 ms back.
        Date weekStart = remoto.weekChart("/Date(" + now + ")/").blockingFirst().getPeriod().getStartDate();
        assertTrue(weekStart.getTime() <= now && now - weekStart.getTime() < TimeUnit.DAYS.toMillis(7));
    }

    private static JsonObject json(ResponseBody body) throws Exception {
        // Reads the whole body as text and parses it as one JSON object. The try block closes the
        // body whether parsing succeeds or throws. A body that is not a JSON object makes
        // getAsJsonObject throw.
        try (ResponseBody b = body) {
            return new JsonParser().parse(b.string()).getAsJsonObject();
        }
    }
}
