/*
 * It asserts nothing itself. It waits until the splash either starts another activity or shows a
 * dialog, saves whichever appeared, and ends. A domain or login failure therefore yields a dialog
 * picture, not a failed test.
 */
package com.ixleto.thunderacc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixleto.thunderacc.ui.MainActivity;
import com.ixleto.thunderacc.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start, run as its host would under Robolectric: the account server stand-in, then
 * SplashActivity and each activity it starts until MainActivity shows. Each screen shown is saved
 * as a PNG under target/screens. Run it with: mvn test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {

    @Test
    public void run() throws IOException {
        // setup runs create, start and resume, so the splash's domain check is already under way.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        save(splash, "1-splash");
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null
                || (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // No started activity means the dialog ended the wait, so its window is saved instead and
        // the run stops.
        if (shadowOf(splash).peekNextStartedActivity() == null) {
            save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "2-splash-dialog");
            return;
        }
        save(next(splash, MainActivity.class), "2-main");
    }

    private static void save(Activity activity, String name) throws IOException {
        save(activity.getWindow().getDecorView(), name);
    }

    private static void save(View view, String name) throws IOException {
        // Pending main-thread work runs first so layout can finish, since a view with zero width
        // or height would make createBitmap throw.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + file.getAbsolutePath());
    }
}
