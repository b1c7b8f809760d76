/*
 * Builds a provisioning screen from the session's premium data table. On entry it shows an
 * optional user name and password label and an optional time label, then applyParams turns keys of
 * that table into a title, a message, a terms button, a terms checkbox and one of two button
 * layouts, followed by navigation commands. The shared session flag routeRequested holds the state
 * of the terms checkbox, and updateButtons enables or disables the action buttons to match it.
 * canLeave clears that flag unless the last command was one of this screen's own actions, which is
 * tracked in fromSmsAction.
 */
package unnamed;

import java.util.Hashtable;

public final class ProvisionDataScreen extends LocationMenuScreen {

    public final String toString() {
        return "ProvisionDataScreenManager";
    }
    /**
     * True when the last handled command came from this screen's own buttons (83–85, 506–509);
     * canLeave reads it to decide whether the terms acceptance survives leaving the screen.
     */
    private boolean fromSmsAction = false;
    public Localizer texts = Localizer.getInstance();
    /**
     * Captured once at construction; every later read of settings, premiumData and routeRequested
     * goes through this reference.
     */
    public MapController sess = MainScreenManager.getInstance().game;

    public ProvisionDataScreen(ScreenController c, int id) {
        super(c, id);
    }

    public final void enter(ScreenController c, int id) {
        super.enter(c, id);

        controller.setOptionsSimple((LazyImage[]) null);

        //
        // Se userName e passwor sono stati trovati aggiungo la label
        //
        String formattedLabel;
        // The label is added only when a user name is stored and the localizer returned a real
        // translation: getString handing back the key itself counts as a missing entry, so raw key
        // text is never shown.
        if (!UnitFormatter.isEmpty(sess.settings.getUserName()) && !(formattedLabel = texts.getString("userNamePasswordLabelProvisionScreen")).equals("userNamePasswordLabelProvisionScreen")) {
            // The placeholders {0} and {1} receive the stored user name and password, in that
            // order.
            formattedLabel = UnitFormatter.replaceAll(formattedLabel, "{0}", sess.settings.getUserName());
            formattedLabel = UnitFormatter.replaceAll(formattedLabel, "{1}", sess.settings.getPassword());
            controller.addLabelAlt(501, AppConstants.LABEL_STYLE, 0, formattedLabel);

        }

        // verifico se è stata richiesto l'upgrade ad un piano permanente
        if (sess.checkAllowed(2000001) == 1) {
            // The time label needs both checkAllowed(2000001) returning 1 and session state 1.
            if (sess.state == 1) {
                int time = sess.levelCode;
                // A levelCode of -1 means unlimited time; any other value is put into {0} of
                // LabelTimeTeaserText, e.g. 30 gives the teaser text with "30". Both branches use
                // id 503, so at most one time label appears.
                if (time != -1) {
                    String timeLabelText = UnitFormatter.replaceAll(Localizer.getInstance().getString("LabelTimeTeaserText"), "{0}", String.valueOf(time));
                    controller.addLabelAlt(503, AppConstants.LABEL_STYLE, 0, timeLabelText);

                } else {
                    // unlimited time
                    String unlimitedTimeLabel = texts.getString("UnlimitedTimeText");
                    controller.addLabelAlt(503, AppConstants.LABEL_STYLE, 0, unlimitedTimeLabel);

                }
            }
        }

        // Runs last so its items follow the labels above; a null premiumData still gets the
        // navigation commands.
        applyParams(sess.premiumData);
    }

    /**
     * Handles menu commands for this screen.
     *
     * @param cmd the ID of the command that was issued.
     * @param param1 additional parameter, passed on to the base screen.
     * @param subCmd sub-command, passed on to the base screen.
     * @return a status code for the screen manager, or 0 when the command
     * was handled here.
     */
    public final int handleCommand(int cmd, int param1, int subCmd) {
        switch (cmd) {

            // provision sms dial button handler
            case 83:

            case 84:

            // The three single-action SMS buttons mark the action as coming from this screen and
            // leave the handling itself to the base screen.
            case 85: {
                fromSmsAction = true;
                return super.handleCommand(cmd, param1, subCmd);
            }

            // calling phone number button
            case 504: {
                // Returning 0 tells the screen manager the command was consumed here.
                GpsRouteHelper.startCall();
                return 0;
            }

            // accept terms of use checkbox
            case 507: {
                fromSmsAction = true;
                // Toggling the shared flag and calling updateButtons(true) immediately enables or
                // disables every action button to match the checkbox.
                sess.routeRequested = !sess.routeRequested;
                updateButtons(true);
                return 0;
            }

            // link button
            case 508: {
                fromSmsAction = true;
                // The link button hides itself, then showTwoLineAlert opens the premium "link"
                // value or dials the premium "phone" value.
                controller.setItemVisible(cmd, false);
                return this.showTwoLineAlert("link", "phone");
            }
            // sms button
            case 509: {
                fromSmsAction = true;
                controller.setItemVisible(cmd, false);
                // Status code 1282 is handed up to the screen manager for the SMS action; the
                // button is hidden first.
                return 1282;

            }
            // terms of use button
            case 506: {
                fromSmsAction = true;
                return 1281;

            }
            default:
                // Any other command resets the flag, so leaving through a base command clears the
                // terms acceptance in canLeave.
                fromSmsAction = false;
                return super.handleCommand(cmd, param1, subCmd);
        }
    }

    /**
     * Reads string values from prp by fixed keys; a missing or empty value simply omits its item,
     * and for a null table only the navigation commands at the end are built.
     */
    private void applyParams(Hashtable prp) {
        boolean termsPresent = false;
        if (prp != null) {

            String ttl;
            String msg;
            String checkText;
            String termsText;
            // check for empty title and message fields

            ttl = (String) prp.get("title");
            msg = (String) prp.get("message");
            if (!UnitFormatter.isEmpty(ttl)) {
                controller.showTextMessage(ttl);
            }

            if (!UnitFormatter.isEmpty(msg)) {

                controller.addIconItem(505,
                        new TreeNode(msg),
                        0,
                        AppConstants.MESSAGE_STYLE);

            }

            // set terms of uses button
            termsText = (String) prp.get("terms_of_use_button");
            // The terms button and, below, the checkbox appear only when their text is present and
            // the session has a profile, a map or an SMS button.
            if (!UnitFormatter.isEmpty(termsText) && (sess.hasProfile() || sess.hasMap() || sess.hasSmsButton())) {
                controller.addTextItemWithExtra(506,
                        AppConstants.BUTTON_STYLE,
                        AppConstants.BUTTON_ICON,
                        termsText);

            }
            // set terms of uses accept checkbox
            checkText = (String) prp.get("accept_terms_of_use_check_box_text");

            if (!UnitFormatter.isEmpty(checkText) && (sess.hasProfile() || sess.hasMap() || sess.hasSmsButton())) {
                controller.addCheckBox(507,
                        AppConstants.CHECKBOX_STYLE,
                        0,
                        checkText,
                        sess.routeRequested);

                // Remembered so the final step gates the buttons on the checkbox state instead of
                // enabling them all.
                termsPresent = true;
            }

            // Each flag starts true and becomes false if any of the four keys of its group
            // (button, message, word, number) is empty.
            boolean subCheck = true;
            boolean unsubCheck = true;
            boolean smsPwdCheck = true;
            String s = (String) prp.get("sms_button");

            String subButt, subMsg, subWord, subNumber;
            subButt = (String) prp.get("subscribe_sms_button");
            subMsg = (String) prp.get("subscribe_sms_message");
            subWord = (String) prp.get("subscribe_sms_word");
            subNumber = (String) prp.get("subscribe_sms_number");

            if (UnitFormatter.isEmpty(subButt)
                    || UnitFormatter.isEmpty(subMsg)
                    || UnitFormatter.isEmpty(subWord)
                    || UnitFormatter.isEmpty(subNumber)) {
                subCheck = false;
            }

            String unsubButt, unsubMsg, unsubWord, unsubNumber;
            unsubButt = (String) prp.get("unsubscribe_sms_button");
            unsubMsg = (String) prp.get("unsubscribe_sms_message");
            unsubWord = (String) prp.get("unsubscribe_sms_word");
            unsubNumber = (String) prp.get("unsubscribe_sms_number");
            if (UnitFormatter.isEmpty(unsubButt)
                    || UnitFormatter.isEmpty(unsubMsg)
                    || UnitFormatter.isEmpty(unsubWord)
                    || UnitFormatter.isEmpty(unsubNumber)) {
                unsubCheck = false;
            }

            String smsPwdButt, smsPwdMsg, smsPwdWord, smsPwdNumber;
            smsPwdButt = (String) prp.get("retrieve_password_button");
            smsPwdMsg = (String) prp.get("retrieve_password_sms_message");
            smsPwdWord = (String) prp.get("retrieve_password_sms_word");
            smsPwdNumber = (String) prp.get("retrieve_password_sms_number");
            if (UnitFormatter.isEmpty(smsPwdButt)
                    || UnitFormatter.isEmpty(smsPwdMsg)
                    || UnitFormatter.isEmpty(smsPwdWord)
                    || UnitFormatter.isEmpty(smsPwdNumber)) {
                smsPwdCheck = false;
            }

            String buttonText;
            // The single-action layout is used only when sms_button text exists, exactly one of
            // the three groups is complete, and the session has neither profile nor map. For
            // example, a complete subscribe group with the other two incomplete gives only button
            // 83 labelled with subscribe_sms_button; every other combination falls to the general
            // layout.
            if (!UnitFormatter.isEmpty(s) && ((subCheck && unsubCheck == false && smsPwdCheck == false) || (subCheck == false && unsubCheck && smsPwdCheck == false) || (subCheck == false && unsubCheck == false && smsPwdCheck)) && !sess.hasProfile() && !sess.hasMap()) {

                //
                // exactly one sms action is fully configured: show only its button
                //
                if (subCheck) {
                    buttonText = (String) prp.get("subscribe_sms_button");
                    controller.addTextItemWithExtra(83,
                            AppConstants.BUTTON_STYLE,
                            AppConstants.BUTTON_ICON,
                            buttonText);

                } else if (unsubCheck) {

                    buttonText = (String) prp.get("unsubscribe_sms_button");
                    controller.addTextItemWithExtra(84,
                            AppConstants.BUTTON_STYLE,
                            AppConstants.BUTTON_ICON,
                            buttonText);

                } else {
                    buttonText = (String) prp.get("retrieve_password_button");
                    controller.addTextItemWithExtra(85,
                            AppConstants.BUTTON_STYLE,
                            AppConstants.BUTTON_ICON,
                            buttonText);

                }

            } else {
                // add sms commands
                if (sess.hasSmsButton()) {
                    // In the general layout the SMS button depends only on hasSmsButton and uses
                    // the sms_button text.
                    buttonText = s;
                    controller.addTextItemWithExtra(509,
                            AppConstants.BUTTON_STYLE,
                            AppConstants.BUTTON_ICON,
                            buttonText);

                }

                // add link phone button
                buttonText = (String) prp.get("link_button");
                // The link button is added whenever hasProfile is true, labelled with the
                // link_button value.
                if (sess.hasProfile()) {
                    controller.addTextItemWithExtra(508,
                            AppConstants.BUTTON_STYLE,
                            AppConstants.BUTTON_ICON,
                            buttonText);

                }

                // add call button
                buttonText = (String) prp.get("calling_phone_number_button");
                if (sess.hasMap()) {
                    controller.addTextItemWithExtra(504,
                            AppConstants.BUTTON_STYLE,
                            AppConstants.BUTTON_ICON,
                            buttonText);

                }

            }
            // with a terms checkbox the buttons follow its state, otherwise they are all active
            if (termsPresent) {
                // With a checkbox, the action buttons start enabled only if the terms were already
                // accepted.
                updateButtons(false);
            } else {
                // Without a checkbox the general-layout buttons are enabled outright; ids 83–85
                // are not touched here.
                controller.activateItem(509, true);
                controller.activateItem(508, true);
                controller.activateItem(504, true);

            }

        }

        //
        // Aggiunge i comandi indietro per ritornare al menu principale nello stesso stack e spegnere il programma
        //
        TreeNode cmds = new TreeNode();

        // Screen 124 gets a single exit command 304 whose text the premium "MExit" value can
        // override; every other screen gets a menu holding MMain (301) plus a back command 300.
        if (screenId == 124) {

            String opt = prp != null ? (String) prp.get("MExit") : null;

            String mexit = texts.getString("MExit");
            mexit = UnitFormatter.isEmpty(opt) ? mexit : opt;
            controller.showMessage(304, mexit, null);

        } else {

            cmds.addChild(new TreeNode(texts.getString("MMain"), new Integer(301)));
            controller.showMessage(120, texts.getString("BMenu"), cmds);
            controller.showNotify(300, texts.getString("BBack"));
        }

        int crindx = controller.getCurrentIndex();
        controller.removeItem(crindx);

    }

    /**
     * Prefers the link: a non-empty value under linkKey gets user, pass and msisdn query
     * parameters appended (a base value B becomes B?user=U&pass=P&msisdn=M) and is started;
     * otherwise a non-empty phoneKey value is dialled. The result is 0 on every path.
     */
    private int showTwoLineAlert(String linkKey, String phoneKey) {
        Hashtable premium = sess.premiumData;

        Hashtable data;

        data = premium;

        String s = (String) sess.premiumData.get(linkKey);

        if (!UnitFormatter.isEmpty(s)) {
            String user = sess.settings.getUserName();
            String pwd = sess.settings.getPassword();
            // The msisdn parameter is taken from settings.userAgent.
            String msisdn = sess.settings.userAgent;
            String link = s + "?user=" + user + "&pass=" + pwd + "&msisdn=" + msisdn;
            MainScreenManager.getInstance().startCall(link);
            return 0;
        }
        String phoneNumber = (String) data.get(phoneKey);
        if (!UnitFormatter.isEmpty(phoneNumber)) {
            MainScreenManager.getInstance().dial(phoneNumber);
            return 0;
        }

        return 0;
    }

    public final boolean canLeave(MapController sess) {

        // Unless the last command was one of this screen's actions, the acceptance is cleared, so
        // the checkbox must be ticked again on the next visit.
        if (!fromSmsAction) {
            sess.routeRequested = false;
        }
        return super.canLeave(sess);
    }

    public final boolean isTermsAccepted() {
        return sess.routeRequested;

    }

    /**
     * All six action buttons are enabled or disabled together to match routeRequested; deleteAll
     * is true only when called from the checkbox toggle.
     */
    private void updateButtons(boolean deleteAll) {
        controller.activateItem(509, sess.routeRequested);
        controller.activateItem(508, sess.routeRequested);
        controller.activateItem(504, sess.routeRequested);
        controller.activateItem(83, sess.routeRequested);
        controller.activateItem(84, sess.routeRequested);
        controller.activateItem(85, sess.routeRequested);
        if (deleteAll || sess.routeRequested) {
            int butcount = 0;

            butcount += controller.findItem(509) != null ? 1 : 0;
            butcount += controller.findItem(508) != null ? 1 : 0;
            butcount += controller.findItem(504) != null ? 1 : 0;
            butcount += controller.findItem(83) != null ? 1 : 0;
            butcount += controller.findItem(84) != null ? 1 : 0;
            butcount += controller.findItem(85) != null ? 1 : 0;
            butcount += deleteAll == false && controller.findItem(507) != null ? 1 : 0;
        }

    }
}
