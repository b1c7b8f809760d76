/*
 * Rasterises navigation manoeuvre icons in software into row-major ARGB int arrays, using
 * Bresenham lines, midpoint circles, arcs built from short chords, quadrilaterals and recursive
 * scanline flood fills, with edge smoothing and image scaling alongside. Each icon builder fills a
 * fresh buffer with baseColor, draws roads in strokeColor where the icon has them, and draws an
 * arrow whose edges use fillColor and whose inside is flood-filled with outlineColor. It then
 * optionally smooths the pixels and wraps them in a LazyImage. The static colours are read by the
 * builders, mirrored steers the arrow and loop paths, and fillBuffer holds one row of fill colour
 * only while a flood fill runs. Fixed bitmap icons are loaded through ImageCache instead.
 */
package unnamed;

public final class IconRenderer {
    /**
     * RGB values below 2^24 with no alpha byte. Builders turn fillColor, strokeColor and
     * outlineColor into ARGB with (alpha << 24) + colour, while baseColor is written as it is, so
     * background pixels carry alpha zero.
     */
    public static int baseColor = 14739349;
    public static int fillColor = 14266526;
    public static int strokeColor = 6647710;
    public static int outlineColor = 8311296;
    /**
     * When true, arrowIcon uses +180 instead of -180, and createLoopIcon swaps the arc ends so its
     * arrow runs the other way round the ring, meeting the entry stem and the exit head at the
     * opposite ends.
     */
    public static boolean mirrored = false;

    /**
     * One image row filled with the current fill colour. It is created by floodFillMatching and
     * floodFillBounded and set back to null afterwards, and the span fills copy from it with
     * System.arraycopy, so they have to run between those two steps.
     */
    private static int[] fillBuffer;

    // Series approximation of the arc sine.
    private static double arcSin(double var0) {
        // For |x| ≤ 0.5 it sums 30 terms of the Maclaurin series Σ (1/2)_n x^(2n+1) / ((2n+1)·n!),
        // with (1/2)_n from risingFactorial. Near ±1 that series converges slowly, so the other
        // branches use asin(x) = π/2 − 2·asin(√((1−x)/2)), summing the series in y = (1−x)/2 and
        // multiplying by √2·√(1−x); negative x mirrors this with x+1. Example: x = 1 makes the
        // factor √0 and returns π/2. Inputs beyond ±1 take a square root of a negative number and
        // give NaN.
        double var2 = 0.0D;
        double var4;
        if (Math.abs(var0) <= 0.5D) {
            for(int var13 = 0; var13 < 30; ++var13) {
                var4 = risingFactorial(0.5D, var13);
                double var8 = 1.0D;

                for(int var10 = 0; var10 < 2 * var13 + 1; ++var10) {
                    var8 *= var0;
                }

                // Term n with x = 0.5 and n = 1 is 0.5 · 0.125 / 3 / 1 ≈ 0.0208, added to the n =
                // 0 term 0.5; the full sum approaches π/6 ≈ 0.5236.
                var2 += var4 * var8 / (double)(2 * var13 + 1) / factorial(var13);
            }
        } else {
            int var7;
            if (var0 > 0.5D) {
                for(var7 = 0; var7 < 30; ++var7) {
                    var4 = risingFactorial(0.5D, var7);
                    double var6 = 1.0D;

                    for(int var12 = 0; var12 < var7; ++var12) {
                        var6 *= (1.0D - var0) / 2.0D;
                    }

                    var2 += var4 * var6 / (double)(2 * var7 + 1) / factorial(var7);
                }

                var2 = 1.5707963267948966D - var2 * (Math.sqrt(2.0D) * Math.sqrt(1.0D - var0));
            } else {
                for(var7 = 0; var7 < 30; ++var7) {
                    var4 = risingFactorial(0.5D, var7);
                    double var14 = 1.0D;

                    for(int var11 = 0; var11 < var7; ++var11) {
                        var14 *= (var0 + 1.0D) / 2.0D;
                    }

                    var2 += var4 * var14 / (double)(2 * var7 + 1) / factorial(var7);
                }

                var2 = var2 * (Math.sqrt(2.0D) * Math.sqrt(var0 + 1.0D)) - 1.5707963267948966D;
            }
        }

        return var2;
    }

    /**
     * Rising product a·(a+1)·…·(a+n−1); n of zero or below gives 1. Example: risingFactorial(0.5,
     * 3) = 0.5 · 1.5 · 2.5 = 1.875.
     */
    private static final double risingFactorial(double var0, int var2) {
        double var3 = 1.0D;

        for(int var5 = 0; var5 < var2; ++var5) {
            var3 *= var0 + (double)var5;
        }

        return var3;
    }

    /**
     * n! as a double. The product starts at 2, so 0, 1 and any negative n give 1; factorial(4) =
     * 24.
     */
    private static final double factorial(int var0) {
        double var1 = 1.0D;

        for(int var3 = 2; var3 <= var0; ++var3) {
            var1 *= (double)var3;
        }

        return var1;
    }

    /**
     * Zero and negatives are negated. Integer.MIN_VALUE negates to itself under two's-complement
     * overflow.
     */
    private static final int absInt(int var0) {
        return var0 > 0 ? var0 : -var0;
    }

    /**
     * Rounds var0 to the nearest multiple of var1, with an exact half rounding down because the
     * test is strict, then raises a result of zero or below by 360. With var1 = 10: 134 gives 130,
     * 135 gives 130, 136 gives 140, and 0 gives 360. Java's % keeps the sign of var0, so a
     * negative angle moves toward zero first: −16 has remainder −6, becomes −10 and then 350.
     */
    private static final int roundAngle(int var0, int var1) {
        int var2 = var0 % var1 > var1 / 2 ? var0 + (var1 - var0 % var1) : var0 - var0 % var1;
        return var2 > 0 ? var2 : var2 + 360;
    }

    /**
     * Writes colour var5 at (var1, var2) of a var3-wide, var4-high buffer at index y·width + x.
     * Points off the image are dropped, which lets shapes extend past the edges.
     */
    private static final void setPixel(int[] var0, int var1, int var2, int var3, int var4, int var5) {
        if (var1 < 0 || var1 >= var3 || var2 < 0 || var2 >= var4) {
            return;
        }
        int var6 = var2 * var3 + var1;
        var0[var6] = var5;
    }

    /**
     * Same clipping, but packs alpha, red, green and blue from var5..var8 by shifting and adding.
     * Each channel must lie in 0–255 or it spills into the next byte.
     */
    private static final void setPixelArgb(int[] var0, int var1, int var2, int var3, int var4, int var5, int var6, int var7, int var8) {
        if (var1 < 0 || var1 >= var3 || var2 < 0 || var2 >= var4) {
            return;
        }
        int var9 = var2 * var3 + var1;
        var0[var9] = (var5 << 24) + (var6 << 16) + (var7 << 8) + var8;
    }

    /**
     * Points off the image give −1. A flood fill seeded there then has −1 as its target, and
     * fillMatchingSpan returns at once for an off-image seed.
     */
    private static final int getPixel(int[] var0, int var1, int var2, int var3, int var4) {
        return var1 >= 0 && var1 < var3 && var2 >= 0 && var2 < var4 ? var0[var2 * var3 + var1] : -1;
    }

    /**
     * Fills by doubling: after storing index 0, it copies the first var2 entries onto the next
     * var2 for var2 = 1, 2, 4, … while twice var2 is below the length, then copies the remainder.
     * Length 10 copies 1, 2 and 4 entries, reaching 8 filled, then 2 more. An empty array throws
     * ArrayIndexOutOfBoundsException on the first store.
     */
    public static final void fillArray(int[] var0, int var1) {
        var0[0] = var1;

        int var2;
        for(var2 = 1; 2 * var2 < var0.length; var2 *= 2) {
            System.arraycopy(var0, 0, var0, var2, var2);
        }

        System.arraycopy(var0, 0, var0, var2, var0.length - var2);
    }

    // Scanline fill of the pixels that differ from the boundary colour.
    private static final void fillBoundedSpan(int[] var0, int var1, int var2, int var3, int var4, int var5, int var6) {
        // Arguments are pixels, width, height, seed x, seed y, fill var5 and boundary var6. The
        // left walk stops at a boundary pixel or at column 0, and the right walk at a boundary
        // pixel or at the width; the open interval between the two stops is copied from
        // fillBuffer.
        int var7 = var3;
        int var8 = var3;
        int var9 = var4 * var1;

        while(var8 > 0 && var0[var9 + var8] != var6) {
            --var8;
        }

        while(var7 < var1 && var0[var9 + var7] != var6) {
            ++var7;
        }

        // When the stops are at most one apart there is no interior, as when the seed itself is a
        // boundary pixel and both walks stop at once; then only the pixel at the left stop is
        // painted.
        if (var7 - var8 > 1) {
            System.arraycopy(fillBuffer, 0, var0, var9 + var8 + 1, var7 - var8 - 1);
        } else {
            var0[var8 + var9] = var5;
        }

        boolean var14 = var4 - 1 >= 0;
        boolean var13 = var4 + 1 < var2;

        // For each filled column, a pixel in the row above or below that is neither boundary nor
        // fill starts a recursive fill of that row. The recursion fills that neighbouring run with
        // the fill colour, so later columns of the same run fail the test and each run is entered
        // once from here. Recursion depth grows with the size and shape of the region.
        if (var14 || var13) {
            int var12 = (var4 - 1) * var1;

            int var11 = (var4 + 1) * var1;

            for(int var15 = var8 + 1; var15 < var7; ++var15) {
                if (var14 && var0[var12 + var15] != var6 && var0[var12 + var15] != var5) {
                    fillBoundedSpan(var0, var1, var2, var15, var4 - 1, var5, var6);
                }

                if (var13 && var0[var11 + var15] != var6 && var0[var11 + var15] != var5) {
                    fillBoundedSpan(var0, var1, var2, var15, var4 + 1, var5, var6);
                }
            }
        }

    }

    // Scanline fill of the pixels that have the target colour.
    private static final void fillMatchingSpan(int[] var0, int var1, int var2, int var3, int var4, int var5, int var6) {
        // Same scheme as fillBoundedSpan, but the span is the run of pixels equal to target var6.
        // An off-image seed returns at once, and a seed of another colour fills nothing because
        // both walks stop immediately.
        if (var4 < 0 || var3 < 0 || var4 >= var2 || var3 >= var1) {
            return;
        }
        int var7 = var3;
        int var8 = var3;
        int var9 = var4 * var1;

        while(var8 > 0 && var0[var9 + var8] == var6) {
            --var8;
        }

        while(var7 < var1 && var0[var9 + var7] == var6) {
            ++var7;
        }

        if (var7 - var8 > 1) {
            System.arraycopy(fillBuffer, 0, var0, var9 + var8 + 1, var7 - var8 - 1);
        }

        boolean var14 = var4 - 1 >= 0;
        boolean var13 = var4 + 1 < var2;

        if (var14 || var13) {
            int var12 = (var4 - 1) * var1;

            int var11 = (var4 + 1) * var1;

            for(int var15 = var8 + 1; var15 < var7; ++var15) {
                // Neighbours must match the target and differ from the fill. A fill equal to the
                // target therefore recurses no further than the first span.
                if (var14 && var0[var12 + var15] == var6 && var0[var12 + var15] != var5) {
                    fillMatchingSpan(var0, var1, var2, var15, var4 - 1, var5, var6);
                }

                if (var13 && var0[var11 + var15] == var6 && var0[var11 + var15] != var5) {
                    fillMatchingSpan(var0, var1, var2, var15, var4 + 1, var5, var6);
                }
            }
        }

    }

    /**
     * Replaces the 4-connected region of colour var6 that contains (var3, var4) with var5. Callers
     * pass getPixel at the seed as var6, so whatever colour sits there is what gets replaced.
     */
    private static final void floodFillMatching(int[] var0, int var1, int var2, int var3, int var4, int var5, int var6) {
        fillBuffer = new int[var1];
        fillArray(fillBuffer, var5);
        fillMatchingSpan(var0, var1, var2, var3, var4, var5, var6);
        fillBuffer = null;
    }

    /**
     * Paints var5 over the 4-connected area around the seed, crossing pixels of any colour except
     * the boundary var6. Neighbouring rows already holding var5 are not re-entered.
     */
    private static final void floodFillBounded(int[] var0, int var1, int var2, int var3, int var4, int var5, int var6) {
        fillBuffer = new int[var1];
        fillArray(fillBuffer, var5);
        fillBoundedSpan(var0, var1, var2, var3, var4, var5, var6);
        fillBuffer = null;
    }

    // Copies the non-background content into the middle of a new image.
    private static final int[] centerContent(int[] var0, int var1, int var2, int var3) {
        // Finds the bounding box of pixels whose RGB differs from background var3 (alpha masked
        // off). It then copies that box, including any background pixels inside it, into a fresh
        // background-filled buffer of the same size so the box sits centred. Width 40 with content
        // in columns 10..19 gives a new left edge of (40 + 10 − 19) / 2 = 15, a shift of 5 to the
        // right.
        int[] var4 = new int[var1 * var2];
        int var5 = 0;
        int var6 = 0;
        int var7 = 0;
        int var8 = 0;
        fillArray(var4, var3);

        for(int var9 = 0; var9 < var2; ++var9) {
            for(int var10 = 0; var10 < var1; ++var10) {
                if ((getPixel(var0, var10, var9, var1, var2) & 16777215) != var3) {
                    // Zero marks an unset minimum, so the first content pixel found sets it.
                    if (var9 < var5 || var5 == 0) {
                        var5 = var9;
                    }

                    if (var10 < var6 || var6 == 0) {
                        var6 = var10;
                    }

                    if (var9 > var8) {
                        var8 = var9;
                    }

                    if (var10 > var7) {
                        var7 = var10;
                    }
                }
            }
        }

        // With no content the bounds all stay 0, and only source pixel (0, 0) is copied, to
        // (width/2, height/2).
        int var11 = (var1 + (var6 - var7)) / 2;
        int var12 = (var2 + (var5 - var8)) / 2;
        int var13 = var6 - var11;
        int var14 = var5 - var12;

        for(int var15 = var5; var15 <= var8; ++var15) {
            for(int var16 = var6; var16 <= var7; ++var16) {
                var4[(var15 - var14) * var1 + (var16 - var13)] = var0[var15 * var1 + var16];
            }
        }

        return var4;
    }

    /**
     * Returns a new buffer of the same size. Interior pixels on a diagonal edge are blended 66:34
     * with one neighbour, and all other pixels are copied. Comparisons use RGB only, and the
     * centre's alpha is kept.
     */
    public static final int[] smoothImage(int[] var0, int var1, int var2) {
        int[] var3 = new int[var1 * var2];
        int var4 = 0;
        int var5 = 0;
        int var6 = 0;

        for(int var7 = 0; var7 < var2; ++var7) {
            // The first and last rows have no neighbour above or below and are copied as they are;
            // interior rows copy their first and last columns the same way.
            if (var7 > 0 && var7 < var2 - 1) {
                for(int var8 = 0; var8 < var1; ++var8) {
                    if (var8 > 0 && var8 < var1 - 1) {
                        int var9 = var0[var7 * var1 + var8];
                        int var10 = var0[(var7 - 1) * var1 + var8];
                        int var11 = var0[(var7 + 1) * var1 + var8];
                        int var12 = var0[var7 * var1 + var8 - 1];
                        int var13 = var0[var7 * var1 + var8 + 1];
                        int var14 = var9 & 16777215;
                        int var15 = var10 & 16777215;
                        int var16 = var12 & 16777215;
                        int var17 = var11 & 16777215;
                        int var18 = var13 & 16777215;
                        // Pixels lying between two equal neighbours, up and down both equal to the
                        // centre or left and right both equal, sit inside a straight run and are
                        // copied unchanged.
                        if ((var15 != var14 || var17 != var14) && (var16 != var14 || var18 != var14)) {
                            // Channels are scaled by 100 so the weighted mix stays in integers;
                            // when no corner case matches, they are divided back to their own
                            // values.
                            var4 = ((var9 >> 16) & 255) * 100;
                            var5 = ((var9 >> 8) & 255) * 100;
                            var6 = (var9 & 255) * 100;
                            // The first adjacent pair that agree with each other and differ from
                            // the centre picks the blend partner: up-left blends with up,
                            // left-down with left, down-right with down, right-up with right.
                            // Example: red 200 next to an up neighbour of red 100 gives (200·66 +
                            // 100·34) / 100 = 166.
                            if (var15 == var16 && var15 != var14) {
                                var4 = ((var9 >> 16) & 255) * 66 + ((var10 >> 16) & 255) * 34;
                                var5 = ((var9 >> 8) & 255) * 66 + ((var10 >> 8) & 255) * 34;
                                var6 = (var9 & 255) * 66 + (var10 & 255) * 34;
                            } else if (var16 == var17 && var16 != var14) {
                                var4 = ((var9 >> 16) & 255) * 66 + ((var12 >> 16) & 255) * 34;
                                var5 = ((var9 >> 8) & 255) * 66 + ((var12 >> 8) & 255) * 34;
                                var6 = (var9 & 255) * 66 + (var12 & 255) * 34;
                            } else if (var17 == var18 && var17 != var14) {
                                var4 = ((var9 >> 16) & 255) * 66 + ((var11 >> 16) & 255) * 34;
                                var5 = ((var9 >> 8) & 255) * 66 + ((var11 >> 8) & 255) * 34;
                                var6 = (var9 & 255) * 66 + (var11 & 255) * 34;
                            } else if (var18 == var15 && var18 != var14) {
                                var4 = ((var9 >> 16) & 255) * 66 + ((var13 >> 16) & 255) * 34;
                                var5 = ((var9 >> 8) & 255) * 66 + ((var13 >> 8) & 255) * 34;
                                var6 = (var9 & 255) * 66 + (var13 & 255) * 34;
                            }

                            setPixelArgb(var3, var8, var7, var1, var2, (var9 >> 24) & 255, var4 / 100, var5 / 100, var6 / 100);
                        } else {
                            var3[var7 * var1 + var8] = var0[var7 * var1 + var8];
                        }
                    } else {
                        var3[var7 * var1 + var8] = var0[var7 * var1 + var8];
                    }
                }
            } else {
                for(int var19 = 0; var19 < var1; ++var19) {
                    var3[var7 * var1 + var19] = var0[var7 * var1 + var19];
                }
            }
        }

        return var3;
    }

    /**
     * Bresenham line from (var3, var4) to (var5, var6) in colour var7, both endpoints included.
     * Steep lines are handled with x and y swapped so the loop steps along the longer axis, and
     * the endpoints are swapped so x always increases.
     */
    private static final boolean drawLine(int[] var0, int var1, int var2, int var3, int var4, int var5, int var6, int var7) {
        boolean var8 = Math.abs(var6 - var4) > Math.abs(var5 - var3);
        int var9;
        if (var8) {
            var9 = var3;
            var3 = var4;
            var4 = var9;
            var9 = var5;
            var5 = var6;
            var6 = var9;
        }

        if (var3 > var5) {
            var9 = var3;
            var3 = var5;
            var5 = var9;
            var9 = var4;
            var4 = var6;
            var6 = var9;
        }

        // var9 accumulates dy on each step; once twice the error reaches dx, the minor coordinate
        // moves by ±1 and dx is subtracted. Example (0,0)→(4,2): dx = 4, dy = 2, plotting (0,0),
        // (1,1), (2,1), (3,2), (4,2).
        int var10 = var5 - var3;
        int var11 = absInt(var6 - var4);
        var9 = 0;
        int var12 = var4;
        int var13 = var4 < var6 ? 1 : -1;

        for(int var14 = var3; var14 <= var5; ++var14) {
            if (var8) {
                setPixel(var0, var12, var14, var1, var2, var7);
            } else {
                setPixel(var0, var14, var12, var1, var2, var7);
            }

            var9 += var11;
            if (2 * var9 >= var10) {
                var12 += var13;
                var9 -= var10;
            }
        }

        return true;
    }

    /**
     * Mirrors the octant point (x = var5, y = var6) around the centre (var3, var4): four axis
     * points when x is 0, four diagonal points when x equals y, all eight when x < y, and none
     * when x > y. This leaves out the doubled points an eight-way mirror would give on the axes
     * and diagonals.
     */
    private static final void plotCirclePoints(int[] var0, int var1, int var2, int var3, int var4, int var5, int var6, int var7) {
        if (var5 == 0) {
            setPixel(var0, var3, var4 + var6, var1, var2, var7);
            setPixel(var0, var3, var4 - var6, var1, var2, var7);
            setPixel(var0, var3 + var6, var4, var1, var2, var7);
            setPixel(var0, var3 - var6, var4, var1, var2, var7);
        } else if (var5 == var6) {
            setPixel(var0, var3 + var5, var4 + var6, var1, var2, var7);
            setPixel(var0, var3 - var5, var4 + var6, var1, var2, var7);
            setPixel(var0, var3 + var5, var4 - var6, var1, var2, var7);
            setPixel(var0, var3 - var5, var4 - var6, var1, var2, var7);
        } else if (var5 < var6) {
            setPixel(var0, var3 + var5, var4 + var6, var1, var2, var7);
            setPixel(var0, var3 - var5, var4 + var6, var1, var2, var7);
            setPixel(var0, var3 + var5, var4 - var6, var1, var2, var7);
            setPixel(var0, var3 - var5, var4 - var6, var1, var2, var7);
            setPixel(var0, var3 + var6, var4 + var5, var1, var2, var7);
            setPixel(var0, var3 - var6, var4 + var5, var1, var2, var7);
            setPixel(var0, var3 + var6, var4 - var5, var1, var2, var7);
            setPixel(var0, var3 - var6, var4 - var5, var1, var2, var7);
        }

    }

    /**
     * Midpoint circle of radius var5: x climbs from 0 while y starts at the radius, and the
     * decision value var9 says when y also drops, ending once x reaches y. The start (5 − 4r) / 4
     * truncates toward zero: r = 10 gives −8. Then x = 1 adds 3 (−5), x = 2 adds 5 (0), and at x =
     * 3, y drops to 9 with 2·(3 − 9) + 1 added, giving −11.
     */
    private static final void drawCircle(int[] var0, int var1, int var2, int var3, int var4, int var5, int var6) {
        int var7 = 0;
        int var8 = var5;
        int var9 = (5 - var5 * 4) / 4;
        plotCirclePoints(var0, var1, var2, var3, var4, var7, var8, var6);

        while(var7 < var8) {
            ++var7;
            if (var9 < 0) {
                var9 += 2 * var7 + 1;
            } else {
                --var8;
                var9 += 2 * (var7 - var8) + 1;
            }

            plotCirclePoints(var0, var1, var2, var3, var4, var7, var8, var6);
        }

    }

    /**
     * Clamps the start into the image: past the far edge becomes the last column or row, and below
     * zero becomes 1. It then steps one pixel at a time along (sin a, −cos a), where 0 points up
     * and π/2 right, while the pixel has colour var5. The first pixel of another colour seeds
     * floodFillMatching, which paints var5 over that region; if the walk reaches an edge, the fill
     * starts where it stopped.
     */
    private static final void fillRay(int[] var0, int var1, int var2, int var3, int var4, int var5, double var6) {
        if (var3 >= var1) {
            var3 = var1 - 1;
        }

        if (var4 >= var2) {
            var4 = var2 - 1;
        }

        if (var3 < 0) {
            var3 = 1;
        }

        if (var4 < 0) {
            var4 = 1;
        }

        double var8 = Math.sin(var6);
        double var10 = Math.cos(var6);
        double var12 = (double)var3;
        double var14 = (double)var4;
        int var16 = getPixel(var0, (int)var12, (int)var14, var1, var2);

        for(double var17 = 1.0D; var16 == var5 && var12 > 0.0D && var14 > 0.0D && var12 < (double)var1 && var14 < (double)var2; var16 = getPixel(var0, (int)var12, (int)var14, var1, var2)) {
            var12 += var17 * var8;
            var14 -= var17 * var10;
        }

        var3 = (int)var12;
        var4 = (int)var14;
        floodFillMatching(var0, var1, var2, var3, var4, var5, getPixel(var0, var3, var4, var1, var2));
    }

    /**
     * Arc of radius var9 about (var3, var4) from angle var5 to var7 in radians, with x = cx +
     * r·cos and y = cy + r·sin, so with y pointing down, growing angles turn clockwise on screen.
     * The arc is a chain of chords 0.02 rad apart, each joined to the previous point by drawLine;
     * the first point only starts the chain.
     */
    private static final void drawArc(int[] var0, int var1, int var2, int var3, int var4, double var5, double var7, int var9, int var10) {
        double var11 = ((double)var3 - (var7 - var5 > 0.0D ? 0.5D + (double)var9 : 0.0D));
        double var13 = ((double)var4 - (var7 - var5 < 0.0D ? 0.5D + (double)var9 : 0.0D));
        boolean var15 = true;
        // Adding 2π before the remainder brings angles above −2π into [0, 2π). A start past the
        // end is moved back a full turn so the sweep increases: inputs −π/2 and 0 become 3π/2 and
        // 0, and then −π/2 to 0.
        double var17 = (var5 + 6.283185307179586D) % 6.283185307179586D;
        double var19 = (var7 + 6.283185307179586D) % 6.283185307179586D;
        if (var17 > var19) {
            var17 -= 6.283185307179586D;
        }

        for(double var21 = var17; var21 <= var19 + 0.02D; var21 += 0.02D) {
            // The step that overshoots is pulled back to the end angle so the arc closes exactly
            // on it, and lowering var19 by 1 makes this the last pass. Example, start 0 and end
            // 0.05: points at 0, 0.02, 0.04 and 0.05.
            if (var21 > var19) {
                var21 = var19;
                var19 -= 1.0D;
            }

            double var23 = (double)var3 + Math.cos(var21) * (double)var9;
            double var25 = (double)var4 + Math.sin(var21) * (double)var9;
            if (!var15) {
                drawLine(var0, var1, var2, (int)var11, (int)var13, (int)var23, (int)var25, var10);
            }

            var15 = false;
            var11 = var23;
            var13 = var25;
        }

    }

    /**
     * Outlines the closed polygon through the four corners in order, in colour var11. A fill
     * colour other than −1 floods the region around the integer midpoint of the
     * first-to-third-corner diagonal, which lies inside any convex outline, replacing whatever
     * colour is found there.
     */
    public static final void drawQuadrilateral(int[] var0, int var1, int var2, int var3, int var4, int var5, int var6, int var7, int var8, int var9, int var10, int var11, int var12) {
        drawLine(var0, var1, var2, var3, var4, var5, var6, var11);
        drawLine(var0, var1, var2, var5, var6, var7, var8, var11);
        drawLine(var0, var1, var2, var7, var8, var9, var10, var11);
        drawLine(var0, var1, var2, var9, var10, var3, var4, var11);
        if (var12 != -1) {
            int var13 = var3 + (var7 - var3) / 2;
            int var14 = var4 + (var8 - var4) / 2;
            floodFillMatching(var0, var1, var2, var13, var14, var12, getPixel(var0, var13, var14, var1, var2));
        }

    }

    /**
     * Rectangle with top-left corner (var3, var4), outline var7 and fill var8. Its edges lie on x
     * and x + w, so it covers w + 1 by h + 1 pixels.
     */
    private static final void drawRect(int[] var0, int var1, int var2, int var3, int var4, int var5, int var6, int var7, int var8) {
        drawQuadrilateral(var0, var1, var2, var3, var4, var3 + var5, var4, var3 + var5, var4 + var6, var3, var4 + var6, var7, var8);
    }

    /**
     * Draws the bent shaft of a turning arrow for signed angle var5 in degrees, in colour var8.
     * The bend is centred var6 to the side of the base (var3, var4), on the side chosen by the
     * sign, with zero counting as positive. var24/var25 is the base rotated by |var5| about that
     * centre. Both arcs sweep from the angle to 0 for negative angles, and otherwise from −π to
     * angle − π.
     */
    private static final void drawPointer(int[] var0, int var1, int var2, int var3, int var4, int var5, int var6, int var7, int var8) {
        double var9 = Math.cos(Math.toRadians(Math.abs(var5)));
        double var11 = Math.sin(Math.toRadians(Math.abs(var5)));
        double var13 = Math.cos(Math.toRadians(var5));
        double var15 = Math.sin(Math.toRadians(var5));
        int var17;
        if (var5 > 0) {
            var17 = 1;
        } else if (var5 == 0) {
            var17 = 0;
        } else {
            var17 = -1;
        }

        int var18 = var17 == -1 ? -1 : 1;
        double var19 = var17 == -1 ? Math.toRadians((double)var5) : -3.141592653589793D;
        double var21 = var17 == -1 ? (double)0 : Math.toRadians((double)var5) - 3.141592653589793D;
        drawArc(var0, var1, var2, var3 + var18 * var6, var4, var19, var21, var6 - var7, var8);
        // Half of var7, divided in integers before the |sin| scaling: var7 = 17 uses 8, so at 90°
        // var23 is 8.
        int var23 = (int)((double)(var7 / 2) * Math.abs(var11));
        int var24 = (int)((double)var3 + (double)(var18 * var6) * (1.0D - var9));
        int var25 = (int)((double)var4 - (double)var6 * var11);
        drawLine(var0, var1, var2, var3, var4, var3, var4 - var23, var8);
        drawLine(var0, var1, var2, (int)((double)var24 - (double)(var18 * var23) * var11), (int)((double)var25 + (double)var23 * var9), var24, var25, var8);
        int var26 = (int)((double)(var18 * var23) * (1.0D + var13) / var15);
        drawArc(var0, var1, var2, var3 + var18 * (var6 - var26), var4 - var23, var17 == -1 ? Math.toRadians((double)var5) : -3.141592653589793D, var17 == -1 ? (double)0 : Math.toRadians((double)var5) - 3.141592653589793D, var6 - var26, var8);
    }

    /**
     * Three sides of a rectangle open at the top: down var6 pixels from (var3, var4), across var5
     * pixels in direction var7 (+1 right, −1 left), then back up, all in colour var8.
     */
    private static final void drawThreeSegments(int[] var0, int var1, int var2, int var3, int var4, int var5, int var6, int var7, int var8) {
        drawLine(var0, var1, var2, var3, var4, var3, var4 + var6, var8);
        drawLine(var0, var1, var2, var3, var4 + var6, var3 + var7 * var5, var4 + var6, var8);
        drawLine(var0, var1, var2, var3 + var7 * var5, var4 + var6, var3 + var7 * var5, var4, var8);
    }

    /**
     * Arrow body and head. Two parallel sides run var6 pixels from a base of width var5 at (var3,
     * var4) along bearing var7 (x + sin, y − cos; 0 is up, 90 right). The base runs to the right
     * of travel for zero or positive angles and to the left for negative ones. The body widens
     * into a head var5·var9 wide that ends in an apex. Lines use var11; only with var8 set is the
     * base closed and the inside filled with var12.
     */
    private static final void drawRotatedBar(int[] var0, int var1, int var2, int var3, int var4, int var5, int var6, int var7, boolean var8, double var9, int var11, int var12) {
        double var13 = Math.cos(Math.toRadians(Math.abs(var7)));
        double var15 = Math.sin(Math.toRadians(Math.abs(var7)));
        int var17;
        if (var7 > 0) {
            var17 = 1;
        } else if (var7 == 0) {
            var17 = 0;
        } else {
            var17 = -1;
        }

        int var18 = var17 == -1 ? -1 : 1;
        int var19 = var3;
        int var20 = var4;
        int var21 = (int)((double)var19 + (double)(var18 * var5) * var13);
        int var22 = (int)((double)var20 + (double)var5 * var15);
        int var23 = (int)((double)var19 + (double)(var18 * var6) * var15 + 0.5D);
        int var24 = (int)((double)var20 - (double)var6 * var13 + 0.5D);
        int var25 = (int)((double)var21 + (double)(var18 * var6) * var15 + 0.5D);
        int var26 = (int)((double)var22 - (double)var6 * var13 + 0.5D);
        int var27 = (int)((double)var5 * var9);
        // Odd head widths are raised to the next even value, so 17 becomes 18.
        if (var27 % 2 == 1) {
            ++var27;
        }

        if (var8) {
            drawLine(var0, var1, var2, var19, var20, var21, var22, var11);
        }

        drawLine(var0, var1, var2, var19, var20, var23, var24, var11);
        drawLine(var0, var1, var2, var21, var22, var25, var26, var11);
        // Example at angle 0 with width 10, length 20 and scale 2: the head is 20 wide, its
        // shoulders sit at x − 5 and x + 15 on row y − 20, and the apex is at (x + 5, y − 30),
        // centred over the base.
        int var28 = (int)((double)var23 - (double)(var18 * ((var27 - var5) / 2)) * var13 + 0.5D);
        int var29 = (int)((double)var24 - (double)((var27 - var5) / 2) * var15 + 0.5D);
        int var30 = (int)((double)var25 + (double)(var18 * ((var27 - var5) / 2)) * var13 + 0.5D);
        int var31 = (int)((double)var26 + (double)((var27 - var5) / 2) * var15 + 0.5D);
        int var32 = (int)((double)var30 + (double)(var18 * var27) * (var15 - var13) / 2.0D + 0.5D);
        int var33 = (int)((double)var31 - (double)var27 * (var15 + var13) / 2.0D + 0.5D);
        drawLine(var0, var1, var2, var28, var29, var23, var24, var11);
        drawLine(var0, var1, var2, var30, var31, var25, var26, var11);
        drawLine(var0, var1, var2, var28, var29, var32, var33, var11);
        drawLine(var0, var1, var2, var30, var31, var32, var33, var11);
        // Seed half a width in from the base along both the base and the travel direction, which
        // puts it inside the body; at angle 0 it is (x + w/2, y − w/2).
        int var34 = (int)((double)var19 + (double)(var18 * var5 / 2) * var13 + (double)(var5 / 2) * var15);
        int var35 = (int)((double)var20 + (double)(var5 / 2) * (var15 - var13));
        if (var8) {
            floodFillBounded(var0, var1, var2, var34, var35, var12, var11);
        }

    }

    /**
     * Samples a var1 × var2 image at fixed-point (var3, var4) with var5 fractional bits. The
     * integer parts pick the top-left source pixel, and var12, var14 are the fractions. Each
     * neighbour gets a Manhattan distance to the sample point, such as fx + fy for top-left and (1
     * − fx) + (1 − fy) for bottom-right, and averageColors mixes them by inverse distance. On the
     * last column or row, only pixels from that column or row are used.
     */
    private static final int getBilinear(int[] var0, int var1, int var2, int var3, int var4, int var5) {
        int var8 = var3 >> var5;
        int var9 = var4 >> var5;
        int[] var10 = null;
        int[] var11 = null;
        int var12 = var3 - (var8 << var5);
        int var13 = (1 << var5) - var12;
        int var14 = var4 - (var9 << var5);
        int var15 = (1 << var5) - var14;
        if (var8 < var1 - 1) {
            if (var9 < var2 - 1) {
                var10 = new int[4];
                var11 = new int[4];
                var10[0] = var0[var8 + var9 * var1];
                var11[0] = var12 + var14;
                var10[1] = var0[var8 + 1 + var9 * var1];
                var11[1] = var13 + var14;
                var10[2] = var0[var8 + (var9 + 1) * var1];
                var11[2] = var12 + var15;
                var10[3] = var0[var8 + 1 + (var9 + 1) * var1];
                var11[3] = var13 + var15;
            } else {
                var10 = new int[2];
                var11 = new int[2];
                var10[0] = var0[var8 + (var2 - 1) * var1];
                var11[0] = var12 + var14;
                var10[1] = var0[var8 + 1 + (var2 - 1) * var1];
                var11[1] = var13 + var14;
            }
        } else if (var9 < var2 - 1) {
            var10 = new int[2];
            var11 = new int[2];
            var10[0] = var0[var1 - 1 + var9 * var1];
            var11[0] = var12 + var14;
            var10[1] = var0[var1 - 1 + (var9 + 1) * var1];
            var11[1] = var12 + var15;
        } else {
            var10 = new int[1];
            var11 = new int[1];
            var10[0] = var0[var1 - 1 + (var2 - 1) * var1];
            var11[0] = var12 + var14;
        }

        return averageColors(var10, var11, var5);
    }

    // Weighs each colour by the inverse of its distance.
    private static final int averageColors(int[] var0, int[] var1, int var2) {
        // Each weight is var8 / distance, with var8 = 2^(2·var2), which is 2^22 for var2 = 11. A
        // zero distance returns that sample directly. All four channels, alpha included, are
        // weighted sums divided by the total weight. Example, distances 1024 and 3072: weights
        // 4096 and 1365, so the first colour supplies about 75%.
        int var3 = 0;
        int var4 = 0;
        int var5 = 0;
        int var6 = 0;
        int var7 = 0;
        int var8 = 1 << (var2 << 1);

        for(int var9 = 0; var9 < var1.length; ++var9) {
            if (var1[var9] == 0) {
                return var0[var9];
            }

            int var10 = var8 / var1[var9];
            int var11 = var0[var9];
            int var12 = var11 >> 24 & 255;
            int var13 = var11 >> 16 & 255;
            int var14 = var11 >> 8 & 255;
            int var15 = var11 & 255;
            var3 += var12 * var10;
            var4 += var13 * var10;
            var5 += var14 * var10;
            var6 += var15 * var10;
            var7 += var10;
        }

        return (var3 / var7 << 24) + (var4 / var7 << 16) + (var5 / var7 << 8) + var6 / var7;
    }

    /**
     * Resizes a var1 × var2 image by factor var3 to (int)(var1·var3 + 0.5) × (int)(var2·var3 +
     * 0.5). Source positions advance by 2048 / var3 per output pixel, in 11-bit fixed point, and
     * the output is written column by column. var5 chooses distance-weighted sampling through
     * getBilinear; otherwise nearest neighbour is used.
     */
    public static final int[] scalePixels(int[] var0, int var1, int var2, double var3, boolean var5) {
        int[] var7 = null;
        int var8 = (int)((double)var1 * var3 + 0.5D);
        int var9 = (int)((double)var2 * var3 + 0.5D);

        try {
            // A negative or unallocatable size throws here, and the catch then returns null.
            var7 = new int[var8 * var9];
            if (var5) {
                int var12 = 0;
                // Example: factor 0.5 gives a step of 4096, so consecutive output pixels sample
                // source points two pixels apart.
                int var13 = (int)(2048.0D / var3 + 0.5D);
                int var14 = 0;
                int var15 = (int)(2048.0D / var3 + 0.5D);

                for(int var16 = 0; var16 < var8; ++var16) {
                    int var17 = 0;

                    for(int var18 = 0; var18 < var9; ++var18) {
                        var7[var18 * var8 + var16] = getBilinear(var0, var1, var2, var12, var17, 11);
                        var17 += var15;
                    }

                    var12 += var13;
                }
            } else {
                // Nearest-neighbour positions start half a pixel in (1024), are floored by >> 11
                // and clamped to the image. With factor 2 the step is 1024, giving source columns
                // 0, 1, 1, 2, 2, …
                int var33 = 1024;
                int var34 = (int)(2048.0D / var3 + 0.5D);
                int var35 = 0;
                int var36 = (int)(2048.0D / var3 + 0.5D);

                for(int var37 = 0; var37 < var8; ++var37) {
                    int var38 = var33 >> 11;
                    if (var38 < 0) {
                        var38 = 0;
                    } else if (var38 >= var1) {
                        var38 = var1 - 1;
                    }

                    int var21 = 1024;

                    for(int var20 = 0; var20 < var9; ++var20) {
                        int var22 = var21 >> 11;
                        if (var22 < 0) {
                            var22 = 0;
                        } else if (var22 >= var2) {
                            var22 = var2 - 1;
                        }

                        var7[var20 * var8 + var37] = var0[var22 * var1 + var38];
                        var21 += var36;
                    }

                    var33 += var34;
                }
            }
        } catch (Throwable var32) {
            // failures leave whatever was scaled so far
        }

        return var7;
    }

    /**
     * Fills an array of width × height ints through getRgb, scales it with scalePixels, and builds
     * a LazyImage whose size uses the same rounding, so it matches the scaled array.
     */
    public static final LazyImage scaleIcon(LazyImage var0, double var1, boolean var3) {
        LazyImage var4 = null;

        try {
            int var6 = var0.getWidth2();
            int var7 = var0.getHeight2();
            int var8 = (int)((double)var6 * var1 + 0.5D);
            int var9 = (int)((double)var7 * var1 + 0.5D);
            int[] var11 = new int[var6 * var7];
            var0.getRgb(var11, 0, var0.getWidth2(), 0, 0, var0.getWidth2(), var0.getHeight2());
            int[] var12 = scalePixels(var11, var6, var7, var1, var3);
            var4 = new LazyImage(var12, var8, var9, true);
        } catch (Throwable var14) {
            // scaling failures yield null
        }

        return var4;
    }

    /**
     * Builds an arrow for signed angle var2 in degrees, where 0 is straight and the sign picks the
     * side of the bend, with alpha var3 and optional smoothing. It works in a square of side
     * min(w, h) − 2 centred in the image. It draws the stem, adds the bent shaft for nonzero
     * angles and the head, fills the outline from inside the stem, centres the result and
     * optionally smooths it.
     */
    private static final LazyImage createArrowIcon(int var0, int var1, int var2, int var3, boolean var4) {
        double var7 = Math.cos(Math.toRadians(Math.abs(var2)));
        double var9 = Math.sin(Math.toRadians(Math.abs(var2)));
        int var11 = Math.min(var0, var1) - 2;
        int var12 = (var0 - var11) / 2;
        int var13 = (var1 - var11) / 2;
        int var14 = var11 * 5 / 100;
        int[] var15 = null;

        try {
            // A negative width × height throws NegativeArraySizeException, which becomes a null
            // icon.
            var15 = new int[var0 * var1];
        } catch (NegativeArraySizeException var34) {
            return null;
        }

        fillArray(var15, baseColor);
        int var16;
        if (var2 > 0) {
            var16 = 1;
        } else if (var2 == 0) {
            var16 = 0;
        } else {
            var16 = -1;
        }

        int var17 = var16 == -1 ? -1 : 1;
        // Stem width is 30% of the side, made even, and its height is 40%. Example, a 50 × 50
        // image: side 48, margin 2, stem 14 wide (14.4 truncated) and 19 high, head offset var28 =
        // 17.
        int var22 = (int)((double)var11 * 0.3D);
        int var23 = (int)((double)var11 * 0.4D);
        if (var22 % 2 == 1) {
            ++var22;
        }

        // Straight arrows start the stem one stem width below the top margin; bent ones start it
        // one stem height above the bottom margin.
        int var24 = var2 == 0 ? var13 + var14 + var22 : var13 + var11 - var23 - var14;
        int var25 = 0;
        int var26 = 0;
        int var27;
        // Head length by |angle|: 10% of the side up to 30° and above 150°, 15% in (30°, 60°] and
        // (90°, 150°], 25% in (60°, 90°], and 0 at 0° or beyond 180°.
        if ((var27 = Math.abs(var2)) > 0 && var27 <= 30) {
            var26 = var11 / 10;
        } else if (var27 > 30 && var27 <= 60) {
            var26 = var11 * 15 / 100;
        } else if (var27 > 60 && var27 <= 90) {
            var26 = var11 * 25 / 100;
        } else if (var27 > 90 && var27 <= 120) {
            var26 = var11 * 15 / 100;
        } else if (var27 > 120 && var27 <= 150) {
            var26 = var11 * 15 / 100;
        } else if (var27 > 150 && var27 <= 180) {
            var26 = var11 / 10;
        }

        int var28 = (int)((double)var22 * 1.25D);
        // Stem x: negative angles put it at 95% of the square minus var26·|cos|, zero centres it
        // and raises the stem to 50% high, and positive angles put it at 5% plus var26·|cos|.
        switch(var16) {
            case -1:
                var25 = (int)((double)var12 + (double)var11 * 0.95D - (double)var26 * Math.abs(var7));
                break;
            case 0:
                var23 = (int)((double)var11 * 0.5D);
                var25 = var12 + (var11 - var22) / 2;
                break;
            case 1:
                var25 = (int)((double)var12 + (double)var11 * 0.05D + (double)var26 * Math.abs(var7));
        }

        drawThreeSegments(var15, var0, var1, var25, var24, var22, var23, var17, (var3 << 24) + fillColor);
        if (var2 != 0) {
            drawPointer(var15, var0, var1, var25, var24, var2, var22, var28, (var3 << 24) + fillColor);
        }

        // The head starts from the stem top moved var17·var28·(1 − cos) sideways and var28·sin up,
        // so at 0° it stays on the stem top. Its edges are fillColor, and the last flag is false,
        // so its inside is left to the fill that follows.
        drawRotatedBar(var15, var0, var1, (int)((double)var25 + (double)(var17 * var28) * (1.0D - var7)), (int)((double)var24 - (double)var28 * var9), var22, var26, var2, false, 1.6666666666666667D, (var3 << 24) + fillColor, (var3 << 24) + outlineColor);
        // Paints outlineColor over everything reachable from the stem's middle without crossing a
        // fillColor edge.
        floodFillBounded(var15, var0, var1, var25 + var17 * var22 / 2, var24 + var23 / 2, (var3 << 24) + outlineColor, (var3 << 24) + fillColor);
        // Centring compares against baseColor, which the untouched background still holds.
        var15 = centerContent(var15, var0, var1, baseColor);
        if (var4) {
            var15 = smoothImage(var15, var0, var1);
        }

        LazyImage var30 = new LazyImage(var15, var0, var1, true);

        return var30;
    }

    /**
     * Draws the route's edges around a centre: an entry road rising from the bottom into a disc,
     * one road per bearing in route.edges, pins on plain roads, and an arrow that climbs the
     * entry, bends at a pivot and leaves along the exit road. It returns null for more than six
     * edges on an image under 40 pixels in either dimension, when totalExits or exitNumber is 0,
     * or when the exit index fails the range test.
     */
    private static final LazyImage createRouteIcon(int width, int height, Route route, int alpha, boolean smooth) {
        if (route != null && route.edges != null && route.edges.length > 6 && (width < 40 || height < 40)) {
            return null;
        } else if (route.totalExits != 0 && route.exitNumber != 0) {
            int size = Math.min(width, height);
            int armLength = (int)((double)size / 4.0D);
            int exitIndex = route.findExitIndex();
            route.spreadEdges(40);
            Bearing[] edges = route.edges;
            if (exitIndex >= 0 && exitIndex <= edges.length) {
                // The exit bearing minus π moves the centre size/5 away from the exit. An exit at
                // 90° gives sin = −1 and cos = 0, shifting the centre left.
                double exitAngle = Math.toRadians((double)edges[exitIndex].value) - 3.141592653589793D;
                double exitSin = Math.sin(exitAngle);
                double exitCos = Math.cos(exitAngle);
                int left = (width - size) / 2;
                int top = (height - size) / 2;
                int cx = (int)((double)left + (double)size / 2.0D + (double)size / 5.0D * exitSin);
                int cy = (int)((double)top + (double)size / 2.0D - (double)size / 5.0D * exitCos);
                int roadLength = size;
                // The road half-width is half an arm (size/4), the margin a tenth of an arm, and
                // the arrow bar an arm less two margins. Example, size 80: arm 20, half-road 10,
                // margin 2, bar 16.
                int halfRoad = armLength / 2;
                int margin = (int)((double)armLength / 10.0D);
                int barWidth = armLength - 2 * margin;
                double barScale = size > 40 ? 1.7D : 2.0D;
                int strokeArgb = (alpha << 24) + strokeColor;
                int fillArgb = (alpha << 24) + fillColor;
                int outlineArgb = (alpha << 24) + outlineColor;
                int[] pixels;
                try {
                    pixels = new int[width * height];
                } catch (NegativeArraySizeException ex) {
                    return null;
                }

                fillArray(pixels, baseColor);
                // The entry road is a stroke-filled band 2·halfRoad wide from the centre row to
                // the bottom edge. The circle and the ray fill at (cx, cy − 1) then paint the
                // base-coloured area around that point in strokeColor.
                drawQuadrilateral(pixels, width, height, cx - halfRoad, cy, cx + halfRoad, cy, cx + halfRoad, height, cx - halfRoad, height, strokeArgb, strokeArgb);
                drawCircle(pixels, width, height, cx, cy, halfRoad, strokeArgb);
                fillRay(pixels, width, height, cx, cy - 1, strokeArgb, 0.0D);
                int barX = 0;
                int barY = 0;
                int pivotX = 0;
                int pivotY = 0;
                // Half an arm rounded down to even: an arm of 20 gives 10, and an arm of 22 gives
                // 10.
                int pinRadius = armLength / 2 - armLength / 2 % 2;

                for(int edge = 0; edge < edges.length; ++edge) {
                    int kind;
                    // Kind 3 means this edge and the next pass route.isCompatibleEdge and are
                    // drawn once, from the first edge; 2 means flagged; 1 means plain. Only kind 1
                    // gets a pin later.
                    if (edge < edges.length - 1 && route.isCompatibleEdge(edges[edge], edges[edge + 1])) {
                        kind = 3;
                    } else if (edges[edge].flag) {
                        kind = 2;
                    } else {
                        kind = 1;
                    }

                    // The first or last edge pointing back toward the entry, strictly between 135°
                    // and 225°, is dropped unless flagged. Flagged ones are clamped to 135 or 225
                    // in the route's own Bearing, so the second pass, testing the same open
                    // interval, no longer drops them.
                    if ((edge == edges.length - 1 || edge == 0) && edges[edge].value > 135 && edges[edge].value < 225) {
                        if (!edges[edge].flag) {
                            continue;
                        }

                        edges[edge].value = edges[edge].value > 180 ? 225 : 135;
                    }

                    // Bearings are rounded to 10° and used as x + sin, y − cos, so 0° is up. Each
                    // road is an outline from the points halfRoad either side of the centre,
                    // running size pixels outward. It is filled by a ray started 1.25 arms out and
                    // a quarter arm to the side.
                    double angle = Math.toRadians((double)roundAngle(edges[edge].value, 10));
                    double sin = Math.sin(angle);
                    double cos = Math.cos(angle);
                    int leftX = (int)((double)cx - cos * (double)halfRoad + 0.5D);
                    int leftY = (int)((double)cy - sin * (double)halfRoad + 0.5D);
                    int leftEndX = (int)((double)leftX + sin * (double)roadLength + 0.5D);
                    int leftEndY = (int)((double)leftY - cos * (double)roadLength + 0.5D);
                    int rightX = (int)((double)cx + cos * (double)halfRoad + 0.5D);
                    int rightY = (int)((double)cy + sin * (double)halfRoad + 0.5D);
                    drawQuadrilateral(pixels, width, height, leftX, leftY, leftEndX, leftEndY, (int)((double)rightX + sin * (double)roadLength + 0.5D), (int)((double)rightY - cos * (double)roadLength + 0.5D), rightX, rightY, strokeArgb, -1);
                    fillRay(pixels, width, height, (int)((double)cx + (double)(armLength * 5 / 4) * sin + (double)(armLength / 4) * cos), (int)((double)cy - (double)(armLength * 5 / 4) * cos + (double)(armLength / 4) * sin), strokeArgb, angle);
                    if (edge == exitIndex) {
                        // The exit angle is folded into (−π, π], so its sign tells which side of
                        // the entry road the exit leaves on.
                        if (angle > 3.141592653589793D) {
                            angle -= 6.283185307179586D;
                        }

                        int edgeX = (int)((double)cx + (double)(angle >= 0.0D ? 1 : -1) * cos * (double)halfRoad + 0.5D);
                        int edgeY = (int)((double)cy + (double)(angle >= 0.0D ? 1 : -1) * sin * (double)halfRoad + 0.5D);
                        int turnX = cx + (angle >= 0.0D ? 1 : -1) * halfRoad;
                        // The pivot sits on the entry road's edge line x = cx ± halfRoad, where
                        // the exit road's side edge, of slope −cos/sin, crosses it. A straight
                        // exit (angle 0) skips that division and keeps edgeY.
                        int turnY = angle == 0.0D ? edgeY : (int)(-(cos / sin) * (double)(turnX - edgeX) + (double)edgeY + 0.5D);
                        int startX;
                        int startY;
                        // The arrow bar starts arm − margin behind the pivot along the road's
                        // cross direction for non-negative angles, or one margin ahead of it for
                        // negative ones.
                        if (angle >= 0.0D) {
                            startX = (int)((double)turnX - cos * (double)(armLength - margin) + 0.5D);
                            startY = (int)((double)turnY - sin * (double)(armLength - margin) + 0.5D);
                        } else {
                            startX = (int)((double)turnX + cos * (double)margin + 0.5D);
                            startY = (int)((double)turnY + sin * (double)margin + 0.5D);
                        }

                        pivotX = turnX;
                        pivotY = turnY;
                        barX = startX;
                        barY = startY;
                    }

                    // A compatible pair was handled at its first edge, so the second is skipped.
                    if (kind == 3) {
                        ++edge;
                    }
                }

                // A second pass with the same kind and skip rules draws pins over the finished
                // roads. Only plain edges (kind 1) get one, placed an arm out from the centre.
                for(int edge = 0; edge < edges.length; ++edge) {
                    int kind;
                    if (edge < edges.length - 1 && route.isCompatibleEdge(edges[edge], edges[edge + 1])) {
                        kind = 3;
                    } else if (edges[edge].flag) {
                        kind = 2;
                    } else {
                        kind = 1;
                    }

                    if ((edge == edges.length - 1 || edge == 0) && edges[edge].value > 135 && edges[edge].value < 225) {
                        if (!edges[edge].flag) {
                            continue;
                        }

                        edges[edge].value = edges[edge].value > 180 ? 225 : 135;
                    }

                    double angle = Math.toRadians((double)roundAngle(edges[edge].value, 10));
                    double sin = Math.sin(angle);
                    double cos = Math.cos(angle);
                    if (kind == 1) {
                        drawPin(pixels, width, height, (int)((double)cx + (double)armLength * sin), (int)((double)cy - (double)armLength * cos), pinRadius, alpha);
                    } else if (kind == 3) {
                        ++edge;
                    }
                }

                int exitDeg = roundAngle(edges[exitIndex].value, 10);
                if (exitDeg < 0) {
                    exitDeg += 360;
                }

                // The exit angle is folded into (−π, π] for the arcs; exitDeg, in degrees, sets
                // the head's bearing.
                double exitRad = Math.toRadians((double)exitDeg);
                if (exitRad > 3.141592653589793D) {
                    exitRad -= 6.283185307179586D;
                }

                // The head sits at the bar start, barWidth wide and one arm long, with fillColor
                // edges; barScale of 1.7 or 2.0 sets its width.
                drawRotatedBar(pixels, width, height, barX, barY, barWidth, armLength, exitDeg, false, barScale, fillArgb, outlineArgb);
                int arcRadius = barWidth + margin;
                // Two arcs about the pivot, with radii barWidth + margin and margin, outline the
                // bend into the exit; a straight exit draws none. Negative angles sweep from
                // exitRad to 0, and others from −π to exitRad − π.
                if (exitRad != 0.0D) {
                    drawArc(pixels, width, height, pivotX, pivotY, exitRad < 0.0D ? exitRad : -3.141592653589793D, exitRad < 0.0D ? 0.0D : exitRad - 3.141592653589793D, arcRadius, fillArgb);
                    drawArc(pixels, width, height, pivotX, pivotY, exitRad < 0.0D ? exitRad : -3.141592653589793D, exitRad < 0.0D ? 0.0D : exitRad - 3.141592653589793D, arcRadius - barWidth, fillArgb);
                }

                // Two vertical lines from the pivot row to the bottom, offset from the pivot
                // toward cx by the same two radii, bound the stem. The fill from the bottom row at
                // cx then paints the whole arrow with outlineColor inside the fillColor edges.
                int outerX = pivotX + (exitRad >= 0.0D ? -1 : 1) * arcRadius;
                int innerX = pivotX + (exitRad >= 0.0D ? -1 : 1) * margin;
                drawLine(pixels, width, height, outerX, pivotY, outerX, height, fillArgb);
                drawLine(pixels, width, height, innerX, pivotY, innerX, height, fillArgb);
                floodFillBounded(pixels, width, height, cx, height - 1, outlineArgb, fillArgb);
                if (smooth) {
                    pixels = smoothImage(pixels, width, height);
                }

                return new LazyImage(pixels, width, height, true);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Marker of radius var5 at (var3, var4) with alpha var6: a circle in one fixed colour, filled
     * up to that same colour, then a bar with all RGB bits set, 1.5·r wide and r/2 high, each
     * rounded down to even and filled the same way. Example, r = 8: the bar edges run from x − 6
     * to x + 6 and from y − 2 to y + 2.
     */
    private static final void drawPin(int[] var0, int var1, int var2, int var3, int var4, int var5, int var6) {
        int var7 = 16711680 + (var6 << 24);
        int var8 = 16777215 + (var6 << 24);
        drawCircle(var0, var1, var2, var3, var4, var5, var7);
        // Fill and boundary share one colour, so the fill stops at the circle outline and never
        // re-enters painted pixels.
        floodFillBounded(var0, var1, var2, var3, var4, var7, var7);
        int var9 = 3 * var5 / 2 - (3 * var5 / 2 % 2);
        int var10 = var5 / 2 - (var5 / 2 % 2);
        drawRect(var0, var1, var2, var3 - var9 / 2, var4 - var10 / 2, var9, var10, var8, var8);
        floodFillBounded(var0, var1, var2, var3, var4, var8, var8);
    }

    /**
     * Draws a side road of width var6 leaving a circle of radius var5 around (var3, var4) at
     * bearing var7 (radians, 0 up). var15 = asin(var6 / 2 / var5) is the half-angle the road
     * subtends: 19 and 34 give about 0.283. The circle points at bearing ± var15 are pushed 3·var6
     * outward, joined, and the strip is filled with strokeColor from just outside the circle.
     */
    private static final void drawTurnMarker(int[] var0, int var1, int var2, int var3, int var4, int var5, int var6, double var7, byte var9, int var10) {
        double var11 = Math.sin(var7);
        double var13 = Math.cos(var7);
        double var15 = arcSin((double)var6 / 2.0D / (double)var5);
        int var17 = var6 * 3;
        int var18 = (int)((double)var3 + Math.sin(var7 - var15) * (double)var5);
        int var19 = (int)((double)var4 - Math.cos(var7 - var15) * (double)var5);
        int var20 = (int)((double)var3 + Math.sin(var7 + var15) * (double)var5);
        int var21 = (int)((double)var4 - Math.cos(var7 + var15) * (double)var5);
        int var22 = (int)((double)var18 + (double)var17 * var11);
        int var23 = (int)((double)var19 - (double)var17 * var13);
        int var24 = (int)((double)var20 + (double)var17 * var11);
        int var25 = (int)((double)var21 - (double)var17 * var13);
        drawLine(var0, var1, var2, var18, var19, var22, var23, (var10 << 24) + strokeColor);
        drawLine(var0, var1, var2, var20, var21, var24, var25, (var10 << 24) + strokeColor);
        drawLine(var0, var1, var2, var22, var23, var24, var25, (var10 << 24) + strokeColor);
        var18 = (int)((double)var3 + Math.sin(var7) * (double)(var5 + var6 / 2));
        var19 = (int)((double)var4 - Math.cos(var7) * (double)(var5 + var6 / 2));
        floodFillMatching(var0, var1, var2, var18, var19, (var10 << 24) + strokeColor, getPixel(var0, var18, var19, var1, var2));
        var18 = (int)((double)var3 + Math.sin(var7) * (double)var5);
        var19 = (int)((double)var4 - Math.cos(var7) * (double)var5);
        // The pin radius is half the road width rounded down to even, and the pin sits var6/3
        // beyond the circle; only type 1 gets one.
        var20 = var6 / 2 - (var6 / 2 % 2);
        if (var9 == 1) {
            drawPin(var0, var1, var2, (int)((double)var18 + (double)(var6 / 3) * var11), (int)((double)var19 - (double)(var6 / 3) * var13), var20, var10);
        }

    }

    /**
     * Draws the route as a ring of width ringSize around the image centre, with a stub road per
     * edge and an arrow that enters from the bottom, follows the ring between two arcs and leaves
     * at the exit bearing. It returns null for more than eight edges on an image under 40 pixels
     * in either dimension, when totalExits or exitNumber is 0, or when no exit index is found. It
     * hands off to arrowIcon when the exit points back within 30° of the entry.
     */
    private static LazyImage createLoopIcon(int width, int height, Route route, int alpha, boolean smooth) {
        if (route != null && route.edges != null && route.edges.length > 8 && (width < 40 || height < 40)) {
            return null;
        }
        if (route.totalExits != 0 && route.exitNumber != 0) {
            int size = Math.min(width, height);
            size -= 2;
            int fillArgb = (alpha << 24) + fillColor;
            int strokeArgb = (alpha << 24) + strokeColor;
            int outlineArgb = (alpha << 24) + outlineColor;
            Bearing[] edges = route.edges;
            int edgeCount = edges.length;
            int exitIndex = route.findExitIndex();
            // Ring width shrinks as edges are added: 25 − edges percent of the size, at least 10,
            // and three quarters of that at 50 pixels or less. Example, size 98 with 5 edges: 20%,
            // ring 19, inner path 15, gap 2, radius 34.
            int percent = 25 - edgeCount;
            if (percent < 10) {
                percent = 10;
            }
            if (size <= 50) {
                percent = percent * 3 / 4;
            }
            int ringSize = size * percent / 100;
            route.spreadEdges(ringSize * 2);
            int innerSize = ringSize * 4 / 5;
            int ringGap = (ringSize - innerSize) / 2;
            int cx = width / 2;
            int cy = height / 2;
            int radius = size * 35 / 100;
            // This is the half-angle the ring width subtends at the outer radius; ring 19 at
            // radius 34 gives asin(0.279) ≈ 0.283 rad.
            double spread = arcSin(ringSize / 2.0 / radius);
            double startA = 0.0D;
            double endA = 0.0D;
            double startB = 0.0D;
            double endB = 0.0D;
            int radius1 = 0;
            int radius2 = 0;
            int kind = 0;
            int[] pixels;
            try {
                pixels = new int[width * height];
            } catch (NegativeArraySizeException ex) {
                return null;
            }
            fillArray(pixels, baseColor);
            drawCircle(pixels, width, height, cx, cy, radius, strokeArgb);
            drawCircle(pixels, width, height, cx, cy, radius - ringSize, strokeArgb);
            // The seed is one pixel outside the inner circle on the centre row, so the fill paints
            // the band between the two circles with strokeColor.
            int seedX = cx + radius - ringSize + 1;
            int seedY = cy;
            floodFillMatching(pixels, width, height, seedX, seedY, strokeArgb, getPixel(pixels, seedX, seedY, width, height));
            boolean skip = false;
            // Index −1 is the entry at bearing π, straight down. kind still holds its initial 0
            // there, so the entry gets no pin.
            for (int edge = -1; edge < edgeCount; edge++) {
                if (skip) {
                    skip = false;
                    continue;
                }
                double angle;
                if (edge == -1) {
                    angle = Math.PI;
                } else {
                    // Bearings of 0 or below are raised by 360. Within 30° of 180 an edge overlaps
                    // the entry: as the exit it is drawn by arrowIcon, and otherwise it is left
                    // out. Rounded bearings strictly between 140 and 180 are pulled to 140.
                    int deg = edges[edge].value > 0 ? edges[edge].value : edges[edge].value + 360;
                    if (Math.abs(deg - 180) < 30) {
                        if (edge == exitIndex) {
                            return arrowIcon(width, height);
                        }
                        continue;
                    }
                    int rounded = roundAngle(deg, 10);
                    if (rounded > 140 && rounded < 180) {
                        rounded = 140;
                    }
                    angle = Math.toRadians(rounded);
                    if (edge < edges.length - 1 && route.isCompatibleEdge(edges[edge], edges[edge + 1])) {
                        kind = 3;
                    } else if (edges[edge].flag) {
                        kind = 2;
                    } else {
                        kind = 1;
                    }
                }
                double spread2 = arcSin((double) ringGap / radius);
                // A compatible pair gets one marker. Normally the first is drawn and skip drops
                // the second; when mirrored, the first is dropped here and the next edge is
                // handled on its own.
                if (kind == 3) {
                    if (mirrored) {
                        continue;
                    }
                    skip = true;
                }
                drawTurnMarker(pixels, width, height, cx, cy, radius, ringSize, angle, edge == exitIndex ? (byte) 2 : (byte) kind, alpha);
                if (edge == exitIndex) {
                    // Exit arcs use drawArc's angle frame, where bearing θ becomes θ − π/2, so the
                    // entry sits at π/2. Arc A, with radius1 = radius − gap − innerSize, and arc
                    // B, with radius2 = radius − gap, run between exit and entry, widened or
                    // narrowed by the road half-angle spread and the gap angle spread2. mirrored
                    // swaps which end is the exit.
                    startA = mirrored ? 1.5707963267948966D - spread - spread2 : angle - spread - spread2 - 1.5707963267948966D;
                    endA = mirrored ? angle + spread + spread2 - 1.5707963267948966D : 1.5707963267948966D + spread + spread2;
                    radius1 = radius - ringGap - innerSize;
                    startB = mirrored ? 1.5707963267948966D + spread - spread2 : angle + spread - spread2 - 1.5707963267948966D;
                    endB = mirrored ? angle - spread + spread2 - 1.5707963267948966D : 1.5707963267948966D - spread + spread2;
                    radius2 = radius - ringGap;
                }
            }
            int knobX;
            int knobY;
            // The stem's top corner is the entry-side end of arc B, moved left by innerSize when
            // not mirrored. drawThreeSegments hangs a 30-pixel-deep open stem innerSize wide from
            // it, and the following line joins arc A's end to the stem's other top corner.
            if (mirrored) {
                knobX = (int) (cx + Math.cos(startB) * radius2);
                knobY = (int) (cy + Math.sin(startB) * radius2);
            } else {
                knobX = (int) (cx + Math.cos(endB) * radius2);
                knobX -= innerSize;
                knobY = (int) (cy + Math.sin(endB) * radius2);
            }
            drawThreeSegments(pixels, width, height, knobX, knobY, innerSize, 30, 1, fillArgb);
            drawLine(pixels, width, height, (int) (cx + Math.cos(mirrored ? startA : endA) * radius1),
                    (int) (cy + Math.sin(mirrored ? startA : endA) * radius1), mirrored ? knobX + innerSize : knobX, knobY, fillArgb);
            // The fill seed is one pixel right of and below the stem's top-left corner, inside the
            // stem.
            int floorX = knobX + 1;
            int floorY = knobY + 1;
            if (exitIndex < 0) {
                return null;
            }
            int exitDeg = roundAngle(edges[exitIndex].value, 10);
            double exitRad = Math.toRadians(exitDeg);
            double exitSin = Math.sin(exitRad);
            double exitCos = Math.cos(exitRad);
            drawArc(pixels, width, height, cx, cy, startA, endA, radius1, fillArgb);
            drawArc(pixels, width, height, cx, cy, startB, endB, radius2, fillArgb);
            // The head sits at the exit end of arc B. Its bar is ringSize − 2·gap wide and
            // ringSize/4·(1 + |sin 2θ|) long: with ring 19 that is 4 at 90° and 8 at 45°. When not
            // mirrored, its start is pulled back by barLength along the exit's (cos, sin).
            int barLength = ringSize - ringGap * 2;
            double barAnchor = mirrored ? endB : startB;
            int barX = (int) (cx + Math.cos(barAnchor) * radius2 - (mirrored ? 0.0D : exitCos * barLength));
            int barY = (int) (cy + Math.sin(barAnchor) * radius2 - (mirrored ? 0.0D : exitSin * barLength));
            drawRotatedBar(pixels, width, height, barX, barY, barLength,
                    (int) (ringSize / 4 + ringSize / 4 * Math.abs(Math.sin(2.0D * exitRad))),
                    exitDeg > 0 ? exitDeg : exitDeg + 360, false, 2.0D, fillArgb, outlineArgb);
            // A spoke from arc A's exit-side end to the head's base closes the outline before the
            // floor fill paints it with outlineColor.
            double spokeAnchor = mirrored ? endA : startA;
            drawLine(pixels, width, height, (int) (cx + Math.cos(spokeAnchor) * radius1), (int) (cy + Math.sin(spokeAnchor) * radius1),
                    barX + (int) (mirrored ? exitCos * barLength : 0.0D), barY + (int) (mirrored ? exitSin * barLength : 0.0D), fillArgb);
            floodFillBounded(pixels, width, height, floorX, floorY, outlineArgb, fillArgb);
            if (smooth) {
                pixels = smoothImage(pixels, width, height);
            }
            return new LazyImage(pixels, width, height, true);
        }
        return null;
    }

    /**
     * Draws a fork in a square of side min(w, h) − 2: a stem road rises from the bottom to the
     * centre and splits into two 45° branches reaching the left and right edges, all filled with
     * strokeColor. An arrow then climbs the stem into the right branch for positive var2 and into
     * the left branch otherwise.
     */
    private static final LazyImage createTriangleIcon(int var0, int var1, int var2, int var3, boolean var4) {
        int var5 = Math.min(var0, var1) - 2;
        int var6 = (var0 - var5) / 2;
        int var7 = (var1 - var5) / 2;
        int[] var8;
        try {
            var8 = new int[var0 * var1];
        } catch (NegativeArraySizeException var30) {
            return null;
        }

        fillArray(var8, baseColor);
        int var9 = var3 << 24;
        int var10 = var9 + fillColor;
        int var11 = var9 + outlineColor;
        int var12 = var9 + strokeColor;
        int var13 = var2 > 0 ? 1 : -1;
        double var14 = Math.sqrt(3.0D) / 2.0D;
        int var16 = var5 / 4;
        // rounded up to an odd width
        int var17 = var16 + (var16 + 1) % 2;
        int var18 = var6 + var5 / 2;
        int var19 = var7 + var5 / 2;
        // The apex is the centre (var18, var19), and each branch's outer line runs from it at
        // slope ±1 to the side edge. The parallel inner line starts at the stem's top corner,
        // var17·√3/2 below the apex and var17/2 to the side, and the stem drops from those corners
        // to the bottom.
        int var20 = var18 + var17 / 2;
        int var21 = (int)((double)var19 + (double)var17 * var14);
        int var22 = var6 + var5;
        int var23 = var21 - (var6 + var5 - var20);
        int var24 = var6 + var5;
        int var25 = var19 - (var6 + var5 - var18);
        int var26 = var18 - var17 / 2;
        int var27 = (int)((double)var19 + (double)var17 * var14);
        int var28 = var6;
        int var29 = var21 - (var6 + var5 - var20);
        int var31 = var6;
        int var32 = var19 - (var6 + var5 - var18);
        drawLine(var8, var0, var1, var20, var21, var22, var23, var12);
        drawLine(var8, var0, var1, var18, var19, var24, var25, var12);
        drawLine(var8, var0, var1, var22, var23, var24, var25, var12);
        drawLine(var8, var0, var1, var26, var27, var28, var29, var12);
        drawLine(var8, var0, var1, var18, var19, var31, var32, var12);
        drawLine(var8, var0, var1, var28, var29, var31, var32, var12);
        drawLine(var8, var0, var1, var20, var21, var20, var7 + var5, var12);
        drawLine(var8, var0, var1, var26, var27, var26, var7 + var5, var12);
        drawLine(var8, var0, var1, var26, var7 + var5, var20, var7 + var5, var12);
        // The seed is two rows below the apex; the background found there is replaced with
        // strokeColor.
        int var33 = var18;
        int var34 = var19 + 2;
        floodFillMatching(var8, var0, var1, var33, var34, var12, getPixel(var8, var33, var34, var0, var1));
        // The inset var35 = floor(side/50) is 0 up to side 49 and 2 at side 100. The arrow stem
        // runs var35 inside the road from the bottom, then turns through a 45° diagonal into a
        // head drawn at bearing ±45°, var17 − 2·var35 wide and side/3 long.
        int var35 = (int)Math.floor((double)var5 / 50.0D);
        int var36 = var18 - var13 * (var17 / 2 - var35);
        int var37 = var36 + var13 * (var17 - var35 * 2);
        int var38 = var27 - var35;
        int var39 = (int)((double)var37 - (double)(var13 * (var17 - var35 * 2)) * Math.sqrt(2.0D) / 2.0D);
        int var40 = (int)((double)var38 - (double)(var17 - var35 * 3) * Math.sqrt(2.0D) / 2.0D);
        int var41 = Math.abs(var39 - var36) + var40;
        int var42 = var36;
        int var43 = var7 + var5 - var35;
        int var44 = var36 + var13 * (var17 - var35 * 2);
        int var45 = var7 + var5 - var35;
        drawRotatedBar(var8, var0, var1, var39, var40, var17 - var35 * 2, var5 / 3, var13 * 45, false, 2.0D, var10, var11);
        drawLine(var8, var0, var1, var36, var41, var39, var40, var10);
        drawLine(var8, var0, var1, var36, var41, var42, var43, var10);
        drawLine(var8, var0, var1, var42, var43, var44, var45, var10);
        drawLine(var8, var0, var1, var44, var45, var37, var38, var10);
        // The seed lies half a bar width along the head's base from its start, inside the arrow.
        floodFillBounded(var8, var0, var1, var39 + var13 * (var17 / 2 - var35), var40, var11, var10);
        if (var4) {
            var8 = smoothImage(var8, var0, var1);
        }

        LazyImage var46 = new LazyImage(var8, var0, var1, true);
        return var46;
    }

    /**
     * Draws a turn in a square of side min(w, h) − 2: a stroke-filled vertical band a quarter of
     * the side wide, on the left edge for positive var2 or the right edge for negative, with a
     * branch leaving its inner side upward at 45°. An arrow then climbs the band and bends into
     * the branch. Zero var2 yields null, after the buffer is allocated and filled.
     */
    private static LazyImage createTurnIcon(int var0, int var1, int var2, int var3, boolean var4) {
        int[] var5;
        try {
            var5 = new int[var0 * var1];
        } catch (NegativeArraySizeException var29) {
            return null;
        }

        fillArray(var5, baseColor);

        int var6 = Math.min(var0, var1);
        var6 -= 2;
        int var7 = (var0 - var6) / 2;
        int var8 = (var1 - var6) / 2;
        int var13 = var3 << 24;
        int var14 = var13 + fillColor;
        int var15 = var13 + outlineColor;
        int var16 = var13 + strokeColor;
        if (var2 != 0) {
            int var17 = var2 > 0 ? 1 : -1;
            int var18 = var6 / 4;
            int var19 = var17 == 1 ? var7 : var7 + var6;
            drawQuadrilateral(var5, var0, var1, var19, var8, var19 + var17 * var18, var8, var19 + var17 * var18, var8 + var6, var19, var8 + var6, var16, var16);
            int var9 = var19 + var17 * var18;
            int var10 = var8 + (var6 - var18) / 2;
            // The branch's two edges start on the band's inner edge at rows var10 = top + (side −
            // road)/2 and var10 + 1.5·road, and run one side length at 45°. An end past the top
            // row or the far side is moved back along the line, whose integer slope is −1 or +1.
            // Example, right turn: an end 6 rows above the top gets x reduced by 6.
            int var11 = (int)((double)var9 + (double)var17 * 1.0D * (double)var6);
            int var21;
            if ((var21 = (int)((double)var10 - 1.0D * (double)var6)) < var8) {
                var11 += (var8 - var21) / ((var21 - var10) / (var11 - var9));
                var21 = var8;
            } else if (var11 > var7 + var6) {
                var21 -= (var7 + var6 - var11) * ((var21 - var10) / (var11 - var9));
                var11 = var7 + var6;
            }

            int var22 = var19 + var17 * var18;
            int var23 = (int)((double)var10 + (double)var18 * 1.0D * 3.0D / 2.0D);
            int var24 = (int)((double)var22 + (double)var17 * 1.0D * (double)var6);
            int var25;
            if ((var25 = (int)((double)var23 - 1.0D * (double)var6)) < var8) {
                var24 += (var8 - var25) / ((var25 - var23) / (var24 - var22));
                var25 = var8;
            }

            if (var24 > var7 + var6) {
                var25 += (var7 + var6 - var24) * ((var25 - var23) / (var24 - var22));
                var24 = var7 + var6;
            } else if (var24 < var7) {
                var25 += (var7 - var24) * ((var25 - var23) / (var24 - var22));
                var24 = var7;
            }

            drawLine(var5, var0, var1, var9, var10, var11, var21, var16);
            drawLine(var5, var0, var1, var22, var23, var24, var25, var16);
            drawLine(var5, var0, var1, var11, var21, var24, var25, var16);
            // Seed three pixels diagonally into the branch from its upper start corner.
            int var26 = var9 + var17 * 3;
            int var27 = var10 + 3;
            floodFillMatching(var5, var0, var1, var26, var27, var16, getPixel(var5, var26, var27, var0, var1));
            // The inset var28 = floor(side/50). The arrow stem, var18 − 2·var28 wide, hangs from
            // row var23 − var28 to the bottom less the inset. Its outer side then turns through a
            // 45° diagonal to where drawRotatedBar puts a head of length side/2 at bearing ±45°.
            int var28 = (int)Math.floor((double)var6 / 50.0D);
            int var30 = var19 + var17 * var28;
            int var31 = var23 - var28;
            int var32 = var18 - 2 * var28;
            drawThreeSegments(var5, var0, var1, var30, var31, var32, var8 + var6 - var23, var17, var14);
            int var33 = var30 + var17 * var32;
            int var34 = var31;
            int var35 = var18 - 2 * var28;
            double var36 = Math.sqrt(2.0D) / 2.0D;
            int var38 = (int)((double)var33 - (double)(var17 * var35) * var36 + 0.5D);
            int var39 = (int)((double)var34 - (double)var35 * var36 + 0.0D);
            drawLine(var5, var0, var1, var19 + var17 * var28, var34, var19 + var17 * var28, var34 - Math.abs(var38 - (var19 + var17 * var28)), var14);
            drawLine(var5, var0, var1, var19 + var17 * var28, var34 - Math.abs(var38 - (var19 + var17 * var28)), var38, var39, var14);
            drawRotatedBar(var5, var0, var1, var38, var39, var35, var6 / 2, 45 * var17, false, 2.0D, var14, var15);
            // Fills from the middle of the stem's top with outlineColor, bounded by the fillColor
            // edges.
            floodFillBounded(var5, var0, var1, var33 - var17 * var32 / 2, var34, var15, var14);
            if (var4) {
                var5 = smoothImage(var5, var0, var1);
            }

            LazyImage var14x = new LazyImage(var5, var0, var1, true);
            return var14x;
        } else {
            return null;
        }
    }

    /**
     * Loads the arrival bitmap through loadIcon, taking the small resource when candraw is true.
     */
    public static final LazyImage arrivalIcon(int width, int height, boolean candraw) {
        if (!candraw) {
            return loadIcon("app/arrival.png", width, height);
        } else {
            return loadIcon("app/arrival_small.png", width, height);
        }
    }

    /**
     * Wraps the ImageCache result for the resource path in a new LazyImage.
     */
    private static LazyImage loadIcon(String resourcename, int var1, int var2) {
        LazyImage imgdst;
        imgdst = new LazyImage(ImageCache.loadImage(resourcename));

        return imgdst;
    }

    /**
     * var2 picks boarding over leaving, and var3 the small variant. Full-size bitmaps go through
     * loadIcon, and small ones go straight to ImageCache.
     */
    public static final LazyImage ferryIcon(int var0, int var1, boolean var2, boolean var3) {
        if (!var3) {
            if (var2) {
                return loadIcon("app/boardingFerry.png", var0, var1);
            } else {
                return loadIcon("app/leavingFerry.png", var0, var1);
            }
        } else if (var2) {
            return new LazyImage(ImageCache.loadImage("app/boardingFerry_small.png"));
        } else {
            return new LazyImage(ImageCache.loadImage("app/leavingFerry_small.png"));
        }
    }

    /**
     * var0 picks the small border bitmap.
     */
    public static final LazyImage arrivingBorderIcon(boolean var0) {
        if (!var0) {
            return new LazyImage(ImageCache.loadImage("app/arrivingBorder.png"));
        } else {
            return new LazyImage(ImageCache.loadImage("app/arrivingBorder_small.png"));
        }
    }

    /**
     * Arrow at ±180° (+180 when mirrored), full alpha 255, with smoothing; createLoopIcon falls
     * back to it for exits pointing back toward the entry.
     */
    public static final LazyImage arrowIcon(int width, int height) {
        return createArrowIcon(width, height, mirrored ? 180 : -180, 255, true);
    }

    /**
     * Full-alpha, smoothed ring icon; null in every case createLoopIcon rejects.
     */
    public static final LazyImage loopIcon(int width, int height, Route route) {
        return createLoopIcon(width, height, route, 255, true);
    }

    /**
     * Full-alpha, smoothed route icon; null in every case createRouteIcon rejects.
     */
    public static final LazyImage routeIcon(int width, int height, Route route) {
        return createRouteIcon(width, height, route, 255, true);
    }

    /**
     * The sign of kind selects the branch the arrow takes: positive goes right, anything else
     * left.
     */
    public static final LazyImage triangleIcon(int width, int height, int kind) {
        return createTriangleIcon(width, height, kind, 255, true);
    }

    /**
     * variant 0 gives null; otherwise its sign picks the side the road runs along.
     */
    public static final LazyImage turnIcon(int width, int height, int variant) {
        return createTurnIcon(width, height, variant, 255, true);
    }
}
