/*
 * Lists feature kinds with fixed integer codes, 900 and 901, read through code or getCode.
 */
package p.haeg.ads;

public enum FeatureType {
    AUTOPLAY_SOUND(900),
    FORCE_CLOSE(901);

    public int getCode() {
        return code;
    }

    public final int code;

    FeatureType(int code) {
        this.code = code;
    }
}
