package org.nortavo.livewallpapertulips.common;

/**
 * How the scene's colours are shown; the names match the color_mode setting's values.
 */
public enum ColorMode
{
    Normal,
    Grayscale,
    Sepia;

    /**
     * An unknown value gives Normal.
     */
    public static ColorMode fromString(String value)
    {
        for (ColorMode mode : values())
            if (mode.name().equalsIgnoreCase(value))
                return mode;
        return Normal;
    }
}
