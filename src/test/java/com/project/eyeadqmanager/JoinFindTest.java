/*
 * Covers sign-up and password recovery through their screens. The tests follow the path from SMS
 * code to a login with the new account, and the order in which confirm reports missing fields.
 * They also cover the length checks run when a field loses focus, the mismatch checks made before
 * any request, and the alerts for each server rejection. The SMS code is read back from the
 * server's last reply rather than typed as a fixed value, so fill must run the certify step before
 * the code field is set.
 */
package com.project.eyeadqmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import org.junit.Test;

public class JoinFindTest extends AppTest {

    /**
     * Sign-up is reached from the login screen's join button, as a user would reach it.
     */
    private JoinActivity join() {
        return open(launch(LoginActivity.class, null), R.id.login_btn_join, JoinActivity.class);
    }

    /**
     * The terms box is not touched here, so callers click accept first. The certify alert must
     * report success before the code is typed, because the code comes from that reply.
     */
    private void fill(JoinActivity join, String id, String phone, String email) {
        type(join, R.id.join_et_username, "New Driver");
        type(join, R.id.join_et_phone, phone);
        assertEquals(join.getString(R.string.join_certify_succ), alertAfter(join, R.id.join_btn_certify));
        type(join, R.id.join_et_certify, lastSmsCode());
        type(join, R.id.join_et_email, email);
        type(join, R.id.join_et_id, id);
        type(join, R.id.join_et_pw, "secret1");
        type(join, R.id.join_et_pw_once, "secret1");
        type(join, R.id.join_et_pin, "4321");
        type(join, R.id.join_et_pin_once, "4321");
    }

    /** The code the user reads from the SMS: the one the stand-in sent back with its reply. */
    private String lastSmsCode() {
        // Pulls the digits of the sms field out of the raw reply text; if the reply has no such
        // field, replaceAll finds no match and returns the whole reply unchanged.
        return replies.get("api_send_sms.php").replaceAll(".*\"sms\":\"(\\d+)\".*", "$1");
    }

    @Test
    public void signUpWithSmsCodeCreatesAnAccountThatLogsIn() {
        JoinActivity join = join();
        // Without accepting the terms, confirm would stop at the check_accept alert before
        // reaching the join request.
        click(join, R.id.join_btn_accept);
        fill(join, "newdriver", "0891234567", "new@driver.example");
        assertEquals(join.getString(R.string.join_succ), alertAfter(join, R.id.join_btn_confirm));
        assertTrue(join.isFinishing());
        // A new account starts with a zero balance, shown to four decimals.
        assertEquals("0.0000", text(login("newdriver", "secret1"), R.id.main_tv_balance));
    }

    @Test
    public void signUpChecksEachFieldInOrder() {
        JoinActivity join = join();
        int[] fields = {R.id.join_et_username, R.id.join_et_phone, R.id.join_et_email, R.id.join_et_certify,
                R.id.join_et_id, R.id.join_et_pw_once, R.id.join_et_pin_once};
        // alerts has one entry more than fields: alerts[0] is the unchecked-terms alert, and
        // alerts[i + 1] is the alert expected while fields[i] is still empty.
        int[] alerts = {R.string.check_accept, R.string.check_username, R.string.check_phone, R.string.check_email,
                R.string.check_sms, R.string.check_userid, R.string.check_userpw, R.string.check_pin};
        ImageView box = join.findViewById(R.id.join_iv_accept);
        assertEquals(join.getString(alerts[0]), alertAfter(join, R.id.join_btn_confirm));
        click(join, R.id.join_btn_accept);
        assertEquals(R.drawable.ic_check_box, shadowOf(box.getDrawable()).getCreatedFromResId());
        // Password and PIN are filled up front, so check_userpw and check_pin in the loop can only
        // come from their empty confirmation fields.
        type(join, R.id.join_et_pw, "secret1");
        type(join, R.id.join_et_pin, "4321");
        // Each press of confirm must name the next empty field; filling that field with 0000 lets
        // the next press move on to the following one.
        for (int i = 0; i < fields.length; i++) {
            assertEquals(join.getString(alerts[i + 1]), alertAfter(join, R.id.join_btn_confirm));
            type(join, fields[i], "0000");
        }
        // With every field filled but no code sent, confirm asks for the SMS to be sent first.
        assertEquals(join.getString(R.string.check_sms_send), alertAfter(join, R.id.join_btn_confirm));
        click(join, R.id.join_btn_accept);
        // A second click on accept toggles the box back to unchecked.
        assertEquals(R.drawable.ic_uncheck_box, shadowOf(box.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void signUpChecksLengthsOnLeavingAndMatchesBeforeSending() {
        JoinActivity join = join();
        int[][] shortFields = {{R.id.join_et_id, R.string.check_userid_small}, {R.id.join_et_pw, R.string.check_userpw_small},
                {R.id.join_et_pin, R.string.check_pin_small}};
        // Each field gets 3 characters, then focus moves in and out of it; leaving the field
        // raises its short-length alert and empties it.
        for (int[] field : shortFields) {
            type(join, field[0], "abc");
            join.findViewById(field[0]).requestFocus();
            join.findViewById(R.id.join_et_username).requestFocus();
            assertEquals(join.getString(field[1]), alert(join));
            assertEquals("", text(join, field[0]));
        }

        click(join, R.id.join_btn_accept);
        fill(join, "newdriver", "0891234567", "new@driver.example");
        // Each mismatch is fixed before the next is made, so every alert comes from exactly one
        // wrong field; none of them may reach api_join.php.
        type(join, R.id.join_et_certify, "x");
        assertEquals(join.getString(R.string.check_sms_equal), alertAfter(join, R.id.join_btn_confirm));
        type(join, R.id.join_et_certify, lastSmsCode());
        type(join, R.id.join_et_pw_once, "other12");
        assertEquals(join.getString(R.string.check_pw_equal), alertAfter(join, R.id.join_btn_confirm));
        type(join, R.id.join_et_pw_once, "secret1");
        type(join, R.id.join_et_pin_once, "9999");
        assertEquals(join.getString(R.string.check_pin_equal), alertAfter(join, R.id.join_btn_confirm));
        assertFalse(calls.contains("api_join.php"));
    }

    @Test
    public void signUpRepliesShowTheirAlerts() {
        JoinActivity join = join();
        click(join, R.id.join_btn_accept);
        // A two-digit phone number makes the SMS request fail with error_sms.
        type(join, R.id.join_et_phone, "12");
        assertEquals(join.getString(R.string.error_sms), alertAfter(join, R.id.join_btn_certify));

        // Each row holds an id, phone, email and the expected alert's resource id as text. fill
        // reuses the same screen, so every row also requests a new code.
        String[][] cases = {
                {"driver01", "0891234567", "new@driver.example", "" + R.string.join_same_id},
                {"new-driver", "0891234567", "new@driver.example", "" + R.string.error_id},
                {"newdriver", "0812345678", "new@driver.example", "" + R.string.error_phone},
                {"newdriver", "0891234567", "no mail", "" + R.string.error_rule}};
        for (String[] c : cases) {
            fill(join, c[0], c[1], c[2]);
            assertEquals(join.getString(Integer.parseInt(c[3])), alertAfter(join, R.id.join_btn_confirm));
        }
        // The code was sent to another number than the one now in the field: nothing is sent.
        fill(join, "newdriver", "0891234567", "new@driver.example");
        type(join, R.id.join_et_phone, "0891234568");
        // The join count is taken before confirm, so the equal count after it shows that confirm
        // sent nothing.
        int joins = count("api_join.php");
        assertEquals(join.getString(R.string.check_sms_send), alertAfter(join, R.id.join_btn_confirm));
        assertEquals(joins, count("api_join.php"));
        assertFalse(join.isFinishing());
    }

    @Test
    public void termsDialogShowsTheTerms() {
        JoinActivity join = join();
        assertEquals(join.getString(R.string.join_terms), alertAfter(join, R.id.join_btn_agree));
    }

    @Test
    public void findPasswordAlertsThenClosesOnSuccess() {
        // Recovery checks that id and phone are present, then gives separate alerts for an unknown
        // id, a phone not matching the account and a failed SMS; only success closes the screen.
        FindActivity find = open(launch(LoginActivity.class, null), R.id.login_btn_find, FindActivity.class);
        assertEquals(find.getString(R.string.check_userid), alertAfter(find, R.id.find_btn_confirm));
        type(find, R.id.find_et_id, "nobody");
        assertEquals(find.getString(R.string.check_phone), alertAfter(find, R.id.find_btn_confirm));
        type(find, R.id.find_et_phone, "0812345678");
        assertEquals(find.getString(R.string.error_user), alertAfter(find, R.id.find_btn_confirm));
        type(find, R.id.find_et_id, "rider02");
        assertEquals(find.getString(R.string.error_phone_num), alertAfter(find, R.id.find_btn_confirm));
        type(find, R.id.find_et_id, "driver03");
        type(find, R.id.find_et_phone, "021234");
        assertEquals(find.getString(R.string.error_sms), alertAfter(find, R.id.find_btn_confirm));
        assertFalse(find.isFinishing());
        type(find, R.id.find_et_id, "driver01");
        type(find, R.id.find_et_phone, "0812345678");
        assertEquals(find.getString(R.string.find_succ), alertAfter(find, R.id.find_btn_confirm));
        assertTrue(find.isFinishing());
    }
}
