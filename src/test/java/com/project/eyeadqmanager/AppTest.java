package com.project.eyeadqmanager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.project.eyeadqmanager.network.RequestHttpConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.ApiServer;

/** Runs the screens as a user does, against the stand-in API server on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String DRIVER_ADDRESS = "EDC7d1f0a9c4b2e8d6f0a1b3c5d7e9f1a2b3c";
    static final String RIDER_ADDRESS = "EDC2b4d6f8a0c1e3a5c7e9b1d3f5a7c9e0b2d";

    /** Endpoints the stand-in has served, in order. */
    final List<String> calls = new CopyOnWriteArrayList<>();
    /** The last reply of each endpoint. */
    final Map<String, String> replies = new ConcurrentHashMap<>();
    ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(Paths.get("stubs/seed.txt")) {
            @Override
            protected String reply(String endpoint, Map<String, String> form) {
                calls.add(endpoint);
                replies.put(endpoint, super.reply(endpoint, form));
                return replies.get(endpoint);
            }
        };
        System.setProperty(RequestHttpConnection.BASE_SETTING, "http://127.0.0.1:" + server.start(0));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** How many times the stand-in has served endpoint. */
    int count(String endpoint) {
        int n = 0;
        for (String call : calls) {
            n += call.equals(endpoint) ? 1 : 0;
        }
        return n;
    }

    /** Runs the main looper until done holds, while requests finish on their own threads. */
    static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for from to start another screen, checks it is screen, and opens it. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        return launch(screen, started(from, screen.getName()));
    }

    /** Waits for from to start the screen named className, passing over other intents. */
    static Intent started(Activity from, String className) {
        Intent[] next = new Intent[1];
        await(() -> {
            Intent intent = next[0] == null ? shadowOf(from).getNextStartedActivity() : next[0];
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(className)) {
                next[0] = intent;
            }
            return next[0] != null;
        });
        return next[0];
    }

    static <T extends Activity> T open(Activity from, int button, Class<T> screen) {
        click(from, button);
        return follow(from, screen);
    }

    /** Logs in through the login screen and returns the home screen once its balance shows. */
    MainActivity login(String id, String pw) {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.login_et_userid, id);
        type(login, R.id.login_et_userpw, pw);
        click(login, R.id.login_btn_confirm);
        MainActivity main = follow(login, MainActivity.class);
        await(() -> text(main, R.id.main_tv_balance).length() > 0);
        return main;
    }

    static void type(Activity screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }

    static void click(Activity screen, int button) {
        assertTrue(screen.findViewById(button).performClick());
    }

    static String text(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    /** The alert the screen shows now, or null. */
    static AlertDialog shownAlert(Activity screen) {
        AlertDialog shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            while (owner instanceof ContextWrapper && owner != screen) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialog instanceof AlertDialog && dialog.isShowing() && owner == screen) {
                shown = (AlertDialog) dialog;
            }
        }
        return shown;
    }

    /** Presses button and returns the message of the alert it brings, as alert does. */
    static String alertAfter(Activity screen, int button) {
        click(screen, button);
        return alert(screen);
    }

    /** Waits for the screen's alert, presses its OK and returns its message. */
    static String alert(Activity screen) {
        await(() -> shownAlert(screen) != null);
        AlertDialog shown = shownAlert(screen);
        String message = ((TextView) shown.findViewById(android.R.id.message)).getText().toString();
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        return message;
    }
}
