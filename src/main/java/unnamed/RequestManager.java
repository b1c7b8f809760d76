/*
 * Builds '#'-separated request messages for a remote service and turns the service's field-based
 * replies into AdGroup results for a MapController. Several builders put the shared sequence
 * counter into a common prefix and then increment it, and many of them read settings from the game
 * held by the MainScreenManager singleton. Replies enter through handleResponse, which stores the
 * reply length in a static field that checkCount uses to bound each count read. parseRouteResponse
 * then reads a login block and any RSSE or RSAP messages, and picks a parser from the next keyword
 * through the table built by initCodeMap. Parsers catch most reader failures and fall back to
 * error or empty groups.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

public final class RequestManager {
    /**
     * Receives each parsed result through dispatchEvents, each RQMA message from sendQueuedItems
     * through enqueueMessage, and the state level from a login reply. Its resource cache also
     * holds the ad counts refreshed in parseAdList and the active limit set in parseTypedResponse.
     */
    private MapController callback;
    /**
     * Maps reply keywords to the integer codes that parseRouteResponse switches on. The lookup is
     * case-sensitive, unlike the rsse/rsap check before it. A keyword that is not a key gives
     * null, the intValue call then throws, and parseRouteResponse's catch returns the login group
     * alone.
     */
    private Hashtable messageCodes;
    /**
     * Starts as "999". parseLoginResponse overwrites it when the login block's optional section
     * flag is 1, and buildHelloRequest sends it as one of the RQMR fields.
     */
    public String appVersion;
    /**
     * Session cookie sent as LNSessionID; replaced by the value of a response's Cookie header.
     */
    public String cookie;
    /**
     * Request counter, starting at 1. Builders put the current value in the prefix and increment
     * it afterwards, so each message carries the pre-increment number. sendQueuedItems uses one
     * value per packed item. buildAuthRequest and buildAccountRequest read it without incrementing
     * it.
     */
    private int sequence;
    /**
     * Holds the paging value read by parseTypedResponse; parseAdList and the generic list path
     * report it as the count of their result groups.
     */
    private int routeCount;
    /**
     * Byte length of the reply being parsed. Because it is static, every instance shares it, and
     * checkCount compares each count read from the reply against it before an array is sized from
     * that count.
     */
    private static int responseLength;

    /**
     * Sets both the client id and the cookie to "999" and the counter to 1. initCodeMap must run
     * here because parseRouteResponse looks codes up in its table.
     */
    public RequestManager(MapController callback) {
        appVersion = "999";
        cookie = "999";
        sequence = 1;
        routeCount = 0;
        this.callback = callback;
        initCodeMap();
    }
    
    /**
     * Only a 200 status is parsed. For any other status, or when reading throws, a null array is
     * passed on, so the callback gets the requestType with no result. requestType also selects
     * parser branches inside parseRouteResponse.
     */
    public final void handleResponse(byte[] data, int statusCode, int requestType) {
        AdGroup[] response = null;

        if(statusCode == 200)
        {
            try
            {
                // Set before parsing because checkCount, which many parsers call, rejects counts
                // above this length.
                responseLength = data.length;
                ByteFieldReader reader = new ByteFieldReader(data);
                // The first field of a reply is skipped before the login block.
                reader.skipFields(1);
                
                response = parseRouteResponse(reader, requestType);
            }
            catch(Exception e)
            {
            }
        }
        // Runs on every path, including failures, so the callback is told about each reply.
        callback.dispatchEvents(response, requestType);
    }

    /**
     * Builds an RQGO message in this order: version 1, the common prefix, the list type, the stop
     * sequence and the route id with fixed fields between them, and last the place item's record
     * string. Example with sequence 4, list type 2, stop 3 and route 9: after the prefix comes
     * "0#2#0#3#9###2#", followed by the record.
     */
    public final ResourceRef buildGoRequest(PlaceRecord listStopItem, int stopSequence, int routeId, int listType)
    {
        StringBuffer sb = new StringBuffer();
        String fdescr = MainScreenManager.getInstance().game.settings.soundC;

        sb.append("RQGO");
        sb.append("#");
        sb.append(1);
        sb.append("#");
        
        // The prefix holds the sequence, the sound C setting, an empty format, outline 2 and the
        // current zoom mode.
        sb.append(buildRequestPrefix(sequence, fdescr, "", (byte)2, (byte)MapView.zoomMode));
        
        sb.append("0");
        sb.append("#");
        sb.append(listType);
        sb.append("#");
        sb.append("0");
        sb.append("#");
        sb.append(stopSequence);
        sb.append("#");
        sb.append(routeId);
        sb.append("#");
        sb.append("");
        sb.append("#");
        sb.append("");
        sb.append("#");
        sb.append("2");
        sb.append("#");
        // The short record form ends the message; nothing is appended after it.
        sb.append(listStopItem.toRecordString(false));
        
        // Incremented only after the message is complete, so the prefix above carried the old
        // value.
        sequence++;
        return new ResourceRef(sb.toString());
    }

    /**
     * Packs every eligible item (non-null, active, visible, kind 0 = not sent) into RQMA messages of at
     * most i bodies each and passes each message to the callback. It returns how many items were
     * packed, and each body uses one sequence number. Example: five eligible items with i = 2 give
     * messages of 2, 2 and 1.
     */
    public final int sendQueuedItems(SessionState aitem[], int i)
    {
        StringBuffer sb = new StringBuffer();
        // j counts the bodies in the open message and k counts the items packed in this call. l is
        // set by the counting loop below to the number of eligible items.
        int j = 0;
        sb.append("#");
        int k = 0;
        int l = 0;
        // lifetime (ring score) tiers, sent lowest first
        int ai[] = {
            1, 5, 9, 13, 17, 50
        };
        
        // Counts eligible items with the same test the packing loop uses, so l is the total that
        // ends packing.
        for(int i1 = 0; i1 < aitem.length; i1++) {
            if(aitem[i1] == null || !aitem[i1].active || !aitem[i1].visible || aitem[i1].kind != 0) {
                continue;
            }
            
            l++;
        }
        
        // When all eligible items fit in one message, the first pass takes every lifetime up to
        // 100 instead of only tier 1, so they all go out together.
        if(l <= i) {
            ai[0] = 100;
        }
        
        int j1 = 0;
        // Collects the stateId of each body in the open message. Its length i matches the flush
        // limit, so it fills up exactly when a flush is due.
        long ai1[] = new long[i];
        // Tiers are visited lowest first, so items with smaller lifetimes go into earlier
        // messages. Only items whose lifetime falls within some tier are packed; any other item
        // keeps kind 0 and is not counted in the returned total.
        for(int k1 = 0; k1 < ai.length; k1++) {
            for(int l1 = 0; l1 < aitem.length; l1++) {
                if(aitem[l1] != null && aitem[l1].active && aitem[l1].visible && aitem[l1].kind == 0 && aitem[l1].lifetime <= ai[k1]) {
                    sb.append(buildItemBody(aitem[l1], sequence));
                    // Marking an item kind 1 (sent) keeps later, wider tiers from packing it a second
                    // time.
                    aitem[l1].kind = 1;
                    sequence++;
                    j++;
                    k++;
                    ai1[j1++] = aitem[l1].stateId;
                }
                // Flushes when the message holds i bodies, or when every eligible item is packed
                // and at least one body is waiting. Example: l = 3 and i = 5 give a single flush
                // after the third item, with j = 3.
                if(j == i || l == k && j > 0) {
                    // sb starts with "#", so inserting the count and then the tag in front yields
                    // "RQMA#3#" followed by the bodies when j = 3.
                    sb.insert(0, j);
                    sb.insert(0, "RQMA#");
                    sb.append("#").append("#").append("#").append("#").append("#");
                    ResourceRef loadedfont = new ResourceRef(sb.toString());
                    loadedfont.timestamps = new long[j1];
                    // The ids go into the message's timestamps array, cut to the number of bodies
                    // packed.
                    System.arraycopy(ai1, 0, loadedfont.timestamps, 0, j1);
                    callback.enqueueMessage(loadedfont);
                    // The buffer is reset to a single "#" so the next message gets the same shape.
                    sb.setLength(0);
                    sb.append("#");
                    j = 0;
                    j1 = 0;
                    // Each message carries the ids of exactly the slots it packed.
                    ai1 = new long[i];
                }
                // Stops scanning once every eligible item is packed. The outer loop then finds
                // nothing left, because packed items are kind 1.
                if(l == k) {
                    break;
                }
            }
        }
    
        return k;
    }
    
    /**
     * Builds an RQII message for a list scroller. Types 7, 8 and 9 use the pending item, its field
     * 22 as the prefix's second field, and a range of 1, or the selected index minus 1 for type 9.
     * Type 84 uses the anchor with the retry count. Any other type uses the anchor with the scroll
     * offset and page size. The later switches add a body for each type, and the sequence is
     * incremented once at the end.
     */
    public final ResourceRef buildCommandRequest(ListScroller scroller, int cmdType, int reqType)
    {
        StringBuffer sb = new StringBuffer();
        PlaceRecord placeList = null;
        
        String startNodeStr;
        int interchangeMode;
        int rangeVal;
        if (cmdType == 7
                || cmdType == 8
                || cmdType == 9) {
            // The assignment inside the expression sets placeList, which every later step reads; a
            // null pending item throws here.
            startNodeStr = (placeList = scroller.pendingItem).getField(22);
            interchangeMode = 0;
            rangeVal = (cmdType == 9)?AppConfig.getSelectedIndex() - 1:1;
        }
        else if (cmdType == 84)
        {
            interchangeMode = 0;
            rangeVal = AppConfig.getRetryCount();
            placeList = scroller.anchor;
            startNodeStr = String.valueOf(scroller.index);
        }
        else
        {
            placeList = scroller.anchor;
            startNodeStr = String.valueOf(scroller.index);
            interchangeMode = scroller.scrollOffset;
            rangeVal = scroller.pageSize;
        }
        
        // The header carries reqType, the offset and the range, in the order buildRequestHeader
        // writes them.
        sb.append(buildRequestHeader(startNodeStr, interchangeMode, rangeVal, reqType));
        sb.append("1");
        sb.append("#");
        sb.append("0");
        sb.append("#");
        sb.append("");
        sb.append("#");
        sb.append("");
        sb.append("#");
        // Type 84 sends 0 in this slot; every other type sends 1.
        if (cmdType == 84)
            sb.append("0");
        else
            sb.append("1");
        sb.append("#");

        // Types 8 and 9 send the full record, types 3, 10 and 11 the short record, and types 2, 6
        // and 7 a coordinate block. Any other type, 84 among them, adds nothing here.
        switch(cmdType)
        {
            case 8:
            case 9:
                sb.append("2");
                sb.append("#");
                sb.append(placeList.toRecordString(true));
                break;

            case 3:
            case 10:
            case 11:
                sb.append("2");
                sb.append("#");
                // When field 3 is set, field 13 is cleared on the scroller's own record before it
                // is serialized, so the change remains on that object after the call.
                if (placeList.getField(3).length() > 0) {
                    placeList.setField(13, "");
                }
                sb.append(placeList.toRecordString(false));
                break;

            case 2:
            case 6:
            case 7:
                sb.append("1");
                sb.append("#");
                // Field 11 is sent only when it is non-empty; otherwise the slot stays empty.
                if (!UnitFormatter.isEmpty(placeList.getField(11)))
                    sb.append(placeList.getField(11));
                sb.append("#");
                sb.append("1");
                sb.append("#");
                sb.append((byte)MapView.zoomMode);
                sb.append("#");
                sb.append(2);
                sb.append("#");

                sb.append("#");
                sb.append("#");
                // These types need extraData on the record. It supplies x, y, the zone and a
                // hemisphere flag, with south sent as 0.
                sb.append(placeList.extraData.x);
                sb.append("#");
                sb.append(placeList.extraData.y);
                sb.append("#");
                sb.append(placeList.extraData.getZone());
                sb.append("#");
                if (placeList.extraData.isSouth())
                    sb.append("0");
                else
                    sb.append("1");
                sb.append("#");
                break;
        }
        
        sb.append("0");
        sb.append("#");
        sb.append("1");
        sb.append("#");
        // When field 14 is non-empty, a 1 flag is followed by fields 14 to 17; otherwise only a 0
        // flag is sent.
        if (!UnitFormatter.isEmpty(placeList.getField(14))) {
            sb.append("1");
            sb.append("#");
            sb.append(placeList.getField(14));
            sb.append("#");
            sb.append(placeList.getField(15));
            sb.append("#");
            sb.append(placeList.getField(16));
            sb.append("#");
            sb.append(placeList.getField(17));
            sb.append("#");
        } else {
            sb.append("0");
            sb.append("#");
        }
        
        // Types 6 and 7 send fixed labels in place of field 12.
        switch (cmdType) {
            case 6:
                sb.append("MOS");
                break;
            case 7:
                sb.append("SYNOP");
                break;
            default:
                sb.append(placeList.getField(12));
                break;
        }

        sb.append("#");
        
        // Only type 84 fills this slot: 0 when the secondary request already has items, 1 when its
        // array is null or empty. Other types leave the slot empty.
        if(cmdType == 84)
        {
            Paintable items[] = MainScreenManager.getInstance().game.secondaryRequest.items;
            if(items != null && items.length > 0)
                sb.append(0);
            else
                sb.append(1);
        }

        sb.append("#");
        sb.append("");
        
        sb.append("#");

        // Types 10 and 11 end with 3 and 4; all other types end with an empty field.
        switch(cmdType)
        {
            case 10:
                sb.append("3#");
                break;
            case 11:
                sb.append("4#");
                break;
            default:
                sb.append("");
                sb.append("#");
                break;
        }

        sequence++;

        return new ResourceRef(sb.toString());
    }

    /**
     * Shared RQII header: version 1, the prefix with the current sequence, then k, a fixed 0, i
     * and j. It does not increment the sequence; callers do that after adding their bodies.
     * Example with sequence 7, str "12", i 0, j 1 and k 5: "RQII#1#7#12##2#", then the zoom mode,
     * then "#5#0#0#1#".
     */
    private StringBuffer buildRequestHeader(String str, int i, int j, int k) {
        StringBuffer sb = new StringBuffer();
        
        sb.append("RQII");
        sb.append("#");
        sb.append("1");
        sb.append("#");
        
        sb.append(buildRequestPrefix(sequence, str, "", (byte)2, (byte)MapView.zoomMode));
        
        sb.append(k);
        sb.append("#");
        sb.append("0");
        sb.append("#");
        sb.append(i);
        sb.append("#");
        sb.append(j);
        sb.append("#");
        
        return sb;
    }

    /**
     * Builds an RQII message for one forecast item. It uses the item's field 22 as the prefix's
     * second field, offset 0 and range 1, followed by the item's short record and its fields 17
     * and 21.
     */
    public final ResourceRef buildForecastRequest(ForecastItem fctx, int reqType) {
        StringBuffer sb = buildRequestHeader(fctx.getField(22), 0, 1, reqType);
        
        sb.append("1");
        sb.append("#");
        sb.append("0");
        sb.append("#");
        sb.append("");
        sb.append("#");
        sb.append("");
        sb.append("#");
        sb.append("1");
        sb.append("#");
        sb.append("2");
        sb.append("#");
        sb.append(fctx.toRecordString(false));
        sb.append("0");
        sb.append("#");
        sb.append("1");
        sb.append("#");
        sb.append("1");
        sb.append("#");
        sb.append("");
        sb.append("#");
        sb.append("");
        sb.append("#");
        sb.append("");
        sb.append("#");
        
        // An empty field 17 is sent as 0.
        if(UnitFormatter.isEmpty(fctx.getField(17)))
            sb.append(0);
        else
            sb.append(fctx.getField(17));
        
        sb.append("#");
        sb.append(12);
        sb.append("#");
        sb.append("");
        sb.append("#");
        sb.append(fctx.getField(21));
        sb.append("#");
        sb.append("2");
        sb.append("#");
        sequence++;
        return new ResourceRef(sb.toString());
    }

    /**
     * Builds an RQII message that carries two text values. A non-zero i sets the version field to
     * 2 and zero sets it to 1; the rest of the layout is the same in both cases.
     */
    public final ResourceRef buildTextRequest(String str, String str1, String str2, int i) {
        StringBuffer sb = new StringBuffer();
        if(i != 0)
        {
            sb.append("RQII");
            sb.append("#");
            sb.append("2");
            sb.append("#");
            
            sb.append(buildRequestPrefix(sequence, str, "", (byte)2, (byte)MapView.zoomMode));
            
            sb.append("0");
            sb.append("#");
            sb.append("0");
            sb.append("#");
        } else
        {
            sb.append("RQII");
            sb.append("#");
            sb.append("1");
            sb.append("#");
            
            sb.append(buildRequestPrefix(sequence, str, "", (byte)2, (byte)MapView.zoomMode));
            
            sb.append("0");
            sb.append("#");
            sb.append("0");
            sb.append("#");
        }
        
        sb.append("-1");
        sb.append("#");
        sb.append("-1");
        sb.append("#");
        sb.append("0");
        sb.append("#");
        sb.append("0");
        sb.append("#");
        sb.append(str1);
        sb.append("#");
        sb.append(str2);
        sb.append("#");
        sb.append("#");
        sb.append("#");
        sb.append("#");
        sequence++;
        return new ResourceRef(sb.toString());
    }

    /**
     * Builds an RQRS message: the row count, then for each row its id and the value stored in ht
     * under that id. An empty array gives "RQRS#0#" and still increments the sequence.
     */
    public final ResourceRef buildStatusRequest(int rows[], Hashtable ht) {
        StringBuffer sb = new StringBuffer();
        int count = rows.length;
        
        sb.append("RQRS").append("#");
        sb.append(count);
        sb.append("#");
        
        PageSet current = MainScreenManager.getInstance().game.settings;
        for(int rsIdx = 0; rsIdx < count; rsIdx++) {
            sb.append(rows[rsIdx]);
            sb.append("#");
            // A row id with no entry in ht appends the text "null", which is what StringBuffer
            // does with a null object.
            sb.append(ht.get(new Integer(rows[rsIdx])));
            try {
                // Rows 33 and 40 add the default charset after an underscore. Row 57 adds the
                // stored charset, or the client name when the charset is empty.
                switch (rows[rsIdx]) {
                    case 33:
                    case 40:
                        sb.append("_").append(current.getDefaultCharset());
                        break;

                    case 57:
                        String locString = current.charset;
                        if (UnitFormatter.isEmpty(locString))
                        {
                            locString = MainScreenManager.getInstance().game.clientName;
                        }
                        sb.append("_").append(locString);
                        break;
                }
            }
            catch (NoSuchElementException ex)
            {
                ex.printStackTrace();
            }
            
            sb.append("#");
        }

        sequence++;

        return new ResourceRef(sb.toString());
    }

    /**
     * The client id: "999" until the first login reply assigns one.
     */
    public final String getSessionId() {
        return appVersion;
    }

    /**
     * Returns plain text rather than a ResourceRef. The text is an RQMR message with client
     * versions, the locale and account settings, the stored user name and password, the connection
     * state and the client id, followed by an RQAP message, each framed by "$$". It neither uses
     * nor changes the sequence.
     */
    public final String buildHelloRequest() {
        StringBuffer sb = new StringBuffer();
        
        PageSet cur = MainScreenManager.getInstance().game.settings;

        sb.append("$$");
        sb.append("RQMR#");
        
        sb.append("3.35#");
        String ver = "3.4";
        sb.append(ver).append("#");

        sb.append(cur.getDefaultCharset()).append("#");
        sb.append(cur.locale).append("#");
        sb.append(cur.userAgent).append("#");
        sb.append(cur.getUserName()).append("#");
        sb.append(cur.getPassword()).append("#");
        sb.append(callback.connectionState).append("#");
        sb.append("#");
        // The two storage keys are written back to back with no separator between them.
        sb.append(StorageKeys.historyKey).append(StorageKeys.storeKeyPrefix);
        sb.append("1#");
        sb.append("1#");
        sb.append(appVersion).append("#");
        // The first character of the locale is dropped; an empty locale makes substring throw.
        sb.append(AppConfig.getLocale().substring(1)).append("#");
        sb.append(MainScreenManager.getInstance().game.settings.brandId).append("#");
        // The RQAP message that follows carries only two fixed values.
        sb.append("$$");
        sb.append("RQAP#");
        sb.append("1").append("#");
        sb.append("2").append("#");
        sb.append("$$");
        
        return sb.toString();
    }

    /**
     * Writes the routing options for buildRouteRequest, which passes its arguments in a different
     * order. Here i and j are that method's outlined and weight, k and l are its i1 and j1, i1 is
     * its j and j1 is its k. Game settings fill most fields, and both points are formatted with
     * outline 2 and the current zoom mode.
     */
    private String buildRouteBlock(SessionState fcontext, Location point, Location point1, int i, int j, int k, int l, int i1, int j1) {
        StringBuffer sb = new StringBuffer();
        
        // Only a non-null context advances the sequence here; buildRouteRequest passes null.
        if(fcontext != null)
            sequence++;

        if(fcontext != null)
        {
            sb.append(fcontext.scale);
            sb.append("#");
        } else
        {
            sb.append("#");
        }
        
        // A dirty game sends the layout type plus 3, so layout 1 goes out as 4.
        if(MainScreenManager.getInstance().game.dirty) {
            sb.append(MainScreenManager.getInstance().game.settings.layoutType + 3);
        } else {
            sb.append(MainScreenManager.getInstance().game.settings.layoutType);
        }
            
        sb.append("#");
        sb.append("2");
        sb.append("#");
        
        // A walking route sends vehicle type 1 in place of the chosen vehicle.
        if(MainScreenManager.getInstance().game.settings.walking)
            sb.append(1);
        else
            sb.append(MainScreenManager.getInstance().game.settings.columns);
            
        sb.append("#");
        sb.append(MainScreenManager.getInstance().game.settings.unitSystem);
        sb.append("#");
        sb.append(3);
        sb.append("#");
        // Page version 1 is sent as 0 and any other value as 1.
        sb.append(MainScreenManager.getInstance().game.settings.pageVersion == 1 ? 0 : 1);
        sb.append("#");
        sb.append(MainScreenManager.getInstance().game.settings.pageCount);
        sb.append("#");
        sb.append(MainScreenManager.getInstance().game.settings.selectedIndex);
        sb.append("#");
        sb.append(i1);
        sb.append("#");
        sb.append(MainScreenManager.getInstance().game.settings.getDefaultCharset());
        sb.append("#");
        sb.append(-1);
        sb.append("#");
        sb.append("1");
        sb.append("#");
        sb.append(j1);
        sb.append("#");
        sb.append("1");
        sb.append("#");
        // Each formatted point is followed by a fixed 1 field.
        sb.append(point.format((byte)2, (byte)MapView.zoomMode));
        sb.append("1");
        sb.append("#");
        sb.append(-1);
        sb.append("#");
        sb.append("1");
        sb.append("#");
        sb.append(point1.format((byte)2, (byte)MapView.zoomMode));
        sb.append("1");
        sb.append("#");
        
        // A non-zero l sends a block flagged 1 that holds k and l. Otherwise a context, when one
        // is given, sends a block flagged 0 then 1 with its count, offset and formatted inbox.
        // With neither, nothing is written.
        if(l != 0)
        {
            sb.append(1);
            sb.append("#");
            sb.append(0);
            sb.append("#");
            sb.append(k);
            sb.append("#");
            sb.append(l);
            sb.append("#");
            sb.append(0);
            sb.append("#");
        } else
        {
            if(fcontext != null)
            {
                sb.append(0);
                sb.append("#");
                sb.append(1);
                sb.append("#");
                sb.append(fcontext.count);
                sb.append("#");
                sb.append(fcontext.offset);
                sb.append("#");
                sb.append(fcontext.inbox.format((byte)2, (byte)MapView.zoomMode));
            }
        }

        // At most one segment is written, and i1 chooses the slot: 1 fills the first slot, 0 the
        // second, and the other slot gets "0#". Example with j = 5 and i1 = 1: the first slot
        // holds buildSegment("1#", i, 5) and the second is "0#". A zero j writes "0#" in both
        // slots.
        if(j != 0 && i1 == 1) {
            sb.append(buildSegment("1#", i, j));
        } else {
            sb.append("0");
            sb.append("#");
        }
        
        if(j != 0 && i1 == 0) {
            sb.append(buildSegment("0#", i, j));
        } else {
            sb.append("0");
            sb.append("#");
        }

        return sb.toString();
    }
    
    /**
     * Example with s "1#", i 2 and j 5: "1#1#1##2#5#3#".
     */
    private static String buildSegment(String s, int i, int j) {
        StringBuffer sb = new StringBuffer();
        sb.append("1");
        sb.append("#");
        sb.append(s);
        sb.append("1");
        sb.append("#");
        sb.append("#");
        sb.append(i);
        sb.append("#");
        sb.append(j);
        sb.append("#");
        sb.append("3");
        sb.append("#");
        return sb.toString();
    }

    /**
     * Builds an RQRO message: the prefix with the sound B setting as its second field, then i, a
     * fixed 0, and the block from buildRouteBlock, which receives these arguments in its own
     * order.
     */
    public final ResourceRef buildRouteRequest(Location point, Location point1, int outlined, int weight, int i, int j, int k, int l, int i1, int j1)
    {
        StringBuffer sb = new StringBuffer();

        String fdata = MainScreenManager.getInstance().game.settings.soundB;
        
        sb.append("RQRO");
        sb.append("#");
        sb.append(1);
        sb.append("#");
                
        sb.append(buildRequestPrefix(sequence, fdata, "", (byte)2, (byte)MapView.zoomMode));
        
        sb.append(i);
        sb.append("#");
        sb.append("0");
        sb.append("#");
        // Passing null for the context keeps buildRouteBlock from advancing the sequence, so this
        // request uses one number.
        sb.append(buildRouteBlock(null, point, point1, outlined, weight, i1,
                j1, j, k));
        
        sequence++;
        
        return new ResourceRef(sb.toString());
    }

    /**
     * Writes one RQMA body for a session state; mode is the sequence number assigned to that body.
     * Unlike the other builders, the prefix's fourth field is the zoom state rather than 2.
     */
    private String buildItemBody(SessionState fcontext, int mode) {
        StringBuffer sb = new StringBuffer();

        String fdescr = MainScreenManager.getInstance().game.settings.soundA;
        
        sb.append(buildRequestPrefix(mode, fdescr, "",
                (byte)MapView.zoomState,
                (byte)MapView.zoomMode));
        
        // The state keeps the number its body was sent with.
        fcontext.mode = mode;
        sb.append("1");
        sb.append("#");
        sb.append((byte)MapView.zoomMode);
        sb.append("#");
        sb.append((byte)MapView.zoomState);
        sb.append("#");
        sb.append("");
        sb.append("#");
        sb.append("");
        sb.append("#");
        
        int tx = fcontext.inbox.x;
        int ty = fcontext.inbox.y;
        // keep the longitude (micro-degrees) within -180..180 degrees
        if (MapView.isZoomedIn()) {
            // Example: x 190000000 becomes -170000000. Only one shift of 360000000 is applied, and
            // only while zoomed in.
            if (tx > 180000000) {
                tx -= 360000000;
            } else if (tx < -180000000) {
                tx += 360000000;
            }
        }

        sb.append(tx);
        sb.append("#");
        sb.append(ty);
        sb.append("#");
        sb.append(fcontext.inbox.getZone());
        sb.append("#");
        sb.append(fcontext.inbox.isSouth() ? "0" : "1");
        sb.append("#");
        
        sb.append(fcontext.count);
        sb.append("#");
        sb.append(fcontext.offset);
        sb.append("#");
        sb.append(fcontext.width);
        sb.append("#");
        sb.append(fcontext.height);
        sb.append("#");
        
        int bitMode = 0;
        int bpp = 24;
        String quality = "";
        
        // A non-zero height with jpegSupported set sends 0, 24 and quality 75. Any other case
        // sends 1, 8 and an empty quality.
        if(fcontext.height != 0 && MainScreenManager.getInstance().game.jpegSupported)
        {
            bitMode = 0;
            bpp = 24;
            quality = "75";
        } else
        {
            bitMode = 1;
            bpp = 8;
            quality = "";
        }
        
        sb.append(bitMode);
        sb.append("#");
        sb.append(bpp);
        sb.append("#");
        sb.append("");
        sb.append("#");
        sb.append(quality);
        sb.append("#");
        sb.append("0");
        sb.append("#");
        
        // The route request id is sent only while a map tracker exists; otherwise 0 is sent.
        if(MainScreenManager.getInstance().game.mapTracker != null)
            sb.append(MainScreenManager.getInstance().game.routeRequestId).append("#");
        else
            sb.append("0").append("#");
        
        sb.append("0");
        sb.append("#");
        sb.append("0");
        sb.append("#");
        
        // Navigation selects FINE; otherwise a compact config selects HD and any other config
        // FINE.
        if(MainScreenManager.getInstance().game.routeManager.isNavigating())
        {
            sb.append("FINE#");
        } else
        {
            if(AppConfig.isCompact())
                sb.append("HD#");
            else
                sb.append("FINE#");
        }
        
        return sb.toString();
    }
    
    /**
     * Returns a one-slot array unless a multi, route or error reply is found. The login block is
     * read first and returned at once when its group has a listener. RSAP and RSSE messages that
     * follow are read in a loop; each one either ends parsing with its own group or returns null
     * so the next keyword is read. Any exception ends parsing and returns whatever slot 0 holds at
     * that point.
     */
    private AdGroup[] parseRouteResponse(ByteFieldReader response, int responseType) {
        AdGroup[] records = new AdGroup[1];

        try
        {
            records[0] = parseLoginResponse(response);
            if(records[0] != null && records[0].listener != null)
                return records;
                
            String nextMsgId = "";
            // When the login group's items are null or empty, this line throws and the catch below
            // returns the login group as the result.
            FlagSet connectInfo = (FlagSet)records[0].items[0];
            // Keywords are compared here without regard to case. The loop stops at the first
            // keyword that is neither, and that keyword selects the parser below.
            for(nextMsgId = response.readKeyword(); nextMsgId.equalsIgnoreCase("rsse") || nextMsgId.equalsIgnoreCase("rsap"); nextMsgId = response.readKeyword())
            {
                if(nextMsgId.equalsIgnoreCase("rsap"))
                {
                    records[0] = parseAck(response);
                    if(records[0] != null)
                        return records;
                } else
                {
                    records[0] = parseLinkUpdate(response, connectInfo);
                    if(records[0] != null)
                        return records;
                }
            }
            
            Integer messageCode = (Integer)messageCodes.get(nextMsgId);
            switch(messageCode.intValue())
            {
                case 3: // RSMA
                    return parseMultiResponse(response);

                case 4: // RSRO
                case 20:
                    return parseRoutes(response);
                    
                case 6: // RSAT
                    records[0] = parseRouteUpdate(response, connectInfo);
                    break;

                case 7: // RSPV
                    records[0] = parseStatus(response, responseType);
                    break;
                
                case 29: // RSRP
                    records[0] = parseRoutePayload(response, responseType);
                    break;
                    
                case 10: // RSGO
                    records[0] = parseStopList(response);
                    break;
                    
                case 9: // RSII
                    // An RSII reply for type 26 is a POI list. Every other type, 33 included, goes
                    // to parseTypedResponse, which picks a sub-parser from the type.
                    switch (responseType) {
                        case 26:
                            records[0] = parsePoiList(response);
                            break;

                        case 33:
                            records[0] = parseTypedResponse(response, responseType);
                            break;

                        default:
                            records[0] = parseTypedResponse(response, responseType);
                            break;
                    }
                    break;

                case 17:
                    return parseErrors(response);
            }
        }
        catch (DisplaySwitchException ex)
        {
        }
        catch (Exception e)
        {
        }
        
        // Codes with no case leave the login group in slot 0.
        return records;
    }
    
    /**
     * Handles an RSSE message. After two skipped fields it reads a count. When that count is
     * positive, or both stored credentials are empty, it copies the login group's title and url
     * into the stored user name and password. It sends a type 19 group with that count and the
     * login item id straight to the game, then returns null so the keyword loop continues.
     */
    private static AdGroup parseLinkUpdate(ByteFieldReader r, Paintable flist) throws DisplaySwitchException
    {
        PageSet pageProperties = MainScreenManager.getInstance().game.settings;

        r.skipFields(2);
        int nc = r.readInt();
        if(nc > 0 || UnitFormatter.isEmpty(pageProperties.getUserName()) && UnitFormatter.isEmpty(pageProperties.getPassword()))
        {
            pageProperties.userName = ((FlagSet)flist).title;
            pageProperties.password = ((FlagSet)flist).url;
        }
        
        FlagSet flistC = new FlagSet(nc);
        flistC.itemId = ((FlagSet)flist).itemId;
        MainScreenManager.getInstance().game.dispatchEvents(new AdGroup[] {
            new AdGroup(19, new Paintable[] {
                flistC
            }, null)
        }
        , -1);
        return null;
    }

    /**
     * Handles an RSAT reply. A zero flag gives a count of 0 without reading another field.
     * Credentials are copied from the login group only for a positive count, and the count is
     * returned in a type 6 group.
     */
    private static AdGroup parseRouteUpdate(ByteFieldReader reader, Paintable connector) throws DisplaySwitchException {
        PageSet settings = MainScreenManager.getInstance().game.settings;
        
        reader.skipFields(2);
        int nc = reader.readInt() == 0 ? 0 : reader.readInt();
        
        if(nc > 0) {
            settings.userName = ((FlagSet)connector).title;
            settings.password = ((FlagSet)connector).url;
        }
            
        FlagSet output = new FlagSet(nc);
        return new AdGroup(6, new Paintable[] {
            output
        }, null);
    }

    /**
     * Common prefix "mode#lang#format#outline#zoom#". The byte arguments are written as decimal
     * numbers, so outline 2 writes "2#".
     */
    private static String buildRequestPrefix(int mode,
                                            String lang,
                                            String format,
                                            byte outline,
                                            byte zoom)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(mode);
        sb.append("#");
        sb.append(lang);
        sb.append("#");
        sb.append(format);
        sb.append("#");
        sb.append(outline);
        sb.append("#");
        sb.append(zoom);
        sb.append("#");
        return sb.toString();
    } 

    /**
     * A negative count, or one larger than the reply's byte length, throws
     * IllegalArgumentException. Example: a count of 5000 in a 1200-byte reply throws before an
     * array of that size is made, and a catch further up handles it.
     */
    private static int checkCount(int count)
    {
        if(count < 0 || count > responseLength)
            throw new IllegalArgumentException();
        return count;
    }
    
    /**
     * Uses the value skipFields returns after skipping two fields. A value of 2 gives null, so the
     * keyword loop continues; any other value gives a type 2 group with error 101.
     */
    private static AdGroup parseAck(ByteFieldReader reader)
    {
        int nextMsgId = reader.skipFields(2);
        if(nextMsgId != 2)
        {
            return new AdGroup(2, null, new NamedPoint(101, -1, ""));
        } else
        {
            return null;
        }
    }
    
    /**
     * Reads one RQMA reply entry into slot i of dst as a type 3 group. With a zero flag it reads
     * an error item, and the state has only its mode set from the reply. Otherwise the entry
     * carries an inbox location, an optional cache location, width, height, scale, label and a
     * byte payload whose length checkCount verifies. The return value is 1 in every case.
     */
    private static int parseRouteEntry(ByteFieldReader fis, AdGroup dst[], int i) throws Exception
    {
        SessionState fcontext = new SessionState();
        fcontext.mode = fis.readInt();
        int k = fis.readInt();
        NamedPoint errItem = null;
        if(k == 0)
        {
            errItem = new NamedPoint(fis);
        } else {
            fcontext.inbox.copyFrom(new Location(fis));
            int l = fis.readInt();
            if(l == 1)
                fcontext.cache = new Location(fis);
                    
            fis.skipFields(2);
            fcontext.width = fis.readInt();
            fcontext.height = fis.readInt();
            fis.skipFields(1);

            fis.skipFields(1);
            // A scale that is not a valid float throws NumberFormatException, which makes
            // parseMultiResponse drop the whole reply.
            fcontext.scale = Float.parseFloat(fis.readString());
            fis.skipFields(5);

            fcontext.label = fis.readString();
            int i1 = checkCount(fis.readInt());
            fcontext.data = fis.readBytes(i1);
        }
        dst[i] = new AdGroup(3, new SessionState[] {
            fcontext
        }, errItem);
        return 1;
    }

    /**
     * Handles RSRP replies by request type. Type 35 reads a checked count of id and flag pairs.
     * Type 42 reads one id and compares a status text with "Accepted", ignoring case. Type 39
     * returns null. A read failure in type 35 or 42 returns a type 29 group with an error item of
     * 0, 0.
     */
    private static AdGroup parseRoutePayload(ByteFieldReader r, int responseType){
        NoOpTask cmprop[] = null;
        
        switch(responseType){
            
            case 35:
                try {
                    int size = checkCount(r.readInt());
                    cmprop = new NoOpTask[size];

                    for(int j = 0; j < size; j++) {
                        int k = r.readInt();
                        int l = r.readInt();
                        boolean routeRestriction = l != 0;

                        r.skipFields(1);
                        r.skipFields(1);

                        cmprop[j] = new NoOpTask(k, routeRestriction);
                    }
                    break;
                }
                catch(Exception e) {
                    return new AdGroup(29, null, new NamedPoint(0, 0, null));
                }
        
            case 42:
                try {
                    int i;
                    i = r.readInt();
                    r.skipFields(3);
                    cmprop = new NoOpTask[1];
                
                    boolean bool = r.readString().equalsIgnoreCase("Accepted");    
                    
                    cmprop[0] = new NoOpTask(i, bool);
                    break;
                }
                catch(Exception e){
                    return new AdGroup(29, null, new NamedPoint(0, 0, null));
                }
            
            // A null here leaves slot 0 of parseRouteResponse's array null.
            case 39:
                return null;
        }
        
        // Types 35 and 42 return their entries here; a type with no case returns a type 29 group
        // with null entries.
        return new AdGroup(29, 0, 0, 0, cmprop, null);
    }
    
    /**
     * Reads an RSGO stop list against the active request's anchor. After two counts and an error
     * flag, it may read a nearby record and an alternate point, then a checked list of records. An
     * empty list still yields one record, built below. The result count is the paging value, or
     * the list length when that value is 0.
     */
    private static AdGroup parseStopList(ByteFieldReader r)
    {
        PlaceRecord locationOnStop = MainScreenManager.getInstance().game.activeRequest.anchor;
        NamedPoint errItem = null;
        try
        {
            r.skipFields(1);
            int nCount = r.readInt();
            int nSign = r.readInt();
            PlaceRecord nearbyPosition = null;
            Location routePoint = null;
            // A zero flag reads a real error item; otherwise a placeholder of -1, -1 is used, and
            // that placeholder goes into the result.
            int errFlag = r.readInt();
            if(errFlag == 0)
            {
                errItem = new NamedPoint(r);
            } else {
                errItem = new NamedPoint(-1, -1, null);
            }
            r.skipFields(2);
            int nextPageScroll = r.readInt();
            int nextPageAvail = r.readInt();
            
            // A flag of 1 means a nearby record follows; the alternate point below uses the same
            // convention.
            if(nextPageAvail == 1)
                nearbyPosition = new PlaceRecord(r);

            int altPosFlag = r.readInt();
            
            if(altPosFlag == 1)
                routePoint = new Location(r);
            
            PlaceRecord slist[];
            // The checked count sizes the array, and each record read takes the anchor's code key.
            int i = checkCount(r.readInt());
            if(i > 0) {
                String codeKey = locationOnStop.codeKey;
                slist = new PlaceRecord[i];
                    
                for(int m = 0; m < slist.length; m++)
                {
                    slist[m] = new PlaceRecord(r);
                    slist[m].codeKey = codeKey;
                }
            } else
            {
                slist = new PlaceRecord[1];
            }
            
            // With no records, the single slot gets the nearby record if there is one; otherwise
            // it gets a new record whose empty fields are copied from the anchor. An alternate
            // point, when present, becomes that record's extraData.
            if(i == 0) 
            {
                PlaceRecord stopOnStop;
                if(nearbyPosition == null && routePoint == null)
                {
                    stopOnStop = new PlaceRecord();
                    for(int n = 0; n < PlaceRecord.defaultFieldCount; n++)
                        if(stopOnStop.getField(n) == null || stopOnStop.getField(n).equals(""))
                            stopOnStop.setField(n, locationOnStop.getField(n));

                    stopOnStop.codeKey = locationOnStop.codeKey;
                } else
                {
                    if(nearbyPosition != null) {
                        stopOnStop = nearbyPosition;
                    } else {
                        stopOnStop = new PlaceRecord();
                        for(int o = 0; o < PlaceRecord.defaultFieldCount; o++)
                            if(stopOnStop.getField(o) == null || stopOnStop.getField(o).equals(""))
                                stopOnStop.setField(o, locationOnStop.getField(o));

                        stopOnStop.codeKey = locationOnStop.codeKey;
                    }
                    if(routePoint != null)
                        stopOnStop.extraData = routePoint;
                }
                slist[0] = stopOnStop;
            } else
            if(i == 1 && slist[0].extraData == null && routePoint != null)
                slist[0].extraData = routePoint;
            // Example: a paging value of 0 with 4 records reports 4; a paging value of 12 reports
            // 12 whatever the list length.
            int resultCount = nextPageScroll;
            if(nextPageScroll == 0)
                resultCount = slist.length;

            return new AdGroup(10, nCount, nSign, resultCount, slist, errItem);
        }
        catch(Exception exception)
        {
            // errItem holds whatever was read before the failure, or null if the failure came
            // before the flag.
            return new AdGroup(10, null, errItem);
        }
    }
    
    /**
     * mime holds the image byte length as text; a non-numeric value throws NumberFormatException
     * to the caller. A length below 1, or data that fails to decode, gives null; a failed read
     * leaves the byte array null.
     */
    private static LazyImage readImage(String mime, ByteFieldReader reader)
    {
        LazyImage img = null;

        // read image
        int imgLen = Integer.parseInt(mime);
        byte b[] = null;
        {
            try
            {
                b = reader.readBytes(imgLen, true);
            }
            catch(DisplaySwitchException ex)
            {
            }
        }

        if(imgLen < 1) {
            return null;
        }
      
        try
        {
            img = new LazyImage(b);
        }
        catch(Exception _ex)
        {
        }

        return img;
    }
   
    /**
     * Reads dataStringCount name and value pairs into an ad. Payload names carry a byte length,
     * followed by that many bytes. An image URL is stored as the key and requested with text type
     * 34. Names in allowedFieldsNames are set directly, and names containing Branch_UTM add a
     * coordinate target. Other names are split at the first underscore into typed entries, which
     * the second pass matches up.
     */
    private boolean parseExtraData(ByteFieldReader reader, int dataStringCount, AdItem adItem, String allowedFieldsNames[])
    {
        if(dataStringCount > 0)
        {
            String aname[] = new String[2];
            Hashtable extraEntityTypeInfo = new Hashtable();
            Hashtable extraEntityValueInfo = new Hashtable();
            for(int i1 = 0; i1 < dataStringCount; i1++)
            {
                aname[0] = reader.readString();
                aname[1] = reader.readString();
                // The value is the byte count to read. The flag passed to setPayload is true only
                // for AdPinMIME. A failed read skips only this payload, and the loop goes on to
                // the next pair.
                if(aname[0].equals("AdMIME") || aname[0].equals("AdPinMIME"))
                {
                    byte b[] = null;
                    int len = Integer.parseInt(aname[1]);
                    try
                    {
                        b = reader.readBytes(len, true);
                        adItem.setPayload(aname[0].equals("AdPinMIME"), b);
                    }
                    catch(Exception _ex)
                    {
                    }
                    continue;
                }
                
                // A blank value leaves the key unset and sends nothing.
                if(aname[0].equals("Ad_Image_URL")) {
                    if(!UnitFormatter.isBlankOrNull(aname[1], true)) {
                        adItem.key = aname[1];
                        MainScreenManager.getInstance().game.sendTextWithType(aname[1], 34);
                    }
                    
                    continue;
                }
                
                MainScreenManager.getInstance().game.getResourceCache();
                // Names on the allowed list are set by name and skip the rules below.
                if(AdQueue.indexOf(aname[0], allowedFieldsNames) != -1) {
                    adItem.setFieldByName(aname);
                    continue;
                }
                
                // A name containing Branch_UTM adds a target only when its value parses as
                // coordinates.
                if(aname[0].indexOf("Branch_UTM") != -1) {
                    Location leadsTo;
                    if((leadsTo = parseCoordinates(aname[1])) != null)
                        adItem.addTarget(leadsTo);
                } else {
                    int aix;
                    // Example: "ExtraDataType_A" stores its value as the type of A,
                    // "ExtraDataDescription_A" is ignored, and "Value_A" stores the value of A. A
                    // name with no underscore is dropped.
                    if((aix = aname[0].indexOf('_')) != -1) {
                        String entityName = aname[0].substring(aix + 1);
                        if(aname[0].substring(0, aix).equals("ExtraDataType")) {
                            extraEntityTypeInfo.put(entityName, aname[1]);
                        } else if (!aname[0].substring(0, aix).equals("ExtraDataDescription")) {
                            extraEntityValueInfo.put(entityName, aname[1]);
                        }
                    }
                }
            }
            
            // Each typed entry picks a field from the first word its type text contains, checked
            // in the order phone, url, video, audio. Example: type "phone" with value "555" for A
            // sets phone to "555". A type with no value entry passes a null value. Hashtable key
            // order is not defined, so when two entries set the same field, which one wins is not
            // fixed.
            if(extraEntityTypeInfo.size() > 0) {
                String extDataName = null;
                for(Enumeration enumExtraEntityTypes = extraEntityTypeInfo.keys(); enumExtraEntityTypes.hasMoreElements();) {
                    extDataName = (String)enumExtraEntityTypes.nextElement();
                    
                    String se;
                    if((se = (String)extraEntityTypeInfo.get(extDataName)) != null) {
                        if(UnitFormatter.contains(se, "phone")) {
                            adItem.setFieldByName(new String[] {
                                "phone", (String)extraEntityValueInfo.get(extDataName)
                            });
                        } else if(UnitFormatter.contains(se, "url")) {
                            adItem.setFieldByName(new String[] {
                                "browse_url", (String)extraEntityValueInfo.get(extDataName)
                            });
                        } else if(UnitFormatter.contains(se, "video")) {
                            adItem.setFieldByName(new String[] {
                                "video_type", se
                            });
                            adItem.setFieldByName(new String[] {
                                "video_url", (String)extraEntityValueInfo.get(extDataName)
                            });
                        } else if(UnitFormatter.contains(se, "audio")) {
                            adItem.setFieldByName(new String[] {
                                "audio_type", se
                            });
                            adItem.setFieldByName(new String[] {
                                "audio_url", (String)extraEntityValueInfo.get(extDataName)
                            });
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Reads lo ads, each with two text fields, a branch target, extra data pairs and the stored
     * tag line, and adds each one to the game's resource cache. The result is a type 27 group with
     * lp, lq and routeCount, which parseTypedResponse sets just before this call. Any failure
     * gives count 0, and ads added before the failure stay in the cache.
     */
    private AdGroup parseAdList(ByteFieldReader reader, int lo, int lp, int lq) {
        try
        {
            // These names are matched exactly in parseExtraData; a name not in this list goes
            // through the typed-entry rules there.
            String adFieldsNames[] = UnitFormatter.splitToStrings("AdType#AdditionalText#AdDescription#MinDisplayDuration#MaxDisplayTimes#PriorAdTimeout#AdTimeToLive #Num_Branches", '#');
            MapController game = MainScreenManager.getInstance().game;

            for(int i = 0; i < lo; i++) {
                AdItem ad = new AdItem((byte)14);

                ad.setField(23,  reader.readString());
                reader.skipFields(1);
                ad.setField(25, reader.readString());
                reader.skipFields(1);
                ad.setBranchTarget(new Location(reader));
                reader.skipFields(1);
                
                int cx = reader.readInt();

                parseExtraData(reader, cx, ad, adFieldsNames);
                reader.skipFields(4);

                // Every ad gets the settings' tag line in field 26.
                ad.setField(26, game.settings.tagLine);
                
                game.getResourceCache().addAd(ad);
            }
                    
            // Counts are refreshed once, after all ads are added.
            callback.getResourceCache().updateCounts();
            return new AdGroup(27, lp, lq, this.routeCount, null, null);
        }
        catch(Exception _ex)
        {
            return new AdGroup(27, lp, lq, 0, null, null);
        }
    }

    /**
     * Fills the game's form ad in place from one reply entry: its text fields, target location,
     * name and value pairs, and the tag line. It returns the same empty type 26 group whether or
     * not reading succeeds.
     */
    private static AdGroup parseAdAck(ByteFieldReader reader, int lp, int lq){
        try{
            AdItem ad = MainScreenManager.getInstance().game.getFormData(true, true);
            reader.skipFields(1);
            reader.skipFields(1);
            ad.setField(25, reader.readString());
            reader.skipFields(1);
            ad.setTarget(new Location(reader));
            reader.skipFields(1);
            
            int lo = reader.readInt();
            for(int i = 0; i < lo; i++)
                ad.setFieldByName(new String[] {
                    reader.readString(), reader.readString()
                });
            
            reader.skipFields(4);
            ad.setField(26, MainScreenManager.getInstance().game.settings.tagLine);
            
            return new AdGroup(26, lp, lq, 0, null, null);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return new AdGroup(26, lp, lq, 0, null, null);
    }

    /**
     * Reads a single entry when lo is positive: twelve skipped fields, then a marker that adds
     * eleven more skips unless it is "0", then name and value pairs stored in the game's location
     * store. A pair count that fails to read counts as 0. The type 24 group holds the store itself
     * with a count of 1; a non-positive lo gives an empty group.
     */
    private static AdGroup parseBranchList(ByteFieldReader reader, int lo, int lp, int lq){
        if(0 < lo) {
            reader.skipFields(12);
            if(!reader.readString().equals("0")) {
                reader.skipFields(11);
            }
            int i = 0;
            try {
                i = reader.readInt();
            } catch (Exception _ex) {
                i = 0;
            }
            if(i != 0) {
                for(int j = 0; j < i; j++)
                    MainScreenManager.getInstance().game.locationStore.setField(reader.readString(), reader.readString());
            }

            reader.skipFields(4);
            return new AdGroup(24, lp, lq, 1, new Paintable[] {
                MainScreenManager.getInstance().game.locationStore
            }, null);
        } else {
            return new AdGroup(24, lp, lq, 0, null, null);
        }
    }

    /**
     * Builds one CellKey per entry from its location and an optional Azimuth attribute. When
     * several Azimuth attributes are present, the last one wins. The group type is the action
     * passed in as i. A read or number failure discards every entry and returns a group with zero
     * values.
     */
    private static AdGroup parseCandidates(ByteFieldReader r, int lo, int lp, int lq, int i)
    {
        Vector entryPositions = null;
        CellKey cpanels[] = null;
        try {
            for(int j = 0; j < lo; j++) {
                r.skipFields(4);
                
                Location c = new Location(r);
                // The value stays -1 when no Azimuth attribute is present.
                int m = -1;
                
                r.skipFields(1);
                int n;
                if((n = r.readInt()) > 0){
                    for(int o = 0; o < n; o++) {
                        String k = r.readString();
                        String s2 = r.readString();
                        if(k.equals("Azimuth")) {
                            m = Integer.parseInt(s2);
                        }
                    }
                }
                
                r.skipFields(4);
                CellKey cp = new CellKey(c, m);
                if(entryPositions == null) {
                    entryPositions = new Vector();
                }
                entryPositions.addElement(cp);
            }
            
            if(entryPositions != null) {
                cpanels = new CellKey[entryPositions.size()];
                entryPositions.copyInto(cpanels);
            } else {
                cpanels = new CellKey[0];
            }
        }
        catch(Exception _ex) {
            return new AdGroup(i, 0, 0, 0, null, null);
        }
        return new AdGroup(i, lp, lq, cpanels.length, cpanels, null);
    }

    /**
     * Handles list replies whose layout depends on the request type. The type is first mapped to
     * an action, then a header with two paging values and a status flag is read. Types 33, 34, 24,
     * 37 and 38 go to their own parsers; the rest become ForecastItem records. Example: type 40
     * maps to action 41, reads FriendListItem records and takes its anchor from the secondary
     * request.
     */
    private AdGroup parseTypedResponse(ByteFieldReader reader, int responseType) {

        int action = 0;
        int merging = 0;
        
        PlaceRecord posInList = MainScreenManager.getInstance().game.activeRequest.anchor;
        
        // Unlisted types use action 9, the same action as type 25 but without merging.
        switch(responseType)
        {
            case 23:
                action = 25;
                break;

            case 24:
                action = 24;
                break;
                
            case 25:
                action = 9;
                // Only type 25 sets merging, which sends every pair to attributes and skips field
                // 12.
                merging = 1;
                break;
                
            case 33:
                action = 26;
                break;

            case 34:
                action = 27;
                break;

            case 37:
                action = 36;
                break;

            case 38:
                action = 40;
                break;
                
            case 40:
                posInList = MainScreenManager.getInstance().game.secondaryRequest.anchor;
                action = 41;
                break;
                
            default:
                action = 9;
                break;
        }

        try
        {
            reader.skipFields(1);
            int i = reader.readInt();
            int j = reader.readInt();
            int k = reader.readInt();
            NamedPoint errItem = null;
            
            // A zero flag returns the error item with the paging values and no records.
            if(k == 0)
            {
                errItem = new NamedPoint(reader);
                return new AdGroup(action, i, j, 0, null, errItem);
            }
        
            errItem = new NamedPoint(-1, -1, null);
            reader.skipFields(2);
            int nextPageAvail = reader.readInt();
            // Stored before the sub-parsers run, because parseAdList and the list result below
            // report it.
            routeCount = nextPageAvail;
            int nextPageScroll = checkCount(reader.readInt());
            
            // Action 27, which comes from type 34, reads the cache's active limit into one of the
            // two fields that other types skip.
            if(action == 27) {
                this.callback.getResourceCache().maxActive = reader.readInt();
                reader.skipFields(1);
            } else {
                reader.skipFields(2);
            }
            reader.skipFields(1);
            reader.skipFields(1);
            // Type 33 reaches this point through the RSII branch, and its header has already been
            // read above.
            if(responseType == 33)
                return parseAdAck(reader, i, j);
            
            if(responseType == 34)
                return parseAdList(reader, nextPageScroll, i, j);
            
            if(responseType == 24)
                return parseBranchList(reader, nextPageScroll, i, j);
            
            if(responseType == 37 || responseType == 38)
                return parseCandidates(reader, nextPageScroll,i, j, action);
            
            int q = 0;
            
            // For action 41 the array itself is a FriendListItem array, so only FriendListItem
            // objects can be stored in it; the loop below stores exactly those.
            ForecastItem forecastList[] = action != 41 
                    ? new ForecastItem[nextPageScroll]
                    : new FriendListItem[nextPageScroll];
            
            for(int j2 = 0; j2 < nextPageScroll; j2++)
            {
                if(action == 41) {
                    forecastList[j2] = new FriendListItem();
                } else {
                    forecastList[j2] = new ForecastItem();
                }
                
                // q records whether the record's location was read; it is reset for each record.
                q = 1;
                // Every record gets the active request's index in field 22, even for action 41,
                // whose anchor comes from the secondary request.
                forecastList[j2].setField(22, String.valueOf(MainScreenManager.getInstance().game.activeRequest.index));
                if(merging == 0) {
                    forecastList[j2].setField(12, reader.readString());
                } else {
                    reader.skipFields(1);
                }
                reader.skipFields(1);
                forecastList[j2].setField(21, reader.readString());
                reader.skipFields(1);
                
                try
                {
                	// Type 23 records get an empty location and skip eight fields instead of
                	// reading one.
                	if(responseType == 23){
                        forecastList[j2].extraData = new Location();
                        reader.skipFields(8);
                    } else {
                        forecastList[j2].extraData = new Location(reader);
                    }
                }
                catch(DisplaySwitchException ex)
                {
                    // The record's remaining fields are still read below, and the record is then
                    // set to null.
                    q = 0;
                }

                // A flag of 1 means the record's own field list follows.
                int nextPageCount = reader.readInt();
                if(nextPageCount == 1) {
                    forecastList[j2].readFields(reader, false);
                }
                int nc = reader.readInt();
                forecastList[j2].attributes = new Hashtable();
                if(nc > 0) {
                    // Without merging, known keys go to their own fields: Phone to field 20, URL
                    // to note, ImgMIME to icon, ExtraDataAvailable to flagged2, and any key
                    // containing EntryPoint to a slot. All other keys go to attributes.
                    if(merging == 0) {
                        for(int l2 = 0; l2 < nc; l2++) {
                            String key = reader.readString();
                            String s1 = reader.readString();
                            if(key.equals("Phone")) {
                                forecastList[j2].setField(20, s1);
                            } else if(key.equals("URL")) {
                                forecastList[j2].note = s1;
                            } else if(key.equals("ImgMIME")) {
                                LazyImage p;
                                if((p = readImage(s1, reader)) != null) {
                                    forecastList[j2].icon = p;
                                }
                            } else if(key.equals("ExtraDataAvailable")) {
                                forecastList[j2].flagged2 = s1.equals("1");
                            } else if(key.indexOf("EntryPoint") >= 0) {
                                Location coord = parseCoordinates(s1);
                                forecastList[j2].addSlot(coord);
                            } else {
                                forecastList[j2].attributes.put(key, s1);
                            }
                        }
                    } else {
                        forecastList[j2].setDayMode();
                        for(int m2 = 0; m2 < nc; m2++) {
                            String l = reader.readString();
                            String s2 = reader.readString();
                            forecastList[j2].attributes.put(l, s2);
                        }
                    }
                }
                
                forecastList[j2].setField(14, reader.readString());
                forecastList[j2].setField(15, reader.readString());
                forecastList[j2].setField(16, reader.readString());
                forecastList[j2].setField(17, reader.readString());
                if(q == 0) {
                    forecastList[j2] = null;
                }
                
                // Records other than action 41 that have no code key take the anchor's key; null
                // records are left as they are.
                if(forecastList[j2] != null && UnitFormatter.isEmpty(forecastList[j2].codeKey) && action != 41) {
                    forecastList[j2].codeKey = posInList.codeKey;
                }
            }
            return new AdGroup(action, i, j, this.routeCount, forecastList, null);
        }
        catch(DisplaySwitchException ex)
        {
            // Only a DisplaySwitchException is caught here; other exceptions, such as the one from
            // checkCount, reach parseRouteResponse.
            ex.printStackTrace();
        }
        // Reached only after that catch, and returns zero values with no records.
        return new AdGroup(action, 0, 0, 0, null, null);
    }

    /**
     * Reads an RSII reply for type 26 into type 8 records. Each record takes fields 17 and 14,
     * then nested lists whose values overwrite fields 15 and 16, so only the last value of each
     * remains. Example: outer values "a" and "b" leave "b" in field 15. A failure inside one
     * record is printed, and the loop goes on to the next record.
     */
    private static AdGroup parsePoiList(ByteFieldReader reader){
        try{
            reader.skipFields(1);
            int i = reader.readInt();
            int j = reader.readInt();
            int k;
            if((k = reader.readInt()) == 0) {
                NamedPoint errItem = new NamedPoint(reader);            
                return new AdGroup(8, i, j, 0, null, errItem);
            }
            
            reader.skipFields(2);
            int nextPageCount;
            // The checked count sizes the array; the paging values i and j pass through unchanged.
            ForecastItem forecastList[] = new ForecastItem[nextPageCount = checkCount(reader.readInt())];
            
            for(int l = 0; l < forecastList.length; l++) {
                try {
                    forecastList[l] = new ForecastItem();
                    forecastList[l].setField(17, reader.readString());
                    forecastList[l].setField(14, reader.readString());

                    int nc;
                    if((nc = reader.readInt()) > 0) {
                        for(int m = 0; m < nc; m++) {
                            forecastList[l].setField(15, reader.readString());
                            int nc2;
                            if((nc2 = reader.readInt()) > 0) {
                                for(int n = 0; n < nc2; n++) {
                                    forecastList[l].setField(16, reader.readString());
                                }
                            }
                        }
                    }
                } catch (Exception _ex) {
                    _ex.printStackTrace();
                }
            }

            return new AdGroup(8, i, j, nextPageCount, forecastList, null);
        }
        catch(DisplaySwitchException _ex)
        {
            _ex.printStackTrace();
        }
        return new AdGroup(8, 0, 0, 0, null, null);
    }
    
    /**
     * Reads a checked count of RQMA reply entries. Any failure makes the result null, and
     * handleResponse passes that on as no result.
     */
    private AdGroup[] parseMultiResponse(ByteFieldReader r) {
        AdGroup parsed[];
        try
        {
            parsed = new AdGroup[checkCount(r.readInt())];
            for(int i = 0; i < parsed.length; i++)
                parseRouteEntry(r, parsed, i);
        }
        catch(Exception _ex)
        {
            _ex.printStackTrace();
            parsed = null;
        }
        return parsed;
    }

    /**
     * Reads the login block at the start of every reply. A zero flag returns a type 1 group with
     * an error built from a message, a code and a frequency, keeping -1 or null for parts that
     * fail to read. A flag that fails to read gives error 101. Otherwise it stores the user agent,
     * reads a session pair, sets the callback's state level, and may read a new client id and item
     * id, then returns a type 1 group with a FlagSet.
     */
    private AdGroup parseLoginResponse(ByteFieldReader reader){
        PageSet props = MainScreenManager.getInstance().game.settings;
        String session, sessionId;
        int ncapp2;

        try
        {
            ncapp2 = reader.readInt();
        }
        catch(Exception e)
        {
            return new AdGroup(1, null, new NamedPoint(101, -1, ""));            
        }
        
        if(ncapp2 == 0) {
            int errorCode = -1;
            int frequency = -1;
            String errorMessage = null;
            try
            {
                errorMessage = reader.readString();
                errorCode = reader.readInt();
                frequency = reader.readInt();
            }
            catch(Exception _ex) { }
            return new AdGroup(1, null, new NamedPoint(errorCode, frequency, errorMessage));
        }
        
        // These reads are outside any try. A failure here reaches parseRouteResponse's catch and
        // leaves its slot 0 null.
        props.setUserAgent(reader.readString());
        session = reader.readString();
        sessionId = reader.readString();
        try {
            int state = reader.readInt();
            // A state that fails to read sets level 0.
            this.callback.setStateLevel(state);
        } catch(Exception e)
        {
            this.callback.setStateLevel(0);
        }
        
        reader.skipFields(1);
        int nc;
        try
        {
            nc = reader.readInt();
        }
        catch(Exception e)
        {
            return new AdGroup(1, null, new NamedPoint(101, -1, ""));
        }
        
        int itemId = -1;
        // Only a flag of 1 carries the client id and the item id; an empty or non-numeric item id
        // leaves -1.
        if(nc == 1)
        {
            appVersion = reader.readString();
            reader.skipFields(1);
            String s2;
            if(!UnitFormatter.isEmpty(s2 = reader.readString()))
                try
                {
                    itemId = Integer.parseInt(s2);
                }
                catch(Exception _ex) { }
            
        }
        
        FlagSet links = new FlagSet(session, sessionId);
        links.itemId = itemId;
        AdGroup response = new AdGroup(1, 0, 0, 0, new FlagSet[] {
            links
        }, null);

        return response;
    }
    
    /**
     * Reads a checked count of routes. Each route has a status, an error count and an error flag.
     * A zero flag stores an error group at that route's index and returns at once, leaving later
     * slots null. Otherwise the route's points and instructions are read and wrapped in a
     * RouteResult. A route with points is action 4 with i2 as its count; a route without points is
     * action 20 with i3.
     */
    private AdGroup[] parseRoutes(ByteFieldReader reader) throws DisplaySwitchException {
        int paneDisabled = checkCount(reader.readInt());
        Payload2 routeData[] = null;
        
        AdGroup records[] = new AdGroup[paneDisabled];        
        int errCount = 0;
        int i2 = 0;
        int i3 = 0;
        int status = 0;
        
        Location pointList[];
        try
        {
            for(int i = 0; i < records.length; i++) {
                routeData = null;
                PointBlock pl = new PointBlock();
                
                status = reader.readInt();
                errCount = reader.readInt();
                int errFlag = reader.readInt();

                if(errFlag == 0)
                {
                    records[i] = new AdGroup(20, null, new NamedPoint(reader));
                    return records;
                } else {
                    reader.skipFields(12);
                    reader.skipFields(1);
                    
                    int nc = reader.readInt();
                    
                    // Flag 1 adds a pair to the map tracker and stores the new route id on it;
                    // flag 2 reuses the tracker's current id. Both need a map tracker; without
                    // one, the exception goes to the catch below.
                    if(nc == 1) {
                        String p1 = reader.readString();
                        String p2 = reader.readString();
                        MainScreenManager.getInstance().game.mapTracker.add(p1, p2);
                        reader.skipFields(1);
                        i2 = MainScreenManager.getInstance().game.mapTracker.routeId = reader.readInt();
                        i3 = reader.readInt();
                        reader.readInt();
                        reader.skipFields(1);
                    } else if(nc == 2) {
                        reader.skipFields(7);
                        i2 = MainScreenManager.getInstance().game.mapTracker.routeId;
                    } else if(nc >= 3)
                    {
                        // A flag of 3 or more stops the loop, leaving this slot and later slots
                        // null.
                        break;
                    }
                }
                
                // Each of the two optional blocks is skipped when its marker is "1".
                if(reader.readString().equals("1"))
                    reader.skipFields(10);

                if(reader.readString().equals("1"))
                    reader.skipFields(10);

                // Points are read first because route points and instructions copy locations from
                // them by index.
                pl.readPoints(reader);
                pointList = pl.points;
                routeData = parseRoutePoints(reader, pointList);
                RoadSegment cpanels[] = parseInstructions(reader, pointList);

                int actionCode = routeData == null ? 20 : 4;
                records[i] = new AdGroup(
                                 actionCode,
                                 status,
                                 errCount,
                                 routeData == null ? i3 : i2,
                                 new RouteResult[] {
                                                  new RouteResult(routeData, cpanels, pointList)
                    },
                 null);
            }
            
            // When neither id is positive after the loop, the whole result becomes one
            // "RouteNotFound" group. Example: i2 of 0 and i3 of 0 give that group even when routes
            // were read.
            if(i2 <= 0 && i3 <= 0) {
                NamedPoint errItem = new NamedPoint(-1, -1, Localizer.getInstance().getString("RouteNotFound"));
                int actionCode = routeData == null ? 20 : 4;
                AdGroup ardi = new AdGroup(actionCode, status, errCount, routeData == null ? i3 : i2, null, errItem);
                return new AdGroup[] { ardi };
            }
        } catch(Exception _ex) {
            // Any failure gives the same single group, with whatever status, error count and ids
            // had been read.
            NamedPoint errItem = new NamedPoint(-1, -1, Localizer.getInstance().getString("RouteNotFound"));
            int actionCode = routeData == null ? 20 : 4;
            AdGroup ardi = new AdGroup(actionCode, status, errCount, routeData == null ? i3 : i2, null, errItem);
            return new AdGroup[] { ardi };
        }

        return records;
    }

    /**
     * Reads a checked count of RoadSegment instructions and returns null, not an empty array, when
     * the count is zero. Each instruction has a point index, a time, an optional address block,
     * optional locations, an optional detail block, then a length, a code, a speed and flags.
     * Flags map an input of 2 to 1, an input of 1 to 2, and anything else to 0.
     */
    private static RoadSegment[] parseInstructions(ByteFieldReader fis, Location pl[]) throws DisplaySwitchException
    {
        int nc2 = checkCount(fis.readInt());
        RoadSegment cpanels[] = null;
        if(nc2 > 0) {
            cpanels = new RoadSegment[nc2];
            for(int i = 0; i < nc2; i++)
            {
                fis.skipFields(1);
                cpanels[i] = new RoadSegment();

                int coid = fis.readInt();
                cpanels[i].coordIndex = coid;
                fis.skipFields(3);
                cpanels[i].estimatedSeconds = fis.readInt();
                int bld;
                // Flag 1 adds the address block.
                if((bld = fis.readInt()) == 1) {
                    fis.skipFields(1);
                    cpanels[i].updateRegion(fis.readString());
                    fis.skipFields(3);

                    String bldnum = fis.readString();
                    String sfx = fis.readString();
                    String loc = fis.readString();
                    loc = loc.trim();
                    // The street text is the suffix, the number and the trimmed locality, joined
                    // by single spaces where parts are present. Example: suffix "N", number "12"
                    // and locality "Main" give "N 12 Main"; an empty suffix gives "12 Main".
                    if(sfx.trim().length() > 0)
                        sfx = sfx + " ";
                    if(loc.trim().length() > 0)
                        bldnum = bldnum + " ";
                    cpanels[i].setStreet(sfx + bldnum + loc);
                    fis.skipFields(2);
                    
                    if(fis.readInt() == 1) {
                        Location coord;
                        coord = new Location(fis);
                        cpanels[i].coordinates = coord;
                    } else if(coid < pl.length) {
                        // Without an explicit location, the point list entry at the index is
                        // copied, provided the index is inside the list.
                        cpanels[i].coordinates = new Location(pl[coid]);
                    }
                }

                int nc4;
                // A location here replaces any location set above.
                if((nc4 = fis.readInt()) == 1) {
                    Location coord;
                    coord = new Location(fis);
                    cpanels[i].coordinates = coord;
                }
                // Flag 1 reads a count and two values. A following flag of 1 reads that many value
                // pairs through a checked count; any other flag records only the range.
                if(fis.readInt() == 1) {
                    int detailCount = fis.readInt();
                    int e = fis.readInt();
                    int h = fis.readInt();
                    if(fis.readInt() == 1) {
                        int pointCount = checkCount(fis.readInt());
                        cpanels[i].setPosition(pointCount, detailCount, e, h);
                        for(int k2 = 0; k2 < pointCount; k2++)
                            cpanels[i].setDetail(k2, fis.readInt(), fis.readInt());
                    } else {
                        cpanels[i].setDetailRange(detailCount, e, h);
                    }
                }
                fis.skipFields(3);
                cpanels[i].length = fis.readInt();
                cpanels[i].setCode(fis.readInt());
                fis.readInt();
                cpanels[i].allowedSpeed = fis.readInt();
                int name;
                if((name = fis.readInt()) == 2)
                    cpanels[i].flags = 1;
                else if(name == 1)
                    cpanels[i].flags = 2;
                else
                    cpanels[i].flags = 0;
            }
        }
        return cpanels;
    }
    
    /**
     * Reads a checked count of route points into Payload2 entries and returns null when the count
     * is zero; parseRoutes treats that as a route without points. Each entry has a name, a point
     * index, an optional skipped block, a location that is either read or copied from the point
     * list, an optional detail block, a description and a code.
     */
    private static Payload2[] parseRoutePoints(ByteFieldReader reader, Location plist[])  throws DisplaySwitchException
    {
        Payload2 pnt[] = null;
        int hasSegment;
        if((hasSegment = checkCount(reader.readInt())) > 0) {
            int ls2 = hasSegment;
            pnt = new Payload2[hasSegment];
            for(int i = 0; i < ls2; i++)
            {
                pnt[i] = new Payload2();
                String name = reader.readString();
                pnt[i].name = name;
                int coid = reader.readInt();
                pnt[i].coordIndex = coid;
                reader.skipFields(4);
                
                // Flag 1 marks ten fields that are skipped.
                if(reader.readInt() == 1)
                    reader.skipFields(10);
                
                // An index outside the point list leaves the owner unset.
                if(reader.readInt() == 1) {
                    Location tpnt = new Location(reader);
                    pnt[i].owner = tpnt;
                } else if(coid < plist.length) {
                    pnt[i].owner = new Location(plist[coid]);
                }
                if(reader.readInt() == 1) {
                    int detailCount = reader.readInt();
                    int e = reader.readInt();
                    int h = reader.readInt();
                    if(reader.readInt() == 1) {
                        int pointCount = checkCount(reader.readInt());
                        pnt[i].setPosition(pointCount, detailCount, e, h);
                        for(int k2 = 0; k2 < pointCount; k2++)
                            pnt[i].setDetail(k2, reader.readInt(), reader.readInt());
                    } else {
                        pnt[i].setDetailRange(detailCount, e, h);
                    }
                }
                String description = reader.readString();
                pnt[i].description = description;
                reader.skipFields(3);
                pnt[i].setCode(reader.readInt());
                reader.skipFields(3);
            }
        }
        return pnt;
    }

    /**
     * Reads a checked count of RSRS entries into type 17 groups, skipping one separator field
     * before each entry after the first. A zero flag stores the error's two values with count 0;
     * any other flag stores the text with count 1. Any failure returns one type 17 group with no
     * items and no error.
     */
    private static AdGroup[] parseErrors(ByteFieldReader reader){
        try{
            AdGroup aardata[] = new AdGroup[checkCount(reader.readInt())];
            StringRecord aportalstring[] = null;
            NamedPoint errItem = null;
            for(int i = 0; i < aardata.length; i++) {
                if(i > 0) {
                    reader.skipFields(1);
                }
                int errOffs = reader.readInt();
                String text;
                int data1, data2;

                int errFlag = reader.readInt();
                if(errFlag == 0) {
                    errItem = new NamedPoint(reader);
                    data1 = errItem.x;
                    data2 = errItem.y;
                    aportalstring = (new StringRecord[] {
                        new StringRecord(errOffs, data1, data2)
                    });
                    aardata[i] = new AdGroup(17, errOffs, 0, 0, aportalstring, new NamedPoint(data1, data2, ""));
                } else {
                    text = reader.readString();
                    // Removes every trailing newline; example: text that ends in two newlines
                    // loses both of them.
                    for(; text.endsWith("\n"); text = text.substring(0, text.length() - 1));
                    aportalstring = (new StringRecord[] {
                        new StringRecord(text, errOffs)
                    });

                    aardata[i] = new AdGroup(17, errOffs, 0, 1, aportalstring, null);
                }
            }
            
            return aardata;
        }
        catch(Exception _ex)
        {
            _ex.printStackTrace();
        }
        return (new AdGroup[] {
            new AdGroup(17, null, null)
        });
    }
    
    /**
     * Keys are exact upper-case keywords. Several codes have no case in parseRouteResponse, and a
     * reply with one of those keeps the login group as its result.
     */
    private void initCodeMap(){
        messageCodes = new Hashtable();
        messageCodes.put("RSMR", new Integer(1));
        messageCodes.put("RSAP", new Integer(2));
        messageCodes.put("RSMA", new Integer(3));
        messageCodes.put("RSRO", new Integer(4));
        messageCodes.put("RSLO", new Integer(5));
        messageCodes.put("RSAT", new Integer(6));
        messageCodes.put("RSSE", new Integer(19));
        messageCodes.put("RSIC", new Integer(8));
        messageCodes.put("RSII", new Integer(9));
        messageCodes.put("RSRP", new Integer(29));
        messageCodes.put("RSGO", new Integer(10));
        messageCodes.put("RSGI", new Integer(11));
        messageCodes.put("RSPE", new Integer(12));
        messageCodes.put("RSLM", new Integer(13));
        messageCodes.put("RSFC", new Integer(14));
        messageCodes.put("RSUS", new Integer(15));
        messageCodes.put("RSUD", new Integer(16));
        messageCodes.put("RSRS", new Integer(17));
        messageCodes.put("RSCO", new Integer(18));
        messageCodes.put("RSSE", new Integer(19));
        messageCodes.put("RSPV", new Integer(7));
    }
    
    public final String toString()
    {
        return "LlpManager";
    }
    
    /**
     * Static and independent of the sequence: "RQRP#", then the password and a closing separator.
     */
    public static ResourceRef buildPingRequest(String password)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("RQRP#");
        sb.append(password);
        sb.append("#");
        return new ResourceRef(sb.toString());
    }
    
    /**
     * Builds an RQAT message with an empty second prefix field, then the user agent, the user
     * name, the password and two empty fields. The sequence is read but not incremented.
     */
    public final ResourceRef buildAuthRequest(String username, String password)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("RQAT");
        sb.append("#");
        sb.append(1);
        sb.append("#");
        
        sb.append(buildRequestPrefix(
                sequence, 
                "", 
                "", 
                (byte)2, 
                (byte)MapView.zoomMode));
        
        sb.append(MainScreenManager.getInstance().game.settings.userAgent);
        sb.append("#");
        sb.append(username);
        sb.append("#");
        sb.append(password);
        sb.append("#");
        sb.append("");
        sb.append("#");
        sb.append("");
        sb.append("#");
        return new ResourceRef(sb.toString());
    }
    
    /**
     * Builds an RQPV message with the zoom state as the prefix's fourth field, then the last app
     * version, the user agent, a run of empty fields, and a label that gains " TBT" when
     * requestTbt is set. The sequence is read but not incremented.
     */
    public final ResourceRef buildAccountRequest(boolean requestTbt, int lastAppVersion)
    {
        StringBuffer sb = new StringBuffer();
        
        sb.append("RQPV");
        sb.append("#");
        sb.append(1);
        sb.append("#");
        
        sb.append(buildRequestPrefix(
                sequence, 
                "", 
                "", 
                (byte)MapView.zoomState, 
                (byte)MapView.zoomMode));
        
        sb.append(lastAppVersion);
        sb.append("#");
        sb.append("");
        sb.append("#");
        sb.append(1);
        sb.append("#");
        sb.append(MainScreenManager.getInstance().game.settings.userAgent);
        sb.append("#");
        sb.append("################");
        if (requestTbt) {
            sb.append("Monthly TBT");
        } else {
            sb.append("Monthly");
        }
        sb.append("#");
        return new ResourceRef(sb.toString());
    }
    
    /**
     * Reads an RSPV reply. A zero flag returns a type 7 group with the error item; any other flag
     * returns a type 7 group with none. The group carries requestType in its third field. A reader
     * failure gives a type 1 group with an error of 1, 1, "1".
     */
    private static AdGroup parseStatus(ByteFieldReader reader, int requestType)
    {
        try
        {
            reader.skipFields(1);
            int i = reader.readInt();
            
            int errType;
            if((errType = reader.readInt()) == 0) {
                NamedPoint errItem = new NamedPoint(reader);
                return new AdGroup(7, i, requestType, 0, null, errItem);
            }
            
            if(errType != 1) {
                return new AdGroup(7, i, requestType, 0, null, null);
            }
            
            NamedPoint errItem = new NamedPoint(-1, -1, null);
            return new AdGroup(7, i, requestType, 0, null, null);
        }
        catch(DisplaySwitchException _ex)
        {
            _ex.printStackTrace();
        }
        return new AdGroup(1, 0, requestType, 0, null, new NamedPoint(1, 1, "1"));
    }
   
    /**
     * Parses "y,x,zone,south" text, reading the first part as y and the second as x. Example:
     * "5,7,33,1" gives x 7, y 5, zone 33 and south true. Missing or non-numeric parts return null,
     * as does text that UnitFormatter reports as empty.
     */
    private static Location parseCoordinates(String coordinates){
        Location coord = null;
        if(!UnitFormatter.isEmpty(coordinates)) {
            coord = new Location();
            String as1[] = UnitFormatter.splitToStrings(coordinates, ',');
            try {
                coord.x = Integer.parseInt(as1[1]);
                coord.y = Integer.parseInt(as1[0]);
                coord.setZone(Byte.parseByte(as1[2]));
                coord.setSouth(as1[3].equals("1"));
            } catch (RuntimeException _ex) {
               coord = null;
            }
        }
        return coord;
    }
}
