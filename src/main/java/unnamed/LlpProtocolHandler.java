/*
 * Builds '#'-delimited request strings for the LLP server and turns the server's byte responses
 * into ItemGroup arrays for a MapController. The builders read settings from the AppContext
 * singleton's appState and from MapView statics. Most of them stamp the shared counter `sequence`
 * into a common prefix (sequence, region id, label, two zoom bytes) and then advance it. A
 * response enters through onResponse, which drops one token and calls parseResponse. That reads
 * the error header, consumes any interleaved RSAP/RSSE records, maps the response code through
 * responseCodes and dispatches to a parser for that type. Every parser reads tokens in strict wire
 * order, so the number and order of reads and skips must match the server layout exactly.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

/**
*  Builds LLP protocol requests and parses the server responses.
*/
public final class LlpProtocolHandler {
  /**
   * Sent as the last identifying field of buildHelloRequest. Starts at "999" and is replaced
   * inside parseErrorHeader, under a lock on this handler, when the response header's client-id
   * flag is 1.
   */
  public String clientId = "999";
  /**
   * Receives every parse result through processCommands, and each batch request built by sendBatch
   * through enqueueRequest.
   */
  private MapController callback;
  /**
   * Maps upper-case four-letter response codes to the integer ids that parseResponse switches on.
   * It is filled once by initResponseCodes in the constructor and only read afterwards.
   */
  private Hashtable responseCodes;

  /** Running counter of message request cycles. */
  private int sequence = 1;
  /**
   * Shared between two parse calls: parseResult stores the response's total result count here
   * before it delegates. parseAdvertisements then reports this stored value as its total instead
   * of the page count it was given.
   */
  private int resultCount = 0;

  /**
   * The table must be built here, before any response is parsed, because parseResponse reads it
   * without a null check.
   */
  public LlpProtocolHandler(MapController callback) {
    this.callback = callback;
    initResponseCodes();
  }

  /** Parses a successful response and hands the result to the callback. */
  public final void onResponse(
      byte[]      message,
      int         command,
      int         requestType)
  {
    // Stays null unless the command is 200 and parseResponse returns. The callback below receives
    // it even when it is null.
    ItemGroup parts[] = null;

    if (command == 200) {
      // successfully read data from the input stream
      try {
        // decodes tokens from the byte stream
        TokenReader reader = new TokenReader(message);
        // Drops the single token that precedes the error header. parseErrorHeader expects the
        // reader to be positioned just past it.
        reader.skip(1);

        // parse the tokens for display
        parts = parseResponse(reader, requestType);
      }
      catch (Exception exc) {
        Logger.logException(this, "handle response", exc);
      }
    }

    // Called on every path, so the controller learns of failures as well: it gets null for a
    // non-200 command or for an exception before assignment, and otherwise gets whatever groups
    // were parsed.
    callback.processCommands(parts);
  }

  // ----------------------------------------------------

  /**
  *  Builds the order request for the given address.
  *
  *  @param current Address serialized into the request.
  *  @param from    Index of the first entry.
  *  @param pcount  Number of entries.
  *  @param qpart   Query part value.
  *  @return encoded request.
  */
  public final TextEncoder buildOrderRequest(
      Address current, int from, int pcount, int qpart) {

    // Produces RQGO#1#, the prefix, then 0#qpart#0#from#pcount#, two empty fields, 2# and the
    // address without search fields. Example: sequence 5, region "7", qpart 3, from 0 and pcount
    // 10 give "RQGO#1#5#7##<low>#<offset>#0#3#0#0#10###2#" followed by the serialized address.
    StringBuffer res = new StringBuffer();

    // This is the order region from the user profile, not the tile or route region used by the
    // other builders.
    String regionId = AppContext.getInstance().appState.userProfile.orderRegionId;

    res.append("RQGO#1#");
    res.append(buildPrefix(
        sequence, regionId, "", (byte)MapView.zoomModeLow,
        (byte)MapView.zoomOffset));
    res.append("0#");
    res.append(qpart);
    res.append("#");
    res.append("0#");
    res.append(from);
    res.append("#");
    res.append(pcount);
    res.append("#");
    res.append("");
    res.append("#");
    res.append("");
    res.append("#");
    res.append("2#");
    res.append(current.serialize(false));

    // The prefix above already holds the old value. Incrementing only afterwards gives the next
    // request a new number.
    ++sequence;

    return new TextEncoder(res.toString());
  }

  /**
  * Selects points in the batch buffer, enqueue them
  * and creates a set of requests.
  * @param batch input list
  * @param itemSt maximal number of items in a single request
  * @return number of items sent
  */
  public final int sendBatch(RenderItem batch[], int itemSt) {

    // current request string
    StringBuffer strReq = new StringBuffer();

    // added items in a single request
    int itemC = 0;

    // add batch header count placeholder
    strReq.append("#");

    // items sent in total
    int sentItems = 0;
    // free items in batch
    int freeItems = 0;

    // priority bounds, processed in order
    int loB[] = {1, 5, 9, 13, 17, 50};

    // An item counts as free only when it is non-null, selected, enabled and in state 0. The same
    // four tests select items in the send loop below, so freeItems is also the most that can be
    // sent in one call.
    for (int iB = 0; iB < batch.length; iB++)
      if ((batch[iB] != null)
          && (batch[iB].selected)
          && (batch[iB].enabled)
          && (batch[iB].state == 0))
        freeItems++;

    // few enough items: send all of them in the first pass
    if (freeItems <= itemSt)
      loB[0] = 100;

    // keyIndex and itemKeys follow the items of the request being built. The array is sized itemSt
    // because a flush happens as soon as itemC reaches itemSt, so it can never overflow.
    int keyIndex = 0;
    // key index array
    long itemKeys[] = new long[itemSt];

    // Each outer pass admits the free items whose priority is at or below that pass's bound. For
    // example, an item of priority 4 is sent in the second pass, where the bound is 5. Sent items
    // move to state 1, so later passes skip them. Items with a priority above the last bound are
    // not sent unless the first bound was raised to 100.
    for (int io = 0; io < loB.length; io++) {
      for (int iB = 0; iB < batch.length; iB++) {
        if ((batch[iB] != null)
            && (batch[iB].selected)
            && (batch[iB].enabled)
            && (batch[iB].state == 0)
            && (batch[iB].priority <= loB[io])) {

          // append item info to buffer
          strReq.append(buildItemEntry(batch[iB], sequence));
          // set item state to pending
          batch[iB].state = 1;

          // Each item gets its own sequence number. buildItemEntry receives the value before this
          // increment and stores it on the item.
          sequence++;
          itemC++;
          sentItems++;
          // Keys are stored in the same order as the entries appended to strReq, so position i in
          // the key array matches the i-th item of the request.
          itemKeys[keyIndex++] = batch[iB].key;
        }

        // append query header and send
        if ((itemC == itemSt)
            || (((freeItems == sentItems)
              || ((io == loB.length - 1) && (iB == batch.length - 1)))
              && (itemC > 0))) {

          // insert items count to header
          strReq.insert(0, itemC);
          // The buffer starts with "#", and two inserts at position 0 in reverse order give
          // "RQMA#<count>#<entries>". A flush happens when the request is full, when every free
          // item has been sent, or at the last index of the last pass, and only if at least one
          // item is pending. For example, 3 items with itemSt 10 flush once, as
          // "RQMA#3#<e1><e2><e3>#####".
          strReq.insert(0, "RQMA#");

          // Five empty trailing fields close the request after the item entries. Each entry
          // already ends with "FINE#".
          strReq.append("#").append("#").append("#").append("#").append("#");

          // create new message, set keys and enqueue
          TextEncoder req = new TextEncoder(strReq.toString());
          // set item keys for renderer matching
          req.timestamps = itemKeys;

          // The enqueued request keeps a reference to itemKeys as its timestamps. That is why the
          // array is replaced, not cleared, a few lines below.
          callback.enqueueRequest(req);

          // cleanup
          strReq.setLength(0);
          // The "#" placeholder is restored so the next flush can again insert the count and the
          // "RQMA#" tag in front of it.
          strReq.append("#");
          itemC = 0;
          keyIndex = 0;
          // A new array is needed because the old one now belongs to the request just enqueued.
          itemKeys = new long[itemSt];
        }

        // This leaves only the inner loop. The later outer passes still run, but each breaks at
        // its first index because the counts stay equal and itemC is 0.
        if (freeItems == sentItems) break;
      }
    }
    // Items sent here stay in state 1 (pending). This method never resets them.
    return sentItems;
  }

  /**
  *  Builds <b>Search Request</b>.
  *
  *  @param state      Frame state holding the addresses.
  *  @param mode       Request type.
  *  @param requestTag Value written after the prefix.
  *  @return encoded request.
  */
  public final TextEncoder buildSearchRequest(FrameState state,
      int mode, int requestTag) {

    // The body follows a header built from the current sequence. The address part depends on mode,
    // and the request ends with the optional fields 14–17, a name or type slot and three empty
    // fields.
    StringBuffer res = new StringBuffer();

    // all requests must contain an address
    Address curAddr;

    int    fetch, count;
    String regionId;

    // Modes 7, 8 and 9 search from state.multiSearch and take its field 22 as the region, with
    // fetch 0. Mode 9 asks for one fewer than the advertisement setting (5 becomes 4), and modes 7
    // and 8 ask for one. Every other mode uses state.address with the state's region, depth and
    // peak.
    if ((mode != 7) && (mode != 8) && (mode != 9)) {
      curAddr = state.address;
      regionId = String.valueOf(state.regionId);
      fetch = state.depth;
      count = state.peak;
    } else {
      curAddr = state.multiSearch;
      regionId = curAddr.getField(22);
      fetch = 0;
      if (mode == 9)
        count = Settings.getAdvertisementsCountToRequest() - 1;
      else count = 1;
    }

    // buildHeader reads the current sequence but does not advance it. The increment at the end of
    // this method does.
    res.append(buildHeader(regionId, fetch, count, requestTag));
    res.append("1#");
    res.append("0#");
    res.append("").append("#");
    res.append("").append("#");
    res.append("1#");

    // The mode chooses the address encoding. Modes 2, 6 and 7 send "1#" followed by a point block.
    // Mode 3 sends "2#" and the serialized address without search fields, and modes 8 and 9 send
    // it with them. Any other mode adds nothing here.
    switch (mode) {
        case 2:
        case 6:
        case 7:
          res.append("1#");
          // Field 11 fills the slot only when it is non-blank, so a blank value still leaves an
          // empty slot before the next "#".
          if (!StringUtil.isBlank(curAddr.getField(11)))
            res.append(curAddr.getField(11));
          res.append("#");
          res.append("1#");
          res.append((byte)MapView.zoomOffset);
          res.append("#").append((byte)MapView.zoomModeLow);
          res.append("#");
          res.append("#");
          res.append("#");
          // The point is written as easting, northing and zone, then a hemisphere flag of 0 for
          // southern and 1 for northern. buildItemEntry uses the same convention.
          res.append(curAddr.geoPoint.easting);
          res.append("#").append(curAddr.geoPoint.northing);
          res.append("#").append(curAddr.geoPoint.getZone());
          res.append("#");
          if (curAddr.geoPoint.isSouthern()) {
            res.append("0"); // southern
            res.append("#");
          }
          else {
            res.append("1"); // northern
            res.append("#");
          }
          break;
        case 3:
          res.append("2#");
          // clear field 13 when field 3 is set
          if (curAddr.getField(3).length() > 0) {
            // This changes the address object held by the FrameState itself, so the cleared field
            // 13 stays cleared after the request is built.
            curAddr.setField(13, "");
          }
          res.append(curAddr.serialize(false));
          break;
        case 8:
        case 9:
          res.append("2#");
          res.append(curAddr.serialize(true));
          break;
        default:
          break;
    };

    // The fixed "0#1#" is followed by a presence flag. If field 14 is non-blank, "1#" and fields
    // 14 to 17 follow; fields 15 to 17 are written even when blank. Otherwise only "0#" is
    // written.
    res.append("0#");
    res.append("1#");
    // optional fields 14 - 17
    if (!StringUtil.isBlank(curAddr.getField(14))) {
      res.append("1#");
      res.append(curAddr.getField(14)).append("#");
      res.append(curAddr.getField(15)).append("#");
      res.append(curAddr.getField(16)).append("#");
      res.append(curAddr.getField(17)).append("#");
    }
    else res.append("0#");

    // Mode 6 puts the literal "MOS" and mode 7 "SYNOP" into the name slot. Every other mode puts
    // the address's field 12 there.
    if (mode == 6)
      res.append("MOS");
    else if (mode == 7)
      res.append("SYNOP");
    else res.append(curAddr.getField(12));
    res.append("#");
    // Three empty trailing fields end the search request.
    for (int iB = 0; iB < 3; iB++)
      res.append("").append("#");

    ++sequence;

    return new TextEncoder(res.toString());
  }

  /**
   * Writes the common RQII header used by the search and detail builders: the prefix, then
   * requestTag, a literal 0, fetch and fromMax. For example, sequence 12, region "3", tag 9, fetch
   * 0 and fromMax 1 give "RQII#1#12#3##<low>#<offset>#9#0#0#1#". It leaves sequence unchanged, so
   * every caller must increment it itself.
   */
  private StringBuffer buildHeader(
      String  regionId,
      int     fetch,
      int     fromMax,
      int     requestTag)
  {
    StringBuffer res = new StringBuffer();

    res.append("RQII#1#");
    res.append(buildPrefix(
        sequence, regionId, "",
        (byte)MapView.zoomModeLow, (byte)MapView.zoomOffset));

    res.append(requestTag);
    res.append("#");
    res.append("0#");
    res.append(fetch);
    res.append("#");
    res.append(fromMax);
    res.append("#");

    return res;
  }

  /**
   * Asks for one detail record: fetch 0, count 1, openMode as the tag, and the entry's field 22 as
   * the region. parseResult fills field 22 from the transaction's request id, so entries from a
   * search result can be passed straight in.
   */
  public final TextEncoder buildDetailRequest(DayEntry addr, int openMode) {
    StringBuffer res = buildHeader(
        addr.getField(22), 0, 1, openMode);

    res.append("1#");
    res.append("0#");
    res.append("").append("#");
    res.append("").append("#");
    res.append("1#");

    // put address fields without search fields
    res.append("2#");
    res.append(addr.serialize(false));

    // After the address comes a fixed block: 0#1#1#, three empty fields, then field 17, or 0 when
    // field 17 is blank.
    res.append("0#");
    res.append("1#");
    res.append("1#");
    res.append("").append("#");
    res.append("").append("#");
    res.append("").append("#");
    if (StringUtil.isBlank(addr.getField(17)))
      res.append(0);
    else res.append(addr.getField(17));

    res.append("#");

    // Sends a constant 12, an empty field, the entry's field 21 and a closing "2#".
    int flType = 12;
    res.append(flType);
    res.append("#").append("");
    res.append("#").append(addr.getField(21));
    res.append("#");

    res.append("2#");

    ++sequence;

    return new TextEncoder(res.toString());
  }

  public final TextEncoder buildInfoRequest(String regionId,
      String lat, String lng, int mode) {

    StringBuffer res = new StringBuffer();

    // The two branches differ only in the version number after the tag, 2 for a non-zero mode and
    // 1 for zero. The prefix and the two zero fields that follow are the same in both.
    if (mode != 0) {
      res.append("RQII").append("#").append(2);
      res.append("#").append(buildPrefix(
            sequence, regionId, "", (byte)MapView.zoomModeLow,
            (byte)MapView.zoomOffset));
      res.append(0);
      res.append("#").append(0);
    }
    else {
      res.append("RQII").append("#").append(1);
      res.append("#").append(buildPrefix(
            sequence, regionId, "", (byte)MapView.zoomModeLow,
            (byte)MapView.zoomOffset));
      res.append(0);
      res.append("#").append(0);
    }

    // Sends -1, -1, 0 and 0, then the raw lat and lng strings as given, then four empty fields.
    res.append("#");
    res.append("-1").append("#").append("-1");
    res.append("#").append(0);
    res.append("#").append(0);

    res.append("#").append(lat);
    res.append("#").append(lng);
    res.append("#");
    res.append("#");
    res.append("#");
    res.append("#");

    ++sequence;

    return new TextEncoder(res.toString());
  }

  /**
  *  Builds status query request for the given status ids.
  *  @param actionArray Status ids to submit.
  *  @param values      Values keyed by status id.
  */
  public final TextEncoder buildStatusRequest(
      int   actionArray[],
      Hashtable values) {

    StringBuffer res = new StringBuffer();

    int iA;

    // Builds "RQRS#<count>#" followed by "id#value#" for each id, with some values given a suffix.
    // Example: ids {33, 5} with values "a" and "b" and encoding "UTF-8" give
    // "RQRS#2#33#a_UTF-8#5#b#". An id with no entry in values has null appended, which
    // StringBuffer writes as "null".
    res.append("RQRS").append("#");
    // length
    res.append(actionArray.length).append("#");

    String value = null;
    ProfileData profile = AppContext.getInstance().appState.userProfile;

    for(iA = 0; iA < actionArray.length; iA++) {
      res.append(actionArray[iA]);
      res.append("#").append(values.get(
          new Integer(actionArray[iA])));

      try {
        // special cases with appended values
        switch (actionArray[iA]) {
          case 33:
          case 41:
            res.append("_").append(profile.getEncoding());
            break;
          // Id 58 takes the profile charset and falls back to appState.pendingUrl when the charset
          // is blank.
          case 58:
            value = profile.charset;
            if (StringUtil.isBlank(value))
              value = AppContext.getInstance().appState.pendingUrl;
            res.append("_").append(value);
            break;
          default:
            break;
        }
      }
      catch (NoSuchElementException exc) {
        // The exception is printed and the loop goes on, so the closing "#" for this id is still
        // written and the count in the header stays in line with the ids.
        exc.printStackTrace();
      }

      res.append("#");
    }

    // No prefix uses the counter here, but it is still advanced like the other builders.
    ++sequence;

    return new TextEncoder(res.toString());
  }

  // ----------------------------------------------------

  /**
  *  Builds hello request: encoding, region, user data,
  *  protocol version information and the client id.
  */
  public final String buildHelloRequest() {
    // Builds three records, each opened by "$$". RQMR carries the fixed protocol versions, profile
    // encoding, region, user id, name and email, two empty fields, the ServerKeys prefix and
    // version tag, two 1 flags and the client id. RQAP carries the fields 1 and 2. The request
    // neither reads nor advances sequence.
    StringBuffer res = new StringBuffer();
    ProfileData profile =
        AppContext.getInstance().appState.userProfile;

    res.append("$$");
    res.append("RQMR#");
    res.append("3.32#");
    res.append("3.4#");

    res.append(profile.getEncoding()).append("#");
    res.append(profile.regionName).append("#");
    res.append(profile.userId).append("#");

    res.append(profile.userName).append("#");
    res.append(profile.email).append("#");
    res.append("").append("#");
    res.append("").append("#");

    res.append(ServerKeys.headerPrefix);

    res.append(ServerKeys.versionTag);
    res.append("1#");

    res.append("1#");

    // clientId may already hold a value the server returned in an earlier response header.
    res.append(clientId).append("#");

    res.append("").append("#");
    res.append("").append("#");

    res.append("$$");
    res.append("RQAP#");
    res.append("1").append("#");
    res.append("2").append("#");
    res.append("$$");

    return res.toString();
  }


  /**
  *  Builds the route part of a route request.
  *  Mode 0 is walking, any other mode driving.
  */
  private String buildRouteEntry(RenderItem item,
      UtmPoint source, UtmPoint dest,
      int start, int arrival, int departure, int type,
      int mode, int routeIndex, int index) {

    // Writes the route part shared by route requests: score, zoom, route kind, profile route
    // settings, mode, the source and destination points, an optional walk block and two time
    // sections. buildRouteOption passes a null item, so the score slot is left empty and sequence
    // is not touched here.
    StringBuffer res = new StringBuffer();
    boolean walkRoute;

    if (item != null)
      sequence++;

    if (item != null)
      res.append(item.score).append("#");
    else res.append("#");

    // In high resolution the profile zoom level is sent raised by 3, so 10 becomes 13.
    if (AppContext.getInstance().appState.highResolution)
      res.append(AppContext.getInstance().appState.userProfile.zoomLevel + 3);
    else res.append(AppContext.getInstance().appState.userProfile.zoomLevel);
    res.append("#");

    walkRoute = (mode == 0);
    if (walkRoute)
      res.append("2#");
    else
      res.append("3#");

    res.append(AppContext.getInstance().appState.userProfile.routeZoom);
    res.append("#").append(AppContext.getInstance().appState.userProfile.routeLevelOffset);
    res.append("#").append(3);
    res.append("#");
    // A coordinate system of 1 is sent as 0 and any other value as 1.
    res.append(AppContext.getInstance().appState.userProfile.coordinateSystem == 1 ? 0 : 1).append("#");
    res.append(AppContext.getInstance().appState.userProfile.mapDatum).append("#");
    res.append(mode);
    res.append("#").append(AppContext.getInstance().appState.userProfile.getAltEncoding());
    res.append("#").append(-1);

    res.append("#");

    res.append("1#");
    res.append(routeIndex);
    res.append("#");

    res.append("1#");
    res.append(source.encode((byte)MapView.zoomModeLow, (byte)MapView.zoomOffset));

    res.append("1#");
    res.append(-1);
    res.append("#");

    res.append("1#");
    res.append(dest.encode((byte)MapView.zoomModeLow, (byte)MapView.zoomOffset));

    // Only walking routes (mode 0) write this block. A non-zero type sends index, departure and
    // type. Otherwise, with an item, the item's offsets and location are sent; with neither, only
    // the "1#" marker is written.
    if (walkRoute) {
      res.append("1#");
      if (type != 0) {
        res.append(1).append("#");
        res.append(index).append("#");
        res.append(departure).append("#");
        res.append(type).append("#");
        res.append(0).append("#");
      }
      else if (item != null) {
        res.append(0).append("#");
        res.append(1).append("#");
        res.append(item.startOffset).append("#");
        res.append(item.endOffset).append("#");
        res.append(item.location.encode((byte)MapView.zoomModeLow, (byte)MapView.zoomOffset));
      }
    }
    else res.append("0#");

    // There are two time-section slots. The first is filled only for mode 1 and the second only
    // for mode 0, and each needs a non-zero arrival, so at most one carries data. The other gets
    // "0#".
    if ((arrival != 0) && (mode == 1))
      res.append(buildSection("1#", start, arrival));
    else
      res.append("0#");
    if ((arrival != 0) && (mode == 0))
      res.append(buildSection("0#", start, arrival));
    else res.append("0#");

    return res.toString();
  }

  /**
   * Writes a filled time section. Example: model "1#", start 100 and arrival 200 give
   * "1#1#1##100#200#3#".
   */
  private static String buildSection(
      String model, int start, int arrival) {
    StringBuffer res = new StringBuffer();
    res.append("1#");
    res.append(model);
    res.append("1#");
    res.append("#").append(start);
    res.append("#").append(arrival);
    res.append("#").append("3#");
    return res.toString();
  }

  /**
  * Builds the route request between two points.
  *
  * @param source coordinate of the route starting point.
  * @param dest coordinate of the route destination point.
  * @return encoded request.
  */
  public final TextEncoder buildRouteOption(UtmPoint source, UtmPoint dest,
      int start, int arrival, int requestTag, int mode, int routeIndex,
      int index, int departure, int type)
  {
    // Builds "RQRO#1#", the prefix with the profile's route region, then requestTag, "#0#" and the
    // route entry. The sequence is read by the prefix before the increment at the end.
    StringBuffer res = new StringBuffer();

    String regionId = AppContext.getInstance().appState.userProfile.routeRegionId;

    res.append("RQRO").append("#").append(1);

    res.append("#").append(buildPrefix(
          sequence, regionId, "", (byte)MapView.zoomModeLow, (byte)MapView.zoomOffset));

    res.append(requestTag);

    res.append("#").append("0#");
    res.append(buildRouteEntry(null,
          source, dest,
          start, arrival, departure, type,
          mode, routeIndex, index));

    // Incrementing after buildRouteEntry means the prefix and the entry are built with the same
    // counter value.
    sequence++;

    return new TextEncoder(res.toString());
  }

  /**
  *  Builds the request entry for a single render item.
  */
  private String buildItemEntry(RenderItem item, int seq) {
    // This prefix uses the caller's seq rather than the field, the tile region, and
    // zoomModeCurrent rather than zoomModeLow. The same current mode and offset are written again
    // as fields just below.
    StringBuffer res = new StringBuffer();

    res.append(buildPrefix(
          seq,
          AppContext.getInstance().appState.userProfile.tileRegionId,
          "",
          (byte)MapView.zoomModeCurrent, (byte)MapView.zoomOffset));

    // Stores the number sent for this item on the item itself. parseEntry fills the same field on
    // the items it reads back.
    item.sequenceNo = seq;

    res.append("1");
    res.append("#");
    res.append((byte)MapView.zoomOffset);
    res.append("#");
    res.append((byte)MapView.zoomModeCurrent);
    res.append("#").append("");
    res.append("#").append("");

    // coordinates
    int easting = item.location.easting;
    int northing = item.location.northing;

    // At full zoom the easting is wrapped into the range ±180000000 by one full turn of 360000000.
    // Example: 190000000 becomes -170000000, and -185000000 becomes 175000000.
    if (MapView.isFullZoom()) {
      // correct wrap around for spherical mercator
      if (easting > maxMercatorValue) easting -= fullMercatorValue;
      else if (easting < -maxMercatorValue) easting += fullMercatorValue;
    }

    res.append("#").append(easting);
    res.append("#").append(northing);
    res.append("#").append(item.location.getZone());
    res.append("#").append(item.location.isSouthern() ? "0" : "1");

    res.append("#").append(item.startOffset);
    res.append("#").append(item.endOffset);
    res.append("#").append(item.flags);
    res.append("#").append(item.level);

    // check jpeg support
    int lod3Type;
    int depth;
    String jpegQuality;

    // A non-zero level with JPEG support asks for type 0, depth 24 and quality "75". Any other
    // case asks for type 1, depth 8 and an empty quality.
    if ((item.level != 0)
        && AppContext.getInstance().appState.jpegSupported) {
          lod3Type = 0;
          depth = 24;
          jpegQuality = "75";
    }
    else {
      lod3Type = 1;
      depth = 8;
      jpegQuality = "";
    }

    res.append("#").append(lod3Type);
    res.append("#").append(depth);
    res.append("#").append("");
    res.append("#").append(jpegQuality);

    res.append("#");

    // The flag is 1 at full zoom, or when the current response has a secondary part but no primary
    // part. It is 0 otherwise.
    boolean network = MapView.isFullZoom()
        || ((AppContext.getInstance().appState.currentResponse != null)
        && (AppContext.getInstance().appState.currentResponse.secondary != null)
        && (AppContext.getInstance().appState.currentResponse.primary == null));
    res.append((network) ? "1" : "0").append("#");

    // Sends 0 when there is no sender; otherwise sends the app state's initial request id.
    if (AppContext.getInstance().appState.sender == null)
      res.append("0").append("#");
    else res.append(AppContext.getInstance().appState.initialRequestId).append("#");

    res.append("0#");
    res.append("0#");

    // Each entry ends with "FINE#". sendBatch appends entries back to back, so this terminator
    // separates them in the batch.
    res.append("FINE#");

    return res.toString();
  }

  // ----------------------------------------------------

  /** Entry point for server response processing.*/
  private ItemGroup[] parseResponse(
      TokenReader reader,
      int         requestType)
  {
    // A single slot is used for the header error, for status-check failures and for every type
    // that gives one group. Types that give many groups return their own arrays.
    ItemGroup parts[] = new ItemGroup[1];

    try {
      // parse common header
      parts[0] = parseErrorHeader(reader);

      // A non-null header group means an error (type 1), so nothing after the header is read.
      if (parts[0] != null)
        return parts;

      // look up response type id
      String command = reader.readCode();

      // RSAP and RSSE records can come before the real response code. A failed status check ends
      // parsing with its error group. A counter update always returns null after it has dispatched
      // its counts, so the loop reads the next code.
      while (command.equalsIgnoreCase("rsse")
          || command.equalsIgnoreCase("rsap")) {

        if (command.equalsIgnoreCase("rsap"))
        {
          parts[0] = parseStatusCheck(reader);
          if (parts[0] != null) return parts;
        } else {
          parts[0] = parseCounterUpdate(reader);
          if (parts[0] != null) return parts;
        }
        command = reader.readCode();
      }

      // The lookup is case-sensitive on the code as read, unlike the loop above. A code not in the
      // table makes responseId null; the exception is caught below and parts comes back with a
      // null slot.
      Integer responseId = (Integer)responseCodes.get(command);

      // An id with no case here returns parts with a null slot, which the callback still receives.
      switch (responseId.intValue()) {

        case 3:   // rsma
          return parseEntries(reader);

        case 4:   // route result
        case 20:
          return parseRoutes(reader);

        case 6:
          parts[0] = parseCountResult(reader);
          return parts;

        case 9:   // rsii
        {
          switch (requestType) {

            case 26:
              parts[0] = parseMessageList(reader);
              return parts;

            case 33:
              parts[0] = parseResult(reader, requestType);
              return parts;

            default:
              parts[0] = parseResult(reader, requestType);
              return parts;
          }
        }

        case 10:  // rsgo
          parts[0] = parseGoResult(reader);
          return parts;

        case 17:  // rsrs
          return parseTextResults(reader);

        case 29:  // rsrp
          parts[0] = parseRoutePoints(reader);
          return parts;

        default:
          return parts;
      }
    }
    catch (TokenConversionException exc) {
      // After either exception, parts is returned with whatever slot 0 held when the failure
      // happened.
      Logger.logException(this, "LLPError Occured", exc);
    } catch (Exception exc) {
      Logger.logException(this, "an Error Occured", exc);
    }
    return parts;
  }

  private static ItemGroup parseCounterUpdate(TokenReader reader)
      throws TokenConversionException
  {
    // One int packs two counts: hundreds and above are one count, the last two digits the other.
    // Example: 1203 gives vCount 12 and pCount 3.
    reader.skip(2);

    int pCount;
    int vCount;

    pCount = reader.readInt();

    vCount = pCount / 100;
    pCount = pCount % 100;

    IntPair stats = new IntPair(pCount, vCount);

    // The counts go straight to appState as a type 6 group and are not returned. The null return
    // lets parseResponse keep reading codes.
    AppContext.getInstance().appState.processCommands(
      new ItemGroup[] {new ItemGroup(6,
          new ViewPart[]{stats}, null)});

    return null;
  }

  private static ItemGroup parseCountResult(TokenReader reader)
      throws TokenConversionException
  {
    // The first int is a presence flag. When it is 0 no value follows and the count is 0;
    // otherwise the next int is the packed count. It is split the same way as in
    // parseCounterUpdate, so 1203 gives the pair (3, 12).
    reader.skip(2);

    int pCount;

    if (reader.readInt() == 0)
      pCount = 0;
    else pCount = reader.readInt();

    IntPair stats = new IntPair(pCount % 100, pCount / 100);

    return new ItemGroup(6,
      new ViewPart[]{stats}, null);
  }

  // ----------------------------------------------------

  private static String buildPrefix(
      int sequence, String regionId, String regionLabel,
      byte ambiguity, byte detail)
  {
    // Example: sequence 7, region "12", empty label and bytes 2 and 1 give "7#12##2#1#". The
    // trailing "#" lets every caller append its next field directly.
    StringBuffer res = new StringBuffer();

    res.append(sequence);
    res.append("#").append(regionId);
    res.append("#").append(regionLabel);
    res.append("#").append(ambiguity);
    res.append("#").append(detail);
    res.append("#");
    return res.toString();
  }

  private static ItemGroup parseStatusCheck(TokenReader reader) {
    // If skip does not report 2 tokens skipped, a type 2 error group with code 101 is returned and
    // parsing stops. Otherwise null lets the RSAP/RSSE loop go on.
    if (reader.skip(2) != 2)
      return new ItemGroup(2,
            null, new Span(101, -1, ""));
    return null;
  }

  /**
  *  Parses a single data entry of the response into the given slot.
  */
  private static int parseEntry(TokenReader reader,
      ItemGroup parts[], int iZ) throws Exception {

    // Reads the sequence number and a point flag. A flag of 0 means the server sent a Span, and
    // the item is left with default fields. Otherwise it reads the location, an optional auxiliary
    // point, flags, level, score, label and a length-prefixed image. The result goes into slot iZ
    // as a type 3 group.
    RenderItem item = new RenderItem();
    item.sequenceNo = reader.readInt();
    int icPoint = reader.readInt();

    Span span = null;

    if (icPoint == 0)
      span = new Span(reader);

    else {
      item.location.readFrom(
        new UtmPoint(reader));
      int posType = reader.readInt();

      // auxiliary point
      if (posType == 1)
        item.auxPoint = new UtmPoint(reader);

      reader.skip(2);

      item.flags = reader.readInt();
      item.level = reader.readInt();
      reader.skip(1);
      reader.skip(1);

      // The score comes as text. A value that is not a number throws out of this method, and
      // parseEntries then drops the whole response.
      item.score = Float.parseFloat(reader.readString());
      reader.skip(5);
      item.label = reader.readString();
      int slen = reader.readInt();
      item.imageData = new byte[slen];
      item.imageData = reader.readBytes(slen);
    }

    parts[iZ] = new ItemGroup(3,
      new RenderItem[]{item}, span);

    return 1;
  }

  private static ItemGroup parseRoutePoints(TokenReader reader) {
    try {
      // Each point is a flag, an int value and one skipped token. A non-zero flag adds one more
      // skipped token and marks the point true. Any exception gives a type 29 group with Span(0,
      // 0, null) instead of points.
      int  rCount = reader.readInt();
      RoutePoint[] routePage = new RoutePoint[rCount];
      boolean flagA;
      int mpx;

      for (int iR = 0; iR < rCount; iR++) {
        int flag = reader.readInt();
        mpx = reader.readInt();
        reader.skip(1);

        if (flag == 0)
          flagA = false;
        else {
          reader.skip(1);
          flagA = true;
        }

        routePage[iR] = new RoutePoint(mpx, flagA);
      }

      return new ItemGroup(29,
          0, 0, 0, routePage, null);
    }
    catch(Exception n) {
      return new ItemGroup(29,
        null, new Span(0, 0, null));
    }
  }

  private static ItemGroup parseGoResult(TokenReader reader) {
    // The current transaction's address supplies kind and nameKey for every returned address, and
    // the missing fields of a result built only from a point.
    Address sample = AppContext.getInstance().appState.transaction.address;
    Span span = null;

    try {
      reader.skip(1);

      int pCount = reader.readInt();
      int vCount = reader.readInt();

      // A flag of 0 means the server sent an error Span. Otherwise a placeholder Span(-1, -1,
      // null) is attached.
      int flag = reader.readInt();
      if (flag == 0) span = new Span(reader);
      else
        span = new Span(-1, -1, null);

      reader.skip(2);

      int count = reader.readInt();             // result count

      Address address = null;
      if (reader.readInt() == 1)
        address = new Address(reader);

      UtmPoint point = null;
      if (reader.readInt() == 1)
        point = new UtmPoint(reader);

      // The flag variable now holds the number of listed addresses. Each address read below gets
      // the sample's kind and nameKey.
      flag = reader.readInt();                  // address count

      Address[] schemePage;
      if (flag > 0) {
        byte kind = sample.kind;
        String sString = sample.nameKey;
        schemePage = new Address[flag];

        for (int s = 0; s < schemePage.length; s++) {
          schemePage[s] = new Address(reader);
          schemePage[s].kind = kind;
          schemePage[s].nameKey = sString;
        }
      }
      else schemePage = new Address[1];

      // With no listed addresses, one result is built from the optional address and point. With
      // neither present it is an empty Address. With only a point it is a new Address whose blank
      // fields are copied from the sample. A present point always becomes its geoPoint.
      if (flag == 0) {
        if ((address == null)
            && (point == null)) {
              address = new Address();
        }

        else {
          if (address == null) {
            address = new Address();

            // take missing fields from the current transaction address
            for (int f = 0; f < Address.defaultFieldCount; f++)
              if ((address.getField(f) == null)
                  || (address.getField(f).equals("")))
                    address.setField(f, sample.getField(f));

            address.kind = sample.kind;
            address.nameKey = sample.nameKey;
          }
          if (point != null) address.geoPoint = point;
        }

        schemePage[0] = address;
      }

      else if ((flag == 1)
          && (schemePage[0].geoPoint == null)
          && (point != null))
        schemePage[0].geoPoint = point;

      // A result count of 0 falls back to the array length. Three listed addresses give 3, and
      // none gives 1, because the array still has one slot.
      int total = count;
      if (count == 0)
        total = schemePage.length;

      return new ItemGroup(10,
          pCount, vCount, total, schemePage, span);
    }
    catch (Exception exc) {
      // The Span read before the failure is kept, or null if the failure came first.
      return new ItemGroup(10,
          null, span);
    }
  }

  /**
  *  Location info fetch result parser.
  */
  private static ItemGroup parseInfoResult(TokenReader reader,
      int pCount, int vCount)
  {
    // Writes into the AdEntry returned by getOrCreateStore instead of into the group. The returned
    // type 26 group carries only the two counts, whether or not reading succeeds.
    try {
      AdEntry entry = AppContext.getInstance().appState.getOrCreateStore(true, true);

      reader.skip(1);
      reader.skip(1);
      entry.setValue(20, reader.readString());
      reader.skip(1);

      entry.setSession(new UtmPoint(reader));

      reader.skip(1);
      // qCount name/value pairs follow, and each is passed to applyConfig in the order read.
      int qCount = reader.readInt();
      for (int iQ = 0; iQ < qCount; iQ++)
        entry.applyConfig(new String[]{
          reader.readString(),
          reader.readString()});

      reader.skip(4);
      entry.setValue(21, AppContext.getInstance().appState.userProfile.adLocation);

      return new ItemGroup(26, pCount, vCount, 0, null, null);
    }
    catch (Exception e) {
      e.printStackTrace();
      return new ItemGroup(26, pCount, vCount, 0, null, null);
    }
  }

  /**
  * Reads the parameters of the route list response into the gps tracker.
  */
  private static ItemGroup parseRouteList(TokenReader reader,
      int count, int pCount, int vCount) {

    // Only when count is positive does it read a fixed block of 12 tokens and a marker; any marker
    // other than "0" means 11 more tokens. Then come the parameter pairs, which go into
    // gpsTracker, and a final 4-token skip. A count of zero or less reads nothing and returns a
    // total of 0.
    if (0 < count) {
      reader.skip(12);

      if (!reader.readString().equals("0"))
        reader.skip(11);

      int polyCount;
      // A count that cannot be read is treated as 0 parameters.
      try { polyCount = reader.readInt(); }
      catch (Exception exec) { polyCount = 0; }

      if (polyCount != 0) {
        for (int ic = 0; ic < polyCount; ic++)
          AppContext.getInstance().appState.gpsTracker.setParam(
              reader.readString(), reader.readString());
      }

      reader.skip(4);

      return new ItemGroup(24,
            pCount, vCount, 1,
            new ViewPart[]{AppContext.getInstance().appState.gpsTracker}, null);
    }

    return new ItemGroup(24,
        pCount, vCount, 0, null, null);
  }

  /**
  * Reads the advertisement entries into the navigator's item array.
  */
  private ItemGroup parseAdvertisements(TokenReader reader,
      int count, int pCount, int vCount)
  {
    // Overlays are cleared first. allocate(count) then supplies the array that is filled in place,
    // so the navigator holds the entries, not the group.
    AppContext.getInstance().appState.getNavigator().clearOverlays();
    try {
      AdEntry[] queries = AppContext.getInstance().appState
        .getNavigator().allocate(count);

      for (int iC = 0; iC < count; iC++) {
        // Entries are created with kind 14, and each gets its index as its port.
        queries[iC] =
          new AdEntry((byte)14);

        queries[iC].setPort(iC);

        // Each "&dz;" becomes "#", the character that otherwise separates fields.
        String textField =
          StringUtil.replace(reader.readString(), "&dz;", "#");
        queries[iC].setValue(18, textField);
        reader.skip(1);

        queries[iC].setValue(20, reader.readString());
        reader.skip(1);

        queries[iC].setSession(
          new UtmPoint(reader));
        reader.skip(1);

        // The number of extension pairs is read inline and passed to parseExtensions, which
        // consumes exactly those pairs.
        parseExtensions(reader,
          reader.readInt(), queries[iC]);

        reader.skip(4);

        queries[iC].setValue(21,
          AppContext.getInstance().appState.userProfile.adLocation);
      }

      // The total is resultCount, which parseResult set, not count. On failure the entries filled
      // so far stay in the navigator, but the group reports 0.
      return new ItemGroup(27,
          pCount, vCount, resultCount, null, null);
    }
    catch (Exception exc) {
      return new ItemGroup(27,
          pCount, vCount, 0, null, null);
    }
  }

  // parses the "rsii" result entries
  private ItemGroup parseResult(TokenReader reader, int requestType) {
    Address sample = AppContext.getInstance().appState.transaction.address;
    int resultType;

    // Maps the request type to the group type: 23 to 25, 24 to 24, 33 to 26, 34 to 27, and
    // anything else to 9.
    switch (requestType) {
      case 23:
        resultType = 25;
        break;
      case 24:
        resultType = 24;
        break;
      case 33:
        resultType = 26;
        break;
      case 34:
        resultType = 27;
        break;
      default:
        resultType = 9;
        break;
    }

    try {
      reader.skip(1);
      int pCount = reader.readInt();
      int vCount = reader.readInt();

      // A flag of 0 means an error Span follows, and the group carries no entries.
      if (reader.readInt() == 0) {
        Span span = new Span(reader);
        return new ItemGroup(resultType, pCount, vCount, 0, null, span);
      }

      new Span(-1, -1, null);
      reader.skip(2);
      // resultCount is the server's total and count the number of records in this page. Both are
      // read before any delegation, so the info, advertisement and route-list parsers start at the
      // first record.
      resultCount = reader.readInt();
      int count = reader.readInt();
      reader.skip(1);
      reader.skip(1);

      if (requestType == 33)
        return parseInfoResult(reader, pCount, vCount);
      if (requestType == 34)
        return parseAdvertisements(reader, count, pCount, vCount);
      if (requestType == 24)
        return parseRouteList(reader, count, pCount, vCount);

      DayEntry entries[] = new DayEntry[count];
      for (int iE = 0; iE < count; iE++) {
        entries[iE] = new DayEntry();
        boolean valid = true;

        // Field 22 gets the transaction's request id. buildDetailRequest later sends that field as
        // the region id.
        entries[iE].setField(22,
            String.valueOf(AppContext.getInstance().appState.transaction.requestId));
        String name = StringUtil.replace(reader.readString(), "&dz;", "#");
        entries[iE].setField(12, name);
        reader.skip(1);
        entries[iE].setField(21, reader.readString());
        reader.skip(1);

        try {
          // Type 23 records carry no readable point: 8 tokens are skipped and an empty UtmPoint is
          // used.
          if (requestType == 23) {
            entries[iE].geoPoint = new UtmPoint();
            reader.skip(8);
          } else {
            entries[iE].geoPoint = new UtmPoint(reader);
          }
        } catch (PointFormatException exc) {
          // A bad point only marks the record invalid. Reading continues so the stream stays
          // aligned, and the entry is dropped further down.
          valid = false;
        }

        if (reader.readInt() == 1)
          entries[iE].readAddress(reader, false);

        int detailCount = reader.readInt();
        entries[iE].details = new Hashtable();
        // In transaction mode 6 every detail pair is kept after resetDetails. Otherwise only keys
        // listed in ServerKeys.detailFieldNames are stored. "Phone" and "ExtraDataAvailable" are
        // checked even when they are not listed: "Phone" goes to field 20, and
        // "ExtraDataAvailable" sets hasExtraData when its value is "1".
        boolean keepAll = AppContext.getInstance().appState.transaction.mode == 6;

        if (detailCount > 0) {
          if (keepAll) {
            entries[iE].resetDetails();
            for (int iD = 0; iD < detailCount; iD++) {
              String key = reader.readString();
              String value = reader.readString();
              entries[iE].details.put(key, value);
            }
          } else {
            for (int iD = 0; iD < detailCount; iD++) {
              String key = reader.readString();
              String value = reader.readString();
              if (StringUtil.contains(ServerKeys.detailFieldNames, key))
                entries[iE].details.put(key, value);
              if (key.equals("Phone"))
                entries[iE].setField(20, value);
              else if (key.equals("ExtraDataAvailable"))
                entries[iE].hasExtraData = value.equals("1");
            }
          }
        }

        // Fields 14 to 17 are the same four optional fields that buildSearchRequest sends back
        // when field 14 is non-blank.
        entries[iE].setField(14, reader.readString());
        entries[iE].setField(15, reader.readString());
        entries[iE].setField(16, reader.readString());
        entries[iE].setField(17, reader.readString());

        if (!valid)
          entries[iE] = null;

        // take missing fields from the current transaction address
        if (entries[iE] != null) {
          // Blank fields 1 and 0 and a blank nameKey on each valid entry are filled from the
          // transaction's address.
          if (StringUtil.isBlank(entries[iE].getField(1)))
            entries[iE].copyField1(sample.getField(1));
          if (StringUtil.isBlank(entries[iE].getField(0)))
            entries[iE].copyField0(sample.getField(0));
          if (StringUtil.isBlank(entries[iE].nameKey))
            entries[iE].nameKey = sample.nameKey;
        }
      }

      return new ItemGroup(resultType, pCount, vCount, resultCount, entries, null);
    }
    catch (TokenStreamException exc) {
      exc.printStackTrace();
    }
    catch (EntryFormatException exc) {
      exc.printStackTrace();
    }
    catch (PointFormatException exc) {
      exc.printStackTrace();
    }
    // Only stream, entry and point format errors end here, with zero counts and no entries. Other
    // exceptions go up to parseResponse.
    return new ItemGroup(resultType, 0, 0, 0, null, null);
  }

  private static ItemGroup parseMessageList(TokenReader reader) {
    // Uses the same skip, counts and error-flag layout as parseResult, and gives type 8 groups.
    try {
      reader.skip(1);
      int pCount = reader.readInt();
      int vCount = reader.readInt();

      if (reader.readInt() == 0) {
        Span span = new Span(reader);
        return new ItemGroup(8, pCount, vCount, 0, null, span);
      }

      reader.skip(2);
      int count = reader.readInt();
      DayEntry entries[] = new DayEntry[count];

      // Each record holds fields 17 and 14, then a count of groups. Each group has a field 15
      // value and a count of field 16 lines, all passed to setField in the order read. A failure
      // inside one record is printed, and the loop moves on to the next record.
      for (int iE = 0; iE < count; iE++) {
        try {
          entries[iE] = new DayEntry();
          entries[iE].setField(17, reader.readString());
          entries[iE].setField(14, reader.readString());
          int groupCount = reader.readInt();
          for (int iG = 0; iG < groupCount; iG++) {
            entries[iE].setField(15, reader.readString());
            int lineCount = reader.readInt();
            for (int iL = 0; iL < lineCount; iL++)
              entries[iE].setField(16, reader.readString());
          }
        }
        catch (Exception exc) {
          exc.printStackTrace();
        }
      }

      return new ItemGroup(8, pCount, vCount, count, entries, null);
    }
    catch (TokenStreamException exc) {
      exc.printStackTrace();
    }
    catch (EntryFormatException exc) {
      exc.printStackTrace();
    }
    catch (PointFormatException exc) {
      exc.printStackTrace();
    }
    return new ItemGroup(8, 0, 0, 0, null, null);
  }

  private ItemGroup[] parseEntries(TokenReader reader) {
    try {
      // Each record becomes its own type 3 group. Any exception gives null for the whole response,
      // which onResponse passes on to the callback.
      int count = reader.readInt();
      ItemGroup parts[] = new ItemGroup[count];
      for (int iE = 0; iE < count; iE++)
        parseEntry(reader, parts, iE);
      return parts;
    }
    catch (Exception exc) {
      exc.printStackTrace();
      return null;
    }
  }

  private ItemGroup[] parseRoutes(TokenReader reader)
      throws TokenConversionException {

    // One group is made per route. Slots not reached before an early return stay null.
    int rCount = reader.readInt();
    MenuItem stopPage[] = null;
    ItemGroup pages[] = new ItemGroup[rCount];

    int pCount = 0;
    int vCount = 0;
    int phIncoming = 0;

    try {
      for (int iR = 0; iR < rCount; iR++)
      {
        stopPage = null;
        PointListReader pointReader = new PointListReader();

        pCount = reader.readInt();
        vCount = reader.readInt();

        // A flag of 0 means an error Span. That page becomes a type 20 group, and the pages so far
        // are returned at once.
        if (reader.readInt() == 0) {
          pages[iR] =
            new ItemGroup(20,
                null, new Span(reader));
          return pages;
        }

        reader.skip(11);
        reader.skip(1);
        // Flag 1 reads a cache id and a route id into the sender and stores the phase number read
        // from the stream on the sender. Flag 2 skips 7 tokens and reuses the sender's stored
        // number. A flag of 3 or more returns the pages parsed so far.
        int flag = reader.readInt();
        if (flag == 1) {
          String cacheId = reader.readString();
          String rId = reader.readString();
          AppContext.getInstance().appState
            .sender.setParam(cacheId, rId);
          reader.skip(1);
          phIncoming = reader.readInt();
          AppContext.getInstance().appState
            .sender.sequenceNo = phIncoming;
          reader.skip(1);
          reader.readInt();
          reader.skip(1);
        }
        else if (flag == 2) {
          reader.skip(7);
          phIncoming = AppContext.getInstance().appState
            .sender.sequenceNo;
        }
        else if (flag >= 3)
          return pages;

        // skip rectangle if available
        if (reader.readString().equals("1"))
          reader.skip(10);

        // Each of the two optional rectangles is marked by "1" and takes 10 tokens when present.
        if (reader.readString().equals("1"))
          reader.skip(10);

        // The point list, stops and footpaths must be read in this order, because each reader
        // starts where the last one stopped.
        pointReader.read(reader);
        UtmPoint seq[] = pointReader.points;

        stopPage = parseStops(reader);
        RouteSegment routePage[] = parseFootpaths(reader);

        MapDataSet dataSet = new MapDataSet(stopPage,
          routePage, seq);

        // A page is type 4 when it has stops and type 20 when it has none. The phase number takes
        // the group's total slot.
        pages[iR] = new ItemGroup(stopPage == null ? 20 : 4,
            pCount, vCount, phIncoming, new MapDataSet[]{dataSet}, null);
      }
      return pages;
    }
    catch(Exception exception) {
      // Any failure replaces the whole result with one group holding a localized "RouteNotFound"
      // Span. Its type depends on whether stops had been read in the failing iteration.
      Span span = new Span(-1, -1,
          Localization.getInstance().getString("RouteNotFound"));

      ItemGroup failed = new ItemGroup(stopPage == null ? 20 : 4,
          pCount, vCount, phIncoming, null, span);
      return new ItemGroup[]{failed};
    }
  }

  /** Extracts route segment records from the response. */
  private static RouteSegment[] parseFootpaths(TokenReader reader)
      throws TokenConversionException
  {
    // A segment count of zero or less returns null. Each segment reads its type, time, an optional
    // street block, an optional point, optional restrictions, then length, type, one discarded
    // int, speed and status.
    int segCount = reader.readInt();
    int aSpeed;

    RouteSegment routePage[] = null;

    if (segCount > 0) {
      routePage = new RouteSegment[segCount];

      for (int iP = 0; iP < segCount; iP++) {
        reader.skip(1);

        routePage[iP] = new RouteSegment();
        routePage[iP].type = reader.readInt();
        reader.skip(3);

        routePage[iP].estimatedSeconds = reader.readInt();
        if (reader.readInt() == 1) {
          reader.skip(1);
          routePage[iP].setCountry(reader.readString());
          reader.skip(3);

          String before = reader.readString();
          String segment = reader.readString();
          // The street is built from segment, then before, then after; after always gets a leading
          // space. segment gets a trailing space when it is non-blank, and before gets one when
          // after is non-blank.
          String after = " " + reader.readString();

          if (segment.trim().length() > 0)
            segment = segment + " ";
          if (after.trim().length() > 0)
            before = before + " ";

          routePage[iP].setStreet(segment + before + after);
          reader.skip(2);

          if (reader.readInt() == 1) {
            UtmPoint segPoint = new UtmPoint(reader);
            routePage[iP].coords = segPoint;
          }
        }

        // The second optional point overwrites any point read inside the street block.
        if (reader.readInt() == 1) {
          UtmPoint segPoint = new UtmPoint(reader);
          routePage[iP].coords = segPoint;
        }

        // restrictions
        if (reader.readInt() == 1) {
          int necessary = reader.readInt();
          int options = reader.readInt();
          int enabledCount = reader.readInt();
          int restrEncoding = reader.readInt();
          // An encoding of 1 is followed by the real count of restriction pairs; that many int
          // pairs are then read into the segment. Any other encoding stores only the three range
          // values.
          if (restrEncoding == 1) {
            restrEncoding = reader.readInt();
            routePage[iP].setPosition(restrEncoding,
              necessary, options, enabledCount);

            for (int ic = 0; ic < restrEncoding; ic++)
              routePage[iP].setSegment(ic,
                reader.readInt(), reader.readInt());
          }
          else {
            routePage[iP].setRange(necessary, options, enabledCount);
          }
        }

        reader.skip(3);
        routePage[iP].length = reader.readInt();
        int ls = reader.readInt();

        routePage[iP].setType(ls);
        ls = reader.readInt();
        aSpeed = reader.readInt();
        routePage[iP].allowedSpeed = aSpeed;

        // A wire status of 2 becomes 1, 1 becomes 2, and anything else becomes 0.
        if ((ls = reader.readInt()) == 2)
          routePage[iP].status = 1;
        else if (ls == 1)
          routePage[iP].status = 2;
        else routePage[iP].status = 0;
      }
    }

    return routePage;
  }

  private static MenuItem[] parseStops(TokenReader reader)
      throws TokenConversionException
  {
    int nStopPoint;
    int attachType;
    MenuItem stopPage[] = null;
    String breakPoint;
    String subParam;
    UtmPoint p;

    // No stops gives null, and parseRoutes then marks the page as type 20. Each stop reads its
    // name string and attach type, skips 4 tokens, skips an optional 10-token block, reads an
    // optional point, then its sub-parameter after fixed skips.
    if ((nStopPoint = reader.readInt()) > 0) {
      stopPage = new MenuItem[nStopPoint];

      for (int ia = 0; ia < nStopPoint; ia++) {
        p = null;

        breakPoint = reader.readString();
        attachType = reader.readInt();
        reader.skip(4);
        if (reader.readInt() == 1)
          reader.skip(10);

        if (reader.readInt() == 1)
        {
          p = new UtmPoint(reader);
        }
        reader.skip(1);
        subParam = reader.readString();
        reader.skip(7);
        stopPage[ia] = new MenuItem(p, breakPoint,
            attachType, subParam);
      }
    }
    return stopPage;
  }

  // reads the advertisement extensions of an entry
  private void parseExtensions(TokenReader reader,
      int polyCount, AdEntry entry) {

    // Reads polyCount name/value pairs. Image names carry a byte length, and the image bytes
    // follow. Names in ServerKeys.fieldNames go straight to applyConfig. Other names are split at
    // the first '_': "ExtraDataType_<id>" records a type, "ExtraDataDescription_<id>" is ignored,
    // and any other name with an underscore records the value for that id.
    if (polyCount > 0) {
      String polyInfo[] = new String[2];

      // extra data types and values by extension id
      Hashtable browseMap = new Hashtable();
      Hashtable urlsToOpen = new Hashtable();

      for (int iQ = 0; iQ < polyCount; iQ++) {
        polyInfo[0] = reader.readString();
        polyInfo[1] = reader.readString();

        if (!polyInfo[0].equals("AdMIME")
            && !polyInfo[0].equals("AdPinMIME")) {

          AppContext.getInstance().appState.getNavigator();
          if (ArrayUtil.indexOf(polyInfo[0],
              ServerKeys.fieldNames) != -1)
            entry.applyConfig(polyInfo);
          else {
            int sId;

            if ((sId = polyInfo[0].indexOf('_')) != -1) {
              String fid = polyInfo[0].substring(sId + 1);

              if (polyInfo[0].substring(0, sId).equals("ExtraDataType"))
                browseMap.put(fid, polyInfo[1]);
              else if (!polyInfo[0].substring(0, sId).equals(
                  "ExtraDataDescription"))
                urlsToOpen.put(fid, polyInfo[1]);
            }
          }
        }

        else {
          // The value is the byte count of the image that follows. A count that is not a number
          // throws outside the inner try, and parseAdvertisements then returns its failure group.
          int aCount = Integer.parseInt(polyInfo[1]);

          // A failed byte read is logged and the pair loop goes on.
          try {
            byte array[] = reader.readBytes(aCount, true);

            entry.setImageData(polyInfo[0].equals("AdPinMIME"),
              array);
          }
          catch (Exception exc) {
            Logger.logError(this,
                  "parseAdvertisementExtensions e:" + exc.getMessage());
          }
        }
      }

      // Pairs each recorded type with the value stored under the same id. Example:
      // "ExtraDataType_2" = "url" and "ExtraData_2" = "x" give ("browse_url", "x"). A phone gives
      // "phone", video and audio each give a type pair and a URL pair, and other types are
      // ignored.
      if (browseMap.size() > 0) {
        Enumeration urls = browseMap.keys();

        while (urls.hasMoreElements()) {
          String key = (String)urls.nextElement();
          Object dataType;

          if ((dataType = browseMap.get(key)) != null) {
            if (StringUtil.equalsIgnoreCase(
                (String)dataType, "phone")) {
              entry.applyConfig(new String[] {
                  "phone", (String)urlsToOpen.get(key)});
              continue;
            }

            if (StringUtil.equalsIgnoreCase(
                (String)dataType, "url")) {
              entry.applyConfig(new String[] {
                  "browse_url", (String)urlsToOpen.get(key)});
              continue;
            }

            if (StringUtil.equalsIgnoreCase(
                (String)dataType, "video")) {
              entry.applyConfig(new String[] {
                "video_type", (String)dataType});
              entry.applyConfig(new String[] {
                "video_url", (String)urlsToOpen.get(key)});
              continue;
            }

            if (StringUtil.equalsIgnoreCase(
                (String)dataType, "audio")) {
              entry.applyConfig(new String[] {
                "audio_type", (String)dataType});
              entry.applyConfig(new String[] {
                "audio_url", (String)urlsToOpen.get(key)});
            }
          }
        }
      }
    }
  }

  /** Returns one text record per response entry. */
  private static ItemGroup[] parseTextResults(TokenReader reader) {
    try {
      // Each record after the first is preceded by one skipped token. Type 0 holds a Span, whose
      // start and end indexes go into an error record with total 0. Any other type holds text,
      // with its trailing newlines removed ("Done\n\n" becomes "Done") and total 1.
      int polyCount = reader.readInt();

      TextRecord entry = null;

      ItemGroup parts[] = new ItemGroup[polyCount];
      int vCount;

      for (int iE = 0; iE < polyCount; iE++) {
        if (iE > 0) reader.skip(1);
        vCount = reader.readInt();
        int polyType = reader.readInt();

        if (polyType == 0) {
          Span span = new Span(reader);
          entry = new TextRecord(vCount,
            span.startIndex, span.endIndex);
          parts[iE] = new ItemGroup(17,
            vCount, 0, 0, new TextRecord[]{entry}, null);
        }

        else {
          String polyInfo = reader.readString();
          while (polyInfo.endsWith("\n"))
            polyInfo = polyInfo.substring(0,
                polyInfo.length() - 1);

          entry = new TextRecord(polyInfo, vCount);
          parts[iE] = new ItemGroup(17,
            vCount, 0, 1, new TextRecord[]{entry}, null);
        }
      }
      return parts;
    }
    catch (Exception exc) {
      exc.printStackTrace();
      // Any failure replaces all records with one type 17 group that has no data and no Span.
      return new ItemGroup[]
        {new ItemGroup(17, null, null)};
    }
  }

  // ------------

  private ItemGroup parseErrorHeader(TokenReader reader) {
    // The first int selects the outcome. If it cannot be read, an error with code 101 is returned.
    // A value of 0 means a server error, given as a string and two codes, and each part keeps its
    // default if unreadable. Any other value means success: the header then holds the server URL,
    // 4 skipped tokens and an optional client id.
    int strLen;

    try { strLen = reader.readInt(); }
    catch (Exception exc) {
      return new ItemGroup(1,
            null, new Span(101, -1, ""));
    }

    if (strLen == 0) {
      String encoding = null;

      int errorA = -1;
      int errorB = -1;

      try {
        encoding = reader.readString();
        errorA = reader.readInt();
        errorB = reader.readInt();
      }
      catch (Exception exc) { }

      return new ItemGroup(1,
        null, new Span(errorA, errorB, encoding));
    }

    String serverUrl = reader.readString();
    // Every successful header resets the profile's base URL to the one the server sent.
    AppContext.getInstance().appState.userProfile.setBaseUrl(serverUrl);

    reader.skip(4);
    int mLen;

    try {
      mLen = reader.readInt();
    } catch (Exception exc) {
      return new ItemGroup(1,
            null, new Span(101, -1, ""));
    }

    // A flag of 1 means a new client id follows, with 2 more tokens after it. buildHelloRequest
    // sends this value later.
    if (mLen == 1)  {
      synchronized (this) {
        clientId = reader.readString();
      }
      reader.skip(2);
    }

    return null;
  }

  // ----------------------------------------------------

  private void initResponseCodes() {
    // The ids are not consecutive, and RSRP maps to 29. parseResponse matches these ids in its
    // switch, so an id changed here must be changed there too.
    responseCodes = new Hashtable();
    responseCodes.put("RSMR", new Integer(1));
    responseCodes.put("RSAP", new Integer(2));
    responseCodes.put("RSMA", new Integer(3));
    responseCodes.put("RSRO", new Integer(4));
    responseCodes.put("RSLO", new Integer(5));
    responseCodes.put("RSAT", new Integer(6));

    responseCodes.put("RSIC", new Integer(8));

    responseCodes.put("RSII", new Integer(9));

    responseCodes.put("RSRP", new Integer(29));
    responseCodes.put("RSGO", new Integer(10));
    responseCodes.put("RSGI", new Integer(11));
    responseCodes.put("RSPE", new Integer(12));

    responseCodes.put("RSLM", new Integer(13));
    responseCodes.put("RSFC", new Integer(14));

    responseCodes.put("RSUS", new Integer(15));
    responseCodes.put("RSUD", new Integer(16));
    responseCodes.put("RSRS", new Integer(17));
    responseCodes.put("RSCO", new Integer(18));
    responseCodes.put("RSSE", new Integer(19));
  }

  /**
   * Half and whole of one full turn in easting units, used by buildItemEntry to wrap eastings at
   * full zoom.
   */
  private static final int maxMercatorValue = 180000000;
  private static final int fullMercatorValue = 360000000;

  public final String toString() {
    return "LlpManager";
  }

  // -------------------------------------------------------------------

  /**
  * Builds the reply request.
  * @param sid current request message id.
  */
  public static TextEncoder
      buildReplyRequest(
      String sid) {
    // Static and independent of the counter, so it neither reads nor advances sequence. Example:
    // sid "42" gives "RQRP#42#".
    StringBuffer req = new StringBuffer();
    req.append("RQRP").append("#");
    req.append(sid).append("#");
    return new TextEncoder(req.toString());
  }

  /**
  * Builds request for sending short text messages.
  * @param target target address (numbers)
  * @param text text to send
  */
  public final TextEncoder buildTextRequest(
      String target,
      String text) {
    // Writes "RQAT#1#" and a prefix with an empty region, then the profile's user id, target and
    // text as given, and two empty fields.
    StringBuffer req = new StringBuffer();
    req.append("RQAT").append("#").append(1).append("#");
    req.append(
        buildPrefix(sequence, "", "",
      (byte)MapView.zoomModeLow,
      (byte)MapView.zoomOffset));
    req.append(AppContext.getInstance().appState.userProfile.userId);
    req.append("#").append(target).append("#");
    req.append(text).append("#");
    req.append("#");
    req.append("#");

    ++sequence;

    return new TextEncoder(req.toString());
  }
}
