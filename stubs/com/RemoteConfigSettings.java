// Stand-in for Firebase Remote Config, a server: the settings a client hands to it.
package com;

public class RemoteConfigSettings {

    final boolean developerModeEnabled;

    private RemoteConfigSettings(Builder builder) {
        developerModeEnabled = builder.developerModeEnabled;
    }

    public static class Builder {
        boolean developerModeEnabled;

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings(this);
        }
    }
}
