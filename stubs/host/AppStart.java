/*
 * Stand-in host for the app (no device here): README's start command runs this under Robolectric.
 * It starts the stand-in server, opens the manifest's launcher activity, follows the activities it
 * starts to the screen the user sees, prints that screen's texts and writes target/start-screen.png.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cyriro.com.tr.vwsatis.Harness;
import cyriro.com.tr.vwsatis.common.ApplicationContext;
import cyriro.com.tr.vwsatis.home.activity.NonSecureHomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Harness.start(null);
        Activity activity = Robolectric.buildActivity(NonSecureHomeActivity.class).setup().get();
        while (true) {
            final Activity current = activity;
            if (!Harness.idleUntil(() -> shadowOf(current).peekNextStartedActivity() != null)) {
                break;
            }
            Intent next = shadowOf(current).getNextStartedActivity();
            // The new activity is created and resumed, but the one it was started from is never
            // paused or stopped, unlike Android, which pauses and stops the activity left behind.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }

        System.out.println("Screen: " + activity.getClass().getSimpleName() + ", stored token: " + ApplicationContext.getInstance(activity).getToken());
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        Harness.server.stop();
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textView.getText().length() > 0) {
                System.out.println("  " + textView.getText());
            } else if (textView.getHint() != null) {
                System.out.println("  [" + textView.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
