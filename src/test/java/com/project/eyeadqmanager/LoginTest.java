/*
 * Checks the login screen: the launcher entry and the saved id it prefills, and what a successful
 * login keeps in the session. It also checks the alerts for empty fields and rejected accounts,
 * the language spinner restarting the screen, and the permission request whose denial closes it.
 * Results are read through BaseApplication and Robolectric shadows rather than the screen's
 * internals.
 */
package com.project.eyeadqmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ImageView;
import android.widget.Spinner;

import com.project.eyeadqmanager.util.BaseApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    @Test
    public void launcherOpensLoginWithTheLastSavedId() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BaseApplication);
        // The screen is expected to read the last id from the preference file temp under key myId;
        // commit writes it before the launch below.
        app.getSharedPreferences("temp", Context.MODE_PRIVATE).edit().putString("myId", "driver01").commit();

        // The app's launcher intent must point at the login screen.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        LoginActivity login = launch(LoginActivity.class, launcher);
        assertEquals("driver01", text(login, R.id.login_et_userid));
    }

    @Test
    public void loginStoresTheSessionAndSavesTheId() {
        MainActivity main = login("driver01", "pass1234");
        assertEquals("driver01", BaseApplication.getInstance().getID());
        // The approval state and center number come from driver01's login reply and stay in the
        // session.
        assertEquals("2", BaseApplication.getInstance().getChAccept());
        assertEquals("021112222", BaseApplication.getInstance().getCenterCall());
        assertEquals("100.0000", text(main, R.id.main_tv_balance));
        // A new login screen prefills the id saved by the previous successful login.
        assertEquals("driver01", text(launch(LoginActivity.class, null), R.id.login_et_userid));
    }

    @Test
    public void loginAlertsForEmptyFieldsAndRejectedAccounts() {
        LoginActivity login = launch(LoginActivity.class, null);
        // The empty id is reported before the empty password, and the wrong password and the
        // unknown id then get different alerts.
        assertEquals(login.getString(R.string.check_userid), alertAfter(login, R.id.login_btn_confirm));
        type(login, R.id.login_et_userid, "driver01");
        assertEquals(login.getString(R.string.check_userpw), alertAfter(login, R.id.login_btn_confirm));

        type(login, R.id.login_et_userpw, "wrong");
        assertEquals(login.getString(R.string.login_error), alertAfter(login, R.id.login_btn_confirm));
        type(login, R.id.login_et_userid, "nobody");
        assertEquals(login.getString(R.string.error_user), alertAfter(login, R.id.login_btn_confirm));
        assertFalse(login.isFinishing());
    }

    @Test
    public void languageSpinnerReopensLoginInThaiThenEnglish() {
        LoginActivity login = launch(LoginActivity.class, null);
        Spinner languages = login.findViewById(R.id.login_sp_lang);
        ImageView flag = languages.getSelectedView().findViewById(R.id.spinner_iv_flag);
        // At start, the selected row's flag shows ic_select.
        assertEquals(R.drawable.ic_select, shadowOf(flag.getDrawable()).getCreatedFromResId());
        // Choosing a language finishes this login screen and starts a new one; the confirm
        // button's text shows which locale the new screen uses.
        languages.setSelection(1);
        AppTest.await(login::isFinishing);
        LoginActivity thai = follow(login, LoginActivity.class);
        assertEquals("เข้าสู่ระบบ", text(thai, R.id.login_btn_confirm));

        ((Spinner) thai.findViewById(R.id.login_sp_lang)).setSelection(2);
        AppTest.await(thai::isFinishing);
        assertEquals("Log in", text(follow(thai, LoginActivity.class), R.id.login_btn_confirm));
    }

    @Test
    public void anyDeniedPermissionClosesLogin() {
        LoginActivity login = launch(LoginActivity.class, null);
        // Robolectric records the last permission request; three permissions are asked when none
        // is granted.
        String[] asked = shadowOf(login).getLastRequestedPermission().requestedPermissions;
        assertEquals(3, asked.length);
        // Request code 101 with every result 0, which is PERMISSION_GRANTED, keeps the screen
        // open.
        login.onRequestPermissionsResult(101, asked, new int[]{0, 0, 0});
        assertFalse(login.isFinishing());

        // Camera already granted: only the other two are asked, and a denial still closes.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        LoginActivity again = launch(LoginActivity.class, null);
        asked = shadowOf(again).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, asked.length);
        // A single denial among the results is enough to finish the screen with the English
        // termination toast.
        again.onRequestPermissionsResult(101, asked, new int[]{PackageManager.PERMISSION_DENIED, 0});
        assertTrue(again.isFinishing());
        assertEquals("Apps will be terminated due to a denial of required rights.", ShadowToast.getTextOfLatestToast());
    }
}
