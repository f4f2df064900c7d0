/*
 * Runs the app's start screen under Robolectric against a stub server and walks the user's own
 * paths to help, the car onboarding, the support lines, the agreement and firmware pages, roadside
 * assistance and a partner app. Each test starts a fresh stub server, then signs in either the
 * demo user or a stub account that has been added and marked paid. Sign-in state lives in
 * RemotoOptions and RemotoPreferences, which signOut clears before and after every test so that
 * one test's user does not reach the next. startScreen, openDrawerItem, fragment and pageShown
 * handle the navigation and the lookups that the tests share.
 */
package com.prisator;

import static com.prisator.Host.runStartedServices;
import static com.prisator.Host.waitFor;
import static com.prisator.Host.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisator.activity.ActivityRAEula;
import com.prisator.activity.StartActivity;
import com.prisator.activity.SupportActivity;
import com.prisator.activity.WebViewActivity;
import com.prisator.api.RemotoPreferences;
import com.prisator.controllers.LoginController;
import com.prisator.dialogs.OnboardingDialog;
import com.prisator.dialogs.UserAgreementDialog;
import com.prisator.entity.RemotoOptions;
import com.prisator.entity.SlidingMenuItem;
import com.prisator.fragments.CarFragment;
import com.prisator.fragments.HelpFragment;
import com.prisator.fragments.ProfileFragment;
import com.prisator.stub.StubServer;
import com.prisator.util.RemotoSupportAppManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Help, onboarding, the support lines, the web pages, roadside assistance and the partner app,
 * each reached from the start screen as a user reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    /**
     * The Robolectric application, used for options, string resources and the package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void signedOut() throws Exception {
        // The server is started before signOut, so each test gets both a live stub and a
        // signed-out app.
        server = StubServer.start();
        signOut();
    }

    @After
    public void signOut() {
        // Both stores are cleared, because the app keeps a signed-in flag and the credentials
        // separately.
        RemotoOptions.getInstance(app).setSignedIn(false);
        RemotoPreferences.getInstance().setUserCredentials(null, null);
    }

    @Test
    public void carOnboardingOnTheFirstVisitAndHelpPages() {
        // The demo user needs no account on the stub server.
        LoginController.demo(app);
        // The window gets the focus once it is shown; the onboarding waits for it.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().windowFocusChanged(true).get();
        // Runs main-looper tasks due within one second of virtual time, which gives the onboarding
        // time to appear once the window has focus.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog onboarding = ShadowDialog.getLatestDialog();
        assertTrue(onboarding instanceof OnboardingDialog && onboarding.isShowing());
        assertEquals(app.getString(R.string.car_home_feminine),
                ((TextView) onboarding.findViewById(R.id.title)).getText().toString());
        onboarding.findViewById(R.id.okButton).performClick();
        assertFalse(onboarding.isShowing());

        // 11 is a SlidingMenuItem id, not a list position; openDrawerItem looks it up by id.
        openDrawerItem(start, 11);
        ViewPager pages = (ViewPager) fragment(start, HelpFragment.class).getView().findViewById(R.id.viewpager);
        assertEquals(5, pages.getAdapter().getCount());
        assertEquals(0, pages.getCurrentItem());
        assertTrue(pageShown(pages, "My Drive"));
        // Page 4 is the last of the five help pages.
        pages.setCurrentItem(4);
        // Idling lets the pager lay out the newly selected page, so pageShown can find it among
        // its children.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pageShown(pages, app.getString(R.string.car_settings)));

        // Only the first visit shows it.
        Dialog latest = ShadowDialog.getLatestDialog();
        // A second start screen with focus must not bring up another onboarding.
        Robolectric.buildActivity(StartActivity.class).setup().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The same dialog object is still the latest one, so nothing new was shown during the two
        // idle seconds.
        assertSame(latest, ShadowDialog.getLatestDialog());
    }

    @Test
    public void supportLinesAreDialled() {
        // The demo user picks a country from the server's list.
        LoginController.demo(app);
        StartActivity demo = Robolectric.buildActivity(StartActivity.class).setup().get();
        // For the demo user the call button opens the country list rather than dialling.
        demo.findViewById(R.id.callUsButton).performClick();
        Intent countries = shadowOf(demo).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), countries.getComponent().getClassName());
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class, countries).setup().get();
        RecyclerView list = (RecyclerView) support.findViewById(R.id.list);
        // The list rows come from the server, so the test polls until both countries are bound.
        waitFor(() -> list.getChildCount() == 2);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The rows are matched by their text, since the server decides their order.
            if ("Russia".equals(((TextView) list.getChildAt(i)).getText().toString())) {
                list.getChildAt(i).performClick();
            }
        }
        Intent dial = waitForStarted(support);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+74950000100", dial.getDataString());

        // A signed-in user's call dials the line of the country chosen at sign-in.
        signOut();
        server.addAccount("+971501000011", "4321", "XW8NW000000001011", "Sara", "Khan");
        server.markPaid("+971501000011");
        // Stands for the country chosen at sign-in; the expected dial string +97140000100 follows
        // from this +971 prefix.
        RemotoSettings.getInstance().setCountryPrefix("+971");
        StartActivity start = startScreen("+971501000011");
        start.findViewById(R.id.callUsButton).performClick();
        dial = waitForStarted(start);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+97140000100", dial.getDataString());
    }

    @Test
    public void agreementDocumentAndFirmwarePageOpen() {
        server.addAccount("+971501000012", "4321", "XW8NW000000001012", "Sara", "Khan");
        server.markPaid("+971501000012");
        StartActivity start = startScreen("+971501000012");
        // The agreement dialog appears after sign-in, so the test polls for it instead of reading
        // it at once.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UserAgreementDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.agreementText).performClick();
        Intent document = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, document.getAction());
        // The document is the server's agreement URL wrapped in the embedded Google Docs viewer.
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + server.url() + "/agreement",
                document.getDataString());

        start.findViewById(R.id.header_profile).performClick();
        // Idling commits the profile fragment transaction, so its view exists before the firmware
        // tab is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        fragment(start, ProfileFragment.class).getView().findViewById(R.id.tab_firmware).performClick();
        Intent firmware = shadowOf(start).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, firmware).setup().get();
        assertEquals("https://support.vendor.example/hc/ru/articles/203468105-Список-изменений-прошивки",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * The shadow makes Google Play services report SUCCESS, which roadside assistance asks for.
     */
    @Test
    @Config(shadows = ShadowPlayServices.class, instrumentedPackages = "com.google.android.gms.common")
    public void roadsideAssistanceOpensFromTheDrawer() {
        // Roadside assistance asks for Google Play services, which the phone has.
        server.addAccount("+79101000013", "4321", "XW8NW000000001013", "Oleg", "Petrov");
        server.markPaid("+79101000013");
        StartActivity start = startScreen("+79101000013");
        // Drawer item 17 is roadside assistance; the EULA screen opens first.
        openDrawerItem(start, 17);
        Intent eula = shadowOf(start).getNextStartedActivity();
        assertEquals(ActivityRAEula.class.getName(), eula.getComponent().getClassName());

        ActivityRAEula screen = Robolectric.buildActivity(ActivityRAEula.class, eula).setup().get();
        screen.findViewById(R.id.btnCall).performClick();
        assertEquals("tel:5550100", shadowOf(screen).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.btnExit).performClick();
        // The exit button only finishes the EULA screen and leaves the start screen underneath.
        assertTrue(screen.isFinishing());

        // Back on the car screen, the item opens the screen again.
        assertTrue(fragment(start, CarFragment.class).isVisible());
        openDrawerItem(start, 17);
        assertEquals(ActivityRAEula.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void partnerAppOpensWithThisAppAsSender() {
        LoginController.demo(app);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Before it is registered the package is reported missing, and goToPackage starts nothing.
        assertFalse(RemotoSupportAppManager.isPackageExisted(start, "com.partner.drive"));
        RemotoSupportAppManager.goToPackage(start, "com.partner.drive");
        assertNull(shadowOf(start).getNextStartedActivity());

        // A MAIN/LAUNCHER filter on a registered activity lets the package manager resolve a
        // launch intent for the package.
        ComponentName launcher = new ComponentName("com.partner.drive", "com.partner.drive.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        assertTrue(RemotoSupportAppManager.isPackageExisted(start, "com.partner.drive"));
        RemotoSupportAppManager.goToPackage(start, "com.partner.drive");
        Intent partner = shadowOf(start).getNextStartedActivity();
        assertEquals(launcher, partner.getComponent());
        // The launch intent carries this app's package name as sender_package.
        assertEquals(app.getPackageName(), partner.getStringExtra("sender_package"));
    }

    /**
     * The start screen of a signed-in account, a moment after its sign-in screen closed.
     */
    private StartActivity startScreen(String phone) {
        // Signs in directly, skipping the phone and PIN screens; the account must already exist on
        // the stub server.
        LoginController.pinConfirmed(app, phone, "4321", null);
        RemotoApplication.setBG();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Runs the services started by the start screen's setup, so its data requests reach the
        // stub server before the test goes on.
        runStartedServices();
        return start;
    }

    /**
     * Picks a drawer item as a user does. Robolectric draws no frames, so the drawer's slide is
     * finished here at once, as the device's animation would.
     */
    static void openDrawerItem(StartActivity start, int id) {
        DrawerLayout drawer = (DrawerLayout) start.findViewById(R.id.drawer_layout);
        // Opening without animation needs no frames; the closeDrawer below also runs without
        // animation.
        drawer.openDrawer(GravityCompat.START, false);
        ListView menu = (ListView) start.findViewById(R.id.list_slidermenu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((SlidingMenuItem) menu.getAdapter().getItem(i)).getId() == id) {
                // getView builds a fresh row, because performItemClick needs a view and the closed
                // ListView may not have laid one out.
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                drawer.closeDrawer(GravityCompat.START, false);
                // Idling commits the fragment transaction or the activity start that the click
                // queued.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no adapter item carries the id, which points to a wrong id or a menu
        // without that item.
        throw new AssertionError("no drawer item " + id);
    }

    static <T extends Fragment> T fragment(StartActivity start, Class<T> type) {
        // Returns the first fragment of the requested type, in the order the fragment manager
        // lists them.
        for (Fragment f : start.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // Fails the test instead of returning null, so a missing screen shows up here.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static boolean pageShown(ViewPager pages, String title) {
        // Only the pager's attached child pages are searched, so a page counts as shown only once
        // the pager has laid it out.
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i);
            if (title.equals(((TextView) page.findViewById(R.id.title)).getText().toString())) {
                return true;
            }
        }
        return false;
    }
}
