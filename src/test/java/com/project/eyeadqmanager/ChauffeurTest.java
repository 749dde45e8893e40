/*
 * Drives the chauffeur screens end to end through the AppTest helpers against a local API server
 * that each test starts fresh from stubs/seed.txt. A test logs in, opens the request list, feeds
 * it a GPS fix and waits for the list request. It then taps a row to reach the accept screen and
 * follows the started intents into the ride, home and history screens. The helper as posts
 * straight to the server under another user's id, which changes shared server state, such as a
 * request taken or a balance drawn down, before a screen acts on it. Expected texts and numbers
 * come from the seed data.
 */
package com.project.eyeadqmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.project.eyeadqmanager.network.RequestHttpConnection;
import com.project.eyeadqmanager.util.BaseApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ChauffeurTest extends AppTest {

    private ChauffeurListActivity list(MainActivity main) {
        return open(main, R.id.main_btn_chauffeur, ChauffeurListActivity.class);
    }

    /** Hands the list one location fix and waits for the list reply it leads to. */
    private void fix(ChauffeurListActivity list, double lon, double lat) {
        // Only calls made after this point count, so a list request from an earlier fix cannot
        // satisfy the wait.
        int before = calls.size();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(lon);
        location.setLatitude(lat);
        // Delivers the fix to any location listener the list has registered with this manager.
        shadowOf((LocationManager) list.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        await(() -> calls.subList(before, calls.size()).contains("api_get_drvier_ch_list.php"));
        // With the condition already true, await just idles the main looper once, so the reply's
        // UI work is applied before the views are read.
        await(() -> true);
    }

    private static String row(ListView rows, int index, int line) {
        // getChildAt counts only laid-out rows, so index has to be a row that is currently on
        // screen.
        return ((TextView) rows.getChildAt(index).findViewById(line)).getText().toString();
    }

    /** Taps the list's row at index and returns the accept screen once it shows the request. */
    private ChauffeurAcceptActivity acceptScreen(ChauffeurListActivity list, int index) {
        ListView rows = list.findViewById(R.id.chauffeur_lv_list);
        // Rows appear only after the adapter is set and laid out, so this waits until there are
        // more than index.
        await(() -> rows.getChildCount() > index);
        rows.getChildAt(index).performClick();
        ChauffeurAcceptActivity accept = follow(list, ChauffeurAcceptActivity.class);
        // A non-empty distance is taken as the sign that the request has loaded.
        await(() -> text(accept, R.id.ca_tv_distance).length() > 0);
        return accept;
    }

    /**
     * Fixed pin, qty and address are sent for every endpoint. A null code is put as a null value,
     * which request encodes as an empty field.
     */
    private static void as(String id, String endpoint, String code) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("user_code", code);
        values.put("pin", "1234");
        values.put("qty", "96");
        values.put("address", RIDER_ADDRESS);
        // Only the path is kept; BASE_SETTING, set in AppTest, replaces the scheme and host so the
        // request reaches the local server.
        new RequestHttpConnection().request("https://webapi.example/api/" + endpoint, values);
    }

    @Test
    public void requestListShowsNearRequestsInThbAndRefreshes() {
        ChauffeurListActivity list = list(login("driver01", "pass1234"));
        fix(list, 100.5300, 13.7450);
        ListView rows = list.findViewById(R.id.chauffeur_lv_list);
        await(() -> rows.getVisibility() == View.VISIBLE && rows.getChildCount() == 3);
        assertEquals("Start : Siam Square", row(rows, 0, R.id.li_tv_line1_data));
        assertEquals("Arrival : Chatuchak Market", row(rows, 0, R.id.li_tv_line2_data));
        assertEquals("2.50000000 EDC (100.0000 THB)", row(rows, 0, R.id.li_tv_line3_data));
        // The second row shows only a THB amount, with no coin part.
        assertEquals("350 THB", row(rows, 1, R.id.li_tv_line3_data));

        click(list, R.id.appbar_btn_refresh);
        // After a refresh, a fix at longitude 0, latitude 0 has to end with the empty text shown
        // and the list gone.
        fix(list, 0, 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.chauffeur_tv_nodata).getVisibility());
        assertEquals(View.GONE, rows.getVisibility());

        // The system ends the screen while it waits for a fix: the fix is no longer awaited.
        ActivityController<ChauffeurListActivity> waiting = Robolectric.buildActivity(ChauffeurListActivity.class).setup();
        // The second screen never gets a fix; destroying it must leave no location listener
        // registered.
        waiting.pause().stop().destroy();
        LocationManager locations = (LocationManager) list.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void acceptShowsTheRequestAndOpensTheRide() {
        ChauffeurListActivity list = list(login("driver01", "pass1234"));
        fix(list, 100.5300, 13.7450);
        ChauffeurAcceptActivity accept = acceptScreen(list, 0);
        assertEquals("Start : Siam Square", text(accept, R.id.ca_tv_start));
        assertEquals("2.50000000 EDC (100.0000 THB)", text(accept, R.id.ca_tv_payment));
        assertEquals("About 6.29 km", text(accept, R.id.ca_tv_distance));
        click(accept, R.id.ca_btn_accept);
        // Accept starts the ride screen and carries the request code in the "code" extra.
        assertEquals("R1001", started(accept, ChauffeurOperationActivity.class.getName()).getStringExtra("code"));

        // Cancel on another request closes it and the list asks for a fix to load again.
        ChauffeurAcceptActivity other = acceptScreen(list, 1);
        click(other, R.id.ca_btn_cancel);
        assertTrue(other.isFinishing());
        fix(list, 100.5300, 13.7450);
    }

    @Test
    public void acceptAlertsWhenTakenOrShortOfFeeAndReloadsTheList() {
        ChauffeurListActivity list = list(login("driver01", "pass1234"));
        fix(list, 100.5300, 13.7450);
        ChauffeurAcceptActivity accept = acceptScreen(list, 0);
        // driver03 takes R1001 first, so driver01's accept gets the matched alert instead of the
        // ride.
        as("driver03", "api_get_driver_ch_match_accpet.php", "R1001");
        assertEquals(accept.getString(R.string.chauffeur_matched), alertAfter(accept, R.id.ca_btn_accept));
        assertTrue(accept.isFinishing());
        // After OK the list reloads, which the fix helper sees as another list request.
        fix(list, 100.5300, 13.7450);

        // driver03 cancels, which frees R1001 again, and driver01 withdraws 96 so its balance
        // falls short of the fee.
        as("driver03", "api_get_driver_ch_match_cancel.php", "R1001");
        as("driver01", "api_withdraw.php", null);
        ChauffeurAcceptActivity poor = acceptScreen(list, 0);
        assertEquals(poor.getString(R.string.error_fee), alertAfter(poor, R.id.ca_btn_accept));
        assertTrue(poor.isFinishing());
    }

    @Test
    public void rideRunsToCompletionAndShowsInTheHistory() {
        MainActivity main = login("driver01", "pass1234");
        ChauffeurListActivity list = list(main);
        fix(list, 100.5300, 13.7450);
        ChauffeurAcceptActivity accept = acceptScreen(list, 0);
        click(accept, R.id.ca_btn_accept);
        // Built through a controller so the test can later pause, stop and destroy it.
        ActivityController<ChauffeurOperationActivity> left = Robolectric.buildActivity(ChauffeurOperationActivity.class,
                started(accept, ChauffeurOperationActivity.class.getName())).setup();
        // The ride is ready once a state poll reply contains "701".
        await(() -> replies.getOrDefault("api_get_driver_ch_match_state.php", "").contains("701"));

        // Back ends the ride screen and its poll: the tick at 3 s sends none. Home opens the
        // registered ride again.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        int polls = count("api_get_driver_ch_match_state.php");
        long back = System.currentTimeMillis();
        await(() -> System.currentTimeMillis() > back + 3500);
        // An unchanged count after more than 3.5 s means the ride screen's polling stopped when it
        // was destroyed.
        assertEquals(polls, count("api_get_driver_ch_match_state.php"));
        list.onBackPressed();
        // Back from the list returns to home, which starts the registered ride again by itself.
        ChauffeurOperationActivity ride = follow(main, ChauffeurOperationActivity.class);
        await(() -> text(ride, R.id.co_tv_distance).equals("6.29 km"));

        click(ride, R.id.co_btn_call);
        // The call button starts an intent whose data is a tel: URI built from the seeded phone
        // number.
        assertEquals("tel:0811111111", shadowOf(ride).getNextStartedActivity().getDataString());
        click(ride, R.id.co_btn_center);
        assertEquals("tel:021112222", shadowOf(ride).getNextStartedActivity().getDataString());

        click(ride, R.id.co_btn_run);
        // Running switches the screen to the end button and hides the run row.
        await(() -> ride.findViewById(R.id.co_btn_run_end).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, ride.findViewById(R.id.co_ll_run).getVisibility());
        click(ride, R.id.co_btn_run_end);
        Intent home = started(ride, MainActivity.class.getName());
        // Home is started with FLAG_ACTIVITY_CLEAR_TOP, so the screens above it are cleared.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(ride.isFinishing());
        // Home opens once and stays: no later tick sends it there again.
        long completed = System.currentTimeMillis();
        await(() -> System.currentTimeMillis() > completed + 3500);
        // Waiting past another tick without a new start shows that home was opened only once.
        assertNull(shadowOf(ride).getNextStartedActivity());

        InfoActivity info = open(main, R.id.appbar_btn_setting, InfoActivity.class);
        ChauffeurHistoryActivity history = open(info, R.id.info_btn_chauffeur_history, ChauffeurHistoryActivity.class);
        ListView rows = history.findViewById(R.id.chhs_lv_history);
        // The finished ride is the only history row driver01 has.
        await(() -> rows.getChildCount() == 1);
        assertEquals("2.5 EDC", row(rows, 0, R.id.li_tv_line2_data));
        assertEquals("complete", row(rows, 0, R.id.li_tv_line3_data));
    }

    @Test
    public void rideTakenByAnotherDriverAlertsAndGoesHome() {
        login("driver01", "pass1234");
        // R1003 is taken before the ride screen opens, so the screen's first state reply leads to
        // the alert and then to home.
        as("driver03", "api_get_driver_ch_match_accpet.php", "R1003");
        ChauffeurOperationActivity ride = launch(ChauffeurOperationActivity.class,
                new Intent().putExtra("code", "R1003"));
        assertEquals(ride.getString(R.string.chauffeur_matched), alert(ride));
        started(ride, MainActivity.class.getName());
        assertTrue(ride.isFinishing());
    }

    @Test
    public void chauffeurHistoryShowsEmptyTextOrAlerts() {
        login("driver03", "pass9999");
        ChauffeurHistoryActivity empty = launch(ChauffeurHistoryActivity.class, null);
        await(() -> calls.contains("api_ch_history.php"));
        await(() -> true);
        // driver03 has no chauffeur history, so the empty text stays visible.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.chhs_tv_nodata).getVisibility());

        // Switches the stored login to the id "ghost"; the server's reply to it makes the history
        // screen show the user error.
        BaseApplication.getInstance().setLoginData("ghost", "d", "2", "0");
        ChauffeurHistoryActivity ghost = launch(ChauffeurHistoryActivity.class, null);
        assertEquals(ghost.getString(R.string.error_user), alert(ghost));
    }
}
