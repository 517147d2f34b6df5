/*
 * Holds one process-wide configuration directory, set once by initialize, and hands out lazily
 * created ConfigurationFile objects for two fixed file names under it. The static accessors go
 * through getInstance, so initialize must run first or they throw an internal FormException.
 */
package com.fentanix.eforms.core.integration;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;

import java.io.File;

public class ConfigurationImpl {

    private ConfigurationImpl(String basePath) {
        // Ensures a trailing separator so file names can be appended directly; for example, "conf"
        // becomes "conf/" on Unix.
        if (!basePath.endsWith(File.separator))
            basePath = basePath + File.separator;
        this.basePath = basePath;
    }

    public static void initialize(String basePath) {
        // Double-checked locking on a volatile field: only the first call takes effect, and later
        // calls with another path are ignored.
        if (instance == null) {
            synchronized (padlock) {
                if (instance == null)
                    instance = new ConfigurationImpl(basePath);
            }
        }
    }

    private static ConfigurationImpl getInstance() {
        if (instance == null)
            throw new FormException(FormExceptionType.InternalError, null);
        return instance;
    }

    public static String getBasePath() {
        return getInstance()._getBasePath();
    }

    public static ConfigurationFile getIntegrationFile() {
        return getInstance()._getIntegrationFile();
    }

    public static ConfigurationFile getPreferencesFile() {
        return getInstance()._getPreferencesFile();
    }

    public String _getBasePath() {
        return basePath;
    }

    public synchronized ConfigurationFile _getIntegrationFile() {
        if (integrationFile == null) {
            String path = basePath + "eforms-integration.xml"; //$NON-NLS-1$
            // Integration settings are read once and not reloaded, while the preferences file
            // below is passed true and reloads on a timer.
            integrationFile = new ConfigurationFile(path, false);
        }
        return integrationFile;
    }

    public synchronized ConfigurationFile _getPreferencesFile() {
        if (preferencesFile == null) {
            String path = basePath + "eforms-preferences.xml"; //$NON-NLS-1$
            preferencesFile = new ConfigurationFile(path, true);
        }
        return preferencesFile;
    }

    private static volatile ConfigurationImpl instance = null;
    private static final Object padlock = new Object();
    private String basePath;

    private static ConfigurationFile integrationFile = null;
    private static ConfigurationFile preferencesFile = null;
}
