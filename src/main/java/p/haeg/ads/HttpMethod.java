package p.haeg.ads;

/**
 * The HTTP verbs the requests use; toString gives the verb.
 */
public enum HttpMethod {
    /**
     * The constant's name is sent as the verb, so names must stay upper-case HTTP verbs.
     */
    GET,
    POST
}
