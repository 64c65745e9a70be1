/*
 * Boots the app under Robolectric with native graphics and steps from LaunchActivity into whatever
 * activity it starts. Optional login preferences are written first. The shown activity is driven
 * through setup and the main looper is drained. Its view tree is then walked for texts, laid out
 * at a fixed 1080×1920 and rendered into a PNG at the given or default path.
 */
package com.selbelor.heartbeat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbelor.heartbeat.ui.activity.login.LaunchActivity;
import com.selbelor.heartbeat.util.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the app in its host, Robolectric, from LaunchActivity, follows
 * the activity it opens, prints that activity and its visible texts and writes a PNG of its screen.
 * -Dstart.token and -Dstart.phone pass a saved login; -Dstart.png sets the picture's path.
 * Not a test: surefire runs it only when named (-Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        String token = System.getProperty("start.token", "");
        String phone = System.getProperty("start.phone", "");
        // Both properties must be non-empty; with only one given nothing is written and the app
        // starts without a saved login.
        if (!token.isEmpty() && !phone.isEmpty()) {
            PreferencesUtils.putString("token", token);
            PreferencesUtils.putString("sp_userPhone", phone);
        }
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = shadowOf(launch).getNextStartedActivity();
        // If LaunchActivity starts nothing, its own screen is reported; otherwise the started
        // class is loaded by name and built with the same intent, so its extras arrive.
        Activity shown = next == null ? launch
                : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Runs the work posted to the main looper during setup before the screen is read.
        ShadowLooper.idleMainLooper();
        System.out.println("Activity shown: " + shown.getClass().getName());
        View root = shown.getWindow().getDecorView();
        printTexts(root);
        // An exact 1080×1920 layout gives the drawing a fixed size whatever display the host
        // reports; texts are printed before this layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/start.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png);
    }

    private static void printTexts(View view) {
        // An invisible or gone view ends the walk for its whole subtree, so its children are
        // skipped even when they are visible themselves; non-empty texts print with a two-space
        // indent, in child order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
