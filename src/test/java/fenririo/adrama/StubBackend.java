package fenririo.adrama;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/**
 * Test support: the stub API server on a free port of this machine, the remote settings file that
 * points the app at it, and a wait that keeps the main looper and its clock turning.
 */
public final class StubBackend {
    private StubBackend() {
    }

    /**
     * Starts the server and writes the settings file that points the app at it.
     */
    public static ApiServer start() throws Exception {
        ApiServer server = ApiServer.start(0, Paths.get("stubs/server/data"));
        writeSettings(settings(server));
        return server;
    }

    /**
     * The stub's remote settings, pointed at the given server.
     */
    public static String settings(ApiServer server) throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/remote_config.json")), StandardCharsets.UTF_8)
                .replace("127.0.0.1:8642", "127.0.0.1:" + server.port());
    }

    /**
     * Writes the file that the remote settings client reads.
     */
    public static void writeSettings(String json) throws Exception {
        File file = File.createTempFile("remote_config", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty("adrama.remoteConfig", file.getPath());
    }

    /**
     * Fetches the settings as the app's start does, for tests that begin behind it.
     */
    public static void activateSettings() throws Exception {
        Task<Boolean> task = FirebaseRemoteConfig.getInstance().fetchAndActivate();
        idleUntil(task::isComplete);
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        idleUntil(done, 20);
    }

    public static void idleUntil(BooleanSupplier done, long seconds) throws InterruptedException {
        long end = System.nanoTime() + seconds * 1_000_000_000L;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
