// Stand-in for Firebase Remote Config, a server. There is no server here: fetch() completes
// unsuccessfully, so nothing is ever activated and getString gives "".
package com;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class RemoteConfigManager {

    private static RemoteConfigManager instance;

    final ReentrantReadWriteLock settingsLock = new ReentrantReadWriteLock();
    final ConfigStore configStore = new ConfigStore();

    /** Values of the last successful fetch, per namespace; null while none is waiting. */
    private Map<String, Map<String, String>> fetchedValues;
    private Map<String, Map<String, String>> activeValues = new HashMap<String, Map<String, String>>();

    public static synchronized RemoteConfigManager getInstance() {
        if (instance == null) {
            instance = new RemoteConfigManager();
        }
        return instance;
    }

    void onDeveloperModeChanged() {
        // Developer mode only lifts the server's fetch throttling; with no server there is none.
    }

    public TaskResult<Void> fetch() {
        // No server to ask: the fetch fails and fetchedValues stays as it was.
        return new TaskResult<Void>(false);
    }

    public boolean activateFetched() {
        if (fetchedValues == null) {
            return false;
        }
        activeValues = fetchedValues;
        fetchedValues = null;
        return true;
    }

    public String getString(String key, String namespace) {
        Map<String, String> values = activeValues.get(namespace);
        String value = values == null ? null : values.get(key);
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
