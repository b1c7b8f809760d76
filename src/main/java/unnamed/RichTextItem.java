/*
 * Shows a single line that mixes text with small images cut from one image strip: configured token
 * strings in the text become image glyphs, and every other character is drawn with the theme font.
 * The constructor and setText store the text after StringUtil.wrapText. refreshState turns that
 * text into an array of codes and returns the line's width, and paintContents draws those codes
 * from left to right. The layout override keeps its arguments so paint can repeat the layout.
 * refreshState must run before paintContents, which draws nothing while the codes array is null.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RichTextItem extends Widget {
	private String rawText;
	private String displayText;
	private final Image image;
	/**
	 * Column boundaries in image: glyph k spans x from imageRegions[k] to imageRegions[k+1], so
	 * the array needs one entry more than the highest glyph index in use.
	 */
	private final int[] imageRegions;
	/**
	 * Checked in array order at each text position and the first match wins, so a later token that
	 * begins with an earlier token never matches.
	 */
	private final String[] tokens;
	/**
	 * Built by refreshState and null when the text is empty; when tokens shorten the text, the
	 * unused tail holds -1.
	 */
	private int[] tokenCodes;
	private final int wordSpacing;
	private int lastLayoutMode;

	public RichTextItem(int width, String label, String firstToken, boolean isLabelSelected, String rawText,
			Image image, int[] imageRegions, String[] tokens) {
		super(width, label, firstToken, isLabelSelected);
		this.rawText = new String(rawText);
		if (StyleSheet.isLeftToRight()) {
			// The flag passed to wrapText is true only when StyleSheet does not report
			// left-to-right; setText repeats the same choice.
			this.displayText = StringUtil.wrapText(rawText, false);
		} else {
			this.displayText = StringUtil.wrapText(rawText, true);
		}
		this.image = image;
		this.imageRegions = imageRegions;
		this.tokens = tokens;
		theme.applyStyle((byte) 13, false);
		wordSpacing = 1;
	}

	public final void layout(int contentX, int direction, int layoutMode, int style) {
		// Keeps the arguments so paint can lay out again with them.
		paddingLeft = contentX;
		paddingRight = direction;
		lastLayoutMode = layoutMode;
		paddingBottom = style;
		super.layout(contentX, direction, layoutMode, style);
	}

	public final int refreshState() {
		if (displayText == null || displayText.equals("")) {
			tokenCodes = null;
			return 0;
		}
		// Sized to the character count because that is the most codes the text can give;
		// multi-character tokens give fewer, and the loop below fills the unused tail with -1.
		tokenCodes = new int[displayText.length()];
		int j = 0;
		int i = 0;

		// Codes below 20 index an image glyph, other codes are plain characters.
		for (; i < displayText.length(); i++) {
			int k;
			for (k = 0; k < tokens.length; k++) {
				if (displayText.startsWith(tokens[k], i)) {
					tokenCodes[j++] = k;
					// Moves i to the token's last character; the outer loop's i++ then steps past
					// it.
					i += tokens[k].length() - 1;
					break;
				}
			}

			if (k == tokens.length) {
				char c = displayText.charAt(i);
				// Characters below 20 are offset past the char range to keep them apart from token
				// indices; the (char) casts below drop the offset again.
				tokenCodes[j++] = c < 20 ? c + 0x10000 : c;
			}
		}

		for (i = j; i < tokenCodes.length; i++) {
			tokenCodes[i] = -1;
		}

		int result = 0;
		final Font font = theme.getFont();

		// Width is the sum of glyph widths and font widths. Example: text "a:)b" with tokens
		// {":)"} and imageRegions {0, 12} gives codes {97, 0, 98, -1}, so the width is
		// stringWidth("a") + 12 + 1 + stringWidth("b"), where 1 is wordSpacing after the glyph.
		for (int i1 = 0; i1 < tokenCodes.length && tokenCodes[i1] != -1; i1++) {
			if (tokenCodes[i1] >= 0 && tokenCodes[i1] < 20) {
				result += imageRegions[tokenCodes[i1] + 1] - imageRegions[tokenCodes[i1]];
				// No gap is added after a glyph that ends the codes or is followed by a space
				// (code 32).
				if (i1 < tokenCodes.length - 1 && tokenCodes[i1 + 1] != -1 && tokenCodes[i1 + 1] != 32) {
					result += wordSpacing;
				}
			} else {
				result += font.stringWidth("" + (char) tokenCodes[i1]);
			}
		}

		return result;
	}

	public final void paint(Graphics graphics) {
		if (isSizeValid()) {
			// Layout is repeated with the values saved by the layout override whenever isSizeValid
			// reports true.
			layout(paddingLeft, paddingRight, lastLayoutMode, paddingBottom);
		}

		super.paint(graphics);
	}

	public final int getRefreshInterval() {
		// Returns the taller of one font line and the image strip, which is the height a mixed row
		// needs.
		return Math.max(theme.getFontHeight(), image == null ? 0 : image.getHeight());
	}

	public final void paintContents(int x, int y, int width, int height, Graphics graphics) {
		if (tokenCodes == null || tokenCodes.length <= 0) {
			return;
		}

		graphics.setColor(theme.getColor((byte) 2));
		// Glyphs are centred by half the spare room around contentX and contentY. Characters use
		// anchor 20 (TOP | LEFT) and have their top at height minus the font height, so text sits
		// on the bottom edge.
		int px = x + (width - contentX) / 2;
		int py = y + (height - contentY) / 2;
		final Font font = theme.getFont();

		for (int i = 0; i < tokenCodes.length; i++) {
			if (tokenCodes[i] == -1) {
				break;
			}

			if (tokenCodes[i] >= 0 && tokenCodes[i] < 20) {
				graphics.drawRegion(image, imageRegions[tokenCodes[i]], 0,
						imageRegions[tokenCodes[i] + 1] - imageRegions[tokenCodes[i]], image.getHeight(), 0, px, py, 0);
				px += imageRegions[tokenCodes[i] + 1] - imageRegions[tokenCodes[i]];
				if (i + 1 < tokenCodes.length && tokenCodes[i + 1] != 32) {
					px += wordSpacing;
				}
			} else {
				StringUtil.drawText(graphics, "" + (char) tokenCodes[i], px, y + (height - theme.getFontHeight()), 20,
						theme);
				px += font.charWidth((char) tokenCodes[i]);
			}
		}
	}

	public final Object canExit() {
		return null;
	}

	public final String allowsBack() {
		return displayText;
	}

	public final void setValue(Object value) {
	}

	public final void setText(String text) {
		// text must be non-null, because String.compareTo throws on null; an unchanged text
		// returns before the parent is invalidated.
		if (rawText.compareTo(text) == 0) {
			return;
		}

		rawText = new String(text);
		if (StyleSheet.isLeftToRight()) {
			displayText = StringUtil.wrapText(text, false);
		} else {
			displayText = StringUtil.wrapText(text, true);
		}

		// Only refreshState assigns tokenCodes, so the codes are not rebuilt in this method.
		invalidateParent();
	}

	public final int measureExtra(int width, int style) {
		return 0;
	}
}
