/*
 * Checks two entity rules under Robolectric. The first test writes the demo sign-in, device info,
 * authorised phones, VIN and UTC difference into RemotoOptions, then calls
 * TestRemotoApplication.forgetStoredState. It then asks getInstance for a new object and compares
 * each value on it. The second test checks that DatePair keys in a TreeMap sort by start date and
 * then by end date, with periods built by the period helper.
 */
package com.prisator;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.prisator.controllers.LoginController;
import com.prisator.entity.AccountsInfo;
import com.prisator.entity.DatePair;
import com.prisator.entity.DeviceInfo;
import com.prisator.entity.RemotoOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EntityRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void optionsSurviveARestart() {
        RemotoOptions options = RemotoOptions.getInstance(app);
        LoginController.demo(app);
        // Gson builds a DeviceInfo from JSON holding only empty Network and Engine parts, so the
        // date and mileage set next are the values the new instance must keep.
        DeviceInfo device = new Gson().fromJson("{\"Network\":{\"Status\":\"0\"},\"Engine\":{}}", DeviceInfo.class);
        device.setLastSync(new Date(1500000000123L));
        device.setMileage(4200);
        options.setDeviceInfo(device);
        options.setAuthPhones(new AccountsInfo(asList("+971501110001", "+971501110002")));
        options.setVin("XW8DM000000000001");
        options.setUtcDiff(240);

        TestRemotoApplication.forgetStoredState();
        RemotoOptions restarted = RemotoOptions.getInstance(app);

        // A different object proves getInstance built a new instance after forgetStoredState, so
        // the values checked below did not come from the object written above.
        assertNotSame(options, restarted);
        assertTrue(restarted.isSignedIn());
        assertTrue(restarted.isDemoUser());
        assertEquals(new Date(1500000000123L), restarted.getDeviceInfo().getLastSync());
        assertEquals(4200, restarted.getDeviceInfo().getMileage());
        assertEquals(asList("+971501110001", "+971501110002"), restarted.getAccountsInfo().getAccountsInfo());
        // Two phones were set, so the count of registered phones must match the list's size.
        assertEquals(2, restarted.getRegisteredAuthPhones());
        assertEquals("XW8DM000000000001", restarted.getVin());
        assertEquals(240, restarted.getUtcDiff());
    }

    /**
     * The demo emulator keys its weeks' charts with periods in a sorted map.
     */
    @Test
    public void periodsOrderByStartThenEnd() {
        TreeMap<DatePair, String> weeks = new TreeMap<>();
        weeks.put(period(7, 14), "second week");
        weeks.put(period(0, 7), "first week");
        weeks.put(period(0, 3), "first half");
        // A key that compareTo finds equal to an existing one replaces that entry's value and
        // keeps the first key, so this put still leaves three entries. Iteration order is then
        // (0,3), (0,7), (7,14), because equal start days fall back to the end date.
        weeks.put(period(7, 14), "second week again");

        assertEquals(asList("first half", "first week", "second week again"), new ArrayList<>(weeks.values()));
    }

    /**
     * Day numbers become epoch milliseconds at 86400000 per day, so period(7, 14) runs from
     * 604800000 to 1209600000 ms. The L suffix keeps the product a long, since an int would
     * overflow from day 25 on.
     */
    private static DatePair period(int startDay, int endDay) {
        DatePair period = new DatePair();
        period.setStartDate(new Date(startDay * 86400000L));
        period.setEndDate(new Date(endDay * 86400000L));
        return period;
    }
}
