/*
 * Holds an address as a fixed array of string fields plus an optional UtmPoint, a string-keyed
 * attribute table, and token, type, kind and version values. Text forms are built in two ways.
 * joinFields and toString give a separator-delimited dump. serializeFull and serializeToken write
 * '#'-separated tokens that readFromFull and readFrom parse back through a TokenReader in the same
 * order. getField maps ids at or above 100 to composite lines built from fields 2 to 8, and
 * formatFields, matchesField and the ViewPart apply method all read through it. The attribute
 * table drives both getAttributesText and countAttributes, and the two must agree on which keys
 * count.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public class Address implements ViewPart {
   /**
    * Size used by the no-argument constructor; it is a mutable static, so changing it affects
    * every Address built afterwards but not existing ones.
    */
   public static int defaultFieldCount = 11;
   /**
    * Every slot holds "" after construction; setField can later store any value, including null.
    */
   private String[] fields;
   public UtmPoint geoPoint;
   /**
    * Null when there are no attributes; size, getAttribute and getAttributesText treat null as an
    * empty table.
    */
   public Hashtable attributes;
   public String token;
   public String type;
   public boolean gpsPos;
   public boolean modified = false;
   /**
    * Set to 14 by every constructor and overwritten only by copyFrom or by a parsable version
    * token in readFromFull.
    */
   public byte version;
   public byte kind;
   /**
    * Compared with field 0 in buildFieldLine; while it is null that comparison is false, so the
    * {0,1} shortcut is skipped.
    */
   public String nameKey;

   /**
    * Reads ten fields and an optional geo point without a leading version token; any read failure
    * surfaces as ParseException.
    */
   public Address(TokenReader reader) throws ParseException {
      this();
      this.version = 14;
      this.readFromNoVersion(reader);
   }

   /**
    * Delegates to the sized constructor with defaultFieldCount, then sets token to null, which
    * getTypeName treats as empty.
    */
   public Address() {
      this(defaultFieldCount);
      this.version = 14;
      this.token = null;
      this.type = "";
   }

   /**
    * fieldCount must be at least ten for serializeFull and at least nine for the line builders,
    * otherwise they index past the array.
    */
   public Address(int fieldCount) {
      this.fields = new String[fieldCount];

      for(int index = 0; index < this.fields.length; ++index) {
         this.fields[index] = "";
      }

      this.geoPoint = null;
      this.attributes = null;
      this.version = 14;
      this.type = "";
   }

   public String toString() {
      return this.joinFields('^');
   }

   /**
    * Example with fields {"a","b"}, separator '^' and no geo point: the result is "^a^b^", because
    * the separator is written first and after every field.
    */
   public final String joinFields(char separator) {
      StringBuffer buffer;
      (buffer = new StringBuffer()).append(separator);

      for(int index = 0; index < this.fields.length; ++index) {
         buffer.append(new StringBuffer().append(this.fields[index]).append(separator).toString());
      }

      if(this.geoPoint != null) {
         buffer.append(this.geoPoint.toString());
         buffer.append(separator);
      }

      return buffer.toString();
   }

   /**
    * Copies only the first min(lengths) fields, so extra fields in this array keep their old
    * values. Attributes go into a fresh Hashtable and the point goes through UtmPoint's copy
    * constructor, so later changes to other's table do not reach this one. nameKey, gpsPos and
    * modified are not copied.
    */
   public final void copyFrom(Address other) {
      this.version = other.version;
      int count = Math.min(other.fields.length, this.fields.length);

      for(int index = 0; index < count; ++index) {
         this.fields[index] = other.fields[index];
      }

      if(other.attributes == null) {
         this.attributes = null;
      } else {
         this.attributes = copyAttributes(other.attributes);
      }

      if(other.geoPoint == null) {
         this.geoPoint = null;
      } else {
         this.geoPoint = new UtmPoint(other.geoPoint);
      }

      this.token = other.token;
      this.type = other.type;
      this.kind = other.kind;
   }

   /**
    * Out-of-range indexes are ignored silently rather than throwing.
    */
   public final void setField(int index, String value) {
      if(index >= 0 && index < this.fields.length) {
         this.fields[index] = value;
      }

   }

   /**
    * Indexes inside the array return the stored field; 100, 101, 102, 105 and 107 return computed
    * lines, and every other value returns "".
    */
   public final String getField(int index) {
      if(index >= 0 && index < this.fields.length) {
         return this.fields[index];
      } else {
         String value;
         switch(index) {
         case 100:
            value = this.getNameLine(true);
            break;
         case 101:
            value = this.getStreetLine();
            break;
         case 102:
            value = this.getShortLine();
            break;
         case 103:
         case 104:
         case 106:
         case 108:
         case 109:
         case 110:
         default:
            value = "";
            break;
         case 105:
            value = this.getLabel();
            break;
         case 107:
            value = this.getTypeName();
         }

         return value;
      }
   }

   private String getLabel() {
      return this.getAddressLine();
   }

   /**
    * Joins the name line and the street line with ", " only when both are non-empty; e.g. name "A
    * B" and street "" give "A B".
    */
   private String getAddressLine() {
      StringBuffer buffer;
      (buffer = new StringBuffer()).append(this.getNameLine(true));
      String street;
      if((street = this.getStreetLine()).length() != 0 && buffer.length() > 0) {
         buffer.append(", ");
      }

      buffer.append(street);
      return buffer.toString();
   }

   /**
    * Example: field 4 "X", field 3 "7", field 2 "Y" give "X (7), Y"; with field 4 empty the result
    * is "7, Y".
    */
   private String getStreetLine() {
      StringBuffer buffer = new StringBuffer();
      if(this.fields[4].length() > 0) {
         buffer.append(this.fields[4]);
         if(this.fields[3].length() > 0) {
            buffer.append(" (");
            buffer.append(this.fields[3]);
            buffer.append(")");
         }
      } else {
         buffer.append(this.fields[3]);
      }

      if(this.fields[2].length() > 0) {
         if(buffer.length() > 0) {
            buffer.append(", ");
         }

         buffer.append(this.fields[2]);
      }

      return buffer.toString();
   }

   /**
    * Unlike getStreetLine, this joins fields 4 and 3 with ", " and falls back to field 2 only when
    * both are empty; e.g. 4 "", 3 "", 2 "Y" give "Y".
    */
   private String getShortLine() {
      StringBuffer buffer = new StringBuffer();
      if(this.fields[4].length() > 0) {
         buffer.append(this.fields[4]);
         if(this.fields[3].length() > 0) {
            buffer.append(", ");
            buffer.append(this.fields[3]);
         }
      } else if(this.fields[3].length() > 0) {
         buffer.append(this.fields[3]);
      } else if(this.fields[2].length() > 0) {
         buffer.append(this.fields[2]);
      }

      return buffer.toString();
   }

   /**
    * Builds "6 5 7 8" from those fields, skipping empty ones and their spaces; e.g. 6 "A", 5 "", 7
    * "C", 8 "D" give "A C D", or "A C" when withField8 is false.
    */
   private String getNameLine(boolean withField8) {
      StringBuffer buffer = new StringBuffer();
      if(this.fields[6].length() > 0) {
         buffer.append(this.fields[6]);
         if(this.fields[5].length() > 0) {
            buffer.append(" ");
            buffer.append(this.fields[5]);
         }
      } else {
         buffer.append(this.fields[5]);
      }

      if(this.fields[7].length() > 0) {
         if(buffer.length() > 0) {
            buffer.append(" ");
         }

         buffer.append(this.fields[7]);
      }

      if(withField8 && this.fields[8].length() > 0) {
         if(buffer.length() > 0) {
            buffer.append(" ");
         }

         buffer.append(this.fields[8]);
      }

      return buffer.toString();
   }

   public final String serialize(boolean withGeo) {
      return this.serializeFull(withGeo, false);
   }

   /**
    * Writes exactly fields 0 to 9, each followed by '#', then "1#" and the encoded point, or "0#".
    * With version 14 and no point, the output starts "14#" and ends "0#". readFromFull reads
    * tokens in this order, so both must change together.
    */
   public final String serializeFull(boolean withGeo, boolean withVersion) {
      StringBuffer buffer = new StringBuffer();
      if(withVersion) {
         buffer.append(this.version);
         buffer.append("#");
      }

      int index;
      for(index = 0; index < 10; ++index) {
         buffer.append(this.fields[index]);
         buffer.append("#");
      }

      if(this.geoPoint != null && withGeo) {
         buffer.append("1#").append(this.geoPoint.encode((byte)MapView.zoomModeLow, (byte)0));
      } else {
         buffer.append("0#");
      }

      return buffer.toString();
   }

   /**
    * Compares trimmed fields in order and returns the 1-based index of the first difference,
    * negative when other's field sorts first; e.g. this "b" and other "a" at index 0 give -1. A
    * null other gives 1.
    */
   public final int compareWith(Address other) {
      if(other == null) {
         return 1;
      } else {
         int count = Math.min(this.fields.length, other.fields.length);

         for(int index = 0; index < count; ++index) {
            int comparison;
            if((comparison = other.fields[index].trim().compareTo(this.fields[index].trim())) < 0) {
               return -index - 1;
            }

            if(comparison > 0) {
               return index + 1;
            }
         }

         return 0;
      }
   }

   /**
    * Points must both be null or be equal. Fields must match position by position. A shorter other
    * fails, while extra fields in a longer other are not checked. other must not be null.
    */
   public final boolean sameAs(Address other) {
      if(this.geoPoint != null) {
         if(!this.geoPoint.equals(other.geoPoint)) {
            return false;
         }
      } else if(other.geoPoint != null) {
         return false;
      }

      for(int index = 0; index < this.fields.length; ++index) {
         if(other.fields.length == index) {
            return false;
         }

         if(!this.fields[index].equals(other.fields[index])) {
            return false;
         }
      }

      return true;
   }

   /**
    * Every listed id must match; an empty id array or a null other gives true.
    */
   public final boolean matchesFields(Address other, int[] fieldIds) {
      if(other == null) {
         return true;
      } else {
         for(int index = 0; index < fieldIds.length; ++index) {
            if(!this.matchesField(other, fieldIds[index])) {
               return false;
            }
         }

         return true;
      }
   }

   public final boolean matchesField(Address other, int fieldId) {
      if(other == null) {
         return true;
      } else {
         String own = this.getField(fieldId);
         String others;
         // A null field on other counts as a match; own can be null only if setField stored null.
         return (others = other.getField(fieldId)) == null || others.equals(own);
      }
   }

   public final void fromBytes(byte[] data) {
      TokenReader reader = new TokenReader(data);
      this.readFrom(reader);
   }

   /**
    * Reads the version-prefixed form that serializeToken writes: ten fields, the geo flag, token,
    * type and then a point. TokenConversionException is logged and not rethrown, so values
    * assigned before the failure stay set.
    */
   public void readFrom(TokenReader reader) {
      try {
         this.readFromFull(reader, true, true);
         this.token = reader.readString();
         this.type = reader.readString();
         this.geoPoint = new UtmPoint(reader);
      } catch (TokenConversionException e) {
         Logger.logException(this, "can not parse token", e);
      }

   }

   /**
    * Encodes with the charset from StringUtil and falls back to the platform default when that
    * throws.
    */
   public final byte[] toBytes() {
      String text = this.serializeToken();

      try {
         return text.getBytes(StringUtil.getCharset());
      } catch (Exception e) {
         return text.getBytes();
      }
   }

   /**
    * Passes withGeo false to serializeFull so the flag is "0#". Then appends token and type, each
    * followed by '#', and finally the encoded point with no trailing '#'.
    */
   public String serializeToken() {
      String text = this.serializeFull(false, true);
      text = new StringBuffer().append(text).append(this.token).append("#").toString();
      text = new StringBuffer().append(text).append(this.type).append("#").toString();
      if(this.geoPoint != null) {
         text = new StringBuffer().append(text).append(this.geoPoint.encode((byte)MapView.zoomModeLow, (byte)0)).toString();
      }

      return text;
   }

   public final void setField0(String value) {
      this.setField(0, value);
   }

   public final void setField1(String value) {
      this.setField(1, value);
   }

   public final void setField2(String value) {
      this.setField(2, value);
   }

   public final void setField3(String value) {
      this.setField(3, value);
   }

   public final void setField4(String value) {
      this.setField(4, value);
   }

   public final void setField5(String value) {
      this.setField(5, value);
   }

   public final void setField6(String value) {
      this.setField(6, value);
   }

   public final void setField7(String value) {
      this.setField(7, value);
   }

   public final void setField8(String value) {
      this.setField(8, value);
   }

   public final void setField9(String value) {
      this.setField(9, value);
   }

   public final void readFromNoVersion(TokenReader reader) throws ParseException {
      this.readFromFull(reader, true, false);
   }

   public final void readFromWithGeo(TokenReader reader, boolean readGeo) throws ParseException {
      this.readFromFull(reader, readGeo, false);
   }

   /**
    * All ten fields are read before any is assigned, so a failure while reading them leaves the
    * fields unchanged; any exception becomes a ParseException. A version token that does not parse
    * leaves version as it was.
    */
   public final void readFromFull(TokenReader reader, boolean readGeo, boolean readVersion) throws ParseException {
      try {
         if(readVersion) {
            String versionText = reader.readString();

            try {
               this.version = (byte)Integer.parseInt(versionText);
            } catch (Exception e) {
            }
         }

         String value0 = reader.readString();
         String value1 = reader.readString();
         String value2 = reader.readString();
         String value3 = reader.readString();
         String value4 = reader.readString();
         String value5 = reader.readString();
         String value6 = reader.readString();
         String value7 = reader.readString();
         String value8 = reader.readString();
         String value9 = reader.readString();
         int hasGeo;
         // a flag of 1 means a geo point follows the ten fields
         if((hasGeo = reader.readInt()) == 1 && readGeo) {
            // Reached only when readGeo is true; otherwise geoPoint keeps its previous value.
            this.geoPoint = new UtmPoint(reader);
         }

         this.setField0(value0);
         this.setField1(value1);
         this.setField2(value2);
         this.setField3(value3);
         this.setField4(value4);
         this.setField5(value5);
         this.setField6(value6);
         this.setField7(value7);
         this.setField8(value8);
         this.setField9(value9);
      } catch (Exception e) {
         Exception cause = e;
         e.printStackTrace();
         throw new ParseException(this);
      }
   }

   /**
    * A null or empty token yields "".
    */
   public final String getTypeName() {
      if(this.token != null && this.token.length() != 0) {
         return this.token;
      } else {
         return "";
      }
   }

   /**
    * Adds a tree item labelled with the position and the display name, e.g. position 3 and name
    * "Home" give "3. Home", carrying this address as its value.
    */
   public void apply(FormManager form, int itemId, int position, String itemStyle, String labelStyle) {
      form.addPromptItem(itemId, new TreeItem(new StringBuffer().append(position).append(". ").append(this.getName2()).toString(), this), labelStyle, itemStyle);
   }

   /**
    * A blank type falls back to MessageFormatter; otherwise type is used as a key into
    * LocalizedStrings.
    */
   public String getName2() {
      return StringUtil.isBlank(this.type)?MessageFormatter.format(this):LocalizedStrings.getInstance().getString(this.type);
   }

   /**
    * Replaces "&dz;" in the built line with '#', the character the serialized form places between
    * tokens.
    */
   public final String formatFields(int[] fieldIds) {
      String line = this.buildFieldLine(fieldIds);
      line = StringUtil.replace(line, "&dz;", "#");
      return line;
   }

   /**
    * Three id lists get shortcuts. {0,1} or {1,0} returns field 1 when field 0 equals nameKey.
    * {2,3,4} returns the street line. {6,5,7} or {5,6,7} returns the name line without field 8.
    * Other lists fall through to a generic join.
    */
   private String buildFieldLine(int[] fieldIds) {
      if(fieldIds == null || fieldIds.length != 2 || (fieldIds[0] != 0 || fieldIds[1] != 1) && (fieldIds[0] != 1 || fieldIds[1] != 0)) {
         if(fieldIds != null && fieldIds.length == 3 && fieldIds[0] == 2 && fieldIds[1] == 3 && fieldIds[2] == 4) {
            return this.getStreetLine();
         }

         if(fieldIds != null && fieldIds.length == 3 && (fieldIds[0] == 6 && fieldIds[1] == 5 && fieldIds[2] == 7 || fieldIds[0] == 5 && fieldIds[1] == 6 && fieldIds[2] == 7)) {
            return this.getNameLine(false);
         }
      } else if(this.getField(0).equals(this.nameKey)) {
         return this.getField(1);
      }

      StringBuffer buffer = new StringBuffer();
      // The localized type is prefixed only when the list's length is not one and its first id is
      // not 12.
      if(this.type != null && !this.type.equals("") && fieldIds != null && fieldIds.length != 1 && fieldIds[0] != 12) {
         buffer.append(LocalizedStrings.getInstance().getString(this.type));
      }

      // fieldIds must not be null here. Example: values "A", "  ", "B" build "A, B, " before the
      // trailing separator is dropped, since blank values are skipped.
      for(int index = 0; index < fieldIds.length; ++index) {
         String value;
         if((value = this.getField(fieldIds[index])) != null && !value.trim().equals("")) {
            buffer.append(value);
            buffer.append(", ");
         }
      }

      // drop the trailing separator
      if(buffer.length() > 1 && buffer.charAt(buffer.length() - 2) == ',' && buffer.charAt(buffer.length() - 1) == ' ') {
         buffer.delete(buffer.length() - 2, buffer.length());
      }

      return buffer.toString();
   }

   /**
    * Fills each field that is blank or equals the localized "Othr" text from the same index on
    * other. Returns this so calls can chain.
    */
   public final Address mergeFrom(Address other) {
      for(int index = 0; index < this.fields.length; ++index) {
         if(StringUtil.isBlank(this.fields[index]) || this.fields[index].equals(LocalizedStrings.getInstance().getString("Othr"))) {
            this.fields[index] = other.getField(index);
         }
      }

      return this;
   }

   /**
    * Returns null when there is no table or the key is absent.
    */
   public final String getAttribute(String key) {
      return this.attributes != null?(String)this.attributes.get(key):null;
   }

   /**
    * Walks the attribute keys in Hashtable order, so output order is not fixed. Phone is written
    * as "label: value" only when countAttributes returns 0. Recommendation is written as a bare
    * label only when requested. Keys in businessFlags are written as a bare label only when their
    * value is in trueValues. Any other key is written as "label: value". Lines are separated by
    * '\n'.
    */
   public final String getAttributesText(boolean withRecommendation) {
      StringBuffer buffer = new StringBuffer();
      int count = this.size();
      int remaining = this.countAttributes(withRecommendation);
      if(this.attributes != null) {
         if(count > 0) {
            Enumeration keys = this.attributes.keys();

            while(keys.hasMoreElements()) {
               String key;
               if((key = (String)keys.nextElement()).equals("Phone")) {
                  if(remaining == 0) {
                     buffer.append(attributeLabel(key));
                     buffer.append(": ");
                     buffer.append((String)this.attributes.get(key));
                  }
               } else if(key.equals("Recommendation")) {
                  if(withRecommendation) {
                     if(buffer.length() > 0) {
                        buffer.append('\n');
                     }

                     buffer.append(attributeLabel(key));
                  }
               } else if(StringUtil.contains(ServerKeys.businessFlags, key)) {
                  if(StringUtil.contains(ServerKeys.trueValues, (String)this.attributes.get(key))) {
                     if(buffer.length() > 0) {
                        buffer.append('\n');
                     }

                     buffer.append(attributeLabel(key));
                  }
               } else {
                  if(buffer.length() > 0) {
                     buffer.append('\n');
                  }

                  buffer.append(attributeLabel(key));
                  buffer.append(": ");
                  buffer.append((String)this.attributes.get(key));
               }
            }
         }
      } else {
         buffer.append("");
      }

      return buffer.toString();
   }

   /**
    * Looks up the key's position in fieldNames and localizes the fieldCodes entry at that
    * position.
    */
   private static String attributeLabel(String key) {
      int index;
      // Keys that are not listed, or whose index is not below fieldCodes.length, get "".
      return (index = StringUtil.indexOf(ServerKeys.fieldNames, key)) >= 0 && index < ServerKeys.fieldCodes.length?LocalizedStrings.getInstance().getString(ServerKeys.fieldCodes[index]):"";
   }

   public final int size() {
      return this.attributes != null?this.attributes.size():0;
   }

   /**
    * Subtracts one for each recommend field present, except index 0 when withRecommendation is
    * true. For example, four attributes that include both of two recommend fields give 3 with
    * recommendation and 2 without.
    */
   public final int countAttributes(boolean withRecommendation) {
      int count = this.size();
      int recommendCount = ServerKeys.recommendFields.length;
      // index of the recommend field that is still counted, -1 for none
      int skipIndex = withRecommendation?0:-1;
      if(count > 0) {
         for(int index = 0; index < recommendCount; ++index) {
            if(index != skipIndex && this.attributes.get(ServerKeys.recommendFields[index]) != null) {
               --count;
            }
         }
      }

      return count;
   }

   /**
    * type must not be null; gpsPos becomes true only for exactly "GPSPos".
    */
   public final void setType(String type) {
      if(type.equals("GPSPos")) {
         this.gpsPos = true;
      } else {
         this.gpsPos = false;
      }

      this.type = type;
   }

   /**
    * Each value is cast to String, so a non-String value throws ClassCastException.
    */
   private static Hashtable copyAttributes(Hashtable source) {
      Hashtable copy = new Hashtable();
      Enumeration keys = source.keys();

      while(keys.hasMoreElements()) {
         String key = (String)keys.nextElement();
         copy.put(key, (String)source.get(key));
      }

      return copy;
   }

   public static int getDefaultFieldCount() {
      return defaultFieldCount;
   }
}
