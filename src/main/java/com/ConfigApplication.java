/*
 * On start, when a network is available, applies default remote-config settings and starts a
 * fetch. When the fetch completes, successful or not, it reads the promotion JSON from the remote
 * config. It uses the locally read JSON instead when useLocalConfig is set or the remote value is
 * empty, then hands the JSON to a new PromoteSyncThread.
 */
package com;

import android.app.Application;

/**
 * 获取远程推广配置，远程配置为空或指定使用本地配置时读取本地配置，
 * 然后启动同步线程预加载推广资源
 */
public class ConfigApplication extends Application {
    private final String sdkVersion = "5.0";
    private final String logTag = "#sdk-ConfigApplication#";
    protected static String namespace;
    /**
     * Static and read only inside the fetch callback, so it must be set before that callback runs
     * to take effect.
     */
    public static boolean useLocalConfig = false;
    RemoteConfigManager configManager;

    public static String getNamespace() {
        return namespace;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 条件不满足时直接返回
        if (!PromoteConfigLoader.isNetworkAvailable(this)) {
            // Without a network the whole path is skipped: no fetch, no local fallback and no
            // preload thread.
            return;
        }

        configManager = RemoteConfigManager.getInstance();
        RemoteConfigSettings settings = new RemoteConfigSettings.Builder().build();
        // The compare and set of developer mode runs under the settings write lock;
        // onDeveloperModeChanged fires only when the default-built setting differs from the stored
        // flag.
        configManager.settingsLock.writeLock().lock();
        try {
            boolean wasDeveloperMode = configManager.configStore.isDeveloperModeEnabled();
            boolean developerMode = settings.developerModeEnabled;
            configManager.configStore.setDeveloperModeEnabled(developerMode);
            if (wasDeveloperMode != developerMode) {
                configManager.onDeveloperModeChanged();
            }
        } finally {
            configManager.settingsLock.writeLock().unlock();
        }
        configManager
                .fetch()
                .addCompletionListener(
                        new CompletionListener<Void>() {
                            @Override
                            public final void onComplete(TaskResult<Void> task) {
                                if (task.isSuccessful()) {
                                    // Success.
                                    configManager.activateFetched();
                                }
                                // Read even when the fetch failed, in which case activateFetched
                                // was not called first.
                                String configJson = configManager.getString(namespace, "configns:firebase");
                                if (useLocalConfig || "".equals(configJson)) {
                                    configJson = PromoteConfigLoader.readConfigJson(ConfigApplication.this.getApplicationContext());
                                }
                                // 启动推广配置加载
                                new PromoteSyncThread(ConfigApplication.this, configJson).start();
                            }
                        });
    }
}
