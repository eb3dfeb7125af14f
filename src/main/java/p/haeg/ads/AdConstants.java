/*
 * Holds shared timing, retry-delay and percentage values as static constants, with no behaviour of
 * their own.
 */
package p.haeg.ads;

public class AdConstants {

    public static final Integer TIMEOUT_MS = 4000;
    /**
     * Derived from TIMEOUT_MS: 4000 × 6 gives 24000 ms.
     */
    public static final Integer LONG_TIMEOUT_MS = TIMEOUT_MS * 6;

    // Store host name, kept in reversed form
    public static final String STORE_HOST = new StringBuilder("play.google.com").reverse().toString();

    /**
     * Five delays in milliseconds, each at least as long as the one before, from 100 up to 2000.
     */
    public static final int[] BACKOFF_MS = new int[]{
            100,
            200,
            500,
            1000,
            2000
    };

    public static final int[] PERCENT_STEPS = {
            0,
            10,
            10,
            20,
            30,
            50,
            75,
            100
    };

    public static final Long CACHE_TTL_MS = 2_000L;

}
