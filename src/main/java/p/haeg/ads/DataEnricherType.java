package p.haeg.ads;

/**
 * The parts of a request context an enricher can fill in.
 */
public enum DataEnricherType {
    /**
     * Each value names one part; enrichWith takes one supplier per part.
     */
    HTML,
    TAG,
    CONTENT
}
