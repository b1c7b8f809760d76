/*
 * Persists PlaceRecord nodes as "#"-separated text. serialize writes each node's type, fields,
 * OfferItem extras, an optional details block, source key, flag and, for unflagged nodes only, a
 * timestamp. deserialize reads them back in the same order and stores them through setNodes. A
 * type of 12 is rebuilt as an OfferItem.
 */
package unnamed;

import java.util.Vector;

public final class RouteStore implements Storable
{
    public PlaceRecord[] nodes;

    public final void setNodes(Vector records) {
        // A null vector leaves the current nodes untouched.
        if (records == null)
        {
            return;
        }

        this.nodes = new PlaceRecord[records.size()];
        records.copyInto(this.nodes);
    }

    public final byte[] serialize()
    {
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < this.nodes.length; ++i)
        {
            PlaceRecord node = this.nodes[i];
            buffer.append(node.recordType).append("#");
            buffer.append(node.serializeFields(false));
            if (node instanceof OfferItem) {
                buffer.append(((OfferItem) node).serializeExtra());
            }
            if (node.details != null) {
                // A 1# or 0# marker tells deserialize whether a details block follows.
                buffer.append("1#").append(node.details.format((byte) Defaults.formatMode, (byte) 0));
            } else {
                buffer.append("0#");
            }
            buffer.append(node.sourceKey).append("#");
            buffer.append(node.flagged ? "1" : "0").append("#");
            // Only unflagged nodes carry a timestamp, matching the conditional read in
            // deserialize.
            if (!node.flagged) {
                buffer.append(node.timestamp).append("#");
            }
        }

        return StringUtils.toBytes(buffer.toString());
    }

    public final void deserialize(byte[] data)
    {
        LlpReader reader = new LlpReader(data);
        Vector records = new Vector();

        try
        {
            UserEntry user = null;

            while (reader.hasMore()) {
                PlaceRecord record;

                // The type number is read first; 12 builds an OfferItem, which then loads its
                // extra fields.
                if (reader.readInt() == 12) {
                    record = new OfferItem(reader);
                    ((OfferItem) record).loadFields(reader);
                } else {
                    record = new PlaceRecord(reader);
                }

                int hasDetails;

                if ((hasDetails = reader.readInt()) == 1) {
                    record.details = new Attachment(reader);
                }

                record.sourceKey = reader.readString();

                record.flagged = reader.readInt() == 1;

                if (!record.flagged) {
                    record.timestamp = reader.readLong();
                }

                // The user is looked up only until one is found. After that, the same user's
                // checked flag is cleared for each later record.
                if (user == null) {
                    user = AppContext.getInstance().data.users.findEntry(record.sourceKey);
                }

                if (user != null) {
                    user.checked = false;
                }

                records.addElement(record);
            }

            // If reading throws, the stack trace is printed and this line is skipped, so nodes
            // keeps its previous value.
            this.setNodes(records);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
