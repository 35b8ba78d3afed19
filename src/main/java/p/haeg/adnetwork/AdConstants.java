/*
 * Shared static values: a string built by reversing a literal, two fixed int sequences, a long
 * poll interval, and default and maximum timeouts.
 */
package p.haeg.adnetwork;

public class AdConstants {

    public static final String PLAY_STORE_HOST = new StringBuilder("play.google.com").reverse().toString();

    public static final int[] RETRY_DELAYS = {
            100,
            200,
            500,
            1000,
            2000
    };

    public static final int[]
            VIEWABILITY_STEPS = {
            0,
            10,
            10,
            20,
            30,
            50,
            75,
            100
    };

    public static final Long POLL_INTERVAL = 2000L;

    public static final Integer DEFAULT_TIMEOUT = 4000;

    public static final Integer MAX_TIMEOUT = 24000;
}
