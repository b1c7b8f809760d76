/*
 * Represents one friend in a list by reading the FirstName, LastName, Time and IsMe values through
 * getExtra, plus the address that TemplateFormatter produces, and turning them into display text.
 * paintItem gives the controller a TreeNode whose name is the text from getLabel and whose value
 * is the item itself. getLabel builds a name line, a location line and a time from formatTime and
 * getMonthName, while getDisplayLabel builds only names and address. Labels are rebuilt on every
 * call, so the time text follows the clock.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class FriendListItem extends ForecastItem {
    /**
     * Uses the image cache entry for the placeholder image path as the starting icon; paintItem
     * later passes whatever icon holds at that moment.
     */
    public FriendListItem() {
        LazyImage loadedIcon = ImageCache.getInstance()
                .getOrCreateEntry((byte) 3, "app/noFriendImage_icon.png");
        this.icon = loadedIcon;
    }

    public void paintItem(ScreenController controller, int targetScreenId,
            int x, int y, int containerWidth) {
        // The label is computed at paint time, and the node's value points back to this item so
        // the receiver of the panel can reach it.
        TreeNode childNode = new TreeNode();
        childNode.name = getLabel();
        childNode.value = this;
        controller.addPanelWithAi(targetScreenId, childNode, this.icon,
                containerWidth, y);
    }

    /**
     * Joins the trimmed first and last name with one space and skips empty parts; e.g. " Ann " and
     * "Lee" give "Ann Lee", a first name alone gives "Ann " with its space, and no names give an
     * empty string.
     */
    public String getShortName() {
        StringBuffer nameBuffer = new StringBuffer();
        String firstName = getExtra("FirstName");
        if (!UnitFormatter.isEmpty(firstName)) {
            nameBuffer.append(firstName.trim()).append(" ");
        }
        String lastName = getExtra("LastName");
        if (!UnitFormatter.isEmpty(lastName)) {
            nameBuffer.append(lastName.trim());
        }
        return nameBuffer.toString();
    }

    public String getLabel() {
        StringBuffer labelBuffer = new StringBuffer();
        boolean showAddress = false;

        String firstName = getExtra("FirstName");
        if (!UnitFormatter.isEmpty(firstName)) {
            labelBuffer.append(firstName.trim()).append(" ");
        }

        String lastName = getExtra("LastName");
        if (!UnitFormatter.isEmpty(lastName)) {
            labelBuffer.append(lastName.trim()).append(" ").append('\n');
        }

        // A formatted address wins over raw coordinates. A valid location without an address gets
        // a placeholder text and is recorded through setCategoryCode.
        String formattedAddress = TemplateFormatter.format(this);
        if (!UnitFormatter.isEmpty(formattedAddress)) {
            labelBuffer.append(formattedAddress).append(" ").append('\n');
            showAddress = true;
        } else if (this.extraData != null && this.extraData.isValid()) {
            labelBuffer.append(Localizer.getInstance().getString(
                    "LocationWithoutAddress")).append(" ").append('\n');
            showAddress = true;
            setCategoryCode("LocationWithoutAddress");
        } else {
            labelBuffer.append(Localizer.getInstance().getString(
                    "NoLocationReported")).append(" ").append('\n');
            showAddress = true;
        }

        // All three location branches above set showAddress to true, so the strip below runs
        // exactly when no Time value exists; a Time value clears the flag and the time text ends
        // the label instead.
        String timeString = getExtra("Time");
        if (!UnitFormatter.isEmpty(timeString)) {
            String formattedTime = formatTime(timeString).trim();
            labelBuffer.append(formattedTime);
            showAddress = false;
        }

        // Drops the last two characters, the " \n" left after the location line; e.g. "Ann Lee
        // \nMain St \n" becomes "Ann Lee \nMain St".
        if (showAddress) {
            String removeLast = labelBuffer.toString().substring(0, labelBuffer.length() - 2);
            labelBuffer.setLength(removeLast.length());
        }

        // Only the second-to-last character is checked; a comma there is deleted and the final
        // character kept, while commas elsewhere stay.
        if (labelBuffer.charAt(labelBuffer.length() - 2) == ',') {
            labelBuffer.deleteCharAt(labelBuffer.length() - 2);
        }

        return labelBuffer.toString();
    }

    /**
     * Builds only the name lines and the formatted address, with no placeholder for a missing
     * location and no time; the address is followed by one space, so e.g. "Ann Lee \nMain St "
     * comes back with that trailing space.
     */
    public String getDisplayLabel() {
        StringBuffer labelBuffer = new StringBuffer();
        boolean showAddress = false;

        String firstName = getExtra("FirstName");
        if (!UnitFormatter.isEmpty(firstName)) {
            labelBuffer.append(firstName.trim()).append(" ");
        }

        String lastName = getExtra("LastName");
        if (!UnitFormatter.isEmpty(lastName)) {
            labelBuffer.append(lastName.trim()).append(" ").append('\n');
            showAddress = true;
        }

        String formattedAddress = TemplateFormatter.format(this);
        if (!UnitFormatter.isEmpty(formattedAddress)) {
            labelBuffer.append(formattedAddress).append(" ");
            showAddress = true;
        }

        if (showAddress) {
            String removeLast = labelBuffer.toString().substring(0, labelBuffer.length() - 2);
        }

        if (labelBuffer.length() >= 2 && labelBuffer.charAt(labelBuffer.length() - 2) == ',') {
            labelBuffer.deleteCharAt(labelBuffer.length() - 2);
        }

        return labelBuffer.toString();
    }

    /**
     * Reads the string as epoch milliseconds, and Long.parseLong throws NumberFormatException for
     * non-numeric text, which reaches getLabel. Under a day it returns a localized template with
     * {0} replaced by the count; from 24 hours on it returns an absolute date and time.
     */
    private String formatTime(String millisString) {
        long timeMillis = Long.parseLong(millisString);
        long currentTime = System.currentTimeMillis();
        // Integer division floors each unit, and anything under a minute counts as one minute;
        // e.g. 30 seconds gives 1 minute and 150 minutes gives 2 hours.
        long elapsedSeconds = (currentTime - timeMillis) / 1000;
        long elapsedMinutes = elapsedSeconds / 60;
        if (elapsedMinutes < 1) {
            elapsedMinutes = 1;
        }
        long elapsedHours = elapsedMinutes / 60;

        // At 24 hours or more the text is the month name, day, year and zero-padded 24-hour time
        // from the default Calendar; e.g. hour 9 and minute 5 end the text with "09:05".
        if (elapsedHours >= 24) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(timeMillis));
            String timePrefix1 = (cal.get(Calendar.HOUR_OF_DAY) < 10) ? "0" : "";
            String timePrefix2 = (cal.get(Calendar.MINUTE) < 10) ? "0" : "";
            return new StringBuffer()
                    .append(getMonthName(cal.get(Calendar.MONTH))).append(" ")
                    .append(cal.get(Calendar.DATE)).append(" ")
                    .append(cal.get(Calendar.YEAR)).append(" ")
                    .append(timePrefix1).append(cal.get(Calendar.HOUR_OF_DAY)).append(":")
                    .append(timePrefix2).append(cal.get(Calendar.MINUTE))
                    .toString();
        }

        String timeText = null;
        int displayValue = 0;

        // From 60 minutes up the hour count is shown, otherwise minutes; a count of exactly 1
        // picks the singular key, e.g. 90 minutes gives 1 with hourAgo and 150 minutes gives 2
        // with hoursAgo.
        if (elapsedMinutes >= 60) {
            displayValue = (int) elapsedMinutes / 60;
            if (displayValue > 1) {
                timeText = Localizer.getInstance().getString("hoursAgo");
            } else {
                timeText = Localizer.getInstance().getString("hourAgo");
            }
        } else {
            displayValue = (int) elapsedMinutes;
            if (displayValue > 1) {
                timeText = Localizer.getInstance().getString("minutesAgo");
            } else {
                timeText = Localizer.getInstance().getString("minuteAgo");
            }
        }

        return UnitFormatter.replaceAll(timeText, "{0}", Integer.toString(displayValue));
    }

    /**
     * Maps a Calendar month constant to its localized name; any value outside JANUARY to DECEMBER,
     * such as Calendar.UNDECIMBER, returns an empty string.
     */
    private static String getMonthName(int monthIndex) {
        String monthName = "";
        Localizer localizer = Localizer.getInstance();
        switch (monthIndex) {
            case Calendar.JANUARY:
                monthName = localizer.getString("JANUARY");
                break;
            case Calendar.FEBRUARY:
                monthName = localizer.getString("FEBRUARY");
                break;
            case Calendar.MARCH:
                monthName = localizer.getString("MARCH");
                break;
            case Calendar.APRIL:
                monthName = localizer.getString("APRIL");
                break;
            case Calendar.MAY:
                monthName = localizer.getString("MAY");
                break;
            case Calendar.JUNE:
                monthName = localizer.getString("JUNE");
                break;
            case Calendar.JULY:
                monthName = localizer.getString("JULY");
                break;
            case Calendar.AUGUST:
                monthName = localizer.getString("AUGUST");
                break;
            case Calendar.SEPTEMBER:
                monthName = localizer.getString("SEPTEMBER");
                break;
            case Calendar.OCTOBER:
                monthName = localizer.getString("OCTOBER");
                break;
            case Calendar.NOVEMBER:
                monthName = localizer.getString("NOVEMBER");
                break;
            case Calendar.DECEMBER:
                monthName = localizer.getString("DECEMBER");
                break;
        }
        return monthName;
    }

    /**
     * True only when the IsMe extra is exactly "1"; a missing value, "true" or " 1" all give
     * false.
     */
    public boolean serializeSlots() {
        boolean isMe = "1".equals(getExtra("IsMe"));
        return isMe;
    }
}
