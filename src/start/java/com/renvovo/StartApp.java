package com.renvovo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;


import com.renvovo.stubserver.StubApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start command (README), not a test: starts the stand-in API server, launches the
 * launcher activity through Robolectric as Android's launcher would, runs the splash and writes
 * what the screen shows to target/screenshots/start.png. Run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubApiServer server = StubApiServer.start(null);
        System.setProperty("renvovo.api.url", server.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(context.getPackageName());
            ResolveInfo info = context.getPackageManager().queryIntentActivities(launcher, 0).get(0);
            launcher.setClassName(context, info.activityInfo.name);
            @SuppressWarnings("unchecked")
            Class<? extends android.app.Activity> activityClass =
                    (Class<? extends android.app.Activity>) Class.forName(info.activityInfo.name);
            android.app.Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
            // The splash takes about 4.1 s from the first layout until the form is opaque.
            for (int i = 0; i < 60; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/screenshots/start.png");
            out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Started " + info.activityInfo.name + "; screenshot: " + out.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
