package unnamed;

import java.util.Hashtable;

/**
 * Holds the application's display strings, keyed by tag.
 */
public final class StringResources
{

   /**
    * Tag for create new user string. 
    */
   public static String createNewUserKey = "CreateNewUser";
   
   /**
    * Waiting message key.
    */
   public static String msgWaitKey = "MsgWait";
   
   /**
    * Tag for renaming a favorite.
    */
   public static String tagRenameFavoriteKey = "TagRenameFavorite";

   /**
    * Tag for the exit confirmation when the application can't keep running.
    */
   public static String exitNotMultitaskingKey = 
      "ConfirmBeforeExitApplicationNotMultitasking";
   
   /**
    * Tag for the exit confirmation when the application keeps running.
    */
   public static String exitMultitaskingKey = 
      "ConfirmBeforeExitApplicationMultitasking";

   // Singleton instance
   private static StringResources instance = new StringResources();

   private Hashtable strings;

   /**
    * Set once the strings have been loaded from dictionary data.
    */
   public boolean overridesLoaded = false;


   /**
    * Returns the singleton instance
    * @return Static instance of this class
    */
   public static StringResources getInstance()
   {
      // The instance is built when the class loads, so its constructor's calls into AppConfig run
      // at that point.
      return instance;
   }


   /**
    * Private constructor, no instantiation outside methods
    */
   private StringResources()
   {
      // These built-in texts hold only until dictionary data is loaded; loadOverrides clears them
      // all.
      strings = new Hashtable();

      strings.put("TLogin", "Login");
      strings.put("un", "Username");
      strings.put("pw", "Password");
      
      strings.put("TRegConf", "Regional Settings");
      strings.put("FLang", "Language");
      
      strings.put("FSndLang", "Sound");
      strings.put("Metric", "Metric/Kph/Celcius");
      strings.put("Imperial", "Imperial/Mph/Fahrenheit");
                
      strings.put("FMeasureMethod", "Measurement Method");
      
      strings.put("FState", "State");   
      
      strings.put("BApply", "Apply");
      strings.put("THlp", "Help");
      

      strings.put("MOptions", "Options");
      // Exit and problem texts come from AppConfig rather than literals.
      strings.put("MExit", AppConfig.getExitText());
      strings.put("BSelect", "Select");
      strings.put("ClsCombo", "Close");
      
      // Error messages
      strings.put(msgWaitKey, msgWaitKey);
      strings.put("EComProb", AppConfig.getProblemMessage());

      // Versions messages
      strings.put("message_must", 
                  "There is a new version, you must download it.");
      strings.put("message_optional", 
                  "There is a new version, you may download it.");

      // fontChecker is kept in every table, built-in or loaded, so other code can rely on finding
      // it.
      strings.put("fontChecker", "NFHR-gjpqy-acemnrsz");
      
      strings.put(exitNotMultitaskingKey, 
         "browsing to this site will close Trekko." +
         "You can restart Trekko later. Are you sure you want to close Trekko now?");
         
      strings.put(exitMultitaskingKey, 
            "Trekko will keep runing in the background while you surf" + 
  			" to this site. You can switch back to it at any time. Do you want" +
      		" to proceed?");
      
      strings.put("BNo", "No");
      strings.put("BOk", "Ok");
      strings.put("BYes", "Yes");
      strings.put("MsgConfirmNotAuthenticated", "Not Authenticated. Try again");
      strings.put("MsgConfirmExit", "Are you sure you want to exit?");
      
      strings.put(createNewUserKey, "Create New User");
      
      strings.put("ConfirmBrandDataIsUpdated", 
            "Application data has to be updated, please confirm");
      
      strings.put("QuestionUpdateSounds", 
            "There is a new sound update available. Would you like to download" +
            " it now?");
            
      strings.put("SelectState", "Select State");
      
      strings.put("MsgClsApp", "Please wait while application is closing");
      
      strings.put("MsgWaitBrandDataIsUpdated", "Updating resources data");      
      
      strings.put("BDownldNow", "Now");
      strings.put("BDownldLater", "Later");
      strings.put("BCont", "Continue");
      strings.put("MsgYouShouldFillNextFields", "Please fill in:");
      
      strings.put("ClsMenu", "Close Menu");
      strings.put("MMain", "Main Menu");
      
   }

   /**
    * Loads the given dictionary data and stores it for later use.
    * @param tag the dictionary data, one "key=value" per line
    */
   public final void showMessage(String tag)
   {
      // Always stores the data, so it is reloaded by loadStoredOverrides on the next start.
      displayMessage(tag, true);
   }

   /**
    * Replaces the strings with the given dictionary data and refreshes
    * the unit names and the screen.
    * @param dictData the dictionary data, one "key=value" per line
    * @param storeData whether to store the data
    */
   private void displayMessage(String dictData, boolean storeData) 
   {
      // Each line is one "key=value" entry; the unit names and screen are refreshed only after the
      // whole table is replaced.
      loadOverrides(StringUtils.split(dictData, '\n'));
      StringUtils units = StringUtils.getInstance();
      units.setUnitNames(translate("FeetUnitLong"), translate("FeetUnitShort"), 
            translate("MileUnitLong"), translate("MileUnitShort"), 
            translate("MPH"),  
            translate("MeterUnitLong"), translate("MeterUnitShort"), 
            translate("KilometerUnitLong"), translate("KilometerUnitShort"), 
            translate("KPH"));
      AppContext.getInstance().mainScreen.refresh();
      if (storeData)
      {
         DataStore.getInstance();
         // Any earlier stored dictionary is cleared before the new data is saved.
         DataStore.clearDict();
         DataStore.getInstance().saveDictEntry(dictData);
      }
   }

   /**
    * Returns the text for the given tag, or the tag itself if there is none.
    * @param tag the string tag
    * @return the text
    */
   public final String translate(String tag)
   {
      return lookup(tag, tag);
   }

   /**
    * Returns the text for the given tag. An empty text gives the tag itself.
    * @param tag the string tag
    * @param defaultValue returned if the tag is unknown
    * @return the text
    */
   public final String lookup(String tag, String defaultValue)
   {
      String retVal = defaultValue;
      if (strings.containsKey(tag))
      {
         retVal = (String) strings.get(tag);
         // A tag mapped to an empty text returns the tag, not defaultValue; only an unknown tag
         // gives defaultValue.
         if (StringUtils.isEmpty(retVal)) retVal = tag;
      }
      return retVal;
   }

   /**
    * Replaces all strings with the given "key=value" lines.
    * @param data the lines
    */
   private void loadOverrides(String[] data)
   {
      // Every built-in text is dropped, so a key the data lacks now resolves to its tag in
      // translate.
      strings.clear();
      // Put first so a loaded fontChecker line can override it.
      strings.put("fontChecker", "NFHR-gjpqy-acemnrsz");
      for (int n = 0; n < data.length; n++)
      {
         int len = data[n].length();
         // Shorter lines are skipped; the shortest usable line is like "a=b". A line of three or
         // more characters with no '=' is skipped too.
         if ((len >= 3) && (data[n].indexOf('=') >= 0))
         {
            int div = data[n].indexOf('=');
            // Only the first '=' splits, so the value may itself contain '='. A repeated key keeps
            // its last value.
            strings.put(data[n].substring(0,div), data[n].substring(div + 1, len));
         }
      }
      // A loaded fontChecker with an empty value is put back to the built-in one.
      if (StringUtils.isEmpty((String) strings.get("fontChecker")))
      {
         strings.put("fontChecker", "NFHR-gjpqy-acemnrsz");
      }
      overridesLoaded = true;
   }

   /**
    * Loads the stored dictionary data, if any.
    * @return true if stored data was loaded
    */
   public final boolean loadStoredOverrides()
   {
      String stored = DataStore.getInstance().getDictEntry();
      if ((stored != null) && (stored.length() != 0))
      {
         // Passes false so the data just read from the store is not written back.
         displayMessage(stored, false);
         return true;
      }
      else
      {
         return false;
      }
   }
   

   /**
    * Sets the text for a key, unless the text is blank.
    * @param key the string tag
    * @param value the text
    */
   public final void putText(String key, String value)
   {
      // A value of only whitespace is ignored and the old text stays; a null value throws.
      if ((strings != null) && (!StringUtils.isEmpty(value.trim())))
      {
         strings.put(key, value);
      }
   }
}
