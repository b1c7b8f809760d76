/*
 * Serves as the base for events tied to the widget they were raised on; the source is fixed at
 * construction and shown by toString.
 */
package unnamed;

public abstract class InputEvent {

   /**
    * The item on which this event was raised (not widget tag id).
    */
   public final Widget source;

   /**
    * Constructs a new event for the specified widget.
    *
    * @param src the widget.
    */
   public InputEvent(Widget src) {
      this.source = src;
   }

   public String toString() {
      return new StringBuffer("Event raised on ").append(source).
         toString();
   }
}
