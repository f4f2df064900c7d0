/*
 * Tests the profile screen of signed-in accounts against a StubServer, each test making its own
 * paid account with account(n). profile() signs in as the PIN screen does, starts StartActivity,
 * opens the profile from the drawer header and returns once the server's profile and car are
 * shown. phones() goes on to AuthNumbersActivity. Server round trips happen only when
 * Host.runStartedServices runs the started requests. refreshed() also covers the phone list's
 * refetch one second later. Dialogs are reached through ShadowDialog's latest dialog and confirmed
 * with positive(). serverProfile checks what the server holds through the app's own Server client,
 * independently of the screen.
 */
package com.prisator;

import static com.prisator.Host.runStartedServices;
import static com.prisator.Host.waitFor;
import static com.prisator.Host.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.prisator.activity.ActivityShouldPay;
import com.prisator.activity.AuthNumbersActivity;
import com.prisator.activity.PhoneNumberActivity;
import com.prisator.activity.PinActivity;
import com.prisator.activity.StartActivity;
import com.prisator.activity.WebViewActivity;
import com.prisator.api.RemotoPreferences;
import com.prisator.controllers.LoginController;
import com.prisator.entity.RemotoOptions;
import com.prisator.entity.User;
import com.prisator.entity.UserProfile;
import com.prisator.entity.UserVehicleInfo;
import com.prisator.model.CountriesList;
import com.prisator.server.Method;
import com.prisator.server.Request;
import com.prisator.server.RequestMethod;
import com.prisator.server.Response;
import com.prisator.server.Server;
import com.prisator.service.RegistrationIntentService;
import com.prisator.stub.StubServer;
import com.prisator.util.DateUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The profile screen of a signed-in account on the stand-in server, reached from the drawer
 * header: what it shows, editing the name, e-mail and PIN, signing out, the authorised phones and
 * the payment and firmware screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The Robolectric application, used for options, strings and activity intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A fresh server per test, so accounts made with account(n) never meet those of another test.
     */
    private StubServer server;

    /**
     * Clears sign-in state, then loads the country list and waits until it has items, failing
     * setup if waitFor's 500 tries run out.
     */
    @Before
    public void signedOut() throws Exception {
        server = StubServer.start();
        signOut();
        // The countries, which the phone screen loads before anyone signs in.
        CountriesList countries = CountriesList.getDefault();
        countries.update();
        waitFor(() -> !countries.getItems().isEmpty());
    }

    /**
     * Runs after every test and, through signedOut, before it as well.
     */
    @After
    public void signOut() {
        RemotoOptions.getInstance(app).setSignedIn(false);
        RemotoPreferences.getInstance().setUserCredentials(null, null);
    }

    @Test
    public void showsTheUserTheCarAndThePayment() {
        String owner = account(1);
        // 30 * 86400000L is 2,592,000,000 ms, past int range, hence the long literal. The text is
        // formatted with the app's own DateUtil so it matches the screen to the day.
        String paidUntil = DateUtil.formatDate(app, new Date(System.currentTimeMillis() + 30 * 86400000L));
        StartActivity start = profile(owner, "4321");

        assertEquals("Amal Haddad", text(start, R.id.nameTitle));
        assertEquals("Northwind Compact, 2017 year", text(start, R.id.carName));
        assertTrue(text(start, R.id.textVin).endsWith(vin(1)));
        assertEquals("The service is paid until " + paidUntil, text(start, R.id.trialDescription));
        // The owner alone is authorised at first, so the count is 1.
        assertEquals("1", text(start, R.id.authPoneNumbers));
        // The drawer header: minime of the Retrofit client.
        waitFor(() -> "Amal Haddad".equals(text(start, R.id.header_name)));
    }

    @Test
    public void savesTheNameAndAValidEmailOnTheServer() {
        String owner = account(2);
        StartActivity start = profile(owner, "4321");

        start.findViewById(R.id.nameLayout).performClick();
        MaterialDialog names = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The custom view's first two children are the first- and last-name fields, in that order.
        ViewGroup fields = (ViewGroup) names.getCustomView();
        ((EditText) fields.getChildAt(0)).setText("Amira");
        ((EditText) fields.getChildAt(1)).setText("Nasser");
        names.getActionButton(DialogAction.POSITIVE).performClick();
        // Shown at once, before the server has answered.
        shadowOf(Looper.getMainLooper()).idle();
        // The screen updates before the request runs; no services have run yet at this point.
        assertEquals("Amira Nasser", text(start, R.id.fullName));
        // The header follows only after the update request has run, so each try runs started
        // services first.
        waitFor(() -> {
            runStartedServices();
            return "Amira Nasser".equals(text(start, R.id.header_name));
        });

        start.findViewById(R.id.emailLayout).performClick();
        MaterialDialog email = (MaterialDialog) ShadowDialog.getLatestDialog();
        // With no dot in the domain the address is refused: Save stays disabled and Done leaves
        // the dialog open.
        email.getInputEditText().setText("amira@example");
        assertFalse(email.getActionButton(DialogAction.POSITIVE).isEnabled());
        email.getInputEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(email.isShowing());
        email.getInputEditText().setText("amira@example.com");
        email.getActionButton(DialogAction.POSITIVE).performClick();
        // Runs the save request, so the next read finds the e-mail stored on the server.
        runStartedServices();

        // Reads back with the unchanged PIN 4321.
        User saved = serverProfile(owner, "4321").getUser();
        assertEquals("Amira", saved.getFirstName());
        assertEquals("Nasser", saved.getLastName());
        assertEquals("amira@example.com", saved.getEmail());
        assertEquals("Amira Nasser", text(start, R.id.fullName));
        assertEquals("amira@example.com", text(start, R.id.email));
    }

    @Test
    public void changesThePinOnTheServerOnlyWithTheRightOldPin() {
        String owner = account(3);
        StartActivity start = profile(owner, "4321");

        // A wrong old PIN gives the pop-up and changes neither the stored PIN nor the server's,
        // which still accepts 4321.
        changePin(start, "1234", "246810");
        assertEquals("Wrong PIN", text(start, R.id.tvPopUpMessageDetail));
        assertEquals("4321", RemotoPreferences.getInstance().getPin());
        assertTrue(serverProfile(owner, "4321") != null);

        // With the right old PIN the app stores 246810 and the server refuses 4321, so
        // serverProfile returns null.
        changePin(start, "4321", "246810");
        assertEquals("246810", RemotoPreferences.getInstance().getPin());
        assertNull(serverProfile(owner, "4321"));
        // Still signed in: the app's next request carries the new PIN.
        assertTrue(RemotoOptions.getInstance(app).isSignedIn());
        // A profile request through the app's client still succeeds after the change.
        assertTrue(Server.sendRequest(new Request(RequestMethod.GET, Method.MY_PROFILE, true)).isSuccessful());
    }

    @Test
    public void signOutDropsThePushSubscriptionAndTheCredentials() {
        String owner = account(4);
        // A second paid account signs in on the same app after the owner signs out.
        server.addAccount("+971508040002", "8642", "XW8NW000000000849", "Omar", "Saleh");
        server.markPaid("+971508040002");
        StartActivity start = profile(owner, "4321");
        // What StartActivity starts where Google Play services are installed (not here).
        Robolectric.buildIntentService(RegistrationIntentService.class,
                new Intent(app, RegistrationIntentService.class)).create().handleIntent();
        // Runs the registration's requests, leaving one push token on the server for the owner.
        runStartedServices();
        assertEquals(1, server.pushTokens(owner).size());

        start.findViewById(R.id.btnLogOut).performClick();
        // Confirms the sign-out dialog; the next screen must be the phone-number screen and the
        // start screen must finish.
        positive();
        Intent next = waitForStarted(start);
        assertEquals(PhoneNumberActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        // Runs the sign-out requests before the push tokens are checked.
        runStartedServices();

        assertTrue(server.pushTokens(owner).isEmpty());
        assertNull(RemotoPreferences.getInstance().getPhone());
        assertFalse(RemotoOptions.getInstance(app).isSignedIn());
        // The phone screen stays until the next user signs in; the profile then shows his car.
        Activity phone = Robolectric.buildActivity(PhoneNumberActivity.class, next).setup().get();
        // The phone screen starts nothing by itself once signed out.
        assertNull(shadowOf(phone).getNextStartedActivity());
        ((TextView) phone.findViewById(R.id.phoneView)).setText("508040002");
        // Polls the button's enabled state through a method reference until the typed number is
        // accepted.
        waitFor(phone.findViewById(R.id.nextStep)::isEnabled);
        phone.findViewById(R.id.nextStep).performClick();
        ActivityController<PinActivity> pin = Robolectric.buildActivity(PinActivity.class, waitForStarted(phone)).setup();
        ((TextView) pin.get().findViewById(R.id.pinCode)).setText("8642");
        pin.get().findViewById(R.id.nextStep).performClick();
        Intent signedIn = waitForStarted(pin.get());
        // The PIN screen is paused as it would be when the start screen covers it.
        pin.pause();
        StartActivity again = Robolectric.buildActivity(StartActivity.class, signedIn).setup().get();
        runStartedServices();
        again.findViewById(R.id.header_profile).performClick();
        // Waits until the second account's VIN is shown, running requests on each try.
        waitFor(() -> {
            runStartedServices();
            return text(again, R.id.textVin).endsWith("XW8NW000000000849");
        });
    }

    @Test
    public void payButtonAndFirmwareTabOpenTheirScreens() {
        String owner = account(5);
        StartActivity start = profile(owner, "4321");
        // Activities started during setup are cleared so the next read returns the button's
        // intent.
        shadowOf(start).clearNextStartedActivities();

        start.findViewById(R.id.btnPay).performClick();
        Intent pay = shadowOf(start).getNextStartedActivity();
        assertEquals(ActivityShouldPay.class.getName(), pay.getComponent().getClassName());
        // The pay screen is told it was opened from the profile through the "from" extra.
        assertEquals("profile", pay.getStringExtra("from"));

        start.findViewById(R.id.tab_firmware).performClick();
        assertEquals(WebViewActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ownerAddsAndRemovesAuthorisedPhones() {
        String owner = account(6);
        ActivityController<AuthNumbersActivity> screen = phones(profile(owner, "4321"));
        AuthNumbersActivity numbers = screen.get();
        assertEquals(View.VISIBLE, numbers.findViewById(R.id.addPhoneLayout).getVisibility());
        // Only the owner is listed at first.
        assertEquals(List.of(owner), rows(numbers, false));

        TextView phone = (TextView) numbers.findViewById(R.id.phoneView);
        // The hint shows once the phone field's formatting is ready; the number is then typed
        // without the country code.
        waitFor(() -> "(##)###-####".contentEquals(phone.getHint()));
        phone.setText("508060002");
        numbers.findViewById(R.id.nextStep).performClick();
        refreshed();
        // The app adds "+971" to the typed number; the owner's row has no delete button, only the
        // added phone's.
        assertEquals(List.of(owner, "+971508060002"), rows(numbers, false));
        assertEquals(List.of("+971508060002"), rows(numbers, true));
        // The server sent an SMS code to the added phone.
        assertTrue(server.sms("+971508060002") != null);

        deleteButton(numbers, "+971508060002").performClick();
        positive();
        refreshed();
        assertEquals(List.of(owner), rows(numbers, false));
        // Once removed, the phone's SMS code no longer signs it in.
        assertNull(serverProfile("+971508060002", server.sms("+971508060002")));

        // Leaving within the second before the refetch that follows an add.
        phone.setText("508060003");
        // A second add leaves the screen before its one-second refetch; the delayed work then runs
        // after destroy, and the add must still reach the server.
        numbers.findViewById(R.id.nextStep).performClick();
        runStartedServices();
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(server.sms("+971508060003") != null);
    }

    @Test
    public void anotherPhoneCanOnlyRemoveItself() {
        String owner = account(7);
        // The added phone signs in with its SMS code as the PIN.
        server.addPhone(owner, "+971508070002");
        AuthNumbersActivity numbers = phones(profile("+971508070002", server.sms("+971508070002"))).get();
        // A phone that isn't the owner gets no add form and may delete only its own row.
        assertEquals(View.GONE, numbers.findViewById(R.id.addPhoneLayout).getVisibility());
        assertEquals(List.of(owner, "+971508070002"), rows(numbers, false));
        assertEquals(List.of("+971508070002"), rows(numbers, true));

        deleteButton(numbers, "+971508070002").performClick();
        positive();
        runStartedServices();
        // Removing itself signs this phone out to the phone-number screen and clears the stored
        // phone.
        Intent next = waitForStarted(numbers);
        assertEquals(PhoneNumberActivity.class.getName(), next.getComponent().getClassName());
        assertNull(RemotoPreferences.getInstance().getPhone());
        assertNull(serverProfile("+971508070002", server.sms("+971508070002")));
    }

    @Test
    public void demoUserSeesTheProfileButChangesNothing() {
        // Signs in as the demo account instead of with a PIN.
        LoginController.demo(app);
        RemotoApplication.setBG();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The drawer header: minime of the demo account, which the stand-in serves unpaid.
        waitFor(() -> "Demo User".equals(text(start, R.id.header_name)));
        start.findViewById(R.id.header_profile).performClick();
        waitFor(() -> {
            runStartedServices();
            return "You are using the demo mode.".equals(text(start, R.id.trialDescription));
        });
        // The personal details section is hidden in demo mode.
        assertEquals(View.GONE, start.findViewById(R.id.yourInfoLayout).getVisibility());

        AuthNumbersActivity numbers = phones(start).get();
        assertEquals(List.of("demo"), rows(numbers, false));
        assertEquals(List.of(), rows(numbers, true));
        TextView phone = (TextView) numbers.findViewById(R.id.phoneView);
        waitFor(() -> "(##)###-####".contentEquals(phone.getHint()));
        phone.setText("508090002");
        numbers.findViewById(R.id.nextStep).performClick();
        // Adding a phone as the demo user shows the changepswdemo message instead.
        assertEquals(app.getString(R.string.changepswdemo),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());

        start.findViewById(R.id.btnLogOut).performClick();
        positive();
        assertEquals(PhoneNumberActivity.class.getName(),
                waitForStarted(start).getComponent().getClassName());
        assertNull(RemotoPreferences.getInstance().getPhone());
    }

    /**
     * A paid account of its own car for test n.
     */
    private String account(int n) {
        // For n = 3 the phone is "+971508030001" and the VIN "XW8NW000000000803"; n must be one
        // digit to keep these lengths.
        String phone = "+9715080" + n + "0001";
        server.addAccount(phone, "4321", vin(n), "Amal", "Haddad");
        server.markPaid(phone);
        return phone;
    }

    private static String vin(int n) {
        return "XW8NW00000000080" + n;
    }

    /**
     * Signs the account in as the PIN screen does on success (which also asks for the profile and
     * the car), starts the app and opens the profile from the drawer header; returns once the
     * server's profile and car are shown.
     */
    private StartActivity profile(String phone, String pin) {
        // Requests for the profile and the car are started before the screen exists, and run after
        // setup.
        LoginController.pinConfirmed(app, phone, pin, null);
        UserProfile.startUpdate();
        UserVehicleInfo.startUpdate();
        RemotoApplication.setBG();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        runStartedServices();
        start.findViewById(R.id.header_profile).performClick();
        waitFor(() -> {
            runStartedServices();
            // Returns only when both the payment text and the car name are filled, so callers read
            // loaded values.
            return !text(start, R.id.trialDescription).isEmpty() && !text(start, R.id.carName).isEmpty();
        });
        return start;
    }

    private ActivityController<AuthNumbersActivity> phones(StartActivity start) {
        // Earlier started activities are cleared so waitForStarted returns the users tab's intent.
        shadowOf(start).clearNextStartedActivities();
        start.findViewById(R.id.tab_users).performClick();
        Intent intent = waitForStarted(start);
        ActivityController<AuthNumbersActivity> numbers = Robolectric.buildActivity(AuthNumbersActivity.class, intent).setup();
        // Waits for the phone list's requests and its delayed refetch so the rows are current.
        refreshed();
        return numbers;
    }

    /**
     * Runs the requests and the fragment's refetch one second later.
     */
    private static void refreshed() {
        // Requests, then the one-second delay, then the requests the refetch started.
        runStartedServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        runStartedServices();
    }

    /**
     * The phones listed (sorted: the server lists them in no order), or only those with a delete
     * button.
     */
    private static List<String> rows(Activity numbers, boolean deletable) {
        // ListView creates child rows only during layout, so it is measured unconstrained and laid
        // out at 1000×2000 px; rows beyond that height would not be counted.
        ListView list = (ListView) numbers.findViewById(R.id.phones_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        List<String> phones = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (!deletable || row.findViewById(R.id.delete).getVisibility() == View.VISIBLE) {
                phones.add(((TextView) row.findViewById(R.id.phone)).getText().toString());
            }
        }
        // A null comparator sorts in natural string order.
        phones.sort(null);
        return phones;
    }

    /**
     * Reads the rows made by the last layout; in these tests rows() is always called first. Throws
     * if the phone isn't listed.
     */
    private static View deleteButton(Activity numbers, String phone) {
        ListView list = (ListView) numbers.findViewById(R.id.phones_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (phone.equals(((TextView) row.findViewById(R.id.phone)).getText().toString())) {
                return row.findViewById(R.id.delete);
            }
        }
        throw new AssertionError("no row " + phone);
    }

    private void changePin(StartActivity start, String oldPin, String newPin) {
        // The confirm field gets the new PIN too, so only the old PIN decides the outcome.
        start.findViewById(R.id.pinLayout).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.editOldPass)).setText(oldPin);
        ((EditText) dialog.getCustomView().findViewById(R.id.editNewPass)).setText(newPin);
        ((EditText) dialog.getCustomView().findViewById(R.id.editConfirmPass)).setText(newPin);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Runs the change request so its result is on screen and on the server when this returns.
        runStartedServices();
    }

    /**
     * Confirms the dialog on screen.
     */
    private static void positive() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Runs what the confirmation posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The profile the server holds for these credentials, read with the app's own client; null
     * if it refuses them.
     */
    private static UserProfile serverProfile(String phone, String pin) {
        Request request = new Request(RequestMethod.GET, Method.MY_PROFILE, false);
        // These credentials are set on this request only, not the ones the app has stored.
        request.setUserData(phone, pin);
        Response response = Server.sendRequest(request);
        // Any unsuccessful response, such as refused credentials, yields null.
        return response.isSuccessful() ? response.getResponseObjectOfType(UserProfile.class) : null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
