/*
 * Drives the home screen after a real login against the local API server. It checks that the
 * balance shows and reloads on return, that a ride still registered to the driver reopens, and
 * that an unknown account gets an alert. It also checks that the charge poll stays silent, where
 * each button leads, and that the chauffeur button needs an approved driver. Each test except the
 * unknown-account one goes through login(), so the accounts the server knows, such as driver01 and
 * rider02, must exist there.
 */
package com.project.eyeadqmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;

import com.project.eyeadqmanager.network.RequestHttpConnection;
import com.project.eyeadqmanager.util.BaseApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {

    @Test
    public void homeShowsTheBalanceAndReloadsOnReturn() {
        MainActivity main = login("driver01", "pass1234");
        assertEquals("100.0000", text(main, R.id.main_tv_balance));
        SendActivity send = open(main, R.id.main_btn_withdraw, SendActivity.class);
        await(() -> text(send, R.id.send_tv_balance).length() > 0);
        // The count is taken only after the send screen has shown its own balance, so any rise
        // afterwards comes from returning home and not from earlier loads.
        int loads = count("api_get_balance.php");
        send.onBackPressed();
        await(() -> count("api_get_balance.php") > loads);
    }

    @Test
    public void homeOpensTheRideThatIsStillRegistered() {
        // The accepted ride is registered through the HTTP client before login; BASE_SETTING
        // replaces the URL's scheme and host with the local server and keeps the path, so the
        // request lands there.
        ContentValues values = new ContentValues();
        values.put("id", "driver01");
        values.put("user_code", "R1002");
        new RequestHttpConnection().request("https://webapi.example/api/api_get_driver_ch_match_accpet.php", values);

        // Home is expected to move straight on to the operation screen for ride R1002 instead of
        // staying put.
        ChauffeurOperationActivity ride = follow(login("driver01", "pass1234"), ChauffeurOperationActivity.class);
        assertEquals("R1002", ride.getIntent().getStringExtra("code"));
        await(() -> text(ride, R.id.co_tv_payment).equals("350 THB"));
        // The time mark is taken before cancel so the 3.5 s window below covers the next 3 s poll
        // tick.
        long polling = System.currentTimeMillis();
        click(ride, R.id.co_btn_cancel);
        await(ride::isFinishing);
        // Polling ends on going home: the tick at 3 s sends no poll.
        int polls = count("api_get_driver_ch_match_state.php");
        // The wait runs half a second past the tick, and the poll count must not change in that
        // time.
        await(() -> System.currentTimeMillis() > polling + 3500);
        assertEquals(polls, count("api_get_driver_ch_match_state.php"));
    }

    @Test
    public void homeAlertsForAnUnknownAccount() {
        // The session is set directly, skipping login, so home queries an account the server does
        // not know.
        BaseApplication.getInstance().setLoginData("ghost", "d", "0", "0");
        MainActivity main = launch(MainActivity.class, null);
        assertEquals(main.getString(R.string.error_user), alert(main));
    }

    @Test
    public void homePollsTheChargeQuietly() {
        MainActivity main = login("driver01", "pass1234");
        // A charge reply containing 800 shows that the poll has run; even so, no alert may be on
        // screen.
        await(() -> replies.getOrDefault("api_charge.php", "").contains("800"));
        assertNull(shownAlert(main));
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        MainActivity main = login("driver01", "pass1234");
        click(main, R.id.main_btn_center);
        // The center button opens the dialer with ACTION_DIAL and the center number from the login
        // reply, without placing a call.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:021112222", dial.getDataString());
        click(main, R.id.main_btn_chauffeur);
        // This only checks that the list screen was asked for; it is not launched here.
        started(main, ChauffeurListActivity.class.getName());
        open(main, R.id.main_btn_deposit, ReceiveActivity.class);
        open(main, R.id.main_btn_history, CoinHistoryActivity.class);
        for (int button : new int[]{R.id.main_btn_food, R.id.main_btn_taxi, R.id.main_btn_travel, R.id.main_btn_shop, R.id.main_btn_delivery}) {
            // Resetting clears the previous toast, so each unbuilt service button is proven to
            // raise the ready toast itself.
            ShadowToast.reset();
            click(main, button);
            assertEquals(main.getString(R.string.com_ready), ShadowToast.getTextOfLatestToast());
        }

        InfoActivity info = open(main, R.id.appbar_btn_setting, InfoActivity.class);
        assertEquals("ID : driver01", text(info, R.id.info_tv_id));
        assertEquals("Version : 1.0.1", text(info, R.id.info_tv_version));
        open(info, R.id.info_btn_chauffeur_history, ChauffeurHistoryActivity.class);
    }

    @Test
    public void chauffeurButtonNeedsAnApprovedDriver() {
        // rider02 is not an approved driver, so the chauffeur button alerts instead of opening the
        // list.
        MainActivity main = login("rider02", "pass5678");
        assertEquals(main.getString(R.string.check_drive), alertAfter(main, R.id.main_btn_chauffeur));
    }
}
