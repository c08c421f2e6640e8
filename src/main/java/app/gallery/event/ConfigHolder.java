/*
 * Holds one Android `Configuration`. The `of` method stores the given reference in a final field,
 * and `getConfiguration` returns that same reference.
 */
package app.gallery.event;

import android.content.res.Configuration;

public class ConfigHolder {
    private final Configuration configuration;

    private ConfigHolder(Configuration configuration) {
        this.configuration = configuration;
    }

    public static ConfigHolder of(Configuration configuration) {
        return new ConfigHolder(configuration);
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
