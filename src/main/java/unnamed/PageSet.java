/*
 * Holds one profile's settings and its list of route cells. setBytes reads the fields back in a
 * fixed order through ByteFieldReader, and getBytes2 writes them as a '#'-separated record under
 * format version 21. If the resource string or the trailing block fails to read, setBytes sets
 * brandVersion to -7 and goes on. It ends with applyBrand, which derives cell flags from
 * selectedCell and then recomputes summary flags against soundD and soundE. getEntry and getCell
 * decode a key as cell index times 100 plus item index. Resource and extras tables are kept as
 * hashtables and written back as line-based text.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class PageSet implements ByteSerializable {
  public boolean nightModeOption = true, showA = true;
  public boolean flagA = false;
  public boolean flagB = false;
  /**
   * mode starts at the configured maximum zoom, and navMode is 1 only when that maximum is
   * positive. layoutType starts at 2 in demo builds and 1 otherwise.
   */
  public int version = 0, pageSizeChoice = 100, pageVersion = 1, pageCount = 1, cellMode, mapScreenId = 1103, selectedIndex = 0, volumeLevel = 0, orientation = 1, unitSystem = 0, mode = AppConfig.getMaxZoom(), dataType = 0, refreshInterval = 30, flags = 0, levels = 1, columns = 0, layoutType = AppConfig.isDemo() ? 2 : 1, navMode = AppConfig.getMaxZoom() > 0 ? 1 : 0, friendsUpdateInterval = 5, pushIntervalMinutes = -1, focusMode = 1, gridWidth = 1, gridHeight = 1;
  /**
   * soundA to soundE hold the values passed to setBrandTitle, setBrandCharset, setBrandStates,
   * setBrandServer and setBrandLanguages; updateFlags compares cell codes with soundD and soundE.
   */
  public String defaultCharset, sponsorId = "", userName = null, password = null, brandVersion = "-1", tagLine = "", charset = "ascii", country, friendsServiceId = "", sponsorWebUrl = "", sponsorText = "", soundVersion = "", endPage = "", sponsorAddress = "", locale, pendingEnd =null, brandName = null, sponsorImageUrl = "", region, sponsorName = "", sponsorPhone = "", serverUrl = "", brandUrl = "", selectedCell = "", footerCode = "", cellTitle = "", soundE = "", soundD = "", soundC = "", soundB = "", soundA = "", dictionaryVersion = "", sponsorSoundUrl = "", notes = "", pendingTitle = null, pendingCharset = null, defaultFont = "0", sponsorAudioUrl = "", userAgent = AppConfig.getUserAgent();
  public int brandId = 0, brandFlags = 0, friendsMode = 0, showWeather = 0, layoutMode = 0, pinsEnabled = 0, ptType = 0;
  public String brandContact = "", regionServerUrl = "", searchByCall = "", systemMessage = "", languageCode = "", downloadBase = null, sponsorFallback = "";
  public boolean quietMode = false, autoRecalc = false, navAllowed = false, coordsOff = false, simulated = false, plusAllowed = false;
  private String baseTitle = "";
  /**
   * Filled by addCategory in stored order; sortCells may reorder it when cellMode is not 0.
   */
  public RouteEntry[] cells;
  public String[] soundFiles;
  public int lineHeight = -1;
  /**
   * Stored as a presence flag plus the location's own bytes; setLastPosition copies into this
   * object instead of replacing it.
   */
  public Location lastPosition = null;
/**
 * hasSelectedCell, hasUnknownCell and hasExtraCell are recomputed by updateFlags and are not
 * serialized.
 */
public boolean visible = true, walking = false, sentFlag = false, locked = false, autoSave = true, hasSelectedCell, hasUnknownCell, hasExtraCell;
public double scaleX = -1, scaleY = -1;
private double ratio = -1;
private long timestamp = 0;
/**
 * cellWeightSum is the total item count over all cells, built by addCategory and used to size the
 * buildEntries array; activeState 1 means active.
 */
private int cellWeightSum, activeState = 1;
  /**
   * Extra key=value strings parsed from the text passed to setProvidersRadius.
   */
  private Hashtable extras;
  /**
   * resources maps a key to a TreeNode whose children are name and value pairs; pageIndexes maps a
   * string key to an Integer.
   */
  private Hashtable resources, pageIndexes = new Hashtable();
  private int mergeLevel = 0;
  /**
   * Receives the legacyProfile flag and layer resets, and supplies placesHolder, clientName and
   * cached values.
   */
  private MapController owner = null;
  public String trackingServiceId = "";
  /**
   * Country, locale and region default to Germany and the charset to ascii until setBytes or
   * applyLocale replaces them.
   */
  public PageSet(MapController owner) {
    super();
    country = "Germany";
    locale = "Germany";
    region = "Germany";
    defaultCharset =  "ascii";
    pendingCharset = null;
    pendingTitle = null;
    this.owner = owner;
  }

  /**
   * Reads fields in exactly the order getBytes2 writes them, so any added or moved field must
   * change in both methods. If the first int cannot be read, the method returns with no field
   * changed. A format version below 21 marks the owner's profile as legacy.
   */
  public final void setBytes(byte[] params) {
    try {
      ByteFieldReader reader = new ByteFieldReader(params);

      int formatVersion;
      try {
        formatVersion = reader.readInt();
        this.owner.legacyProfile = false;
        if(formatVersion < 21) {
          this.owner.legacyProfile = true;
        }
      } catch(Exception e) {
        return;
      }

      this.version = reader.readInt();
      this.flags = reader.readInt();
      this.userName = reader.readString();
      this.password = reader.readString();
      this.brandId = reader.readInt();
      this.brandVersion = reader.readString();
      this.brandName = reader.readString();
      this.defaultCharset = reader.readString();
      this.baseTitle = reader.readString();
      this.dictionaryVersion = reader.readString();
      this.charset = reader.readString();
      this.setCountry(reader.readString());
      this.region = reader.readString();
      this.locale = reader.readString();
      this.unitSystem = reader.readInt();
      this.mode = reader.readInt();
      this.orientation = reader.readInt();
      this.pageVersion = reader.readInt();
      this.pageCount = reader.readInt();
      // A stored column value of 1 is read back as 0, and any other value is kept; for example, 1
      // gives 0 and 3 gives 3.
      int columnValue;
      if((columnValue = reader.readInt()) == 1) {
        this.columns = 0;
      } else {
        this.columns = columnValue;
      }

      this.layoutType = reader.readInt();
      this.navMode = reader.readInt();
      // These five strings go to soundA, soundB, soundC, soundD and soundE. Empty strings become
      // "0", or "-1" for soundE.
      this.setBrandTitle(reader.readString());
      this.setBrandCharset(reader.readString());
      this.setBrandStates(reader.readString());
      this.setBrandServer(reader.readString());
      this.setBrandLanguages(reader.readString());
      this.tagLine = reader.readString();
      this.sponsorId = reader.readString();
      this.sponsorImageUrl = reader.readString();
      this.sponsorName = reader.readString();
      this.sponsorPhone = reader.readString();
      this.sponsorWebUrl = reader.readString();
      this.sponsorAddress = reader.readString();
      this.sponsorText = reader.readString();
      this.brandUrl = reader.readString();
      this.sponsorAudioUrl = reader.readString();
      this.cellMode = reader.readInt();
      this.cellTitle = reader.readString();
      this.setVolumeLevel(reader.readInt());
      this.pageSizeChoice = reader.readInt();
      // Three stored strings are read and dropped; getBytes2 writes "-1", "" and "" in their
      // place.
      reader.readString();
      reader.readString();
      reader.readString();
      this.dataType = reader.readInt();
      this.refreshInterval = reader.readInt();
      this.lineHeight = reader.readInt();
      this.scaleX = reader.readDouble();
      this.scaleY = reader.readDouble();
      this.ratio = reader.readDouble();
      this.mergeLevel = reader.readInt();
      this.defaultFont = reader.readString();

      // A resource block that fails to parse only sets brandVersion to -7. Reading continues with the
      // next field.
      try {
        this.setProviderClasses(reader.readString());
      } catch(Exception e) {
        this.brandVersion = "" + -7;
      }

      this.activeState = reader.readInt();
      // A flag of 1 means a serialized Location follows, which the Location constructor reads from
      // the same reader.
      if(reader.readInt() == 1) {
        this.lastPosition = new Location(reader);
      }

      int cellCount;
      // The array is sized here to the stored count, so addCategory reuses it and fills one slot
      // per call.
      this.cells = new RouteEntry[cellCount = reader.readInt()];

      for(int cellIndex = 0; cellIndex < cellCount; ++cellIndex) {
        this.addCategory(reader.readString(), cellCount, cellIndex, formatVersion);
      }

      // Everything from here on is read in one block. A failure sets brandVersion to -7 but keeps the
      // fields already read, and applyBrand still runs.
      try {
        this.selectedIndex = reader.readInt();
        this.setProvidersRadius(reader.readString());
        this.serverUrl = reader.readString();
        // This applies only when no LN-URL property is configured. A stored url that differs from
        // AppConfig.getVersion becomes the default unit system. In a legacy profile it is first
        // replaced by that version value.
        if(UnitFormatter.isEmpty(AppConfig2.getInstance().getStringProperty("LN-URL", ""))) {
          if(!UnitFormatter.isEmpty(this.serverUrl)) {
            if(!this.serverUrl.equals(AppConfig.getVersion())) {
              if(this.owner.legacyProfile) {
                this.serverUrl = AppConfig.getVersion();
              }

              UnitSettings.defaultUnitSystem = this.serverUrl;
            }
          }
        }

        this.sentFlag = 1 == reader.readInt();
        this.selectedCell = reader.readString();
        int entryCount = reader.readInt();
        // Rebuilt from scratch so that entries from an earlier load do not remain.
        this.pageIndexes = new Hashtable();

        for(int entryIndex = 0; entryIndex < entryCount; ++entryIndex) {
          String key = reader.readString();
          int pageIndex = reader.readInt();
          this.pageIndexes.put(key, new Integer(pageIndex));
        }

        this.timestamp = reader.readLong();
        this.trackingServiceId = reader.readString();
        this.autoSave = 1 == reader.readInt();
        this.focusMode = reader.readInt();
        this.sponsorSoundUrl = reader.readString();
        this.soundVersion = reader.readString();
        this.endPage = reader.readString();
        this.showA = 1 == reader.readInt();
        this.nightModeOption = 1 == reader.readInt();
        this.gridWidth = reader.readInt();
        this.gridHeight = reader.readInt();
        this.footerCode = reader.readString();
        this.flagA = 1 == reader.readInt();
        this.flagB = 1 == reader.readInt();
        this.mapScreenId = reader.readInt();
        this.visible = 1 == reader.readInt();
        this.setFriendsProviderId(reader.readString());
        this.friendsUpdateInterval = reader.readInt();
        this.pushIntervalMinutes = reader.readInt();
        this.levels = reader.readInt();
      } catch(Exception e) {
        this.brandVersion = "" + -7;
      }

      // Runs after both partial-failure blocks, so cell flags are derived from whatever was read.
      this.applyBrand();
    } catch(DisplaySwitchException e) {
      ;
    }

  }
  /**
   * Does nothing when cellMode is 0 or there are no cells. Otherwise cells are ordered by the name
   * of their first alias, and each is told its new index through refreshItemIds.
   */
  private void sortCells() {
    if(this.cellMode != 0 && this.cells != null && this.cells.length >= 1) {
      TreeNode root = new TreeNode();
      int count = this.cells.length;

      int i;
      for(i = 0; i < count; ++i) {
        root.addChild(new TreeNode(this.cells[i].aliases[0], this.cells[i]));
      }

      root.sortByName();

      for(i = 0; i < count; ++i) {
        this.cells[i] = (RouteEntry)root.getChild(i).value;
        this.cells[i].refreshItemIds(i);
      }

    }
  }

  /**
   * Flags each cell whose code equals selectedCell and clears all others, unless selectedCell is
   * empty or "-1", in which case existing flags stay. Example: selectedCell "B" with cells coded
   * A, B, C flags only B.
   */
  public final void applyBrand() {
    if(this.cells != null && !UnitFormatter.isEmpty(this.selectedCell) && !this.selectedCell.equals("-1")) {
      for(int i = 0; i < this.cells.length; ++i) {
        this.cells[i].flagged = this.cells[i].code.equals(this.selectedCell);
      }
    }

    if(this.cellMode == 1) {
      this.owner.resetLayers();
    }

    this.updateFlags();
  }

  /**
   * Writes format version 21 first and clears the owner's legacy flag, since the record is written
   * in the current layout. Fields are separated by '#', and UnitFormatter turns the text into
   * bytes.
   */
  public final byte[] getBytes2() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(21).append("#");
    this.owner.legacyProfile = false;
    buffer.append(this.version).append("#");
    buffer.append(this.flags).append("#");
    buffer.append(this.getUserName()).append("#");
    buffer.append(this.getPassword()).append("#");
    buffer.append(this.brandId).append("#");
    buffer.append(this.brandVersion).append("#");
    buffer.append(this.brandName).append("#");
    buffer.append(this.defaultCharset).append("#");
    buffer.append(this.baseTitle).append("#");
    buffer.append(this.dictionaryVersion).append("#");
    buffer.append(this.charset).append("#");
    buffer.append(this.country).append("#");
    buffer.append(this.region).append("#");
    buffer.append(this.locale).append("#");
    buffer.append(this.unitSystem).append("#");
    buffer.append(this.mode).append("#");
    buffer.append(this.orientation).append("#");
    buffer.append(this.pageVersion).append("#");
    buffer.append(this.pageCount).append("#");
    buffer.append(this.columns).append("#");
    buffer.append(this.layoutType).append("#");
    buffer.append(this.navMode).append("#");
    buffer.append(this.soundA).append("#");
    buffer.append(this.soundB).append("#");
    buffer.append(this.soundC).append("#");
    buffer.append(this.soundD).append("#");
    buffer.append(this.soundE).append("#");
    buffer.append(this.tagLine).append("#");
    buffer.append(this.sponsorId).append("#");
    buffer.append(this.sponsorImageUrl).append("#");
    buffer.append(this.sponsorName).append("#");
    buffer.append(this.sponsorPhone).append("#");
    buffer.append(this.sponsorWebUrl).append("#");
    buffer.append(this.sponsorAddress).append("#");
    buffer.append(this.sponsorText).append("#");
    buffer.append(this.brandUrl).append("#");
    buffer.append(this.sponsorAudioUrl).append("#");
    buffer.append(this.cellMode).append("#");
    buffer.append(this.cellTitle).append("#");
    buffer.append(this.volumeLevel).append("#");
    buffer.append(this.pageSizeChoice).append("#");
    // Placeholders for the three strings that setBytes reads and discards.
    buffer.append("-1").append("#");
    buffer.append("").append("#");
    buffer.append("").append("#");
    buffer.append(this.dataType).append("#");
    buffer.append(this.refreshInterval).append("#");
    buffer.append(this.lineHeight).append("#");
    buffer.append(this.scaleX).append("#");
    buffer.append(this.scaleY).append("#");
    buffer.append(this.ratio).append("#");
    buffer.append(this.mergeLevel).append("#");
    buffer.append(this.defaultFont).append("#");
    buffer.append(this.serializeResources()).append("#");
    buffer.append(this.activeState).append("#");
    // Writes 0 when there is no position, otherwise 1 followed by the location's own serialized
    // text.
    if(this.lastPosition == null) {
      buffer.append(0).append("#");
    } else {
      buffer.append(1).append("#").append(UnitFormatter.fromBytes(this.lastPosition.getBytes2()));
    }

    if(this.cells == null) {
      buffer.append("0").append("#");
    } else {
      buffer.append(this.cells.length).append("#");

      for(int i = 0; i < this.cells.length; ++i) {
        buffer.append(this.cells[i].toString()).append("#");
      }

      // Recomputes the cell flags so they match the cells just written.
      this.updateFlags();
    }

    buffer.append(this.selectedIndex).append("#");
    buffer.append(this.serializeExtras()).append("#");
    // The written url falls back to UnitSettings.defaultUnitSystem when serverUrl is empty.
    String url = UnitSettings.defaultUnitSystem;
    if(!UnitFormatter.isEmpty(this.serverUrl)) {
      url = this.serverUrl;
    }

    buffer.append(url).append("#");

    buffer.append(this.sentFlag?1:0).append("#");
    buffer.append(this.selectedCell).append("#");
    if(this.pageIndexes == null) {
      buffer.append("0").append("#");
    } else {
      // The count comes first, then key and index pairs in hashtable order, matching the reading
      // loop in setBytes.
      buffer.append(this.pageIndexes.size()).append("#");
      Enumeration keys = this.pageIndexes.keys();

      while(keys.hasMoreElements()) {
        Object key = keys.nextElement();
        buffer.append(key).append("#");
        buffer.append((Integer)this.pageIndexes.get(key)).append("#");
      }
    }

    buffer.append(this.timestamp).append("#");
    buffer.append(this.trackingServiceId).append("#");
    buffer.append(this.autoSave?1:0).append("#");
    buffer.append(this.focusMode).append("#");
    buffer.append(this.sponsorSoundUrl).append("#");
    buffer.append(this.soundVersion).append("#");
    buffer.append(this.endPage).append("#");
    buffer.append(this.showA?1:0).append("#");
    buffer.append(this.nightModeOption?1:0).append("#");
    buffer.append(this.gridWidth).append("#");
    buffer.append(this.gridHeight).append("#");
    buffer.append(this.footerCode).append("#");
    buffer.append(this.flagA?1:0).append("#");
    buffer.append(this.flagB?1:0).append("#");
    buffer.append(this.mapScreenId).append("#");
    buffer.append(this.visible?1:0).append("#");
    buffer.append(this.friendsServiceId).append("#");
    buffer.append(this.friendsUpdateInterval).append("#");
    buffer.append(this.pushIntervalMinutes).append("#");
    buffer.append(this.levels).append("#");
    return UnitFormatter.toBytes(buffer.toString());
  }

  /**
   * Replaces the array when its length differs from count, which discards cells already added.
   * Position 0 restarts the item total, so cells must be added in ascending order from 0 for
   * cellWeightSum to be right. Example: cells with 2, 3 and 1 items give a total of 6.
   */
  public final void addCategory(String params, int count, int position, int formatVersion) {
    if(this.cells == null || this.cells.length != count) {
      this.cells = new RouteEntry[count];
    }

    if(position == 0) {
      this.cellWeightSum = 0;
    }

    this.cells[position] = new RouteEntry(params, position, formatVersion);
    this.cellWeightSum += this.cells[position].getItemCount();
  }

  public final String getPassword() {
    // Returns "" for null, empty, or the text "null" in any case, so getBytes2 does not write the
    // word null.
    return !UnitFormatter.isEmpty(this.password) && !this.password.equalsIgnoreCase("null")?this.password:"";
  }

  public final String getUserName() {
    return !UnitFormatter.isEmpty(this.userName) && !this.userName.equalsIgnoreCase("null")?this.userName:"";
  }

  public final void setBrandStates(String cellCode) {
    // An empty code is stored as "0"; the three setters below follow the same rule for soundA,
    // soundD and soundB.
    this.soundC = cellCode.equals("")?"0":cellCode;
  }

  public final void setBrandTitle(String cellCode) {
    this.soundA = cellCode.equals("")?"0":cellCode;
  }

  public final void setBrandServer(String cellCode) {
    this.soundD = cellCode.equals("")?"0":cellCode;
  }

  public final void setBrandCharset(String cellCode) {
    this.soundB = cellCode.equals("")?"0":cellCode;
  }

  /**
   * Returns the first cell whose code matches, or null when none does or cells is null.
   */
  public final RouteEntry findCell(String params) {
    RouteEntry found = null;
    if(this.cells != null) {
      int count = this.cells.length;

      for(int i = 0; i < count; ++i) {
        if(this.cells[i].code.equals(params)) {
          return this.cells[i];
        }
      }
    }

    return found;
  }

  /**
   * The array is sized from cellWeightSum, which addCategory built up. Cells are sorted first, so
   * entries follow sorted cell order. Each label is the cell name, a space, then the item value.
   */
  public final TreeNode[] buildEntries() {
    // Cells are sorted before the loop, so entry i follows sorted order. The label joins cell name
    // and item name, and the value is the item id.
    TreeNode[] entries = new TreeNode[this.cellWeightSum];
    int position = 0;
    this.sortCells();

    for(int i = 0; i < this.cells.length; ++i) {
      if(this.cells[i] != null) {
        for(int j = 0; j < this.cells[i].getItemCount(); ++j) {
          entries[position++] = new TreeNode(this.cells[i].name + " " + this.cells[i].getItem(j).name, this.cells[i].getItem(j).id);
        }
      }
    }

    return entries;
  }

  public final SearchCriteria getEntry(Integer singletonKey) {
    // Splits the key into cell index key / 100 and item index key % 100. Example: 1203 returns
    // getItem(3) of cells[12].
    int cellIndex = singletonKey.intValue() / 100;
    int itemIndex = singletonKey.intValue() % 100;
    return this.cells[cellIndex].getItem(itemIndex);
  }

  public final RouteEntry getCell(Integer singletonKey) {
    // Uses only the hundreds part of the key, as getEntry does.
    return this.cells[singletonKey.intValue() / 100];
  }

  /**
   * setBytes calls this before cellMode is read, so the layer reset there depends on the cellMode
   * held before loading.
   */
  private void setCountry(String params) {
    this.country = params;
    if(this.cellMode == 1) {
      this.owner.resetLayers();
    }

  }

  public final String getBaseTitle() {
    // A pending title overrides the stored one until reloadTexts copies it over.
    return this.pendingTitle == null?this.baseTitle:this.pendingTitle;
  }

  public final String getDefaultCharset() {
    // Same override rule as getBaseTitle, applied to the charset.
    return this.pendingCharset == null?this.defaultCharset:this.pendingCharset;
  }

  /**
   * Each non-null cell sets at most one flag, checked in order. A code equal to soundD sets
   * hasSelectedCell; otherwise an enhanced cell sets hasExtraCell; otherwise a cell that is
   * neither flagged nor coded soundE sets hasUnknownCell. All three start false and stay false
   * when cells is null.
   */
  private void updateFlags() {
    RouteEntry[] entries = this.cells;
    String selectedCode = this.soundD;
    this.hasSelectedCell = false;
    this.hasUnknownCell = false;
    this.hasExtraCell = false;
    if(entries == null) {
      return;
    }

    for(int i = 0; i < entries.length; ++i) {
      if(entries[i] != null) {
        if(entries[i].code.equals(selectedCode)) {
          this.hasSelectedCell = true;
        } else if(entries[i].enhanced) {
          this.hasExtraCell = true;
        } else if(!entries[i].flagged && !entries[i].code.equals(this.soundE)) {
          this.hasUnknownCell = true;
        }
      }
    }

  }

  public final int getVolume() {
    // volumeLevel indexes UnitSettings.speedLevels, so it must be a valid index there.
    return UnitSettings.speedLevels[this.volumeLevel];
  }

  /**
   * The volumeLevel must lie within UnitSettings.speedLevels. Setting it also sets the player volume to
   * that level.
   */
  public final void setVolumeLevel(int params) {
    this.volumeLevel = params;
    MediaPlayerThread.getInstance().volume = UnitSettings.speedLevels[this.volumeLevel];
  }

  public final void toggleBacklight() {
    // Switches pageSizeChoice between 100 and 20; any other value becomes 100.
    if(this.pageSizeChoice == 100) {
      this.pageSizeChoice = 20;
    } else {
      this.pageSizeChoice = 100;
    }

  }

  public final void setUserAgent(String params) {
    // A null or empty value keeps the current user agent.
    if(params != null && params.length() > 0) {
      this.userAgent = params;
    }

  }

  public final void setBrandLanguages(String params) {
    if(UnitFormatter.isEmpty(params)) {
      this.soundE = "-1";
    } else {
      this.soundE = params;
    }

  }

  public final void setLastPosition(Location params) {
    // The existing Location is copied into; it is created only on the first call.
    if(this.lastPosition == null) {
      this.lastPosition = new Location();
    }

    this.lastPosition.copyFrom(params);
  }

  /**
   * Returns null when no resources are loaded or the key is unknown; a lookup that throws, such as
   * one with a null key, also gives null.
   */
  public final TreeNode getResource(String params) {
    if(this.resources != null) {
      try {
        return (TreeNode)this.resources.get(params);
      } catch(Exception e) {
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * Parses lines of the form key=name*value*name*value*, one TreeNode per line with a child for
   * each name and value pair; a trailing unpaired part is skipped. Empty text or "No resource"
   * leaves the current table alone; otherwise the table is replaced. serializeResources writes
   * this same format.
   */
  public final void setProviderClasses(String names) {
    if(!UnitFormatter.isEmpty(names) && !names.equals("No resource")) {
      String[] lines;
      if((lines = UnitFormatter.splitToStrings(names, '\n')).length < 1) {
        return;
      }

      this.resources = new Hashtable();

      for(int i = 0; i < lines.length; ++i) {
        if(!UnitFormatter.isEmpty(lines[i])) {
          String[] pair = UnitFormatter.splitToStrings(lines[i], '=');
          TreeNode node = new TreeNode();
          String[] parts = UnitFormatter.splitToStrings(pair[1], '*');

          for(int j = 0; j < parts.length - 1; j += 2) {
            node.addChild(new TreeNode(parts[j], parts[j + 1]));
          }

          this.resources.put(pair[0], node);
        }
      }
    }
  }

  /**
   * Returns the aliases of the first cell with the given code, or null when none matches or either
   * input is null.
   */
  public final String[] getPoints(String code) {
    String[] values = null;
    if(this.cells != null && code != null) {
      int count = this.cells.length;
      int found = 0;

      for(int i = 0; found == 0 && i < count; ++i) {
        if(this.cells[i].code.equals(code)) {
          found = 1;
          values = this.cells[i].aliases;
        }
      }

      return values;
    } else {
      return null;
    }
  }

  public final boolean isSoundDisabled() {
    // Sound counts as disabled only when both charset and the owner's clientName are empty.
    return UnitFormatter.isEmpty(this.charset) && UnitFormatter.isEmpty(this.owner.clientName);
  }

  public final void reloadTexts() {
    // Promotes the pending charset and title to the stored fields and clears them, so the getters
    // then return the stored values.
    if(this.pendingCharset != null) {
      this.defaultCharset = this.pendingCharset;
      this.pendingCharset = null;
    }

    if(this.pendingTitle != null) {
      this.baseTitle = this.pendingTitle;
      this.pendingTitle = null;
    }

  }

  public final boolean isActive() {
    return this.activeState == 1;
  }

  /**
   * Marks the profile inactive and saves it at once; a failed save is only printed.
   */
  public final void deactivate() {
    this.activeState = 0;
    this.notifyChange();
  }

  private void notifyChange() {
    try {
      AppStorage.getInstance().saveProfile(this);
    } catch (Throwable e) {
      e.printStackTrace();
    }

  }

  public final void applyLocale(String country, String region, String locale) {
    // The placesHolder locale is set before the fields and applyBrand. The owner's cached values are
    // then cleared so they are rebuilt for the new locale.
    this.owner.placesHolder.setLocale(locale);
    this.country = country;
    this.region = region;
    this.locale = locale;
    this.applyBrand();
    this.owner.setValue(2102, null);
    this.owner.setValue(1022, null);
    this.owner.setValue(10222, null);
    this.owner.setValue(10223, null);
    this.owner.setValue(10221, null);
    this.owner.setValue(10225, null);
    this.owner.setValue(1021, null);
  }

  /**
   * Moves entry to the front of the node stored under key, dropping the first existing child with
   * the same name. Nothing changes if the key is absent or resources is null, because the failed
   * lookup leaves node null.
   */
  public final void updateResource(TreeNode entry, String key) {
    TreeNode node = null;

    try {
      node = (TreeNode)this.resources.get(key);
    } catch(Exception e) {
      ;
    }

    if(node != null) {
      int count = node.getChildCount();

      for(int i = 0; i < count; ++i) {
        if(entry.name.equals(node.getChild(i).name)) {
          node.removeChild(i);
          break;
        }
      }

      node.insertChild(entry, 0);
      this.resources.put(key, node);
    }
  }

  /**
   * Writes one key=name*value*...* line per key, each ended by a newline, in the form
   * setProviderClasses reads; returns "" when there is nothing to write.
   */
  private String serializeResources() {
    if(this.resources != null && this.resources.size() != 0) {
      String result = "";
      Enumeration keys = this.resources.keys();

      while(keys.hasMoreElements()) {
        String key = (String)keys.nextElement();
        result = result + key + '=' + serializeEntry((TreeNode)this.resources.get(key)) + '\n';
      }

      return result;
    } else {
      return "";
    }
  }

  /**
   * Each child adds name*value*, so the result ends with a '*'.
   */
  private static String serializeEntry(TreeNode node) {
    String result = "";
    int count = node.getChildCount();

    for(int i = 0; i < count; ++i) {
      result = result + node.getChild(i).name + '*' + node.getChild(i).value + '*';
    }

    return result;
  }

  public final void setProvidersRadius(String params) {
    // Blank text is ignored and leaves any existing extras in place.
    if(!UnitFormatter.isEmpty(params.trim())) {
      this.parseExtras(params);
    }

  }

  /**
   * Writes one key=value line per entry, the form parseExtras reads.
   */
  private String serializeExtras() {
    String result = "";
    if(this.extras != null) {
      Enumeration keys = this.extras.keys();

      while(keys.hasMoreElements()) {
        Object key = keys.nextElement();
        result = result + key + "=" + this.extras.get(key) + '\n';
      }
    }

    return result;
  }

  /**
   * Text that splits into fewer than two lines is ignored. Otherwise each key=value line is added
   * to the existing table, overwriting equal keys, and lines with an empty key or value are
   * skipped.
   */
  private void parseExtras(String text) {
    String[] lines;
    if((lines = UnitFormatter.splitToStrings(text, '\n')) != null && lines.length < 2) {
      return;
    }

    if(this.extras == null) {
      this.extras = new Hashtable();
    }

    for(int i = 0; i < lines.length; ++i) {
      String[] pair;
      if(!UnitFormatter.isEmpty((pair = UnitFormatter.splitToStrings(lines[i], '='))[0]) && !UnitFormatter.isEmpty(pair[1])) {
        this.extras.put(pair[0], pair[1]);
      }
    }
  }

  /**
   * Returns "" when no extras exist, but null when the table exists and lacks the key.
   */
  public final String radiusOptionsFor(String params) {
    String value = "";
    if(this.extras != null) {
      value = (String)this.extras.get(params);
    }

    return value;
  }

  /**
   * Returns the label of the first flagged cell, or null when none is flagged.
   */
  public final String getRoadName() {
    if(this.cells != null) {
      for(int i = 0; i < this.cells.length; ++i) {
        if(this.cells[i].flagged) {
          return this.cells[i].label;
        }
      }
    }

    return null;
  }

  public final void setFriendsProviderId(String params) {
    // An empty id falls back to "13".
    this.friendsServiceId = params.equals("")?"13":params;
  }
}
