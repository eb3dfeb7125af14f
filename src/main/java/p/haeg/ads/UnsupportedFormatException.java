package p.haeg.ads;

/**
 * Thrown when a mediation SDK and ad format pair has no controller, or when a required listener or
 * instance is missing.
 */
public class UnsupportedFormatException extends Exception {

    /**
     * Checked, so callers must catch or declare it.
     */
    public UnsupportedFormatException(String message) {
        super(message);
    }
}
