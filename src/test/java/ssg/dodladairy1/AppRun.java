package ssg.dodladairy1;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import ssg.dodladairy1.activity.Home;

/**
 * Test helper: drives the app as a user does, from SplashActivity, against the ERP stand-in.
 * Volley answers on its own threads, so every wait runs the main looper until the screen shows
 * what is awaited.
 */
public final class AppRun {

    private static final long TIMEOUT_MS = 30000;

    private AppRun() {
    }

    /** Runs the main looper, its clock going on by 100 ms a turn, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the app's launcher screen, on a device that has its id, as every device does. */
    public static SplashActivity splash() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Waits until the app starts an activity of the given type, and shows it. */
    public static <T extends Activity> T next(Class<T> type) {
        return type.cast(nextOf(type));
    }

    /** Waits until the app starts an activity of one of the given types, and shows it. */
    public static Activity nextOf(Class<?>... types) {
        Intent[] started = new Intent[1];
        Class<?>[] which = new Class<?>[1];
        waitFor("the next screen", () -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                for (Class<?> type : types) {
                    if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                        started[0] = intent;
                        which[0] = type;
                        return true;
                    }
                }
            }
            return false;
        });
        return Robolectric.buildActivity(which[0].asSubclass(Activity.class), started[0]).setup().get();
    }

    /** From the start to the login screen (no user stored). */
    public static LoginPage loginPage() {
        splash();
        return next(LoginPage.class);
    }

    /** Types the credentials on the login screen and presses Login, permissions granted. */
    public static void typeAndLogin(LoginPage page, String user, String password) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ((EditText) page.findViewById(R.id.et_uname)).setText(user);
        ((EditText) page.findViewById(R.id.et_passwd)).setText(password);
        ((Button) page.findViewById(R.id.login_button)).performClick();
    }

    /** From the start through the login screen to Home, as the given user. */
    public static Home login(String user, String password) {
        typeAndLogin(loginPage(), user, password);
        return next(Home.class);
    }

    /** Taps a drawer item of Home and returns the screen it shows. */
    public static Fragment open(Home home, int itemId) {
        NavigationView drawer = home.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.frame);
    }
}
