package unnamed;

/**
 * Settings store
 */
public final class SettingsData implements ByteSerializable {

    public String header;

    public String version;

    /**
     * Entries of "name^value^value" triples
     */
    public TreeNode primaryList;

    /**
     * Entries of "name^value" pairs
     */
    public TreeNode secondaryList;

    /**
     * Starts with one English entry in each list; load calls with empty input leave these entries
     * in place.
     */
    public SettingsData()
    {
        this.primaryList = new TreeNode("English", "English^ascii");
        this.secondaryList = new TreeNode("English", "ascii");
        this.header = "0";
        this.version = "0";
    }

    public final void setBytes(byte[] bb)
    {
        ByteFieldReader reader= new ByteFieldReader(bb);

        this.header = reader.readString();
        this.version = reader.readString();
        loadPrimary(reader.readString());
        loadSecondary(reader.readString());
    }

    @Override
    public final byte[] getBytes2() {

        StringBuffer sb= new StringBuffer();
        // Each field ends with '#', in the order setBytes reads them back: header, version,
        // primary list, secondary list.
        sb.append(header).append("#");
        sb.append(version).append("#");
        sb.append(serializeList(primaryList)).append("#");

        sb.append(serializeList(secondaryList)).append("#");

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
            // name^value^value triples, which loadPrimary reads back.
            sb.append(new StringBuffer().append(list.getChild(i).name).append('^').append(list.getChild(i).value.toString()).toString());
            if(i<list.getChildCount()-1)
            {
                sb.append('^');
            }

        }
        return sb.toString();
    }

    public final void loadPrimary(String names)
    {
        if(UnitFormatter.isEmpty(names))
        {
            return;
        }
        // Newlines count as separators too, so entries may also come one per line.
        names = names.replace('\n','^');
        String[] fields = UnitFormatter.split(names, '^');

        if(primaryList.getChildCount()>0)
        {
            primaryList.clearChildren();
        }
        // Fields are taken three at a time, so the input must hold whole triples.
        for (int i=0; i< fields.length; i=i+3)
        {
            primaryList.addChild(new TreeNode(fields[i], fields[i+1]+"^"+fields[i+2]));
        }
    }

    public final void loadSecondary(String names)
    {
        if(UnitFormatter.isEmpty(names)){
            return;
        }
        names= names.replace('\n', '^');
        String[] fields = UnitFormatter.split(names, '^');

        if(secondaryList.getChildCount()>0)
        {
            secondaryList.clearChildren();
        }

        for (int i=0; i< fields.length; i=i+2)
        {
            // An odd field count leaves the last name without a value, so it gets an empty one.
            if(i==fields.length-1){
                secondaryList.addChild(new TreeNode(fields[i], ""));
            }
            else
            {
                secondaryList.addChild(new TreeNode(fields[i], fields[i+1]));
            }

        }
    }

}
