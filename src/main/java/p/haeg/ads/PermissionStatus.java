package p.haeg.ads;

/**
 * Whether the app holds the permissions the SDK needs.
 */
public enum PermissionStatus {
    HAVE_ALL_PERMISSIONS,
    /**
     * The only missing permission this status can report.
     */
    MISSING_INTERNET_PERMISSION
}
