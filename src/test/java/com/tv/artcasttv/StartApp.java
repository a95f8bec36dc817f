package com.tv.artcasttv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: does the host's part and no more. Starts the feed server stand-in, points the app at
 * it, starts one activity under Robolectric (MainActivity, or -Dstart.activity=ArtcastHome to begin
 * behind the subscription gate; -Dstart.tv=true for a TV), runs the main looper until the content
 * has loaded, prints the window's visible texts and writes a PNG of it. The test command does not
 * run it: mvn test -Dtest=StartApp [-Dstart.activity=ArtcastHome] [-Dstart.tv=true]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.startFeeds();
        String name = System.getProperty("start.activity", "MainActivity");
        boolean tv = Boolean.getBoolean("start.tv");
        Context context = RuntimeEnvironment.getApplication();
        if (tv) {
            RuntimeEnvironment.setQualifiers("w960dp-h540dp-land-xhdpi");
            shadowOf((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE))
                    .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        } else {
            RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
        }
        Class<? extends Activity> type = Class.forName("com.tv.artcasttv." + name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type).setup().get();
        View splash = activity.findViewById(R.id.splashScreen);
        Host.idleUntil(() -> splash == null || splash.getVisibility() != View.VISIBLE);
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }

        View window = activity.getWindow().getDecorView();
        System.out.println("== " + name + (tv ? " on a TV" : " on a phone") + ": visible texts");
        for (TextView text : Host.views(window, TextView.class, t -> t.isShown() && t.getText().length() > 0)) {
            System.out.println(text.getClass().getSimpleName() + ": " + text.getText());
        }
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File png = new File("target/start-" + name + (tv ? "-tv" : "") + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + png.getAbsolutePath());
    }
}
