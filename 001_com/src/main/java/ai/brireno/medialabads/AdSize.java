/*
 * Lists the supported ad sizes with their width and height in dp and a "WxH" text form, and maps
 * text to one of them.
 */
package ai.brireno.medialabads;

/**
 * The all known ad sizes.
 */
public enum AdSize
{
    BANNER(320, 50),
    MEDIUM_RECTANGLE(300, 250),
    INTERSTITIAL(1, 1)
    ;

    private String dimensions;
    private int width, height;


    AdSize(int width, int height)
    {
        this.width = width;
        this.height = height;
        dimensions = String.valueOf(width) + "x" + String.valueOf(height);
    }

    /**
     * Matches the constant name or the dimensions text, ignoring case, so "banner" and "320x50"
     * both give BANNER; null or unmatched text gives INTERSTITIAL.
     */
    static AdSize fromString(String adType) {
        for (AdSize type : values())
            if (type.toString().equalsIgnoreCase(adType) || type.dimensions.equalsIgnoreCase(adType))
                return type;

        return INTERSTITIAL;
    }

    public int getHeightDp() {
        return height;
    }

    public int getWidthDp() {
        return width;
    }
}
