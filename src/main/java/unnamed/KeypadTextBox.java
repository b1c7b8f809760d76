/*
 * Provides a text item that is edited in a full-screen TextBox created on first use. commitInput
 * copies the item's text into the box, cut to the box's maximum size, and shows it. commandAction
 * reads the box back on OK, updates the text and value when they differ, and returns to the
 * previous screen. Key presses arrive through measureExtra, where dial keys or modifier 8 open the
 * editor unless the item is disabled or locked. checkEvent hooks with codes 5 to 8 run around
 * these steps, and codes 5 and 7 can stop them.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Text item that is edited in a full-screen TextBox.
 */
public class KeypadTextBox extends WrappedTextItem
        implements CommandListener {
    private TextBox textBox;
    private final String title;
    private final int inputMode;
    private final int maxLength;
    public MainScreen parentScreen;
    /**
     * Also receives openUrl calls made on this item.
     */
    public WrappedTextItem chainedBox;

    /**
     * These static labels are read when each instance builds its commands, so a change affects
     * only boxes created afterwards.
     */
    public static String okLabel = "Ok", cancelLabel = "Cancel";
    public Command okCommand,
            cancelCommand;

    // Disables key input handling
    private boolean inputLocked = false;

    // Letters on the keypad keys 2 to 9
    public char[][] keypadLetters = {
            {'a', 'b', 'c'},
            {'d', 'e', 'f'},
            {'g', 'h', 'i'},
            {'j', 'k', 'l'},
            {'m', 'n', 'o'},
            {'p', 'q', 'r', 's'},
            {'t', 'u', 'v'},
            {'w', 'x', 'y', 'z'}
    };

    public KeypadTextBox(int key, String label, int inputMode, String content,
                         int maxLength, String prefix) {
        super(key, prefix, content, true);
        this.title = label;
        this.inputMode = inputMode;
        this.maxLength = maxLength;
        this.okCommand = new Command(okLabel, Command.OK, 1);
        this.cancelCommand = new Command(cancelLabel, Command.CANCEL, 1);
        parentScreen = null;
    }

    public KeypadTextBox(int key, String label, int inputMode, String text) {
        this(key, label, inputMode,
                text, 100, "textbox");
    }

    public KeypadTextBox(int key, String label) {
        // Defaults are any input, empty content and a maximum of 100 characters.
        this(key, label, TextField.ANY, "", 100, "textbox");
    }

    public final void setParent(Widget container) {
        super.setParent(container);
        parentScreen = getRootContainer();
    }

    public void layout(int p, int cwidth, int cheight, int cpos) {
        // parentScreen is refreshed from the root container on each layout while the item is
        // attached.
        if (parent != null) {
            parentScreen = getRootContainer();
        }

        super.layout(p, cwidth, cheight, cpos);
    }

    public int measureExtra(int k, int modifier) {
        // Always returns -1. Modifier 8 opens the editor for any key except 53, and a dial key
        // opens it and passes the key on.
        dispatchKey(k, (char) k,
                false,
                false, false);

        if (!disabled && !inputLocked) {
            if (modifier == 8 && k != 53) {
                getWidth2();
            } else if (isDialKey(k)) {
                commitInput(k);
            }
        }

        return -1;
    }

    public int getWidth2() {
        return commitInput(-1);
    }

    /**
     * direction is a key code, or -1 for none. Returns -1 when event 5 cancels; otherwise the box
     * is shown and -1002 is returned.
     */
    public final int commitInput(int direction) {
        if (checkEvent(5)) {
            return -1;
        }

        // The text is cut to the box's maximum size because TextBox.setString rejects longer
        // strings. Items with key -10 keep the box's current string.
        int max = ((TextBox) getTextBox()).getMaxSize();
        String v = text;
        if (v.length() > max) {
            v = v.substring(0, max);
        }

        if (key != -10) {
            ((TextBox) getTextBox()).setString(v);
        }

        if (isDialKey(direction)) {
            String append = keyToText(direction);
            if (getTextBox().size() <= 0) {
                append = append.toUpperCase();
            }
            if (getTextBox().size() + append.length() <= max) {
                getTextBox().insert(append, getTextBox().size());
            }
        }

        ScreenNavigator.show(getTextBox());
        checkEvent(6);
        return -1002;
    }

    public int getHeight2() {
        // Returns to the screen shown before the box and yields -1003.
        ScreenNavigator.show(ScreenNavigator.getPrevious());
        return -1003;
    }

    public void commandAction(Command cmd, Displayable screen) {
        // Unless event 7 vetoes, OK stores the trimmed box text only when it differs, both buttons
        // go back, and the manager is told this item's key for any command.
        if (checkEvent(7)) {
            return;
        }

        if (cmd == okCommand) {
            String value = getTextBox().getString().trim();
            if (!value.equals(text)) {
                setText(value);
                setValue(value);
            }
            getHeight2();
        } else if (cmd == cancelCommand) {
            getHeight2();
        }

        MainScreenManager.getInstance().
                notifyCurrent(key);

        checkEvent(8);
    }


    public void setText(String value) {
        // super.setText is skipped when the value equals the current text, which must be non-null.
        if (text.compareTo(value) != 0) {
            super.setText(value);
        }
    }

    public final void attachListener(CommandListener listener) {
        // This replaces the item's own listener on the box, so the new listener must forward
        // commands to commandAction for OK handling to happen.
        getTextBox().setCommandListener(listener);
    }

    public final TextBox getTextBox() {
        // The title, maxLength and inputMode given to the constructor are applied only here, when
        // the box is first created.
        if (textBox == null) {
            textBox = new TextBox(title, "", maxLength, inputMode);
            textBox.addCommand(this.okCommand);
            textBox.addCommand(this.cancelCommand);
            textBox.setCommandListener(this);
        }
        return textBox;
    }

    public void openUrl() {
        super.openUrl();
        if (chainedBox != null) {
            chainedBox.openUrl();
        }
    }

    public final void lockInput() {
        inputLocked = true;
    }

    /**
     * Checks if the key code is a digit, star or pound key.
     */
    public static boolean isDialKey(int direction) {
        if ((direction >= 48 && direction <= 57) ||
                direction == 42 || direction == 35) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps a key code to its first character in the current input mode. In ANY mode keys 2 to 9
     * give their first letter (key 53 gives 'j'), keys 0 and 1 give digits, and * and # give
     * themselves. NUMERIC gives digits only, and PHONENUMBER adds * and #. Any other key gives an
     * empty string.
     */
    private String keyToText(int key) {
        String text = "";
        if (inputMode == TextField.ANY) {
            if (key >= 50 && key <= 57) {
                text = String.valueOf(keypadLetters[key - 50][0]);
            } else if (key == 48 || key == 49) {
                text = String.valueOf(key - 48);
            } else if (key == 42) {
                text = String.valueOf('*');
            } else if (key == 35) {
                text = String.valueOf('#');
            }

        } else if (inputMode == TextField.NUMERIC) {
            if (key >= 48 && key <= 57) {
                text = String.valueOf(key - 48);
            }

        } else if (inputMode == TextField.PHONENUMBER) {
            if (key >= 48 && key <= 57) {
                text = String.valueOf(key - 48);
            } else if (key == 42) {
                text = String.valueOf('*');
            } else if (key == 35) {
                text = String.valueOf('#');
            }
        }
        return text;
    }
}
