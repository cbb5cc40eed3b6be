// Stand-in for Firebase Remote Config, a server. The server's console is publish(): a test's or a
// run's own code publishes values, never the app. fetch() takes the published values, activateFetched()
// makes them active, and getString reads the active ones; with nothing published every key gives "".
package com;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class RemoteConfigManager {

    private static RemoteConfigManager instance;

    final ReentrantReadWriteLock settingsLock = new ReentrantReadWriteLock();
    final ConfigStore configStore = new ConfigStore();

    /** The values published on the console, as the server holds them. */
    private static final Map<String, String> publishedValues = new HashMap<String, String>();

    /** Values of the last fetch, and the ones activated from it. */
    private Map<String, String> fetchedValues = new HashMap<String, String>();
    private Map<String, String> activeValues = new HashMap<String, String>();

    public static synchronized RemoteConfigManager getInstance() {
        if (instance == null) {
            instance = new RemoteConfigManager();
        }
        return instance;
    }

    void onDeveloperModeChanged() {
        // Developer mode only lifts the server's fetch throttling; this stand-in does not throttle.
    }

    /** The console: publishes value under key (a null value withdraws it) for the next fetch. */
    public static void publish(String key, String value) {
        synchronized (publishedValues) {
            publishedValues.put(key, value);
        }
    }

    /**
     * Always succeeds at once; a Firebase fetch runs asynchronously and may fail.
     */
    public TaskResult<Void> fetch() {
        synchronized (publishedValues) {
            fetchedValues = new HashMap<String, String>(publishedValues);
        }
        return new TaskResult<Void>(true);
    }

    /** Makes the values of the last fetch active. */
    public boolean activateFetched() {
        // Always true; Firebase gives false when no new fetch awaits activation.
        activeValues = fetchedValues;
        return true;
    }

    /** The active value of key, or "" when there is none; the console publishes to one namespace. */
    public String getString(String key, String namespace) {
        String value = activeValues.get(key);
        return value == null ? "" : value;
    }

    /** The settings in force; ConfigApplication copies the developer mode of its settings here. */
    static final class ConfigStore {
        private boolean developerModeEnabled;

        boolean isDeveloperModeEnabled() {
            return developerModeEnabled;
        }

        void setDeveloperModeEnabled(boolean enabled) {
            developerModeEnabled = enabled;
        }
    }
}
