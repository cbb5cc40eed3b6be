// Stand-in for Firebase Remote Config, a server: the settings a client hands to it.
package com;

public class RemoteConfigSettings {

    final boolean developerModeEnabled;

    RemoteConfigSettings(Builder builder, byte unused) {
        developerModeEnabled = builder.developerModeEnabled;
    }

    public static class Builder {
        boolean developerModeEnabled;
    }
}
