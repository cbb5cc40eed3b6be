// Stand-in for Firebase Remote Config, a server. There is no server here: fetch() completes
// unsuccessfully, so nothing is ever activated and getString gives "".
package com;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class RemoteConfigManager {

    private static RemoteConfigManager instance;

    final ReentrantReadWriteLock settingsLock = new ReentrantReadWriteLock();
    final ConfigStore configStore = new ConfigStore();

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
        // No server to ask: the fetch fails.
        return new TaskResult<Void>(false);
    }

    /** No fetch ever succeeds, so there is nothing to activate. */
    public boolean activateFetched() {
        return false;
    }

    /** Nothing was ever fetched, so every key has the empty value. */
    public String getString(String key, String namespace) {
        return "";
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
