/*
 * Shows Logger's last stored message, word-wrapped and centred on a canvas. Any command closes the
 * midlet.
 */
package com.welvemex.testmidlets;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.Logger;

/**
* Midlet that shows the last stored log message.
*/
public class DebugRmsMidlet
extends MIDlet
implements
	CommandListener
{
	private Display display;
	private Command exitCommand;
	private Canvas textCanvas;

	public DebugRmsMidlet()
	{
		//Get display
		this.display = Display.getDisplay(this);

		//Exit Command
		this.exitCommand = new Command("Exit", Command.EXIT, 1);

		//Last Debug Rms
		this.textCanvas = new Canvas() {

			private Font font;
			private String[] lines;
			private int textWidth = 0;
			private int textHeight = 0;

			{
				// This initializer runs while the anonymous canvas is built, so the wrap width
				// comes from the canvas width at that moment. A null or empty message leaves lines
				// null, and paint then draws nothing.
				String text = Logger.getLastMessage();
				if (text != null && text.length() > 0) {
					this.font = Font.getFont(
						Font.FACE_SYSTEM,
						Font.STYLE_PLAIN,
						Font.SIZE_SMALL);

					//Build Array of lines
					this.lines = this.wrapText(text, this.getWidth() * 98 / 100);
					this.textWidth = this.maxLineWidth(this.lines);
					this.textHeight = this.totalHeight(this.lines);
				}
			}

			public final void paint(Graphics canvas)
			{
				if (this.lines != null && this.lines.length > 0) {

					// Centres the whole block using the widest line. For example, a 240-pixel
					// canvas with a 200-pixel block gives x = 20.
					int x = (this.getWidth() - this.textWidth) / 2;
					int y = (this.getHeight() - this.textHeight) / 2;

					int height = this.font.getHeight();
					canvas.setFont(this.font);
					for (int i = 0; i < this.lines.length; i++) {
						canvas.drawString(this.lines[i], x, y + i * height, Graphics.TOP|Graphics.LEFT);
					}
				}
			}

			// Breaks at the last space seen before the width is passed, or before the character
			// that passes it when the line has no space; the width of the text carried over is
			// then measured again.
			private String[] wrapText(String text, int width)
			{
				String[] lines = null;
				char[] characters = text.toCharArray();

				int lineWidth = 0;
				int cursor = 0;
				int lineStart = 0;
				int space = -1;
				Vector vector = null;

				vector = new Vector();
				for (cursor = 0; cursor < characters.length; cursor++) {

					if (characters[cursor] == ' ') {
						space = cursor;
					}
					lineWidth += this.font.charWidth(characters[cursor]);
					if (lineWidth > width) {
						// If no space was seen since lineStart, the line ends before the current
						// character. With 10-pixel characters and width 30, "abcd" breaks as "abc"
						// and then "d".
						int end = space < lineStart ? cursor : space;
						vector.addElement(
							new String(
								characters,
								lineStart,
								end - lineStart));

						// A break at a space drops that space. With width 30, "ab cd" becomes "ab"
						// and then "cd".
						lineStart = end == space ? space + 1 : cursor;
						if (lineStart < characters.length) {
							// Re-measures the characters carried to the new line, including the
							// one just added; after "ab|cd", "c" counts 10.
							lineWidth = this.font.charsWidth(
								characters,
								lineStart,
								cursor + 1 - lineStart);
						}
					}
				}

				//Remainder of text
				if (lineStart < characters.length) {
					// The characters after the last break always form the final line.
					vector.addElement(
						new String(
							characters,
							lineStart,
							characters.length - lineStart));
					
				}

				if (vector != null && vector.size() > 0) {
					lines = new String[vector.size()];
					for (int i = 0; i < vector.size(); i++) {
						lines[i] = (String) vector.elementAt(i);
					}
				}

				return lines;
			}

			private int maxLineWidth(String[] lines)
			{
				int maxWidth = 0;
				int currentWidth = 0;

				if (lines != null ) {
					for (int i = 0; i < lines.length; i++) {
						currentWidth = this.font.stringWidth(lines[i]);
						if (currentWidth > maxWidth) {
							maxWidth = currentWidth;
						}
					}
				}

				return maxWidth;
			}

			private int totalHeight(String[] lines)
			{
				int totalHeight = 0;

				if (lines != null) {
					totalHeight = this.font.getHeight() * lines.length;
				}

				return totalHeight;
			}
		};
		this.textCanvas.addCommand(this.exitCommand);
		this.textCanvas.setCommandListener(this);
	}

	public void startApp() {
		// Shows the canvas built in the constructor.
		this.display.setCurrent(this.textCanvas);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean arg0) {
		
		this.display = null;
		this.textCanvas = null;
		this.exitCommand = null;

		// References are dropped and the platform is told the midlet has ended. commandAction
		// calls this for any command.
		this.notifyDestroyed();
	}

	public void commandAction(Command cmd, Displayable disp) {
		this.destroyApp(true);
	}
}
