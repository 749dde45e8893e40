package com.project.eyeadqmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import org.junit.Test;

public class JoinFindTest extends AppTest {

    private JoinActivity join() {
        return open(launch(LoginActivity.class, null), R.id.login_btn_join, JoinActivity.class);
    }

    private void fill(JoinActivity join, String id, String phone, String email) {
        type(join, R.id.join_et_username, "New Driver");
        type(join, R.id.join_et_phone, phone);
        click(join, R.id.join_btn_certify);
        assertEquals(join.getString(R.string.join_certify_succ), alert(join));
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
        return replies.get("api_send_sms.php").replaceAll(".*\"sms\":\"(\\d+)\".*", "$1");
    }

    @Test
    public void signUpWithSmsCodeCreatesAnAccountThatLogsIn() {
        JoinActivity join = join();
        click(join, R.id.join_btn_accept);
        fill(join, "newdriver", "0891234567", "new@driver.example");
        click(join, R.id.join_btn_confirm);
        assertEquals(join.getString(R.string.join_succ), alert(join));
        assertTrue(join.isFinishing());
        assertEquals("0.0000", text(login("newdriver", "secret1"), R.id.main_tv_balance));
    }

    @Test
    public void signUpChecksEachFieldInOrder() {
        JoinActivity join = join();
        int[] fields = {R.id.join_et_username, R.id.join_et_phone, R.id.join_et_email, R.id.join_et_certify,
                R.id.join_et_id, R.id.join_et_pw_once, R.id.join_et_pin_once};
        int[] alerts = {R.string.check_accept, R.string.check_username, R.string.check_phone, R.string.check_email,
                R.string.check_sms, R.string.check_userid, R.string.check_userpw, R.string.check_pin};
        ImageView box = join.findViewById(R.id.join_iv_accept);
        click(join, R.id.join_btn_confirm);
        assertEquals(join.getString(alerts[0]), alert(join));
        click(join, R.id.join_btn_accept);
        assertEquals(R.drawable.ic_check_box, shadowOf(box.getDrawable()).getCreatedFromResId());
        type(join, R.id.join_et_pw, "secret1");
        type(join, R.id.join_et_pin, "4321");
        for (int i = 0; i < fields.length; i++) {
            click(join, R.id.join_btn_confirm);
            assertEquals(join.getString(alerts[i + 1]), alert(join));
            type(join, fields[i], "0000");
        }
        click(join, R.id.join_btn_confirm);
        assertEquals(join.getString(R.string.check_sms_send), alert(join));
        click(join, R.id.join_btn_accept);
        assertEquals(R.drawable.ic_uncheck_box, shadowOf(box.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void signUpChecksLengthsOnLeavingAndMatchesBeforeSending() {
        JoinActivity join = join();
        int[][] shortFields = {{R.id.join_et_id, R.string.check_userid_small}, {R.id.join_et_pw, R.string.check_userpw_small},
                {R.id.join_et_pin, R.string.check_pin_small}};
        for (int[] field : shortFields) {
            type(join, field[0], "abc");
            join.findViewById(field[0]).requestFocus();
            join.findViewById(R.id.join_et_username).requestFocus();
            assertEquals(join.getString(field[1]), alert(join));
            assertEquals("", text(join, field[0]));
        }

        click(join, R.id.join_btn_accept);
        fill(join, "newdriver", "0891234567", "new@driver.example");
        type(join, R.id.join_et_certify, "x");
        click(join, R.id.join_btn_confirm);
        assertEquals(join.getString(R.string.check_sms_equal), alert(join));
        type(join, R.id.join_et_certify, lastSmsCode());
        type(join, R.id.join_et_pw_once, "other12");
        click(join, R.id.join_btn_confirm);
        assertEquals(join.getString(R.string.check_pw_equal), alert(join));
        type(join, R.id.join_et_pw_once, "secret1");
        type(join, R.id.join_et_pin_once, "9999");
        click(join, R.id.join_btn_confirm);
        assertEquals(join.getString(R.string.check_pin_equal), alert(join));
        assertFalse(calls.contains("api_join.php"));
    }

    @Test
    public void signUpRepliesShowTheirAlerts() {
        JoinActivity join = join();
        click(join, R.id.join_btn_accept);
        type(join, R.id.join_et_phone, "12");
        click(join, R.id.join_btn_certify);
        assertEquals(join.getString(R.string.error_sms), alert(join));

        String[][] cases = {
                {"driver01", "0891234567", "new@driver.example", "" + R.string.join_same_id},
                {"new-driver", "0891234567", "new@driver.example", "" + R.string.error_id},
                {"newdriver", "0812345678", "new@driver.example", "" + R.string.error_phone},
                {"newdriver", "0891234567", "no mail", "" + R.string.error_rule}};
        for (String[] c : cases) {
            fill(join, c[0], c[1], c[2]);
            click(join, R.id.join_btn_confirm);
            assertEquals(join.getString(Integer.parseInt(c[3])), alert(join));
        }
        // The code was sent to another number than the one now in the field.
        fill(join, "newdriver", "0891234567", "new@driver.example");
        type(join, R.id.join_et_phone, "0891234568");
        click(join, R.id.join_btn_confirm);
        assertEquals(join.getString(R.string.error_certify), alert(join));
        assertEquals("", text(join, R.id.join_et_certify));
        assertFalse(join.isFinishing());
    }

    @Test
    public void termsDialogShowsTheTerms() {
        JoinActivity join = join();
        click(join, R.id.join_btn_agree);
        assertEquals(join.getString(R.string.join_terms), alert(join));
    }

    @Test
    public void findPasswordAlertsThenClosesOnSuccess() {
        FindActivity find = open(launch(LoginActivity.class, null), R.id.login_btn_find, FindActivity.class);
        click(find, R.id.find_btn_confirm);
        assertEquals(find.getString(R.string.check_userid), alert(find));
        type(find, R.id.find_et_id, "nobody");
        click(find, R.id.find_btn_confirm);
        assertEquals(find.getString(R.string.check_phone), alert(find));
        type(find, R.id.find_et_phone, "0812345678");
        click(find, R.id.find_btn_confirm);
        assertEquals(find.getString(R.string.error_user), alert(find));
        type(find, R.id.find_et_id, "rider02");
        click(find, R.id.find_btn_confirm);
        assertEquals(find.getString(R.string.error_phone_num), alert(find));
        type(find, R.id.find_et_id, "driver03");
        type(find, R.id.find_et_phone, "021234");
        click(find, R.id.find_btn_confirm);
        assertEquals(find.getString(R.string.error_sms), alert(find));
        assertFalse(find.isFinishing());
        type(find, R.id.find_et_id, "driver01");
        type(find, R.id.find_et_phone, "0812345678");
        click(find, R.id.find_btn_confirm);
        assertEquals(find.getString(R.string.find_succ), alert(find));
        assertTrue(find.isFinishing());
    }
}
