/*
 * Draws a line of text in which substrings listed in tokens are replaced by glyphs cut from one
 * icon strip, where glyph n spans x positions glyphPositions[n] to glyphPositions[n+1]. The text
 * is stored raw or passed through UnitFormatter.toVisualOrder. getX splits it into token and
 * character entries, sums their widths and sets hasSymbols; getY derives the height from that
 * flag, and paintContent draws the entries left to right. getX must run before paintContent, since
 * only getX fills tokenIndices; getY calls it when needed.
 */
package unnamed;

public class IconTextItem extends Widget2 implements ItemBounds {
    private String text;
    private String renderedText;
    private boolean rawText;
    private final LazyImage icon;
    private final int [] glyphPositions;
    private final String [] tokens;
    private int [] tokenIndices;
    private final int spacing;
    private boolean hasSymbols = false;
    private boolean halfIcon;
    private boolean focused;

    public IconTextItem(final int dbgScreen, final int dbgParentScreen, final int wx,
            final boolean modal, final String imagePath, final LazyImage cust, final int [] x, final String [] tok) {
        this(dbgScreen, dbgParentScreen, wx, modal, imagePath, cust, x, tok, false, false);
    }

    public IconTextItem(final int dbgScreen, final int dbgParentScreen, final int wx,
            final boolean modal, final String imagePath, final LazyImage cust, final int [] x, final String [] tok, boolean half, boolean raw) {
        super   (dbgScreen, dbgParentScreen, wx, modal);
        // text keeps the unconverted string so that setText can detect a change, while
        // renderedText is what gets measured and drawn.
        text = new String(imagePath);
        
        rawText = raw;
        if (rawText) {
            renderedText = text;
        } else {
        	if (!AppConstants.isRtl()) {
            	renderedText = UnitFormatter.toVisualOrder (imagePath, false);
        	} else {
            	renderedText = UnitFormatter.toVisualOrder (imagePath, true);
        	}
        }
        icon = cust;
        glyphPositions = x;
        /* clamp the last glyph position to the image width */
        if (icon != null && glyphPositions != null && glyphPositions.length > 0) {
	        	// Only the final boundary is clamped, so the last glyph never reads past the
	        	// image's right edge, e.g. a boundary of 130 on a 120-pixel image becomes 120.
	        	if (icon.getImage().getWidth() < glyphPositions [glyphPositions.length - 1]) {
        			glyphPositions [glyphPositions.length - 1] = icon.getImage().getWidth();
        		}
        }
        tokens = tok;
        style.setField ((byte) 13, (byte) 0);
        spacing = 1;
        halfIcon = half;
    }
    
    public final void measure (int marginWidth, int marginHeight, int wx, int hx) {
        // The margins are stored so that draw can run measure again; marginBottom holds hx, which
        // draw passes back as both of the last two arguments.
        marginLeft = marginWidth;
        marginTop = marginHeight;
        marginBottom = hx;
        super.measure(marginWidth, marginHeight, wx, hx);
    }

    public int getX () {
        hasSymbols = false;
        if (renderedText == null || renderedText.equals("")) {
            tokenIndices = null;
            return 0;
        } else {
            // Each entry is either a token index or, when no token starts at that position, the
            // character code itself; the longest matching token wins, so with tokens {"N", "NE"}
            // the text "NE" gives the single entry 1 rather than 0 followed by 'E'.
            tokenIndices = new int [renderedText.length()];
            int idx = 0;
            for (int i = 0; i < renderedText.length();) {
                int tokenNr = -1;
                int tokenLength = 0;
                for (int t = 0; t < tokens.length; t++) {
                    if (renderedText.startsWith (tokens [t], i) && tokens [t].length() > tokenLength) {
                        tokenNr = t;
                        tokenLength = tokens [t].length();
                    }
                }
                if (tokenNr > -1) {
                    tokenIndices [idx++] = tokenNr;
                    i += tokens [tokenNr].length();
                } else {
                    tokenIndices [idx++] = renderedText.charAt (i);
                    i++;
                }
            }
            /* terminate tokenIndices */
            for (int i = idx; i < tokenIndices.length; i++) {
                tokenIndices [i] = -1;
            }
            int tokenWidth = 0;
            for (int i = 0; i < tokenIndices.length; i++) {
                if (tokenIndices [i] == -1) {
                    break;
                }
                /* entries without a glyph are measured as text */
                if (tokenIndices [i] < 0 || tokenIndices [i] >= glyphPositions.length - 1) {
                    tokenWidth += Painter.measureString(style.getFont(), "" + (char) tokenIndices [i]);
                    if ((char) tokenIndices [i] != ' ') {
                        hasSymbols = true;
                    }
                    continue;
                }
                // With glyphPositions {0, 10, 22, 30} there are three glyphs of widths 10, 12 and
                // 8, so the entries [0, 1] measure 10 + spacing 1 + 12 = 23.
                tokenWidth += glyphPositions [tokenIndices [i] + 1] - glyphPositions [tokenIndices [i]];
                // No spacing is added after the last entry or before a space.
                if (i < tokenIndices.length - 1 && tokenIndices [i + 1] != -1 && tokenIndices [i + 1] != ' ') {
                    tokenWidth += spacing;
                }
            }
            return tokenWidth;

        }
    }

    public final void draw(final Painter g) {
        if (isReady()) measure(marginLeft, marginTop, marginBottom, marginBottom);
        super.draw(g);
    }

    public int getY () {
        if (tokenIndices == null) {
        	getX();
        }
        // When there are text entries, the height must hold both the font ascent and the icon,
        // which is raised by half of the ascent minus the descent.
        if (hasSymbols) {
        	final int sp = (style.getAscent() - style.getDescent()) / 2;
        	return Math.max(style.getAscent(), (icon == null ? 0 : getIconHeight() + sp));
        } else {
    		return getIconHeight();
        }
    }
    
    private int getIconHeight() {
        int h = (icon == null ? 0 : icon.getImage().getHeight());
        if (halfIcon) {
            h /= 2;
        }
        return h;
    }

    public void paintContent(final int x, final int y, final int w, final int h, final Painter g) {
        if (tokenIndices == null || tokenIndices.length <= 0) {
            return;
        }
        g.setFont (style.getFont());
        // Starts half of the space left after cachedX into w, so the content is centred when
        // cachedX is its width.
        int cx = x + (w - cachedX) / 2;
        final int bmpH = getIconHeight();
        final int t;
        final int imageTop;
        // With text entries, icons and text share a baseline raised by half of the ascent minus
        // the descent; otherwise icons are centred vertically and text is drawn at t = 0.
        if (hasSymbols) {
        	final int baseline = y + h - (h - cachedY) / 2 - (style.getAscent() - style.getDescent()) / 2;
        	imageTop = baseline - bmpH;
        	t = baseline - style.getAscent();
        } else {
        	t = 0;
        	imageTop = y + (h - cachedY) / 2;
        }
        for (int i = 0; i < tokenIndices.length; i++) {
            if (tokenIndices [i] == -1) {
                break;
            }
            /* entries without a glyph are drawn as text */
            if (tokenIndices [i] < 0 || tokenIndices [i] >= glyphPositions.length - 1) {
                UnitFormatter.drawText(g, "" + (char) tokenIndices [i], cx, t, 20, style);
                cx += Painter.measureChar (style.getFont(), (char) tokenIndices [i]);
            } else {
                // When halfIcon and focused are both set, the source region starts bmpH down, so
                // the lower row of the strip is drawn.
                g.drawImageRegion (icon, glyphPositions [tokenIndices [i]],
                		(halfIcon && focused ? bmpH : 0),
                    glyphPositions [tokenIndices [i] + 1] - glyphPositions [tokenIndices [i]],
                    bmpH, cx, imageTop, 20
                );
                cx += glyphPositions [tokenIndices [i] + 1] - glyphPositions [tokenIndices [i]];
                if (i + 1 < tokenIndices.length && tokenIndices [i + 1] != ' ') {
                    cx += spacing;
                }
            }
        }
    }

    public final Object getValue() {
        return null;
    }

    public final void setValue(Object v) {
    }

    public final String getText() {
        return renderedText;
    }
    
    public final void setText(final String v) {
        // When the new text equals the current one, nothing is converted again and nothing is
        // invalidated.
        if (text.compareTo(v) != 0) {
        	text = new String (v);
        	if (rawText) {
        		renderedText = text;
        	} else {
        		if (!AppConstants.isRtl()) {
            		renderedText = UnitFormatter.toVisualOrder (v, false);
        		} else {
            		renderedText = UnitFormatter.toVisualOrder (v, true);
        		}
        	}
        	invalidate();
        }
    }

    public final int handleInput(int px, int py) {
        return 0;
    }

    public final int getActionId() {
        // Returns screenId and marks the item focused; resetScroll clears the flag again.
        focused = true;
        return this.screenId;
    }

    public final int resetScroll() {
        focused = false;
        return 0;
    }
}
