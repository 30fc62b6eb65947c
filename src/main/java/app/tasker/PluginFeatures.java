package app.tasker;

/**
 * Feature flag for this plug-in; currently always disabled.
 */
public class PluginFeatures {

    /**
     * Constant false, so every caller takes the disabled path.
     */
    public static boolean isEnabled() {
        return false;
    }
}
