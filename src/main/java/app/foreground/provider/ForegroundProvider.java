package app.foreground.provider;

/**
 * Implementations return the top package name, or null when it cannot be determined.
 */
public interface ForegroundProvider {

    /**
     * Get foreground application
     */
    String getForegroundPackage();

}
