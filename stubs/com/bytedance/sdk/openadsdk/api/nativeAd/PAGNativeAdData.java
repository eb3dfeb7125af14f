// Stand-in for Pangle's PAGNativeAdData: only what this SDK calls. It holds the values it is given.
package com.bytedance.sdk.openadsdk.api.nativeAd;

public class PAGNativeAdData {

    public enum PAGNativeMediaType {
        /**
         * Only the image type exists here; Pangle also has a video type.
         */
        PAGNativeMediaTypeImage
    }

    /** The icon: the SDK reads only its image URL. */
    public static class Image {

        private final String imageUrl;

        public Image(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }

    private final String title;
    private final String description;
    private final String buttonText;
    private final Image icon;
    private final PAGNativeMediaType mediaType;

    public PAGNativeAdData(String title, String description, String buttonText, Image icon, PAGNativeMediaType mediaType) {
        this.title = title;
        this.description = description;
        this.buttonText = buttonText;
        this.icon = icon;
        this.mediaType = mediaType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getButtonText() {
        return buttonText;
    }

    public Image getIcon() {
        return icon;
    }

    public PAGNativeMediaType getMediaType() {
        return mediaType;
    }
}
