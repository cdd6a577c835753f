/*
 * Holds telemetry switches, labels and endpoint settings as public mutable fields with no logic.
 * The Boolean fields are boxed, so each may be null when unset, and nothing here supplies
 * defaults.
 */
package app.config;

/** Telemetry configuration values. */
public final class Settings {

    public  Boolean debugEnabled;

    public  String     debugLabel;

    public  Boolean crashReportsEnabled;

    public  Boolean analyticsEnabled;

    public  String     analyticsLabel;

    public  Boolean sessionTrackingEnabled;

    public  String endpointUrl;

    public  String apiKeyName;

    public  String environmentName;

    public  Boolean sampleEnabled;

    public  Boolean anrEnabled;

    public  Boolean nativeCrashEnabled;

    public  Boolean breadcrumbsEnabled;

    public  Boolean offlineCacheEnabled;

    public  Boolean compressionEnabled;
}
