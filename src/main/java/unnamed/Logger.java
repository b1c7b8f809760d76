/*
 * Routes log messages from static entry points through a shared instance into one writer that
 * filters by a verbosity level, prints to standard output and appends each accepted entry to a
 * record store. The level is set once from DeviceConfig.debugMode when the class loads. Lower
 * numbers are more severe, and an entry is kept only when its number does not exceed the
 * configured level. readStoredLog joins the stored entries and closes the store, after which the
 * next accepted entry reopens it.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public class Logger
{
    /**
     * Highest level number still written; stays at 30 when debugMode matches none of the names
     * below.
     */
    private static byte level = 0x1e;
    private static int messageCount = 0;
    private static Logger instance;
    /**
     * Tracks whether store holds an open record store; both writeEntry and readStoredLog open it
     * lazily, and readStoredLog clears this flag after closing.
     */
    private static boolean storeOpen;
    private static RecordStore store;

    static 
    {
        String logName;
        // Names compare case-insensitively, so "DEBUG1" and "debug1" both give level 10.
        if ((logName = DeviceConfig.debugMode).equalsIgnoreCase("error"))
            level = 2;
        else if (logName.equalsIgnoreCase("warning"))
            level = 3;
        else if (logName.equalsIgnoreCase("info"))
            level = 5;
        else if (logName.equalsIgnoreCase("debug1"))
            level = 10;
        else if (logName.equalsIgnoreCase("debug2"))
            level = 20;
        else if (logName.equalsIgnoreCase("debug3"))
            level = 30;
        else if (logName.equalsIgnoreCase("none"))
            level = 0;
        else if (logName.equalsIgnoreCase("sys"))
            level = 1;

        // With level 0 the filter in writeEntry drops everything from error, warning and info,
        // whose levels are 2, 3 and 5.
        if (level > 0)
        {
            instance = new Logger();
        }
        else
        {
            instance = new DefaultNavMenu();
        }

        new Object()
        {
        };
    }

    public static void logWithLevel(byte levelId, Object source, String message)
    {
        // The given levelId goes through the same filter, so with level 10 a call with 20 is
        // dropped while one with 10 is written.
        Logger.instance.write(levelId, source.getClass().getName(), message);
    }

    public static void error(Object source, String message)
    {
        Logger.instance.write((byte) 2, source.getClass().getName(), message);
    }

    public static void error(Object source, String message, Exception ex)
    {
        // Goes straight to writeEntry because write has no exception parameter.
        writeEntry((byte) 2, source.getClass().getName(), message, ex);
    }

    public static void warning(Object source, String message)
    {
        Logger.instance.write((byte) 3, source.getClass().getName(), message);
    }

    public static void info(Object source, String message)
    {
        Logger.instance.write((byte) 5, source.getClass().getName(), String.valueOf(message));
    }

    private void write(byte levelId, String category, String message)
    {
        writeEntry(levelId, category, message, null);
    }

    private static void writeEntry(byte levelId, String category, String message, Exception ex)
    {
        // Example: with level 5, error (2), warning (3) and info (5) pass, while a level 10 entry
        // is dropped without being counted, printed or stored.
        if (levelId <= Logger.level)
        {
            Logger.messageCount = Logger.messageCount + 1;
            StringBuffer buf;
            (buf = new StringBuffer()).append("[").append(Logger.levelName(levelId)).append("]");
            // Produces text such as "[WARNING]some.Class:message"; a level with no name in
            // levelName shows as "[null]".
            buf.append(category).append(":").append(message);
            if (ex != null)
            {
                // The exception's string form follows the message with no separator.
                buf.append(ex);
                System.out.println(buf.toString());
                // Stack traces are printed only at level 10 or above.
                if (Logger.level >= 10)
                    ex.printStackTrace();
            }
            else
                System.out.println(buf.toString());

            // Every entry that passes the level is also stored for readStoredLog.
            try
            {
                if (!Logger.storeOpen)
                {
                    Logger.store = RecordStore.openRecordStore("amaze_store_debugRS", true);
                    Logger.storeOpen = true;
                }
                // The trailing space separates entries once readStoredLog joins the records; bytes
                // use the platform default encoding.
                byte[] record = buf.append(' ').toString().getBytes();
                Logger.store.addRecord(record, 0, record.length);
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Returns null when logging is off, otherwise the stored entries joined in record order, or an
     * empty string if the store cannot be opened.
     */
    public static String readStoredLog()
    {
        byte[] buf;
        String result = "";
        if (Logger.level == 0)
            return null;
        if (!Logger.storeOpen)
            try
            {
                Logger.store = RecordStore.openRecordStore("amaze_store_debugRS", true);
                Logger.storeOpen = true;
            }
            catch (Exception e) 
            {
            }

        if (Logger.storeOpen)
        {
            try
            {
                int count = Logger.store.getNumRecords();
                // Reads record IDs 1 through the record count; any failure ends the loop and keeps
                // the text joined so far.
                for (int i = 1; i <= count; i++)
                {
                    buf = Logger.store.getRecord(i);
                    result = new StringBuffer().append(result).append(new String(buf)).toString();
                }
            }
            catch (Exception e) {
            }
            try
            {
                // Closing clears storeOpen, so the next writeEntry reopens the store instead of
                // using the closed handle.
                Logger.store.closeRecordStore();
                Logger.storeOpen = false;
            }
            catch (Exception e) 
            {
            }
        }
        return result;
    }

    public static byte getLevel()
    {
        return Logger.level;
    }

    /**
     * Levels without a name here give null.
     */
    public static String levelName(byte levelId)
    {
        switch (levelId)
        {
            case 2:
                return "ERROR";
            case 3:
                return "WARNING";
            case 5:
                return "INFO";
            case 10:
                return "DEBUG 1";
            case 20:
                return "DEBUG 2";
            case 30:
                return "DEBUG 3";
            case 1:
                return "sys";
            default:
                return null;
        }
    }
}
