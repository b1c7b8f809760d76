/*
 * Holds two version strings and two lists, a primary list of names with paired values and a
 * secondary list of names with single values, and converts them to and from bytes. setBytes reads
 * four strings in the order getBytes2 writes them. It passes the two lists to
 * setSupportedLanguages and setSupportedSounds, which rebuild the lists from caret-separated text.
 */
package unnamed;

/**
 * Settings store
 */
public final class SettingsData implements ByteSerializable {

    public String languagesVersion;

    public String soundsVersion;

    /**
     * Entries of "name^value^value" triples
     */
    public TreeNode language;

    /**
     * Entries of "name^value" pairs
     */
    public TreeNode soundLanguage;

    public SettingsData()
    {
        // Defaults: one English entry in each list and both versions "0", so getBytes2 has content
        // before any setBytes call.
        this.language = new TreeNode("English", "English^ascii");
        this.soundLanguage = new TreeNode("English", "ascii");
        this.languagesVersion = "0";
        this.soundsVersion = "0";
    }

    public final void setBytes(byte[] bb)
    {
        ByteFieldReader reader= new ByteFieldReader(bb);

        this.languagesVersion = reader.readString();
        this.soundsVersion = reader.readString();
        // The two list strings are parsed by the setters below, which keep the current lists when
        // the string is empty.
        setSupportedLanguages(reader.readString());
        setSupportedSounds(reader.readString());
    }

    @Override
    public final byte[] getBytes2() {

        StringBuffer sb= new StringBuffer();
        // Each field ends with '#', in the order setBytes reads them back: languagesVersion, soundsVersion,
        // primary list, secondary list.
        sb.append(languagesVersion).append("#");
        sb.append(soundsVersion).append("#");
        sb.append(serializeList(language)).append("#");

        sb.append(serializeList(soundLanguage)).append("#");

        return UnitFormatter.toBytes(sb.toString() );
    }

    /**
     * Joins the children of the list as name^value, separated by '^'
     */
    private static String serializeList(TreeNode list)
    {
        StringBuffer sb= new StringBuffer();

        for (int i=0;i<list.getChildCount(); i++)
        {
            // Primary values already hold "value^value", so the primary list comes out as flat
            // name^value^value triples, which setSupportedLanguages reads back.
            sb.append(new StringBuffer().append(list.getChild(i).name).append('^').append(list.getChild(i).value.toString()).toString());
            if(i<list.getChildCount()-1)
            {
                sb.append('^');
            }

        }
        return sb.toString();
    }

    public final void setSupportedLanguages(String names)
    {
        if(UnitFormatter.isEmpty(names))
        {
            return;
        }
        // Newlines become carets, so both newline-separated and caret-separated input parse the
        // same way.
        names = names.replace('\n','^');
        String[] fields = UnitFormatter.splitToStrings(names, '^');

        // A non-empty input replaces the whole list.
        if(language.getChildCount()>0)
        {
            language.clearChildren();
        }
        // Reads fields in groups of three and expects their count to be a multiple of three;
        // "English^English^ascii" gives a node named English with the value "English^ascii".
        for (int i=0; i< fields.length; i=i+3)
        {
            language.addChild(new TreeNode(fields[i], fields[i+1]+"^"+fields[i+2]));
        }
    }

    public final void setSupportedSounds(String names)
    {
        if(UnitFormatter.isEmpty(names)){
            return;
        }
        names= names.replace('\n', '^');
        String[] fields = UnitFormatter.splitToStrings(names, '^');

        if(soundLanguage.getChildCount()>0)
        {
            soundLanguage.clearChildren();
        }

        // Reads name and value pairs; a trailing name without a value gets "", so
        // "English^ascii^German" gives English/ascii and German/"".
        for (int i=0; i< fields.length; i=i+2)
        {
            if(i==fields.length-1){
                soundLanguage.addChild(new TreeNode(fields[i], ""));
            }
            else
            {
                soundLanguage.addChild(new TreeNode(fields[i], fields[i+1]));
            }

        }
    }

}
