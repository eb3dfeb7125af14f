package p.haeg.ads;

import java.util.UUID;

/**
 * Values fixed for the life of the process.
 */
public class GlobalParamsConfig {

    /**
     * Made once per process, so rows stored with it tell this session's ads from earlier ones.
     */
    public static final UUID sessionUuid = UUID.randomUUID();
}
