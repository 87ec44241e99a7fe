/*
 * Launches AppSplashActivity with a launcher intent, then steps the main looper in 250 ms slices
 * and builds each activity the app starts, so the chain of screens can be followed. show() idles
 * the looper and prints the activity's class with the visible texts collectTexts gathers. It then
 * draws the decor view into a PNG under target/screens, numbered in the order the screens
 * appeared.
 */
package com.quamerix.lockapp.aos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.ArrayList;
import java.util.List;

import standin.MerchantServer;

/**
 * Starts the app as the launcher would, against the stand-in server, and follows the screens
 * that come to the front: prints each one's activity and visible texts and saves it as a PNG
 * under target/screens. Run: see README ("Start the app").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Obtains the shared MerchantServer before launch, so requests made from the first screen
        // have a server to reach.
        MerchantServer.shared();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), AppSplashActivity.class);
        // setup() takes the activity through create, start and resume; it becomes screen 1.
        Activity front = Robolectric.buildActivity(AppSplashActivity.class, launcher).setup().get();
        int screen = 0;
        show(front, ++screen);
        // 40 steps of 250 ms give up to 10 s of looper time; steps in which nothing new started
        // are skipped.
        for (int step = 0; step < 40; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // The real sleep gives background threads time to post their results before the next
            // idle.
            Thread.sleep(50);
            // Robolectric records started activities instead of showing them, so each one is taken
            // from the queue and built here. Only one is taken per step, and a second start waits
            // for the next step.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) continue;
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            front = Robolectric.buildActivity(type, next).setup().get();
            show(front, ++screen);
        }
    }

    private static void show(Activity activity, int number) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView().getRootView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen " + number + ": " + activity.getClass().getSimpleName() + " " + texts);
        // A root that has not been laid out measures 0, and createBitmap rejects zero sizes, so
        // each side is at least 1 pixel.
        int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Names such as 1-AppSplashActivity.png keep the launch order, and a later run overwrites
        // files with the same name.
        try (FileOutputStream out = new FileOutputStream(new File(dir, number + "-" + activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is hidden, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
