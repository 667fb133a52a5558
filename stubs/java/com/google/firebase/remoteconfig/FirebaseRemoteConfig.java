/*
 * Stand-in for Firebase Remote Config's client, written for this app: its served client talks only
 * to Google's backend, so here the settings come from a local JSON file (an object of key to value)
 * whose path the system property "adrama.remoteConfig" or the environment variable
 * ADRAMA_REMOTE_CONFIG gives. A missing or unreadable file makes the fetch fail. Defaults come from
 * a defaults XML resource (entries of key and value), as the served client reads them.
 */
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> defaults = new ConcurrentHashMap<>();
    private final Map<String, String> fetched = new ConcurrentHashMap<>();
    private final Map<String, String> active = new ConcurrentHashMap<>();
    private final FirebaseRemoteConfigInfo info = new FirebaseRemoteConfigInfo();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        info.settings = settings;
        return Tasks.forResult(null);
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return info;
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        try (XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext()
                .getResources().getXml(resourceId)) {
            Map<String, String> entry = new HashMap<>();
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    entry.put(tag, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                    if ("entry".equals(parser.getName()) && entry.containsKey("key")) {
                        defaults.put(entry.get("key"), entry.containsKey("value") ? entry.get("value") : "");
                        entry.clear();
                    }
                }
            }
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Reads the settings file on a background thread; the values wait for activate().
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.call(Executors.newSingleThreadExecutor(), () -> {
            String path = System.getProperty("adrama.remoteConfig", System.getenv("ADRAMA_REMOTE_CONFIG"));
            if (path == null || !new File(path).isFile()) {
                throw new IllegalStateException("No remote settings file");
            }
            JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fetched.put(key, json.get(key).toString());
            }
            return null;
        });
    }

    public Task<Boolean> activate() {
        active.putAll(fetched);
        return Tasks.forResult(!fetched.isEmpty());
    }

    public Task<Boolean> fetchAndActivate() {
        return fetch(0).onSuccessTask(ignored -> activate());
    }

    public String getString(String key) {
        String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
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
