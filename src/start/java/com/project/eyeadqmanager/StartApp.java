/*
 * Starts a local API server seeded from stubs/seed.txt, points every RequestHttpConnection at it
 * through the BASE_SETTING property, and then builds whichever activity the manifest marks as
 * launcher. It then walks the visible view tree, printing texts and spinner selections, and draws
 * the decor view into a PNG. The property has to be set before the activity is built, because
 * requests made while the activity starts read it at that moment.
 */
package com.project.eyeadqmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.project.eyeadqmanager.network.RequestHttpConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;

import stubs.ApiServer;

/**
 * Starts the app as the launcher does, with Robolectric as its host: the stand-in API server from
 * stubs/ on this machine, then the manifest's MAIN/LAUNCHER activity. Prints what its screen shows
 * and saves a screenshot to target/screen.png. Not a test: run it with mvn -B test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = new ApiServer(Paths.get("stubs/seed.txt"));
        // The port comes from -Dport, or else 0, which takes any free port; start returns the port
        // it actually bound.
        int port = server.start(Integer.getInteger("port", 0));
        System.setProperty(RequestHttpConnection.BASE_SETTING, "http://127.0.0.1:" + port);
        System.out.println("API stand-in on http://127.0.0.1:" + port);

        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is looked up from the package, so a change of launcher in the manifest needs
        // no edit here.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // visible() attaches the window, so the decor view is laid out and has a size to draw.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();

        System.out.println("Launcher activity: " + launcher.getName());
        View root = activity.getWindow().getDecorView();
        describe(root);

        // The qualifiers set a 360×640 dp screen at xhdpi (2 px per dp), which gives a bitmap of
        // about 720×1280 px.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
        server.stop();
    }

    private static void describe(View view) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + ": "
                    + (text.length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
        } else if (view instanceof Spinner) {
            System.out.println("  Spinner: " + ((Spinner) view).getSelectedItem());
        }
        // A Spinner is also a ViewGroup, but its selection is already printed, so its row views
        // are not walked.
        if (view instanceof ViewGroup && !(view instanceof Spinner)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
