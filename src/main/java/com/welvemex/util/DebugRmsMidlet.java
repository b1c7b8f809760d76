/*
 * Shows the log that Logger keeps in storage as wrapped, centered text on one canvas, and exits on
 * its single command. Java runs field initializers and initializer blocks in textual order, so the
 * block that sets AppConfig2's midlet runs before the canvas below is built. The canvas reads and
 * lays out the log once, inside its own initializer. The constructor then attaches Exit, startApp
 * shows the canvas, and any command goes to destroyApp.
 */
package com.welvemex.util;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.AppConfig2;
import unnamed.Logger;

public class DebugRmsMidlet extends MIDlet implements CommandListener {
    private Display display = Display.getDisplay(this);

    // Logger reads its level (JAD amaze-debugMode) through the descriptor, so it needs this MIDlet first.
    {
        AppConfig2.getInstance().midlet = this;
    }
    
    /**
     * Built while this MIDlet is constructed, so the log is read and wrapped once; later changes
     * to the stored log are not picked up by this canvas.
     */
    private Canvas canvas = new Canvas() {
        private Font font;
        private String[] lines;
        
        private int textWidth = 0;
        private int textHeight = 0;
        
        // block initialization
        {
            String log = Logger.readStoredLog();
            
            // With a null or empty log, font and lines stay null, so paint draws nothing and
            // wrapText, which needs font, is never called.
            if ((log != null) && (log.length() > 0)) {
                // Face 0, style 0 and size 8 are the MIDP system face, plain style and small size;
                // font must be set before wrapText measures with it.
                font = Font.getFont(0, 0, 8);
                // Wrap width is 98% of the canvas width at construction: 240 pixels gives 240 * 98
                // / 100 = 235.
                lines = wrapText(log, getWidth() * 98 / 100);
                textWidth = measureWidth(lines);
                textHeight = measureHeight(lines);
            }
        }
        
        public final void paint(Graphics g) {
            if ((lines != null) && (lines.length > 0)) {
                // center text horizontally and vertically
                int x = (getWidth() - textWidth) / 2;
                // When the text is taller than the canvas, y goes negative and lines fall off both
                // top and bottom.
                int y = (getHeight() - textHeight) / 2;
                
                g.setFont(font);
                for (int i = 0; i < lines.length; i++) {
                    // Every line starts at the same x, so the block is centered as a whole and its
                    // lines are left-aligned.
                    g.drawString(lines[i], x, y + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        
        
        /**
         * Separates text into lines, breaking on spaces;
         * lines are no wider than maxWidth
         */
        private String[] wrapText(String text, int maxWidth) {
            char[] chars = text.toCharArray();
            int substr_start = 0;
            int last_space = -1;
            int width = 0;
            String[] ret = null;
            Vector lines = new Vector();
            
            for (int i = 0; i < chars.length; i++) {
                if (chars[i] == ' ') {
                    last_space = i;
                }
                
                width += font.charWidth(chars[i]);
                
                // On overflow the line ends at the last space since substr_start, which is
                // dropped, and width restarts as the width of the carried chars up to i. With
                // chars 5 wide and maxWidth 20, "ab cdef" overflows at 'd' (i = 4): "ab" is
                // emitted, substr_start = 3, width = 10, and "cdef" becomes the last line.
                if (width > maxWidth) {
                    // With no space on the line, a word wider than the line is cut where it
                    // overflows.
                    boolean atSpace = last_space >= substr_start;
                    lines.addElement(new String(chars, substr_start, (atSpace ? last_space : i) - substr_start));
                    substr_start = atSpace ? last_space + 1 : i;
                    
                    if (substr_start < chars.length) {
                        width = font.charsWidth(chars, substr_start, i + 1 - substr_start);
                        // keep 'i' value no matter what, do not start from the beginning of word :((
                    }
                }
            }
            
            if (substr_start < chars.length) {
                lines.addElement(new String(chars, substr_start, chars.length - substr_start));
            }
            
            // ret stays null only when text is empty.
            if (lines.size() > 0) {
                ret = new String[lines.size()];
                for (int i = 0; i < lines.size(); i++) {
                    ret[i] = (String)lines.elementAt(i);
                }
            }
            
            return ret;
        }
        
        
        // Widest wrapped line in pixels, used for horizontal centering.
        private int measureWidth(String[] lines) {
            int width = 0;
            
            if (lines != null) {
                int lineWidth = 0;
                
                for (int i = 0; i < lines.length; i++) {
                    if ((lineWidth = font.stringWidth(lines[i])) > width) {
                        width = lineWidth;
                    }
                }
            }
            
            return width;
        }
        
        
        private int measureHeight(String[] lines) {
            int height = 0;
            
            if (lines != null) {
                height = lines.length * font.getHeight();
            }
            
            return height;
        }
    };
    
    private Command exitCommand = new Command("Exit", Command.EXIT, 1);
    
    
    public DebugRmsMidlet() {
        canvas.addCommand(exitCommand);
        canvas.setCommandListener(this);
    }
    
    
    public void startApp() {
        display.setCurrent(canvas);
    }
    
    
    public void pauseApp() {
    }
    
    
    public void destroyApp(boolean unconditional) {
        display = null;
        canvas = null;
        exitCommand = null;
        notifyDestroyed();
    }
    
    
    /**
     * Only the Exit command is added, so any command ends the MIDlet.
     */
    public void commandAction(Command cmd, Displayable displayable) {
        destroyApp(true);
    }
}
