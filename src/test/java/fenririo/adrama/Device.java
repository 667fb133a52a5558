package fenririo.adrama;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test support: the device's part. It starts the app as the system does (Firebase's init provider,
 * the launcher activity, each activity the app starts), and reads and saves what a screen shows.
 */
public final class Device {
    private Device() {
    }

    /**
     * Boots the app on a phone, or on a TV (UI mode television).
     */
    public static void boot(boolean tv) {
        Context app = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(app);
        if (tv) {
            RuntimeEnvironment.setQualifiers("+w960dp-h540dp-land-television");
            shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE))
                    .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        }
    }

    /**
     * Starts the activity and each one it goes on to start, until the one of the given class is up
     * and no other follows within the wait; returns every activity started, in order.
     */
    public static List<Activity> follow(Intent first, Class<? extends Activity> last) throws Exception {
        List<Activity> screens = new ArrayList<>();
        Intent next = first;
        while (next != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screens.add(Robolectric.buildActivity(type, next).setup().get());
            Intent[] started = new Intent[1];
            boolean isLast = last.isInstance(screens.get(screens.size() - 1));
            try {
                StubBackend.idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
                        .getNextStartedActivity()) != null, isLast ? 5 : 20);
            } catch (AssertionError timedOut) {
                if (!isLast) {
                    throw timedOut;
                }
            }
            next = started[0];
        }
        return screens;
    }

    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static void save(Activity activity, File png) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
