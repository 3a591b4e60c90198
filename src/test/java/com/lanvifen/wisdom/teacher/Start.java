package com.lanvifen.wisdom.teacher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * The README's start (mvn -q test -Dtest=Start): the host's part of opening the app as its
 * launcher icon does. It starts the stand-in server and points the app at it, sends the launcher
 * intent, and follows the screens the app opens by itself, each shown as target/start/N-Name.png
 * with its texts printed. It stops where the app waits for the user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h640dp-land-mdpi")
public class Start {

    @Test
    public void start() throws Exception {
        StandInServer server = StandIn.startServer();
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File("target/start");
        dir.mkdirs();
        List<Activity> screens = new ArrayList<>();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (next != null) {
            Activity screen = (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            screens.add(screen);
            next = settle(screens);
            show(screen, new File(dir, screens.size() + "-" + screen.getClass().getSimpleName() + ".png"));
        }
        server.stop();
    }

    /** Lets the app run (its timers and network answers) until it opens a screen, or for 5 s. */
    private static Intent settle(List<Activity> screens) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Activity screen : screens) {
                Intent started = shadowOf(screen).getNextStartedActivity();
                if (started != null && started.getComponent() != null) return started;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static void show(Activity screen, File png) throws Exception {
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== " + screen.getClass().getSimpleName() + " (" + png + ")");
        for (String text : texts) System.out.println("   " + text);
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            if (text.length() > 0) texts.add(text.toString());
            else if (view instanceof EditText && textView.getHint() != null) texts.add("[" + textView.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
