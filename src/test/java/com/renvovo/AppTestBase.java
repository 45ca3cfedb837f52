package com.renvovo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvovo.stubserver.StubApiServer;
import com.renvovo.ui.activities.DashboardActivity;
import com.renvovo.ui.activities.SplashLoginActivity;
import com.renvovo.ui.fragments.CameraListFragment;
import com.renvovo.ui.fragments.RecordingListFragment;
import com.renvovo.ui.fragments.SiteDetailFragment;
import com.renvovo.util.NotificationUtils;
import com.renvovo.util.SharedPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.videolan.libvlc.MediaPlayer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up for the tests: the stand-in API server loaded from a data file under
 * src/test/resources, the app pointed at it, and helpers that drive the screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubApiServer server;

    /**
     * Each test is a new app: Robolectric keeps the classes loaded and never destroys an earlier
     * test's activity, so the static fields of the screens and helpers start empty again.
     */
    @Before
    public void freshStatics() throws Exception {
        for (Class<?> type : new Class<?>[]{RecordingListFragment.class, CameraListFragment.class,
                SiteDetailFragment.class, NotificationUtils.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, field.getType() == boolean.class ? (Object) false : field.getType() == int.class ? (Object) 0 : null);
                }
            }
        }
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        roots.set(null, new HashMap<>());
    }

    /** Marks every tour guide as seen but the named ones (Constants.PREFERENCE_KEY values). */
    protected static void markToursSeen(String... unseen) {
        for (String tour : new String[]{"site_list", "camera_list", "recording_list", "camera_preview", "recording_preview"})
            SharedPreferenceHelper.setTourGuidePref(RuntimeEnvironment.getApplication(), tour, !Arrays.asList(unseen).contains(tour));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The LibVLC player a screen holds (its first MediaPlayer field), or null. */
    protected static MediaPlayer player(Object owner) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == MediaPlayer.class) {
                    f.setAccessible(true);
                    try {
                        return (MediaPlayer) f.get(owner);
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no player");
    }

    /** Starts the stand-in server on the named test data file and points the app at it. */
    protected StubApiServer startServer(String dataResource) throws Exception {
        File data = File.createTempFile("renvovo-data", ".json");
        data.deleteOnExit();
        try (InputStream in = getClass().getResourceAsStream("/" + dataResource)) {
            Files.copy(in, data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        server = StubApiServer.start(data.getPath());
        System.setProperty("renvovo.api.url", server.url());
        return server;
    }

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
    }

    /** Runs what is due on the main looper, letting the given time pass on its clock. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds (server answers come from other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline)
                fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a ProgressBarHandler dialog is up: the app has not yet handled a server answer. */
    protected static boolean busy() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.custom_loading_imageView) != null);
    }

    /** The user cancels the dialogs showing, such as the progress dialog (Back). */
    protected static void cancelShownDialogs() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing()) d.cancel();
    }

    /** The user cancels the wait and leaves with the given step; then a second passes for the answer still coming. */
    protected static void leaveWhileBusy(FragmentActivity activity, Runnable leave) {
        cancelShownDialogs();
        leave.run();
        activity.getSupportFragmentManager().executePendingTransactions();
        long end = System.currentTimeMillis() + 1000;
        waitFor("the late answer", () -> System.currentTimeMillis() > end);
    }

    /** The alert dialog on top, once one is showing. */
    protected static AlertDialog waitForAlert() {
        waitFor("an alert", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String messageOf(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** Launches SplashLoginActivity as the launcher does and runs the splash. */
    protected static SplashLoginActivity launchLogin() {
        SplashLoginActivity activity = Robolectric.buildActivity(SplashLoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        idle(6000);
        return activity;
    }

    protected static void type(Activity activity, int editTextId, String text) {
        ((EditText) activity.findViewById(editTextId)).setText(text);
    }

    protected static void click(Activity activity, int viewId) {
        View view = activity.findViewById(viewId);
        assertNotNull("view " + viewId, view);
        view.performClick();
    }

    /** The activity the given one started, created and resumed as Android would. */
    protected static <T extends Activity> T startedActivity(Activity from, Class<T> expected) {
        waitFor("an activity start", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Signs in on a trusted device through the login form and opens the dashboard it starts. */
    protected static DashboardActivity signIn(String email, String password) {
        SharedPreferenceHelper.setTrustedDevice(RuntimeEnvironment.getApplication(), email, true);
        SplashLoginActivity login = launchLogin();
        type(login, R.id.edit_text_email, email);
        type(login, R.id.edit_text_password, password);
        click(login, R.id.button_log_in);
        return startedActivity(login, DashboardActivity.class);
    }
}
