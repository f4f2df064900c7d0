package com.prisator;

import static com.prisator.Host.runStartedServices;
import static com.prisator.Host.waitFor;
import static com.prisator.Host.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.prisator.activity.EngineCheckActivity;
import com.prisator.activity.PhoneNumberActivity;
import com.prisator.activity.PinActivity;
import com.prisator.activity.PinConfirmationActivity;
import com.prisator.activity.RegistrationStep1Activity;
import com.prisator.activity.RegistrationStep2DefaultActivity;
import com.prisator.activity.RegistrationStep2UaeActivity;
import com.prisator.activity.StartActivity;
import com.prisator.activity.VehicleNotFoundActivity;
import com.prisator.activity.VinActivity;
import com.prisator.api.RemotoPreferences;
import com.prisator.controllers.LoginController;
import com.prisator.dialogs.UserAgreementDialog;
import com.prisator.entity.RemotoOptions;
import com.prisator.model.RegistrationProfile;
import com.prisator.model.base.Updatable;
import com.prisator.stub.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The account's jobs from the launcher (the phone-number screen) on, against the stand-in server:
 * resending the PIN, registering a car (the Emirates' form with a scanned VIN; the default form
 * with a car that has no unit, which ends in the demo on the emulator), the PIN lock after a while
 * in the background, and the user agreement. Signing in is SignInTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void server() throws Exception {
        server = StubServer.start();
    }

    @Test
    public void resendsThePinByText() {
        server.addAccount("+971505000001", "2468", "XW8NW000000000501", "Layla", "Nasser");
        Activity pin = open(phoneScreen("United Arab Emirates", "505000001"), PinActivity.class);

        pin.findViewById(R.id.retryView).performClick();
        Activity vin = open(shadowOf(pin).getNextStartedActivity(), VinActivity.class);
        ((TextView) vin.findViewById(R.id.textVin)).setText("XW8NW000000000501");
        vin.findViewById(R.id.nextStep).performClick();
        waitFor(vin::isFinishing);
        assertEquals("2468", server.sms("+971505000001"));
    }

    @Test
    public void registersAScannedCarInTheEmirates() {
        String vinNumber = "XW8NW000000000502";
        server.addVehicle(vinNumber);
        Activity vin = open(phoneScreen("United Arab Emirates", "505000002"), VinActivity.class);

        vin.findViewById(R.id.scanVin).performClick();
        grant(vin, Manifest.permission.CAMERA);
        ShadowActivity.IntentForResult scan = shadowOf(vin).getNextStartedActivityForResult();
        shadowOf(vin).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", vinNumber));
        shadowOf(vin).getNextStartedActivity();
        vin.findViewById(R.id.nextStep).performClick();
        waitFor(() -> shadowOf(vin).getLastRequestedPermission() != null
                && shadowOf(vin).getLastRequestedPermission().requestedPermissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION));
        grant(vin, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        Activity step2 = open(personalData(vin), RegistrationStep2UaeActivity.class);
        ((TextView) step2.findViewById(R.id.plateNumber)).setText("12345");
        View next = step2.findViewById(R.id.nextStep);
        waitFor(next::isEnabled);
        next.performClick();

        // The engine check waits for the driver to start the car.
        EngineCheckActivity engine = open(shadowOf(step2).getNextStartedActivity(), EngineCheckActivity.class);
        View register = engine.findViewById(R.id.nextStep);
        assertFalse(register.isEnabled());
        server.startEngine(vinNumber);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return register.isEnabled();
        });
        register.performClick();

        PinConfirmationActivity activation = open(waitForStarted(engine), PinConfirmationActivity.class);
        // Paid for at the dealer: the PIN's confirmation is a signed request.
        server.markPaid("+971505000002");
        ((TextView) activation.findViewById(R.id.textPin)).setText(server.sms("+971505000002"));
        activation.findViewById(R.id.btnConfirm).performClick();
        runStartedServices();
        Intent start = shadowOf(activation).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(server.sms("+971505000002"), RemotoPreferences.getInstance().getPin());

        // The names typed in the first step are the new account's.
        StartActivity startActivity = Robolectric.buildActivity(StartActivity.class, start).setup().get();
        TextView name = (TextView) startActivity.findViewById(R.id.header_name);
        waitFor(() -> "Noor Khalil".equals(name.getText().toString()));
    }

    /**
     * A number typed for one country, with the cursor moved back into it, is cut to the shorter
     * mask of the country chosen next.
     */
    @Test
    public void numberFollowsTheShorterMaskOfAnotherCountry() {
        Activity phone = Robolectric.buildActivity(PhoneNumberActivity.class).setup().get();
        selectCountry(phone, "Russia");
        EditText number = (EditText) phone.findViewById(R.id.phoneView);
        number.setText("9161234567");
        number.setSelection(13);
        selectCountry(phone, "United Arab Emirates");
        assertEquals("(91)612-3456", number.getText().toString());
    }

    /**
     * The screens waiting on a car's lookup by VIN hear how it ended, as registration's second
     * step does to fill in the car.
     */
    @Test
    public void carLookupTellsWhoWaitsForIt() {
        server.addVehicle("XW8NW000000000505");
        Map<String, Boolean> outcome = new HashMap<>();
        for (String vin : Arrays.asList("XW8NW000000000505", "XW8NW000000000506")) {
            RegistrationProfile profile = new RegistrationProfile("+971505000005", vin);
            profile.setHardwareSupports(true);
            profile.getUpdateObserver().addStrongListener(new Updatable.OnUpdateListener() {
                @Override
                public void onUpdateStarted(Updatable sender) {
                }

                @Override
                public void onUpdateComplete(Updatable sender) {
                    outcome.put(vin, profile.getModelId() != null);
                }

                @Override
                public void onUpdateFailed(Updatable sender, int error) {
                    outcome.put(vin, false);
                }
            });
            profile.update();
        }
        waitFor(() -> outcome.size() == 2);
        assertEquals(Map.of("XW8NW000000000505", true, "XW8NW000000000506", false), outcome);
    }

    @Test
    public void carWithoutUnitLeadsToTheDemo() {
        Activity vin = open(phoneScreen("Russia", "5050000003"), VinActivity.class);
        ((TextView) vin.findViewById(R.id.textVin)).setText("XW8NW000000000503");
        vin.findViewById(R.id.nextStep).performClick();
        waitFor(() -> shadowOf(vin).getLastRequestedPermission() != null);
        grant(vin, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        Activity step2 = open(personalData(vin), RegistrationStep2DefaultActivity.class);
        ((TextView) step2.findViewById(R.id.plateNumber)).setText("777");
        View next = step2.findViewById(R.id.nextStep);
        waitFor(next::isEnabled);
        next.performClick();

        ActivityController<VehicleNotFoundActivity> leaving = controller(
                shadowOf(step2).getNextStartedActivity(), VehicleNotFoundActivity.class);
        Activity notFound = leaving.get();
        assertEquals("XW8NW000000000503", ((TextView) notFound.findViewById(R.id.vin)).getText().toString());
        ArrayList<View> demo = new ArrayList<>();
        notFound.getWindow().getDecorView().findViewsWithText(demo, app.getString(R.string.label_try_demo),
                View.FIND_VIEWS_WITH_TEXT);
        demo.get(0).performClick();
        Intent start = shadowOf(notFound).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());

        // The emulator's car and profile, and no user agreement for the demo account.
        leaving.pause();
        ActivityController<StartActivity> startController = Robolectric.buildActivity(StartActivity.class, start).setup();
        StartActivity startActivity = startController.get();
        TextView status = (TextView) startActivity.findViewById(R.id.statusBar);
        waitFor(() -> {
            runStartedServices();
            return app.getString(R.string.login_demo_mode).equals(status.getText().toString());
        });
        assertEquals("Demo", RemotoOptions.getInstance(app).getUserProfile().getUser().getFirstName());
        assertEquals("XW8DM000000000001", RemotoOptions.getInstance(app).getVehicleInfo().getVin());
        assertFalse(ShadowDialog.getLatestDialog() instanceof UserAgreementDialog);

        // The demo account is locked too after a while away; its PIN opens it again.
        PinConfirmationActivity pin = relock(startController);
        confirm(pin, "1111");
        assertEquals(StartActivity.class.getName(), shadowOf(pin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void locksAgainAfterTheBackground() {
        server.addAccount("+971505000004", "1357", "XW8NW000000000504", "Sami", "Haddad");
        server.markPaid("+971505000004");
        PinConfirmationActivity pin = relock(startScreen("+971505000004", "1357"));

        confirm(pin, "0000");
        assertEquals(View.VISIBLE, pin.findViewById(R.id.llPopUpLayout).getVisibility());
        assertNull(shadowOf(pin).getNextStartedActivity());
        assertEquals("1357", RemotoPreferences.getInstance().getPin());
        confirm(pin, "1357");
        assertEquals(StartActivity.class.getName(), shadowOf(pin).getNextStartedActivity().getComponent().getClassName());

        PinConfirmationActivity again = open(pin.getIntent(), PinConfirmationActivity.class);
        again.findViewById(R.id.btnLogOut).performClick();
        runStartedServices();
        assertEquals(PhoneNumberActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertFalse(RemotoOptions.getInstance(app).isSignedIn());
        assertNull(RemotoPreferences.getInstance().getPin());
    }

    @Test
    public void userAgreementIsAskedUntilAccepted() {
        server.addAccount("+971505000005", "8642", "XW8NW000000000505", "Hala", "Mansour");
        server.markPaid("+971505000005");
        startScreen("+971505000005", "8642");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UserAgreementDialog);
        Dialog agreement = ShadowDialog.getLatestDialog();
        View done = agreement.findViewById(R.id.btnDone);
        assertFalse(done.isEnabled());

        agreement.findViewById(R.id.acceptSwh).performClick();
        done.performClick();
        waitFor(() -> !agreement.isShowing());

        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("agreement", false));

        // The server keeps it too: on a phone set up afresh the next start asks no more.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().apply();
        startScreen("+971505000005", "8642");
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean("agreement", false));
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UserAgreementDialog).count());
    }

    // --- the user's steps ------------------------------------------------------------------------

    /**
     * The launcher screen: picks the country by its name, types the national number and goes on.
     * Returns the intent of the next screen.
     */
    private Intent phoneScreen(String country, String number) {
        Activity phone = Robolectric.buildActivity(PhoneNumberActivity.class).setup().get();
        selectCountry(phone, country);
        ((TextView) phone.findViewById(R.id.phoneView)).setText(number);
        View next = phone.findViewById(R.id.nextStep);
        waitFor(next::isEnabled);
        next.performClick();
        return waitForStarted(phone);
    }

    private void selectCountry(Activity phone, String country) {
        Spinner countries = (Spinner) phone.findViewById(R.id.countrySpinner);
        waitFor(() -> countries.getCount() > 1);
        for (int i = 0; i < countries.getCount(); i++) {
            if (country.equals(countries.getItemAtPosition(i))) {
                countries.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /**
     * The personal data step after the VIN screen: an empty name is refused, then names and
     * e-mail are typed and the first city from the server is kept. Returns the next intent.
     */
    private Intent personalData(Activity vin) {
        Activity step1 = open(waitForStarted(vin), RegistrationStep1Activity.class);
        View next = step1.findViewById(R.id.nextStep);
        ((TextView) step1.findViewById(R.id.first_name)).setText("Noor");
        ((TextView) step1.findViewById(R.id.email)).setText("noor@example.com");
        waitFor(() -> ((Spinner) step1.findViewById(R.id.citySpinner)).getCount() > 0);
        assertFalse(next.isEnabled());
        ((TextView) step1.findViewById(R.id.last_name)).setText("Khalil");
        assertTrue(next.isEnabled());
        next.performClick();
        return waitForStarted(step1);
    }

    /**
     * Signs in as the PIN screen does on the server's yes, then starts the app from its launcher.
     */
    private ActivityController<StartActivity> startScreen(String phone, String pin) {
        LoginController.pinConfirmed(app, phone, pin, null);
        RemotoApplication.setBG();
        Activity launcher = Robolectric.buildActivity(PhoneNumberActivity.class).create().get();
        return Robolectric.buildActivity(StartActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
    }

    /**
     * Two minutes away from the app: on the way back the start screen gives way to the lock screen.
     */
    private PinConfirmationActivity relock(ActivityController<StartActivity> start) {
        start.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        start.restart();
        assertTrue(start.get().isFinishing());
        Intent lock = shadowOf(start.get()).getNextStartedActivity();
        start.stop().destroy();
        return open(lock, PinConfirmationActivity.class);
    }

    /**
     * The lock screen's PIN, confirmed; its request runs and the answer is shown.
     */
    private void confirm(PinConfirmationActivity pin, String digits) {
        ((TextView) pin.findViewById(R.id.textPin)).setText(digits);
        pin.findViewById(R.id.btnConfirm).performClick();
        runStartedServices();
    }

    /**
     * The user allows what the screen asked for.
     */
    private static void grant(Activity activity, String... permissions) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The system's prompt, which the user has answered.
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static <T extends Activity> T open(Intent intent, Class<T> type) {
        return controller(intent, type).get();
    }

    /**
     * The screen the intent names, created and resumed.
     */
    private static <T extends Activity> ActivityController<T> controller(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }
}
