package p.haeg.ads;

/**
 * The reflection keys for one kind of Google native ad: the key of its payload JSON, and the keys
 * by which the unified and the custom-format native ad are found inside the loaded object.
 */
public class NativeReflectionIds {

    /**
     * All three are fixed at construction, so one instance can be shared by every ad of that kind.
     */
    private final AdObjectType payloadConfig;
    private final AdObjectType nativeAdPath;
    private final AdObjectType customFormatAdPath;

    /**
     * The payload key, then the unified native path, then the custom-format path; passing them in
     * another order swaps the lookups.
     */
    public NativeReflectionIds(AdObjectType payloadConfig, AdObjectType nativeAdPath, AdObjectType customFormatAdPath) {
        this.payloadConfig = payloadConfig;
        this.nativeAdPath = nativeAdPath;
        this.customFormatAdPath = customFormatAdPath;
    }

    public AdObjectType getPayloadConfig() {
        return payloadConfig;
    }

    public AdObjectType getNativeAdPath() {
        return nativeAdPath;
    }

    public AdObjectType getCustomFormatAdPath() {
        return customFormatAdPath;
    }
}
