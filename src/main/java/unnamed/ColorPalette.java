/*
 * Shared constant int arrays; WARM_SHADES and RED_SHADES hold identical values.
 */
package unnamed;

public interface ColorPalette {
    int[] BLUE_SHADES = {2634052, 2106165, 7567242};

    int[] WARM_SHADES = {-3407872, -39424, -256, -16724992};

    int[] RED_SHADES = {-3407872, -39424, -256, -16724992};
}
