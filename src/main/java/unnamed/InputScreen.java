/*
 * Lets the user edit this item's text in a separate MIDP TextBox, which is built on first use. A
 * select action, or an allowed key press, calls submit. submit copies the current text into the
 * box, may append the character for the pressed key, and switches the display to the box. The box
 * sends its Ok and Cancel commands to commandAction. That method stores a changed, trimmed value
 * and returns to the previous screen, then passes the screen id to MainScreenManager and reports
 * the result to an optional listener.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public class InputScreen extends MultiLineTextItem implements CommandListener {
   private TextBox textBox;
   private final String label;
   private final int inputType;
   private final int maxLength;
   /**
    * Set to null by the constructor, then refreshed from getContainer in setParent and in measure.
    */
   public KeyConstants parentCanvas;
   /**
    * Optional nested item that is restyled, activated and deactivated along with this one.
    */
   public MultiLineTextItem childScreen;
   /**
    * These labels are read when the constructor runs, so changing them affects only instances
    * built afterwards.
    */
   public static String okLabel = "Ok";
   public static String cancelLabel = "Cancel";
   public Command okCommand;
   public Command cancelCommand;
   private LocationMenuScreen changeListener = null;
   /**
    * Set by lockInput; while true, handleInput ignores every key.
    */
   private boolean suppressed = false;
   /**
    * Passed to every getTextBox call; when true, the box's initial input mode is set to basic
    * Latin each time it is fetched.
    */
   private boolean uppercaseMode = false;
   /**
    * Row i holds the letters of digit key i + 2; isInteractive uses only the first letter of each
    * row.
    */
   public char[][] keypadMap;

   public InputScreen(int id, String title, long constraints, String text, int maxLength, int style) {
      this(id, title, constraints, text, maxLength, style, false);
   }

   /**
    * The long constraints value is cast to int and later handed to the TextBox, which is not built
    * until getTextBox is first called.
    */
   public InputScreen(int id, String title, long constraints, String text, int maxLength, int style, boolean uppercase) {
      super(id, style, text, true);
      this.keypadMap = new char[][]{{'a', 'b', 'c'}, {'d', 'e', 'f'}, {'g', 'h', 'i'}, {'j', 'k', 'l'}, {'m', 'n', 'o'}, {'p', 'q', 'r', 's'}, {'t', 'u', 'v'}, {'w', 'x', 'y', 'z'}};
      this.label = title;
      this.inputType = (int)constraints;
      this.maxLength = maxLength;
      // Command types 4 and 3 are the MIDP OK and CANCEL types, and priorities 1 and 2 rank Ok
      // first.
      this.okCommand = new Command(okLabel, 4, 1);
      this.cancelCommand = new Command(cancelLabel, 3, 2);
      this.parentCanvas = null;
      this.uppercaseMode = uppercase;
   }

   /**
    * Defaults to a 100 character limit, the app-wide input style and no Latin input mode.
    */
   public InputScreen(int id, String title, int constraints, String text) {
      this(id, title, constraints, text, 100, AppConstants.inputStyle, false);
   }

   public final void setParent(Widget2 container) {
      super.setParent(container);
      this.parentCanvas = super.getContainer();
   }

   /**
    * The container is looked up again before each layout, so parentCanvas follows the item's
    * current parent.
    */
   public void measure(int x, int y, int width, int height) {
      if(super.parent != null) {
         this.parentCanvas = super.getContainer();
      }

      super.measure(x, y, width, height);
   }

   /**
    * Always returns -1, whether or not a key was used. A select action with any key other than 53
    * opens the editor with nothing appended. Otherwise an allowed key opens it with that key's
    * character appended. Example: key 50 with constraint 0 and a non-select action appends 'a', or
    * 'A' if the box is empty.
    */
   public int handleInput(int keyCode, int action) {
      if(!super.highlighted && !this.suppressed) {
         if(action == KeyConstants.ACTION_SELECT && keyCode != 53) {
            this.getActionId();
         } else if(isKeyAllowed(keyCode)) {
            this.submit(keyCode);
         }
      }

      return -1;
   }

   public int getActionId() {
      return this.submit(-1);
   }

   /**
    * The item text is cut to the box's maximum size before it is copied in, because
    * TextBox.setString rejects longer text. Screen id -10 skips the copy and keeps whatever the
    * box holds. Key code -1 maps to no character, so nothing is appended. The method returns -1002
    * after showing the box, and a failed display switch is ignored.
    */
   public final int submit(int keyCode) {
      int maxSize = this.getTextBox(this.uppercaseMode).getMaxSize();
      String text;
      if((text = super.text).length() > maxSize) {
         text = text.substring(0, maxSize);
      }

      if(super.screenId != -10) {
         this.getTextBox(this.uppercaseMode).setString(text);
      }

      if(isKeyAllowed(keyCode)) {
         String keyChar = this.isInteractive(keyCode);
         // The first character typed into an empty box is upper-cased.
         if(this.getTextBox(this.uppercaseMode).size() <= 0) {
            keyChar = keyChar.toUpperCase();
         }

         // Appends only when a character was produced and the box still has room; a full box drops
         // the key.
         if(keyChar.length() > 0 && this.getTextBox(this.uppercaseMode).size() < maxSize) {
            this.getTextBox(this.uppercaseMode).insert(keyChar, this.getTextBox(this.uppercaseMode).size());
         }
      }

      try {
         DisplayManager.show(this.getTextBox(this.uppercaseMode));
      } catch (DisplaySwitchException e) {
         ;
      }

      return -1002;
   }

   /**
    * Goes back to the previous displayable and returns -1003 even when the switch fails.
    */
   public int resetScroll() {
      try {
         DisplayManager.show(DisplayManager.getPrevious());
      } catch (DisplaySwitchException e) {
         ;
      }

      return -1003;
   }

   /**
    * Ok stores the trimmed box text only if it differs from the item text, and then updates both
    * text and value. Any other command skips the screen switch. Every command forwards screenId to
    * MainScreenManager and reports 1 for Ok or 2 otherwise to the listener.
    */
   public void commandAction(Command command, Displayable displayable) {
      if(command == this.okCommand) {
         String value;
         if(!(value = this.getTextBox(this.uppercaseMode).getString().trim()).equals(super.text)) {
            super.setText(value);
            super.setValue((Object)value);
         }

         this.resetScroll();
      } else if(command == this.cancelCommand) {
         this.resetScroll();
      }

      MainScreenManager.getInstance().sendKey(super.screenId);
      if(this.changeListener != null) {
         this.changeListener.onFavoritDialogResult(command == this.okCommand?1:2);
      }

   }

   public final void setListener(LocationMenuScreen listener) {
      // Calling getTextBox builds the box on first use, so the listener is stored once the box
      // exists.
      if(this.getTextBox(this.uppercaseMode) != null) {
         this.changeListener = listener;
      }

   }

   /**
    * Builds the box once from the label, an empty string, maxLength and inputType, and attaches
    * Ok, Cancel and this listener; later calls return the same box.
    */
   public final TextBox getTextBox(boolean latinInput) {
      if(this.textBox == null) {
         this.textBox = new TextBox(this.label, "", this.maxLength, this.inputType) {

            // Clears KeyCanvas.skipNextResize when a size change arrives while the box is on
            // screen.
            public final void sizeChanged(int width, int height) {
               if(this.isShown()) {
                  KeyCanvas.skipNextResize = false;
               }

            }
         };
         this.textBox.addCommand(this.okCommand);
         this.textBox.addCommand(this.cancelCommand);
         this.textBox.setCommandListener(this);
      }

      if(latinInput) {
         this.textBox.setInitialInputMode("UCB_BASIC_LATIN");
      }

      return this.textBox;
   }

   /**
    * The child is restyled after this item.
    */
   public void refreshStyle() {
      super.refreshStyle();
      if(this.childScreen != null) {
         this.childScreen.refreshStyle();
      }

   }

   public final void lockInput() {
      this.suppressed = true;
   }

   /**
    * Rejects the centre key when it maps to select, the four UnitSettings keys when each maps to
    * its paired game action, and the left and right key codes. If getGameAction throws, result
    * stays 0 and the checks use that value.
    */
   public static boolean isKeyAllowed(int keyCode) {
      int result = 0;

      try {
         result = ((Canvas)MainScreenManager.getGameState()).getGameAction(keyCode);
      } catch (Exception e) {

      }
      if((result == KeyConstants.ACTION_SELECT && keyCode == KeyConstants.centerCode
              || result == 6 && keyCode == UnitSettings.stateTwo
              || result == 1 && keyCode == UnitSettings.stateOne
              || result == 2 && keyCode == UnitSettings.stateThree
              || result == 5 && keyCode == UnitSettings.stateFour
              || keyCode == KeyConstants.leftCode || keyCode == KeyConstants.rightCode)) {
         return false;
      }

      return true;
   }

   /**
    * Chooses the character to append from the text box constraint. Constraint 0 gives the first
    * letter for digits 2 to 9, the digits 0 and 1, '*' and '#'. Constraint 2 gives digits only,
    * and constraint 3 gives digits, '*' and '#'. Any other key or constraint gives an empty
    * string. Example: key 57 under constraint 0 reads row 7 and yields 'w'.
    */
   private String isInteractive(int keyCode) {
      String charValue = "";

      if(this.inputType == 0) {
         if(keyCode >= 50 && keyCode <= 57) {
            charValue = String.valueOf(this.keypadMap[keyCode - 50][0]);
         } else if(keyCode == 48 || keyCode == 49) {
            // keyCode - 48 turns codes 48 and 49 into the digits 0 and 1.
            charValue = String.valueOf(keyCode - 48);
         } else if(keyCode == 42) {
            charValue = String.valueOf('*');
         } else if(keyCode == 35) {
            charValue = String.valueOf('#');
         }
      } else if(this.inputType == 2) {
         if(keyCode >= 48 && keyCode <= 57) {
            charValue = String.valueOf(keyCode - 48);
         }
      } else if(this.inputType == 3) {
         if(keyCode >= 48 && keyCode <= 57) {
            charValue = String.valueOf(keyCode - 48);
         } else if(keyCode == 42) {
            charValue = String.valueOf('*');
         } else if(keyCode == 35) {
            charValue = String.valueOf('#');
         }
      }

      return charValue;
   }

   public final void activate() {
      super.activate();
      Widget2 child;
      if((child = this.childScreen) != null) {
         child.activate();
      }

      super.activate();
   }

   /**
    * This item is deactivated before its child.
    */
   public final void deactivate() {
      super.deactivate();
      Widget2 child;
      if((child = this.childScreen) != null) {
         child.deactivate();
      }

   }
}
