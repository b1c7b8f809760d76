package unnamed;

/**
 * Unicode bidirectional algorithm for one paragraph: explicit levels (X1-X10), weak types
 * (W1-W7), neutral types (N1-N2) and implicit levels (I1-I2) are resolved in the constructor;
 * reorder applies L1 and L2 per line. Input is one class byte per char as ByteTableEncoder
 * emits them.
 */
public final class BidiOrder {
    public static final byte L = 0, LRE = 1, LRO = 2, R = 3, AL = 4, RLE = 5, RLO = 6, PDF = 7,
            EN = 8, ES = 9, ET = 10, AN = 11, CS = 12, NSM = 13, BN = 14, B = 15, S = 16,
            WS = 17, ON = 18;

    private static final int MAX_DEPTH = 61;

    private final byte[] initialTypes;
    private final byte[] resultTypes;
    private final byte[] levels;
    private byte paragraphLevel;
    private final int length;

    /**
     * level is the paragraph embedding level (0 left-to-right, 1 right-to-left); -1 takes it from
     * the first strong char (P2, P3).
     */
    public BidiOrder(byte[] types, byte level) {
        this.length = types.length;
        this.initialTypes = new byte[length];
        System.arraycopy(types, 0, initialTypes, 0, length);
        this.resultTypes = new byte[length];
        System.arraycopy(types, 0, resultTypes, 0, length);
        this.levels = new byte[length];
        this.paragraphLevel = level;
        if (level < 0) {
            this.paragraphLevel = 0;
            for (int i = 0; i < length; i++) {
                byte t = initialTypes[i];
                if (t == L) {
                    break;
                }
                if (t == R || t == AL) {
                    this.paragraphLevel = 1;
                    break;
                }
            }
        }
        resolveExplicitLevels();
        resolveRuns();
    }

    private static boolean isRemovedByX9(byte t) {
        return t == LRE || t == RLE || t == LRO || t == RLO || t == PDF || t == BN;
    }

    /** X1-X8: embedding levels and directional overrides. */
    private void resolveExplicitLevels() {
        byte[] levelStack = new byte[MAX_DEPTH + 2];
        byte[] overrideStack = new byte[MAX_DEPTH + 2];
        int depth = 0;
        int overflow = 0;
        byte embedding = paragraphLevel;
        byte override = ON;
        for (int i = 0; i < length; i++) {
            byte t = resultTypes[i];
            if (t == RLE || t == LRE || t == RLO || t == LRO) {
                byte next = (t == RLE || t == RLO)
                        ? (byte) ((embedding + 1) | 1)
                        : (byte) ((embedding + 2) & ~1);
                if (next <= MAX_DEPTH && overflow == 0) {
                    levelStack[depth] = embedding;
                    overrideStack[depth] = override;
                    depth++;
                    embedding = next;
                    override = t == RLO ? R : (t == LRO ? L : ON);
                } else {
                    overflow++;
                }
                levels[i] = embedding;
            } else if (t == PDF) {
                if (overflow > 0) {
                    overflow--;
                } else if (depth > 0) {
                    depth--;
                    embedding = levelStack[depth];
                    override = overrideStack[depth];
                }
                levels[i] = embedding;
            } else if (t == B) {
                levels[i] = paragraphLevel;
            } else {
                levels[i] = embedding;
                if (override != ON) {
                    resultTypes[i] = override;
                }
            }
        }
    }

    /**
     * X9 removes the explicit codes and BN from the run analysis; X10 splits the rest into level
     * runs, each resolved on its own. Removed chars then take the level of the char before them.
     */
    private void resolveRuns() {
        int[] pos = new int[length];
        int n = 0;
        for (int i = 0; i < length; i++) {
            if (!isRemovedByX9(initialTypes[i])) {
                pos[n++] = i;
            }
        }
        byte[] t = new byte[n];
        byte[] lv = new byte[n];
        for (int i = 0; i < n; i++) {
            t[i] = resultTypes[pos[i]];
            lv[i] = levels[pos[i]];
        }
        int start = 0;
        while (start < n) {
            int end = start + 1;
            while (end < n && lv[end] == lv[start]) {
                end++;
            }
            byte level = lv[start];
            byte prev = start == 0 ? paragraphLevel : lv[start - 1];
            byte next = end == n ? paragraphLevel : lv[end];
            byte sor = (Math.max(prev, level) & 1) != 0 ? R : L;
            byte eor = (Math.max(next, level) & 1) != 0 ? R : L;
            resolveWeak(t, start, end, sor);
            resolveNeutral(t, start, end, sor, eor, level);
            for (int i = start; i < end; i++) {
                byte c = t[i];
                if ((level & 1) == 0) {
                    if (c == R) {
                        lv[i] = (byte) (level + 1);
                    } else if (c == AN || c == EN) {
                        lv[i] = (byte) (level + 2);
                    }
                } else if (c == L || c == EN || c == AN) {
                    lv[i] = (byte) (level + 1);
                }
            }
            start = end;
        }
        for (int i = 0; i < n; i++) {
            resultTypes[pos[i]] = t[i];
            levels[pos[i]] = lv[i];
        }
        for (int i = 0; i < length; i++) {
            if (isRemovedByX9(initialTypes[i])) {
                resultTypes[i] = initialTypes[i];
                levels[i] = i == 0 ? paragraphLevel : levels[i - 1];
            }
        }
    }

    /** W1-W7 on t[start..end). */
    private static void resolveWeak(byte[] t, int start, int end, byte sor) {
        // W1
        for (int i = start; i < end; i++) {
            if (t[i] == NSM) {
                t[i] = i == start ? sor : t[i - 1];
            }
        }
        // W2 and W3
        byte strong = sor;
        for (int i = start; i < end; i++) {
            byte c = t[i];
            if (c == L || c == R || c == AL) {
                strong = c;
            } else if (c == EN && strong == AL) {
                t[i] = AN;
            }
        }
        for (int i = start; i < end; i++) {
            if (t[i] == AL) {
                t[i] = R;
            }
        }
        // W4
        for (int i = start + 1; i < end - 1; i++) {
            byte c = t[i];
            if (c == ES || c == CS) {
                byte before = t[i - 1];
                byte after = t[i + 1];
                if (before == EN && after == EN) {
                    t[i] = EN;
                } else if (c == CS && before == AN && after == AN) {
                    t[i] = AN;
                }
            }
        }
        // W5
        for (int i = start; i < end; i++) {
            if (t[i] == ET) {
                int runEnd = i;
                while (runEnd < end && t[runEnd] == ET) {
                    runEnd++;
                }
                boolean touchesEn = (i > start && t[i - 1] == EN) || (runEnd < end && t[runEnd] == EN);
                if (touchesEn) {
                    for (int j = i; j < runEnd; j++) {
                        t[j] = EN;
                    }
                }
                i = runEnd - 1;
            }
        }
        // W6
        for (int i = start; i < end; i++) {
            byte c = t[i];
            if (c == ES || c == ET || c == CS) {
                t[i] = ON;
            }
        }
        // W7
        strong = sor;
        for (int i = start; i < end; i++) {
            byte c = t[i];
            if (c == L || c == R) {
                strong = c;
            } else if (c == EN && strong == L) {
                t[i] = L;
            }
        }
    }

    private static boolean isNeutral(byte c) {
        return c == ON || c == WS || c == S || c == B;
    }

    /** N1-N2 on t[start..end): numbers count as R. */
    private static void resolveNeutral(byte[] t, int start, int end, byte sor, byte eor, byte level) {
        byte embeddingDirection = (level & 1) != 0 ? R : L;
        for (int i = start; i < end; i++) {
            if (isNeutral(t[i])) {
                int runEnd = i;
                while (runEnd < end && isNeutral(t[runEnd])) {
                    runEnd++;
                }
                byte before = i == start ? sor : strongOf(t[i - 1]);
                byte after = runEnd == end ? eor : strongOf(t[runEnd]);
                byte resolved = before == after ? before : embeddingDirection;
                for (int j = i; j < runEnd; j++) {
                    t[j] = resolved;
                }
                i = runEnd - 1;
            }
        }
    }

    private static byte strongOf(byte c) {
        return (c == EN || c == AN) ? R : c;
    }

    /** L1 for the line [start, end): separators and trailing whitespace go to the paragraph level. */
    private byte[] lineLevels(int start, int end) {
        byte[] result = new byte[end - start];
        System.arraycopy(levels, start, result, 0, end - start);
        boolean trailing = true;
        for (int i = end - 1; i >= start; i--) {
            byte c = initialTypes[i];
            if (c == B || c == S) {
                result[i - start] = paragraphLevel;
                trailing = true;
            } else if (c == WS || isRemovedByX9(c)) {
                if (trailing) {
                    result[i - start] = paragraphLevel;
                }
            } else {
                trailing = false;
            }
        }
        return result;
    }

    /**
     * lineBreaks are the end offsets of the lines, the last one equal to the text length. The
     * result gives, for each visual position, the index of the char shown there.
     */
    public int[] reorder(int[] lineBreaks) {
        int[] result = new int[length];
        int start = 0;
        for (int k = 0; k < lineBreaks.length; k++) {
            int end = lineBreaks[k];
            byte[] lineLevels = lineLevels(start, end);
            int count = end - start;
            int[] order = new int[count];
            byte highest = 0;
            byte lowest = (byte) (MAX_DEPTH + 2);
            for (int i = 0; i < count; i++) {
                order[i] = start + i;
                byte lv = lineLevels[i];
                if (lv > highest) {
                    highest = lv;
                }
                if (lv < lowest) {
                    lowest = lv;
                }
            }
            int lowestOdd = lowest | 1;
            // L2: from the highest level down to the lowest odd one, reverse every run at that
            // level or above.
            for (int level = highest; level >= lowestOdd; level--) {
                for (int i = 0; i < count; i++) {
                    if (lineLevels[i] >= level) {
                        int runEnd = i + 1;
                        while (runEnd < count && lineLevels[runEnd] >= level) {
                            runEnd++;
                        }
                        for (int a = i, b = runEnd - 1; a < b; a++, b--) {
                            int tmp = order[a];
                            order[a] = order[b];
                            order[b] = tmp;
                            byte tl = lineLevels[a];
                            lineLevels[a] = lineLevels[b];
                            lineLevels[b] = tl;
                        }
                        i = runEnd;
                    }
                }
            }
            System.arraycopy(order, 0, result, start, count);
            start = end;
        }
        return result;
    }
}
