/*
 * Stand-in for Firebase Remote Config's client, written for this app: its served client talks only
 * to Google's backend, so here the settings come from a local JSON file (an object of key to value)
 * whose path the system property "adrama.remoteConfig" or the environment variable
 * ADRAMA_REMOTE_CONFIG gives. A missing or unreadable file makes the fetch fail.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> values = new ConcurrentHashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    private static File settingsFile() {
        String path = System.getProperty("adrama.remoteConfig", System.getenv("ADRAMA_REMOTE_CONFIG"));
        return path == null ? null : new File(path);
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /**
     * Reads the settings file on a background thread and makes its values the active ones.
     */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.call(Executors.newSingleThreadExecutor(), () -> {
            File file = settingsFile();
            if (file == null || !file.isFile()) {
                throw new IllegalStateException("No remote settings file");
            }
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, json.get(key).toString());
            }
            return true;
        });
    }

    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key).trim());
    }
}
