/*
 * Builds an SMS form and acts on its commands. enter() resets the container and adds the message
 * area, a phone field as item 5, a send item 6, a right menu with entries 7 and 301, and a back
 * menu. handleCommand reacts to 5, 6 and 7 and passes anything else to Screen. Screen id 1164
 * shows a fixed greeting; other ids load a PlaceRecord from the game by screen id and show its
 * sender. Only id 11641 sends a text carrying coordinates to the configured SMS port; other ids
 * send a localized default text with port -1.
 */
package unnamed;

public final class SendSmsScreen extends Screen {

    //The poi message
    private PlaceRecord message;
    //The class internationalization support
    public Localizer texts = Localizer.getInstance();

    public SendSmsScreen(ScreenController container, int id) {
        super(container, id);
    }

    public SendSmsScreen() {
        // Defaults to screen id 1164, the greeting variant, with no container.
        super(null, 1164);
    }

    public final void enter(ScreenController container, int id) {
        super.enter(container, id);
        //Reset the screen
        container.resetAll();
        //Reset the menu
        this.controller.setOptionsSimple((LazyImage[]) null);
        //Set the primary text
        container.showTextMessage(Localizer.getInstance().getString("TSms"));
        // For 1164, message stays null; handleCommand reads it only for 11641.
        if (this.screenId == 1164) {
            container.addLabel(0, AppConstants.HI_STYLE, Localizer.getInstance().getString("MsgHi"));
        } else {
            //get the value form the poi list
            this.message = (PlaceRecord) MainScreenManager.getInstance().game.getValue(screenId);
            //Add message text label
            container.addSimpleLabel(0, Localizer.getInstance().getString("SMSText"));

            //The sender and text of the message
            String msg;
            String from;
            // The sender is the text between ': ' and ' From'. For a title 'Note: Home From
            // office', the colon is at 4 and From at 11, giving substring(6, 10), 'Home'.
            int index = (msg = this.message.getTitle()).indexOf("From");
            int startCount = msg.indexOf(":", 0);
            //if the title names a sender
            if (index > 0 && startCount >= 0 && startCount + 2 <= index - 1) {
                from = msg.substring((startCount + 2), (index - 1));
            } else {
                // Without a sender between ": " and " From", the display label is used, prefixed by the title
                // when it is not empty.
                from = (UnitFormatter.isEmpty(msg)) ? this.message.getDisplayLabel() : msg + " - " + this.message.getDisplayLabel();
            }
            // Item 4 holds the sender node; for screen 11641 its name is read back as the SMS
            // text.
            container.addButton(4, "", new TreeNode(from, this.message), 0, AppConstants.BODY_STYLE);
        }
        //Add phone label
        this.controller.addLabel(-1, AppConstants.PHONE_LABEL, Localizer.getInstance().getString("FPhone"));
        //Add the phone number field
        if (AppConfig.getPadding() == 1) {
            container.addLinkButtonWithIds(5, "", new TreeNode(""), 0, 0, AppConstants.LINK_STYLE);
        } else {
            container.addLinkButtonTimed(5, "", new TreeNode(""), 0, AppConstants.LINK_STYLE);
        }

        //Add send button
        container.addTextItemWithExtra(6, AppConstants.SEND_LABEL, AppConstants.SEND_STYLE, Localizer.getInstance().getString("BSend"));

        //Build right menu
        TreeNode gc1 = new TreeNode();
        gc1.addChild(new TreeNode(Localizer.getInstance().getString("Clr"), new Integer(7)));
        gc1.addChild(new TreeNode(Localizer.getInstance().getString("MMain"), new Integer(301)));
        container.showMessage(303, Localizer.getInstance().getString("BMenu"), gc1);
        //Build back menu
        container.showNotify(300, Localizer.getInstance().getString("BBack"));
    }

    public final int handleCommand(int selection, int direction, int selectedIndex) {

        switch (selection) {

            case 5:
                onItemChanged(selection);
                return 0;

            case 6:

                //the user chose to send the sms
                TreeNode from = this.controller.getLabelInfo(5);
                String phone = null;
                String msg;

                //Validate fields and send sms
                if (from != null) {
                    // A null or blank phone skips sending and falls through to the warning dialog.
                    if ((phone = from.name) != null && !phone.trim().equals("")) {
                        try {
                            //Default text message
                            msg = Localizer.getInstance().getString("MsgSmsDflt");
                            int port = -1;
                            // Only screen 11641 sends to the configured port with the formatted
                            // text; others keep port -1 and the default text.
                            if (this.screenId == 11641) {
                                port = AppConfig.getSmsPort();
                                TreeNode smsId = this.controller.getLabelInfo(4);
                                String smsTextArea = smsId.name;
                                //Get the latitude longitude
                                double[] coord = UtmConverter.toLatLon(this.message.getExtraData());
                                //If sms text is empty show error
                                if (UnitFormatter.isEmpty(smsTextArea)) {

                                    TreeNode cmds = new TreeNode(this.texts.getString("CommandOk"), new Integer(0));
                                    //showdialog
                                    showDialog(this.texts.getString("MsgYouShouldFillNextFields") + " " + this.texts.getString("SMSText"), -1, AppConstants.LID_FALLBACK, cmds, null,
                                            (byte) 2, this.screenId, false, true);

                                    return 0;
                                }
                                //The formatted sms
                                msg = "LNT#1#" + String.valueOf(coord[0]) + "#" + String.valueOf(coord[1])
                                        + "#" + smsTextArea;
                            }
                            //Send the sms
                            MainScreenManager.getInstance().game.sendSms(phone, port, msg, MainScreenManager.getInstance().currentScreen);

                            //Erase the phone
                            this.controller.removeItem(5);
                            return 0;
                        } catch (Exception ne) {
                            // Any failure prints the stack trace and falls through to the warning
                            // dialog, shown with the 2000 timeout argument.
                            ne.printStackTrace();
                        }
                    }
                    showDialog(Localizer.getInstance().getString("WSMS"), -1, AppConstants.LID_FALLBACK, null, (byte) 5, 2000L, screenId, false, true);
                }

                return 0;
            case 7:
                // Clears the phone by replacing item 5's node with an empty one.
                this.controller.updateItemText(5, new TreeNode(""));
                return 0;


            default:
                return super.handleCommand(selection, direction, selectedIndex);

        }


    }

    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("SendSmsScreenManager(" + screenId + ")");
        return sb.toString();
    }

    public final boolean isSingleLine() {
        return false;
    }
}
