// Stand-in for Meson's MesonSdk: only what this SDK calls (the version, through its companion object).
package ai.meson.sdk;

public class MesonSdk {

    public static final Companion Companion = new Companion();

    public static final class Companion {

        /** The version of this stand-in. */
        public String getSDKVersion() {
            return "1.0.0";
        }
    }
}
