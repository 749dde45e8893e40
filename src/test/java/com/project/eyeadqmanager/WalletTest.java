/*
 * Exercises the wallet screens after logging in. Sending is covered through its fee and funds
 * preview, the local checks that stop a send before any request, and the rejections the server
 * returns. The tests also cover QR scanning into the address field, the receive screen's address,
 * QR image and copy, and the coin history lists. Sends change balances on the server, so tests
 * that send and then read balances or history follow the effect across accounts.
 */
package com.project.eyeadqmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WalletTest extends AppTest {

    /**
     * Waits until the balance text equals balance, so the checks that follow start from a known
     * amount.
     */
    private SendActivity sendScreen(String id, String pw, String balance) {
        SendActivity send = open(login(id, pw), R.id.main_btn_withdraw, SendActivity.class);
        await(() -> text(send, R.id.send_tv_balance).equals(balance));
        return send;
    }

    /**
     * Fills the three fields, presses confirm, and returns the alert's message after pressing its
     * OK.
     */
    private String send(SendActivity send, String address, String amount, String pin) {
        type(send, R.id.send_et_address, address);
        type(send, R.id.send_et_amount, amount);
        type(send, R.id.send_et_pin, pin);
        return alertAfter(send, R.id.send_btn_confirm);
    }

    @Test
    public void sendMovesCoinsToTheAddressOwner() {
        SendActivity send = sendScreen("driver01", "pass1234", "100");
        // With a fee of 0.1, the funds preview for 5 is 5 − 0.1 = 4.9, shown with eight decimals.
        assertEquals("0.1", text(send, R.id.send_tv_fee));
        assertEquals("Minimum 1", ((EditText) send.findViewById(R.id.send_et_amount)).getHint().toString());
        type(send, R.id.send_et_amount, "5");
        assertEquals("4.90000000", text(send, R.id.send_tv_funds));

        // A success clears the address and amount fields, and the balance then reloads to 100 − 5
        // = 95.
        assertEquals(send.getString(R.string.send_succ), send(send, RIDER_ADDRESS, "5", "1234"));
        assertEquals("", text(send, R.id.send_et_address));
        assertEquals("", text(send, R.id.send_et_amount));
        await(() -> text(send, R.id.send_tv_balance).equals("95"));
        // The receiving account is expected to show 24.9, a figure that includes the 4.9 left of
        // the 5 after the fee.
        sendScreen("rider02", "pass5678", "24.9");
    }

    @Test
    public void sendChecksFieldsAndAmountBeforeSending() {
        SendActivity send = sendScreen("driver01", "pass1234", "100");
        // The checks run in this order: address, amount, PIN presence, PIN length, balance. Each
        // call fills only enough to reach the next check.
        assertEquals(send.getString(R.string.send_address_ex), send(send, "", "", ""));
        assertEquals(send.getString(R.string.send_quantity_ex), send(send, RIDER_ADDRESS, "", ""));
        assertEquals(send.getString(R.string.check_pin), send(send, RIDER_ADDRESS, "5", ""));
        assertEquals(send.getString(R.string.check_pin_small), send(send, RIDER_ADDRESS, "5", "123"));
        // An amount equal to the whole balance of 100 gets error_balance.
        assertEquals(send.getString(R.string.error_balance), send(send, RIDER_ADDRESS, "100", "1234"));
        // A lone decimal point is not yet an amount.
        assertEquals(send.getString(R.string.send_quantity_ex), send(send, RIDER_ADDRESS, ".", "1234"));
        assertEquals("0", text(send, R.id.send_tv_funds));
        // indexOf gives −1 when the endpoint is absent, so 0 here means api_withdraw.php was never
        // called.
        assertEquals(0, calls.indexOf("api_withdraw.php") + 1);
    }

    @Test
    public void sendRepliesShowTheirAlerts() {
        SendActivity send = sendScreen("driver01", "pass1234", "100");
        // These alerts come back from the send request, not from the local checks: a wrong PIN,
        // 0.5 under the minimum of 1 shown in the hint, and driver03, whose send ends in
        // error_sms.
        assertEquals(send.getString(R.string.error_pin), send(send, RIDER_ADDRESS, "5", "9999"));
        assertEquals(send.getString(R.string.error_minimum), send(send, RIDER_ADDRESS, "0.5", "1234"));
        assertEquals(send.getString(R.string.error_sms), send(sendScreen("driver03", "pass9999", "50"), RIDER_ADDRESS, "5", "9999"));
    }

    @Test
    public void scanFillsTheAddressAndCancelToasts() {
        SendActivity send = sendScreen("driver01", "pass1234", "100");
        click(send, R.id.send_btn_qrcode);
        Intent scan = started(send, CaptureActivity.class.getName());
        // The scanner's result is handed straight to the send screen with the decoded text under
        // Intents.Scan.RESULT.
        shadowOf(send).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, RIDER_ADDRESS));
        assertEquals(RIDER_ADDRESS, text(send, R.id.send_et_address));
        assertEquals("Scanned: " + RIDER_ADDRESS, ShadowToast.getTextOfLatestToast());

        click(send, R.id.send_btn_qrcode);
        scan = started(send, CaptureActivity.class.getName());
        // A cancelled scan with no data only shows the qrcode_cancel toast.
        shadowOf(send).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals(send.getString(R.string.qrcode_cancel), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void receiveShowsTheAddressAsTextAndQrAndCopiesIt() {
        ReceiveActivity recv = open(login("driver01", "pass1234"), R.id.main_btn_deposit, ReceiveActivity.class);
        await(() -> text(recv, R.id.recv_tv_address).equals(DRIVER_ADDRESS));
        // The QR view must hold a bitmap drawable with a bitmap set.
        assertNotNull(((BitmapDrawable) ((ImageView) recv.findViewById(R.id.recv_iv_qrcode)).getDrawable()).getBitmap());
        assertEquals(recv.getString(R.string.recv_copy_succ), alertAfter(recv, R.id.recv_btn_copy));
        ClipboardManager clipboard = (ClipboardManager) recv.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the address in the first item of the primary clip.
        assertEquals(DRIVER_ADDRESS, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void coinHistoryListsWhatWasReceivedAndSent() {
        SendActivity send = sendScreen("driver01", "pass1234", "100");
        // Sending 10 to driver01's own address gives its history both a received row and a sent
        // row.
        send(send, DRIVER_ADDRESS, "10", "1234");
        CoinHistoryActivity history = open(login("driver01", "pass1234"), R.id.main_btn_history, CoinHistoryActivity.class);
        ListView list = history.findViewById(R.id.chs_lv_history);
        // The received list shows one row of 9.9 EDC, the 10 minus the 0.1 fee.
        await(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 1);
        assertEquals("9.9 EDC", ((TextView) list.getChildAt(0).findViewById(R.id.li_tv_line2_data)).getText().toString());
        click(history, R.id.chs_btn_send);
        // The sent list is told apart by its rows having the line4 view, which holds the address.
        await(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.li_tv_line4_data) != null);
        assertEquals("10 EDC", ((TextView) list.getChildAt(0).findViewById(R.id.li_tv_line2_data)).getText().toString());
        assertEquals(DRIVER_ADDRESS, ((TextView) list.getChildAt(0).findViewById(R.id.li_tv_line3_data)).getText().toString());

        CoinHistoryActivity empty = open(login("rider02", "pass5678"), R.id.main_btn_history, CoinHistoryActivity.class);
        // Waits until received history is requested again after the first sent-history call, which
        // is rider02's screen loading its own list.
        await(() -> calls.lastIndexOf("api_recv_history.php") > calls.indexOf("api_send_history.php"));
        await(() -> empty.findViewById(R.id.chs_tv_nodata).getVisibility() == View.VISIBLE);
    }
}
