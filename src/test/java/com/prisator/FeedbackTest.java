/*
 * Drives both feedback paths against a StubServer: the drawer's FeedbackFragment and the
 * FeedbackDialog opened from the ActivityShouldPay toolbar menu. Each test signs in a paid account
 * through signedIn and fills the form. It checks that sending without a description files nothing,
 * then polls the server's tickets for the description text. The @Before starts a new StubServer
 * and reuses the @After sign-out, so each test begins with no sign-in flag and no stored
 * credentials.
 */
package com.prisator;

import static com.prisator.Host.runStartedServices;
import static com.prisator.Host.waitFor;
import static com.prisator.SupportTest.fragment;
import static com.prisator.SupportTest.openDrawerItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.prisator.activity.ActivityShouldPay;
import com.prisator.activity.StartActivity;
import com.prisator.api.RemotoPreferences;
import com.prisator.controllers.LoginController;
import com.prisator.dialogs.FeedbackDialog;
import com.prisator.entity.RemotoOptions;
import com.prisator.fragments.CarFragment;
import com.prisator.fragments.FeedbackFragment;
import com.prisator.server.Method;
import com.prisator.server.Request;
import com.prisator.server.RequestMethod;
import com.prisator.server.Server;
import com.prisator.stub.StubServer;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Feedback reaches the help desk as a ticket, from the drawer's feedback screen and from the
 * pay screen's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void signedOut() throws Exception {
        server = StubServer.start();
        // This clears any sign-in left before this test, because RemotoOptions and
        // RemotoPreferences are both reached through getInstance.
        signOut();
    }

    @After
    public void signOut() {
        // The pop-ups shown go away: the start screen's "pop-up showing" flag is static.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Both the options' flag and the preferences' credentials are reset, so the next test's
        // signedIn starts without an account.
        RemotoOptions.getInstance(app).setSignedIn(false);
        RemotoPreferences.getInstance().setUserCredentials(null, null);
    }

    @Test
    public void feedbackScreenFilesATicketButNotAnEmptyOne() {
        StartActivity start = signedIn("+971501000021", "XW8NW000000001021");
        // Drawer item 8 has to be the feedback entry, or the FeedbackFragment lookup on the next
        // line finds nothing.
        openDrawerItem(start, 8);
        View form = fragment(start, FeedbackFragment.class).getView();
        // The email comes from the profile.
        waitFor(() -> "sara@mail.example".equals(((TextView) form.findViewById(R.id.email)).getText().toString()));
        ((TextView) form.findViewById(R.id.subject)).setText("Doors");
        View send = form.findViewById(R.id.sendButton);
        // With a subject but no description the button is disabled. The click below still runs,
        // and the main looper is idled before the ticket check so that any work the click posted
        // would have reached the server.
        assertFalse(send.isEnabled());
        send.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tickets("The doors lock twice").isEmpty());

        ((TextView) form.findViewById(R.id.description)).setText("The doors lock twice");
        // The button is enabled as soon as the description has text.
        assertTrue(send.isEnabled());
        send.performClick();
        // Sending is asynchronous, so the test polls the StubServer until a ticket carrying the
        // description appears.
        waitFor(() -> !tickets("The doors lock twice").isEmpty());
        String ticket = tickets("The doors lock twice").get(0);
        // From this user about this car.
        assertTrue(ticket, ticket.contains("Doors") && ticket.contains("sara@mail.example")
                && ticket.contains("+971501000021") && ticket.contains("XW8NW000000001021"));
        // Sent from the car screen.
        assertEquals(app.getString(R.string.alert_feedback_sending), ShadowToast.getTextOfLatestToast());
        assertTrue(fragment(start, CarFragment.class).isVisible());
    }

    @Test
    public void payScreenMenuFilesATicket() {
        StartActivity start = signedIn("+971501000022", "XW8NW000000001022");
        // The pay screen as the profile opens it, to pay ahead.
        ActivityShouldPay pay = Robolectric.buildActivity(ActivityShouldPay.class,
                new Intent(start, ActivityShouldPay.class).putExtra("from", "profile")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) pay.findViewById(R.id.toolbarView)).getMenu().performIdentifierAction(R.id.action_feedback, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof FeedbackDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog fills in the email from the profile that signedIn posted.
        assertEquals("sara@mail.example", ((TextView) dialog.findViewById(R.id.emailET)).getText().toString());
        ((TextView) dialog.findViewById(R.id.subjectET)).setText("Payment");
        dialog.findViewById(R.id.btnDone).performClick();
        // No description: refused, the dialog stays.
        assertTrue(dialog.isShowing());

        ((TextView) dialog.findViewById(R.id.descriptionET)).setText("Can I pay for a year?");
        dialog.findViewById(R.id.btnDone).performClick();
        // A complete form closes the dialog at once, before the ticket reaches the server.
        assertFalse(dialog.isShowing());
        waitFor(() -> !tickets("Can I pay for a year?").isEmpty());
        // The pay screen reports success in its own pop-up text view rather than in a toast.
        TextView thanks = (TextView) pay.findViewById(R.id.tvPopUpMessageType);
        waitFor(() -> app.getString(R.string.alert_thanks).equals(thanks.getText().toString()));
    }

    /**
     * Keeps only the server's tickets whose text contains the comment; removeIf edits the list
     * returned by server.tickets() in place. An empty result means no matching ticket has arrived
     * yet.
     */
    private List<String> tickets(String comment) {
        List<String> found = server.tickets();
        found.removeIf(ticket -> !ticket.contains(comment));
        return found;
    }

    /**
     * Registers the account with PIN 4321 and the given VIN on the StubServer and marks it paid.
     * It then confirms the PIN through LoginController and posts the profile whose email both
     * forms fill in. RemotoApplication.setBG is called before StartActivity is built, and
     * runStartedServices follows it, before the activity is returned.
     */
    private StartActivity signedIn(String phone, String vin) {
        server.addAccount(phone, "4321", vin, "Sara", "Khan");
        server.markPaid(phone);
        LoginController.pinConfirmed(app, phone, "4321", null);
        Server.sendRequest(new Request(RequestMethod.POST, Method.MY_PROFILE,
                "{\"FirstName\":\"Sara\",\"LastName\":\"Khan\",\"Email\":\"sara@mail.example\"}", true));
        RemotoApplication.setBG();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        runStartedServices();
        return start;
    }
}
