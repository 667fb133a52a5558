package fenririo.adrama;

import android.app.Activity;
import android.content.Intent;

import fenririo.adrama.mobile.ui.SplashActivity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.ApiServer;

/**
 * The start command (see the README), not a test: the stub server, then the app from its launcher
 * to its main screen, phone or, with -Dadrama.tv=true, TV. Each screen reached is saved as a PNG in
 * target/screens and its texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        boolean tv = Boolean.getBoolean("adrama.tv");
        ApiServer server = StubBackend.start();
        Device.boot(tv);
        Class<? extends Activity> main = tv ? fenririo.adrama.ui.MainActivity.class : fenririo.adrama.mobile.ui.MainActivity.class;
        List<Activity> screens = Device.follow(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class), main);
        for (int i = 0; i < screens.size(); i++) {
            Activity screen = screens.get(i);
            File png = new File("target/screens", (i + 1) + "-" + screen.getClass().getSimpleName() + ".png");
            Device.save(screen, png);
            System.out.println("== " + screen.getClass().getName() + " (" + png + ")");
            for (String text : Device.texts(screen)) {
                System.out.println("   " + text);
            }
        }
        server.stop();
    }
}
