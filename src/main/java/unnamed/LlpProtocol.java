/*
 * Builds '#'-delimited LLP request strings from app state and turns LLP response bytes into
 * Response arrays for a listener. Most builders lay out a fixed token sequence, put a common
 * header from formatHeader in front (sequence number, map set, map name, gmt, dm), and advance the
 * shared sequence counter. Responses go through handleResponse to parseResponse. That reads the
 * header, consumes any RSSE/RSAP records, then picks a parser from the record code via codeTable.
 * Every parser reads tokens strictly in order, so each skip count must match the wire layout
 * exactly. Some state links requests to responses: parseHeader sets clientId, which
 * buildSessionRequest sends, and parseTypedResult sets pendingCount, which parseAdList reports.
 */
package unnamed;

import com.welvemex.mymap4.engine.VersionDevice;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

import javax.microedition.lcdui.Image;

/**
 * Builds the query strings and parses responses, according to LLP specs.
 */
public final class LlpProtocol {

	/**
	 * Receives every parsed result through handleResponses, and mark batches through sendNow as
	 * soon as buildMarkRequests fills them.
	 */
	private ResponseListener listener;

	/**
	 * Maps four-letter uppercase record codes to the ints that parseResponse switches on. The
	 * lookup is exact-case, and a code with no entry makes intValue() throw a
	 * NullPointerException, which parseResponse catches.
	 */
	private Hashtable codeTable;

	/**
	 * Starts at 1 and goes into each header through formatHeader. Builders read the current value
	 * and increment it afterwards. buildMarkRequests uses one value per mark, and the ping and
	 * attach builders leave it unchanged.
	 */
	private int sequence = 1;
	/**
	 * Sent in buildSessionRequest. parseHeader replaces it when a response header carries exactly
	 * one item.
	 */
	public String clientId = "999";

	/** Result count read from the last typed search response. */
	private int pendingCount = 0;

	/** Ctor with listener param. */
	public LlpProtocol(ResponseListener listener) {

		this.listener = listener;
		// The table must exist before any response is parsed, because parseResponse reads it with
		// no null check.
		initCodeTable();
	}

	/**
	 * Converts the bytes received from the API to LLP records.
	 * 
	 * @param data
	 *            LLP response
	 * @param code
	 *            HTTP status code
	 * @param appCode
	 *            request type of the response
	 */
	public final void handleResponse(byte[] data, int code, int appCode) {

		// Stays null when the status is not 200, or when building the reader or skipping the first
		// token throws. The listener is called on every path, so handleResponses must accept null.
		Response[] responses = null;

		if (code == 200) { 
			try {

				LlpReader llpBuffer = new LlpReader(data);

				// Drops the leading token so that parseHeader starts at the status field.
				llpBuffer.skipTokens(1);

				responses = parseResponse(llpBuffer, appCode);
			} catch (Exception e) {
				Logger.log(this, "handle response", e);
			}
		}

		listener.handleResponses(responses);

	}

	/**
	 * Builds an RQGO request using the account's go map set. For sequence 5, map set "M", gmt 1,
	 * MapConfig.dm 2, dm argument 3 and a 240x320 size, the prefix is
	 * "RQGO#1#5#M##1#2#0#3#0#240#320###2#", and the place's LLP string follows it. The dm argument
	 * is sent separately from MapConfig.dm in the header.
	 */
	public final Request buildGoRequest(Favorite place, int width, int height,
			int dm) {

		StringBuffer sb = new StringBuffer();

		String mapSet = AppContext.getInstance().controller.account.goMapSet;

		sb.append("RQGO#1#");
		// The byte casts keep only the low eight bits, so gmt and dm values must fit in a byte to
		// arrive unchanged.
		sb.append(formatHeader(sequence, mapSet, "", (byte) MapConfig.gmt,
				(byte) MapConfig.dm));

		sb.append("0#");

		sb.append(dm + "#");
		sb.append("0#");

		sb.append(width + "#");
		sb.append(height + "#");

		sb.append("" + "#");
		sb.append("" + "#");
		sb.append("2#");

		sb.append(place.toLlpString(false));

		// Incremented only after the header is written, so this request carries the value from
		// before the increment.
		sequence++;

		return new Request(sb.toString());
	}

	/**
	 * Sends selected, visible, unsent marks as RQMA requests of at most maxCountAtOnce marks each,
	 * in rising priority bands. It sets each sent mark's sendState to 1 and returns how many marks
	 * were appended.
	 */
	public final int buildMarkRequests(MarkPoint[] marks, int maxCountAtOnce) {

		StringBuffer sb = new StringBuffer();
		// The leading "#" becomes the separator after the count once the count and "RQMA#" are
		// inserted at offset 0, giving "RQMA#<count>#...".
		sb.append("#");

		int markCounter = 0;
		int sentMarks = 0;
		int totalSelectedMark = 0;
		// Priority ceilings, applied one pass at a time: marks with priority up to 1 first, then
		// up to 5, 9, 13, 17 and 50. A mark with a higher priority is never picked in any pass.
		int[] priorityIntervals = new int[] { 1, 5, 9, 13, 17, 50 };

		// Counts the marks eligible under the same test the send loop uses, apart from priority.
		// The flush and stop checks below compare against this count.
		for (int i = 0; i < marks.length; i++) {
			if (marks[i] != null && marks[i].selected && marks[i].visible
					&& marks[i].sendState == 0) {
				totalSelectedMark++;
			}
		}

		// When every eligible mark fits in one batch, the first ceiling becomes 100, so a single
		// pass collects all marks with priority up to 100.
		if (totalSelectedMark <= maxCountAtOnce) {
			priorityIntervals[0] = 100;
		}
				
		// Sized to one batch. The serials go with the request so that the receiver knows which
		// marks it carries.
		long[] sendingSerials = new long[maxCountAtOnce];
		int sendingSerialsIndex = 0;
				
		// Marks sent in an earlier pass now have sendState 1, so later, wider passes skip them and
		// no mark is sent twice.
		for (int level = 0; level < priorityIntervals.length; level++) {
			for (int i = 0; i < marks.length; i++) {
				if (marks[i] != null && marks[i].selected && marks[i].visible
						&& marks[i].sendState == 0
						&& marks[i].priority <= priorityIntervals[level]) {					
					// Each mark gets its own sequence number, and buildMarkParams copies it into
					// mark.sequence.
					sb.append(buildMarkParams(marks[i], sequence));
					marks[i].sendState = 1;
					sequence++;
					markCounter++;
					sentMarks++;
					sendingSerials[sendingSerialsIndex++] = marks[i].serial;
				}				
				// This check runs after every index, whether or not that mark was appended.
				// Example: 5 eligible marks with a batch size of 2 flush as 2, 2, and then 1 once
				// sentMarks reaches 5.
				if (markCounter == maxCountAtOnce
						|| (totalSelectedMark == sentMarks && markCounter > 0)) {					
					// Inserted in reverse order so that the count ends up after "RQMA#". Five
					// empty trailing fields close the request.
					sb.insert(0, markCounter);
					sb.insert(0, "RQMA#");										
					sb.append("#");
					sb.append("#");
					sb.append("#");
					sb.append("#");
					sb.append("#");										
					Request req = new Request(sb.toString());
					req.serials = sendingSerials;
					listener.sendNow(req);					
					// Resets the buffer to its initial "#" and allocates a new serials array,
					// because the old array is now attached to the request just sent.
					sb.setLength(0);
					sb.append("#");
					markCounter = 0;
					sendingSerialsIndex = 0 ;
					sendingSerials = new long[maxCountAtOnce];
				}
				// Leaves only the inner loop. Each later pass then finds nothing eligible and
				// breaks at its first index.
				if (totalSelectedMark == sentMarks) {
					break;
				}
			}
		}
		return sentMarks;
	}

	/**
	 * Builds an RQII search request. Types 7, 8 and 9 search by the query's category, using field
	 * 22 as the search term and asking for one record, or getMaxResults()-1 records for type 9.
	 * All other types use the query's favorite, map set id and paging. The block appended by the
	 * switch depends on the type, and a type outside 2, 3, 6, 7, 8 and 9 appends no location
	 * block.
	 */
	public final Request buildPoiRequest(PoiQuery query, int requestType, int pageNo) {
		StringBuffer sb = new StringBuffer();

		Favorite cat = null;
		String searchTerm;
		int fromRecord = 0, noOfRecords = 1;
		
		if (requestType == 7 || requestType == 8 || requestType == 9) {
			cat = query.category;
			searchTerm = cat.getField(22);
			fromRecord = 0;
			noOfRecords = 1;
			if (requestType == 9) {
				noOfRecords = Capabilities.getMaxResults() - 1;
			}
		} else {
			cat = query.favorite;
			searchTerm = String.valueOf(query.mapSetId);
			fromRecord = query.fromRecord;
			noOfRecords = query.recordCount;
		}

		// pageNo goes into the slot that beginRequest calls requestType.
		sb.append(beginRequest(searchTerm, fromRecord, noOfRecords,
				pageNo));

		sb.append("1#");
		sb.append("0#");
		sb.append("" + "#");
		sb.append("" + "#");
		sb.append("1#");

		switch (requestType) {
		
		case 2:
		case 6:
		case 7:
			sb.append("1#");
			// Field 11 is written only when it is non-empty, but the "#" after it is always
			// written, so the field count stays the same.
			if (!StringUtil.isEmpty(cat.getField(11))) {
				sb.append(cat.getField(11));
			}
            sb.append("#");

			sb.append("1#");
			sb.append((byte) MapConfig.dm + "#");
			sb.append((byte) MapConfig.gmt + "#");
			sb.append("#");
			sb.append("#");
			// Explicit coordinates for types 2, 6 and 7: longitude, latitude, elevation, then 0
			// for a GPS fix or 1 otherwise.
			sb.append(cat.location.longitude + "#");
			sb.append(cat.location.latitude + "#");
			sb.append(cat.location.getElevation() + "#");
			if (cat.location.isFromGps() == true) {
				sb.append("0" + "#");
			} else {
				sb.append("1" + "#");
			}

			break;

		case 8:
		case 9:
			sb.append("2#");
			sb.append(cat.toLlpString(true));
			break;
			
		case 3:			
			sb.append("2#");
			// When field 3 is non-empty, field 13 is blanked on the caller's favorite itself
			// before it is serialized.
			if (cat.getField(3).length() > 0) {
				cat.setField(13, "");
			}
			sb.append(cat.toLlpString(false));
			break;			
		
		}

		sb.append("0#");
		sb.append("1#");

		// With field 14 set, a "1" flag and fields 14 to 17 follow. With it empty, a single "0#"
		// stands in for all five.
		if (!StringUtil.isEmpty(cat.getField(14))) {

			sb.append("1#");
			sb.append(cat.getField(14) + "#");

			sb.append(cat.getField(15) + "#");
			sb.append(cat.getField(16) + "#");
			sb.append(cat.getField(17) + "#");
		} else {
			sb.append("0#");
		}

		// Types 6 and 7 send fixed product names, and every other type sends the item's field 12.
		if (requestType == 6) {
			sb.append("MOS");
		} else if (requestType == 7) {
			sb.append("SYNOP");
		} else {
			
			sb.append(cat.getField(12));
			
		}
		sb.append("#");

		sb.append("#");
		sb.append("#");
		sb.append("#");

		sequence++;

		return new Request(sb.toString());

	}

	/**
	 * Writes the common RQII prefix: "RQII#1#", a header that uses the search term as the map set,
	 * then the type, a 0, the first record and the record count. It does not advance sequence; its
	 * callers do. It returns the buffer so that they can keep appending.
	 */
	private StringBuffer beginRequest(String searchTerm, int fromRecord,
			int noOfRecords, int requestType) {

		StringBuffer sb = new StringBuffer();
		String mapSet = searchTerm;
		sb.append("RQII#");
		sb.append("1#");

		sb.append(formatHeader(sequence, mapSet, "", (byte) MapConfig.gmt,
				(byte) MapConfig.dm));

		sb.append(requestType + "#");
		sb.append("0#");

		sb.append(fromRecord + "#");
		sb.append(noOfRecords + "#");
		return sb;
	}

	/**
	 * Builds an RQII lookup for one record from index 0, using field 22 as the map set and sending
	 * the item's own LLP string.
	 */
	public final Request buildPlaceRequest(FavoriteData data, int requestType) {

		String searchTerm = data.getField(22);
		int fromRecord = 0, noOfRecords = 1;
		StringBuffer sb = beginRequest(searchTerm, fromRecord, noOfRecords,
				requestType);
		sb.append("1#");
		sb.append("0#");
		sb.append("" + "#");
		sb.append("" + "#");
		sb.append("1#");
		sb.append("2#");
		sb.append(data.toLlpString(false));
		sb.append("0#");
		sb.append("1#");

		sb.append("1#");
		sb.append("" + "#");
		sb.append("" + "#");
		sb.append("" + "#");
		// An empty field 17 is sent as "0" so that the slot is never blank.
		if (StringUtil.isEmpty(data.getField(17))) {
			sb.append("0#");
		} else {
			sb.append(data.getField(17) + "#");
		}		
		sb.append("12#");
		sb.append("" + "#");
		sb.append(data.getField(21) + "#");
		sb.append("2#");
		
		sequence++;

		return new Request(sb.toString());

	}

	/**
	 * Builds an RQII request for one map cell. A non-zero commentMode only changes the version
	 * token from "1" to "2". The row and column strings are appended as given.
	 */
	public final Request buildIIRequest(String mapName, String row,
			String column, int commentMode) {

		StringBuffer sb = new StringBuffer();

		if (commentMode != 0) {

			sb.append("RQII#");
			sb.append("2#");

			sb.append(formatHeader(sequence, mapName, "", (byte) MapConfig.gmt,
					(byte) MapConfig.dm));

			sb.append("0#");
			sb.append("0#");

		} else {

			sb.append("RQII#");
			sb.append("1#");

			sb.append(formatHeader(sequence, mapName, "", (byte) MapConfig.gmt,
					(byte) MapConfig.dm));

			sb.append("0#");
			sb.append("0#");
		}

		sb.append("-1#");
		sb.append("-1#");

		sb.append("0#");
		sb.append("0#");

		sb.append(row + "#");
		sb.append(column + "#");

		sb.append("#");
		sb.append("#");
		sb.append("#");
		sequence++;

		return new Request(sb.toString());

	}

	/**
	 * Builds statusMap request.
	 * 
	 * @param keys
	 *            status keys
	 * @param status
	 *            values of bindings.
	 * @return statusMap request
	 */
	public final Request buildStatusRequest(int[] keys, Hashtable status) {

		// Produces "RQRS#<n>#" followed by "key#value#" for each key. For keys {33}, a status
		// value "A" and profile "P", the output is "RQRS#1#33#A_P#".
		StringBuffer sb = new StringBuffer();
		sb.append("RQRS").append("#");
		sb.append(keys.length).append("#");
		Account account = AppContext.getInstance().controller.account;
		for (int i = 0; i < keys.length; i++) {
			sb.append(keys[i]).append("#");
			// StringBuffer.append(Object) writes "null" for a key that has no entry in the table.
			sb.append(status.get(new Integer(keys[i])));
			try {
				// Keys 33 and 40 get "_" plus the account profile appended to their value. Key 57
				// gets the account's moduleSupport, or the controller's when the account value is
				// empty.
				switch (keys[i]) {
				case 33:
				case 40:
					sb.append("_").append(account.getProfile());
					break;
				case 57:
					String moduleSupport = account.moduleSupport;
					if (StringUtil.isEmpty(moduleSupport)) {
						moduleSupport = AppContext.getInstance().controller.moduleSupport;
					}
					sb.append("_").append(moduleSupport);
					break;
				default:
				}
			} catch (NoSuchElementException e) {
				e.printStackTrace();
			}
			// Written after the switch, so a caught NoSuchElementException still leaves the field
			// terminated.
			sb.append("#");
		}
		sequence++;
		return new Request(sb.toString());
	}

	/** Builds the session info request. */
	public final String buildSessionRequest() {

		// Returns a plain "$$"-framed string holding an RQMR session record and an RQAP record. It
		// reads clientId, which may have been set by an earlier parseHeader call.
		StringBuffer sb = new StringBuffer();

		Account account = AppContext.getInstance().controller.account;

		sb.append("$$");
		sb.append("RQMR#");
		sb.append(ProtocolInfo.protocolHeader);
		sb.append("3.4#");

		sb.append(account.getProfile() + "#");
		sb.append(account.model + "#");
		sb.append(account.messengerId + "#");

		sb.append(account.getUserId() + "#");
		sb.append(account.getUserName() + "#");

		sb.append("" + "#");
		sb.append("" + "#");
		// clientInfo and clientOptions are appended as they are, with no separator added here.
		sb.append(ProtocolInfo.clientInfo);
		sb.append(ProtocolInfo.clientOptions);
		sb.append("1#");
		sb.append("1#");
		sb.append(clientId + "#");
		sb.append(Globals.license + "#");
		sb.append(AppContext.getInstance().controller.account.serial + "#");
		sb.append("$$");
		sb.append("RQAP#");
		sb.append("1" + "#");
		sb.append("2" + "#");
		sb.append("$$");
		return sb.toString();
	}

	/**
	 * Appends the route options and both end points for an RQRO request. When markPoint is
	 * non-null it also uses up one extra sequence value, sends the mark width, and can send the
	 * mark as a via point.
	 */
	private String buildRouteParams(MarkPoint markPoint,
			AppSettings startLocation, AppSettings endLocation, int pingWidth,
			int outputMode, int viaWidth, int viaHeight, int isDetailed,
			int languageCode) {

		StringBuffer routeBuffer = new StringBuffer();

		if (markPoint != null) {
			sequence++;
		}

		if (markPoint != null) {
			routeBuffer.append(markPoint.width + "#");
		} else {
			routeBuffer.append("#");
		}

		// With route optimization on, the route type is shifted by 3, so type 1 is sent as 4.
		if (AppContext.getInstance().controller.routeOptimization) {					
			routeBuffer.append((AppContext.getInstance().controller.account.routeType + 3));
			
		} else {
			routeBuffer.append((AppContext.getInstance().controller.account.routeType));
		}
		routeBuffer.append("#");
		if (isDetailed == 0) {
			routeBuffer.append("2#");
		} else {
			routeBuffer.append("3#");
		}

		routeBuffer.append(AppContext.getInstance().controller.account.homeTemplate + "#");
		routeBuffer.append(AppContext.getInstance().controller.account.previousTemplate + "#");
		routeBuffer.append("3#");
		int balanceType = 1;
		// The flag is inverted: balanceMode 1 sends 0, and any other mode sends 1.
		if (AppContext.getInstance().controller.account.balanceMode == 1) {
			balanceType = 0;
		}
		routeBuffer.append(balanceType).append("#");

		routeBuffer.append(AppContext.getInstance().controller.account.roadPreference).append("#");
		
		// The extra crossVehicleRouting field is sent only when the server version is exactly
		// "3.33". parseRoutes skips 12 tokens instead of 11 under the same test.
		if (ProtocolInfo.serverVersion.equals("3.33")) {
			routeBuffer.append((AppContext.getInstance().controller.account.crossVehicleRouting)).append("#");
		}
		routeBuffer.append(isDetailed + "#");
		routeBuffer.append((AppContext.getInstance().controller.account.getProfile()) + "#");
		routeBuffer.append("-1#");
		routeBuffer.append("1#");

		routeBuffer.append((languageCode) + "#");

		routeBuffer.append("1#");
		// First Pack
		routeBuffer.append(startLocation.toLlpString((byte) MapConfig.gmt, (byte) MapConfig.dm));
		// Second Pack
		routeBuffer.append("1#");
		routeBuffer.append("-1#");
		routeBuffer.append("1#");
		routeBuffer.append(endLocation.toLlpString((byte) MapConfig.gmt, (byte) MapConfig.dm));

		// Via points are only sent for non-detailed routes
		if (isDetailed == 0) {
			routeBuffer.append("1#");
			// An explicit via rectangle, taken when viaHeight is non-zero, wins over the mark
			// point. When neither is present, only the leading "1#" is written.
			if (viaHeight != 0) {
				routeBuffer.append("1#");
				routeBuffer.append("0#");
				routeBuffer.append(viaWidth + "#");
				routeBuffer.append(viaHeight + "#");				
				routeBuffer.append("0#");

			} else if (markPoint != null) {

				routeBuffer.append("0#");

				routeBuffer.append("1#");
				
				routeBuffer.append(markPoint.theme + "#");
				routeBuffer.append(markPoint.subTheme + "#");
				routeBuffer.append(markPoint.position.toLlpString((byte) MapConfig.gmt, (byte) MapConfig.dm));				
			}
		} else {
			routeBuffer.append("0" + "#");
		}
		// The ping list goes into the first slot for detailed routes and the second for others. A
		// zero outputMode writes "0#" in both. For example, isDetailed 1 with outputMode 2 gives a
		// ping list followed by "0#".
		if (outputMode != 0 && isDetailed == 1) {
			routeBuffer.append(beginPingList("1" + "#", pingWidth, outputMode));
		} else {
			routeBuffer.append("0" + "#");
		}
				
		if (outputMode != 0 && isDetailed == 0) {
			routeBuffer.append(beginPingList("0" + "#", pingWidth, outputMode));
		} else {
			routeBuffer.append("0" + "#");
		}
		
		return routeBuffer.toString();
	}

	/**
	 * Example: the switch "1#", width 5 and mode 2 produce "1#1#1##5#2#3#".
	 */
	private static String beginPingList(String pingSwitch, int pingWidth,
			int lOM) {

		StringBuffer sb = new StringBuffer();

		sb.append("1" + "#");
		sb.append(pingSwitch);

		sb.append("1" + "#");
		sb.append("#");
		sb.append(pingWidth + "#");
		sb.append(lOM + "#");
		sb.append("3" + "#");
		return sb.toString();

	}

	/**
	 * Builds RQRO using the account's route map set. It passes a null mark point, so no mark width
	 * or mark via point is sent from here.
	 */
	public final Request buildRouteRequest(AppSettings startLocation,
			AppSettings endLocation, int pingWidth, int outputMode, int routeType,
			int isDetailed, int languageCode, int reserved, int viaWidth, int viaHeight) {
		MarkPoint markPoint = null;
		StringBuffer routeBuffer = new StringBuffer();

		String mapSet = AppContext.getInstance().controller.account.routeMapSet;

		routeBuffer.append("RQRO#");
		routeBuffer.append("1#");

		routeBuffer.append(formatHeader(sequence, mapSet, "", (byte) MapConfig.gmt,
				(byte) MapConfig.dm));
		routeBuffer.append(routeType + "#");
		routeBuffer.append("0#");

		routeBuffer.append(buildRouteParams(markPoint, startLocation,
				endLocation, pingWidth, outputMode, viaWidth, viaHeight,
				isDetailed, languageCode));

		sequence++;

		return new Request(routeBuffer.toString());
	}

	/**
	 * The sequence parameter hides the field. The caller passes the field's current value, and
	 * this method records it in mark.sequence. The header uses markGmt rather than gmt.
	 */
	private String buildMarkParams(MarkPoint mark, int sequence) {

		StringBuffer sb = new StringBuffer();		
		sb.append(formatHeader(sequence, AppContext.getInstance().controller.account.markMapSet, "",
				(byte) MapConfig.markGmt, (byte) MapConfig.dm));
		mark.sequence = sequence;
		sb.append("1" + "#");
		sb.append((byte) MapConfig.dm + "#");
		sb.append((byte) MapConfig.markGmt + "#");

		sb.append("" + "#");
		sb.append("" + "#");

		int longtitute = mark.position.longitude;
		int latitude = mark.position.latitude;
		
		// Longitudes are in millionths of a degree. With world wrap on, one 360-degree shift
		// brings the value back into range, so 190000000 becomes -170000000.
		if (MapConfig.isWorldWrap()) {
			if (longtitute > 180000000) { // 1 deg = 1000000
				longtitute -= 360000000;
			} else if (longtitute < -180000000) {
				longtitute += 360000000;
			}						
		}
		
		sb.append(longtitute + "#");
		sb.append(latitude + "#");
		sb.append( mark.position.getElevation() + "#");
		sb.append((mark.position.isFromGps() == true ? "0" : "1") + "#");

		sb.append(mark.theme + "#");
		sb.append(mark.subTheme + "#");
		sb.append(mark.imageIndex + "#");
		sb.append(mark.filterId + "#");

		String imageMaskBuffer = "";
		String textMaskBuffer = "";
		String isTransparent = "1";
		int marksBitmapWidth = 8;
		// Large marks with a non-zero filter are sent opaque, 24 wide, with text mask "75". All
		// others are sent transparent, 8 wide, with an empty mask.
		if (mark.filterId != 0 && AppContext.getInstance().controller.largeMarks) {
			isTransparent = "0";
			marksBitmapWidth = 24;
			textMaskBuffer = "75";
		}
		sb.append(isTransparent + "#");
		sb.append(marksBitmapWidth + "#");
		sb.append(imageMaskBuffer + "#");
		sb.append(textMaskBuffer + "#");

		boolean calloutOn = false;
		// The callout is on under world wrap, or when the selection has a current item but no
		// previous one.
		if (MapConfig.isWorldWrap() == true
				|| (AppContext.getInstance().controller.selection != null
						&& AppContext.getInstance().controller.selection.current != null && AppContext
						.getInstance().controller.selection.previous == null)) {
			calloutOn = true;
		}
		if (calloutOn) {
			sb.append("1" + "#");
		} else {
			sb.append("0" + "#");
		}

		// The route index is sent only when a route manager exists, and 0 otherwise.
		if (AppContext.getInstance().controller.routeManager != null) {
			sb.append(AppContext.getInstance().controller.routeIndex + "#");
		} else {
			sb.append("0" + "#");
		}

		sb.append("0" + "#");
		sb.append("0" + "#");

		if (VersionDevice.hdDevice) {
			sb.append("HD#");
		} else {
			sb.append("FINE#");
		}
		return sb.toString();

	}

	/**
	 * Returns a one-element array unless a multi-record parser supplies its own array. When the
	 * header parser reports an error, that error is returned before any record is read.
	 */
	private Response[] parseResponse(LlpReader llpBuffer, int appCode) {

		Response[] responses = new Response[1];

		try {
			responses[0] = parseHeader(llpBuffer);
			if (responses[0] != null) {
				return responses;
			}

			String routeSyncCode;
			String rs = llpBuffer.readRsCode();

			// RSSE and RSAP records can come before the main record. An RSSE acknowledgement is
			// sent to the controller and reading goes on. An RSAP record stops parsing only when
			// parseStatusCheck reports an error.
			while (rs.equalsIgnoreCase("rsse")
					|| rs.equalsIgnoreCase("rsap")) {

				if (rs.equalsIgnoreCase("rsap")) {
					responses[0] = parseStatusCheck(llpBuffer);
					if (responses[0] != null)
						return responses;
				} else {
					responses[0] = parseAcknowledgement(llpBuffer);
					if (responses[0] != null)
						return responses;
				}

				rs = llpBuffer.readRsCode();
			}

			routeSyncCode = rs;

			// Codes that are in the table but have no case here, such as RSMR, leave responses[0]
			// null.
			switch (((Integer) codeTable.get(routeSyncCode)).intValue()) {
			case 3:
				return parseMultiResponse(llpBuffer);
			case 4:
			case 20:
				return parseRoutes(llpBuffer);
			case 6:
				responses[0] = parseRoute(llpBuffer);
				break;
			case 9:
				// App code 26 reads an info list, and every other app code goes through
				// parseTypedResult.
				switch (appCode) {
				case 26:
					responses[0] = parseInfoList(llpBuffer);
					break;
				default:
					responses[0] = parseTypedResult(llpBuffer, appCode);
					break;
				}
				break;
			case 10:
				responses[0] = parseRouteList(llpBuffer);
				break;
			case 17:
				return parseMessages(llpBuffer);
				
			case 29:
				responses[0] = parseDataRoutes(llpBuffer);
				break;

			}

		} catch (ProtocolException pe) {
			Logger.log(this, "LLPError Occured", pe);
		} catch (Exception e) {
			Logger.log(this, "an Error Occured", e);
		}

		return responses;
	}

	/**
	 * Reads the packet count and dispatches a type-6 response to the controller straight away. It
	 * returns null so that parseResponse keeps reading records.
	 */
	private static Response parseAcknowledgement(LlpReader llpBuffer)
			throws ProtocolException {
		llpBuffer.skipTokens(2);
		int noOfPackets = llpBuffer.readInt();
		CountInfo count = new CountInfo(noOfPackets);
		Response[] responses = new Response[1];
		responses[0] = new Response(6, new ResponseItem[] { count },
				null);
		AppContext.getInstance().controller.dispatch(responses);
		return null;
	}

	private static Response parseRoute(LlpReader llpBuffer)
			throws ProtocolException {
		llpBuffer.skipTokens(2);
		int noOfMarkers = 0;
		// A zero flag means no count follows, so the reader must not advance past it.
		if (llpBuffer.readInt() == 0) {
			noOfMarkers = 0;
		} else {
			noOfMarkers = llpBuffer.readInt();
		}
		CountInfo count = new CountInfo(noOfMarkers);
		Response resp = new Response(6,
				new ResponseItem[] { count }, null);
		return resp;
	}

	/**
	 * For sequence 5, map set "M", an empty name, gmt 1 and dm 2, the header is "5#M##1#2#".
	 */
	private static String formatHeader(int intIndex, String strMapSetName,
			String strMapName, byte intGMT, byte intDm) {

		StringBuffer header = new StringBuffer();

		header.append(intIndex).append("#");
		header.append(strMapSetName).append("#");
		header.append(strMapName).append("#");
		header.append(intGMT).append("#");
		header.append(intDm).append("#");

		return header.toString();
	}

	private static Response parseStatusCheck(LlpReader llpBuffer) {

		// The int returned by skipTokens(2) is treated as the status. Any value other than 2
		// produces a type-2 error with code 101.
		int code = llpBuffer.skipTokens(2);

		if (code != 2) {
			return new Response(2, null, new ErrorInfo(101, -1,
					""));
		}

		return null;
	}

	/**
	 * Reads one mark result into responses[arrayPosition] as a type-3 response and returns 1. On
	 * status 0 only the sequence and an error are kept. Otherwise the reader must yield the
	 * position, an optional "from" pack, image index, filter, a width as a float string, a label
	 * and a length-prefixed image.
	 */
	private static int parseSingleMark(LlpReader llpBuffer,
			Response[] responses, int arrayPosition) throws Exception {

		MarkPoint marker = new MarkPoint();
		ErrorInfo error = null;

		marker.sequence = llpBuffer.readInt();
		int status = llpBuffer.readInt();
		if (status == 0) {
			error = new ErrorInfo(llpBuffer);
		} else {
			AppSettings pack = new AppSettings(llpBuffer);
			marker.position.set(pack);
			int hasFrom = llpBuffer.readInt();
			if (hasFrom == 1) {
				marker.from = new AppSettings(llpBuffer);
			}

			llpBuffer.skipTokens(2);
			marker.imageIndex = llpBuffer.readInt();
			marker.filterId = llpBuffer.readInt();

			llpBuffer.skipTokens(1);
			llpBuffer.skipTokens(1);
			String width = llpBuffer.readString();
			// A width that is not numeric throws NumberFormatException, and parseMultiResponse
			// then returns null for the whole batch.
			marker.width = Float.parseFloat(width);

			llpBuffer.skipTokens(5);
			marker.label = llpBuffer.readString();

			int length = llpBuffer.readInt();
			marker.imageData = new byte[length];

			marker.imageData = llpBuffer.readBytes(length);

		}

		MarkPoint[] markerArray = new MarkPoint[1];

		markerArray[0] = marker;

		responses[arrayPosition] = new Response(3,
				markerArray, error);
		return 1;
	}

	/**
	 * Each entry is a type, a query code and a skipped token. A non-zero type has one more token
	 * and marks the deviation as true. Any failure returns a type-29 response with an error and no
	 * items.
	 */
	private static Response parseDataRoutes(LlpReader llpBuffer) {
		try {
			int length = llpBuffer.readInt();

			Deviation[] devariations = new Deviation[length];

			for (int i = 0; i < length; i++) {

				int type = llpBuffer.readInt();
				int queryCode = llpBuffer.readInt();
				llpBuffer.skipTokens(1);
				boolean status;
				if (type == 0) {
					status = false;
				} else {
					llpBuffer.skipTokens(1);
					status = true;
				}

				devariations[i] = new Deviation(queryCode, status);
			}

			return new Response(29, 0, 0, 0, devariations, null);

		} catch (Exception e) {					
			return new Response(29,
					null, new ErrorInfo(0,0,null));
		}
	}

	/**
	 * Reads a result list as a type-10 response. Status 0 reads an error record, and parsing still
	 * goes on after it. When there are no results, a single fallback entry is built from the
	 * "from" favorite, the rectangle and the search template.
	 */
	private static Response parseRouteList(LlpReader llpBuffer) {
		Response resp = null;
		ErrorInfo error = null;
		Favorite[] routes = null;
		Favorite template = AppContext.getInstance().controller.search.template;
		
		try {			
			llpBuffer.skipTokens(1);

			int requestType = llpBuffer.readInt();

			int code = llpBuffer.readInt();

			int status = llpBuffer.readInt();

			if (status == 0) {
				error = new ErrorInfo(llpBuffer);
			} else {
				// A placeholder error with -1 codes is attached to successful responses, so
				// callers receive an error object on both paths.
				error = new ErrorInfo(-1, -1, null);
			}

			llpBuffer.skipTokens(2);
			
			int count = llpBuffer.readInt();
			
			int isMarkerScaled = llpBuffer.readInt();
			
			Favorite from = null;
			if (isMarkerScaled == 1) {
				from = new Favorite(llpBuffer);
			}
			
			int isRouteScaled = llpBuffer.readInt();
			
			AppSettings rect = null;
			if (isRouteScaled == 1) {
				rect = new AppSettings(llpBuffer);
			}
			
			int resultsCount = llpBuffer.readInt();
			if (resultsCount > 0) {
				String searchedTerm = template.searchTerm;
				routes = new Favorite[resultsCount];
				for (int i = 0; i < routes.length; i++) {
					routes[i] = new Favorite(llpBuffer);
					routes[i].searchTerm = searchedTerm;					
					if (Capabilities.isTemplateCopyEnabled()) {
						routes[i].setSearchFilter(template.getSearchFilter());
						routes[i].setSearchOptions(template.getSearchOptions());
					}
				}				
			} else {
				routes = new Favorite[1];
			}
			if (resultsCount == 0) {
				// A zero-result response with neither the "from" favorite nor the rectangle yields
				// one empty Favorite.
				if (from == null && rect == null){
					from = new Favorite();
				} else{
					if (from == null) {
						// fill the empty fields from the search template
						from = new Favorite();
						// A fresh Favorite takes every empty or null field from the template,
						// which in practice copies them all.
						for (int i = 0; i < Favorite.fieldCount; i++) {
							if (from.getField(i) == null
									|| from.getField(i).equals("")) {
								from.setField(i, template.getField(i));
							}
						}
						from.searchTerm = template.searchTerm;
						if (Capabilities.isTemplateCopyEnabled()) {
							from.setSearchFilter(template.getSearchFilter());
							from.setSearchOptions(template.getSearchOptions());
						}
					}
					if (rect != null) {
						from.location = rect;
					}
				}

				routes[0] = from;
			}else if(resultsCount == 1) {
				// A single result with no location of its own gets the rectangle.
				if((routes[0].location == null) && rect != null){
					routes[0].location = rect;	
				}
			}

			// A count of 0 falls back to the array length, which is at least 1 here. For example,
			// count 0 with 3 results reports 3.
			int toRecord = count;
			if (count == 0) {
				toRecord = routes.length;
			}

			resp = new Response(10, requestType,
					code, toRecord, routes, error);
			return resp;

		} catch (Exception e) {
			// error is still null if the failure happened before the status was read.
			resp = new Response(10, null, error);
			return resp;
		}
	}

	/**
	 * Reads a byte count from strSize and then that many raw bytes. It returns null when the read
	 * or the decoding fails. A non-numeric size throws NumberFormatException to the caller.
	 */
	private Image parseImage(String strSize, LlpReader llpBuffer) {
		Image resultImage = null;
		int length = Integer.parseInt(strSize);

		byte[] mime = null;
		try {
			mime = llpBuffer.readBytesRaw(length, true);
		} catch (EndOfBufferException eobe) {
			Logger
					.log(this,
							"Error in Parsing MIME Byte Buffer. Reached End of Buffer.");
		}

		try {
			// If the raw read failed, mime is null, and the NullPointerException caught below
			// gives a null image.
			resultImage = Image.createImage(mime, 0, length);
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			Logger
					.log(this,
							"Error in Parsing MIME Image. Length of Byte Buffer was longer than expected.");
		} catch (NullPointerException npe) {
			Logger.log(this,
					"Error in Parsing MIME Image. No Image Data was Found to convert.");
		} catch (IllegalArgumentException iae) {
			Logger.log(this,
					"Error in Parsing MIME Image. Unable to Convert data. Image Data corrupt.");
		}

		return resultImage;
	}

	// parsing Item's
	private void parseAdExtensions(LlpReader llpBuffer, int length, AdInfo ad) {
		if (length > 0) {
			String key = "";
			String value = "";
			String[] extraDetail = new String[2];
			// extra data types and values, keyed by the index after '_'
			Hashtable extraDetailTypeTable = new Hashtable();
			Hashtable extraDetailTable = new Hashtable();
			String tupeKey = null;
			for (int i = 0; i < length; i++) {
				extraDetail[0] = llpBuffer.readString();
				key = extraDetail[0];
				extraDetail[1] = llpBuffer.readString();
				value = extraDetail[1];
				// Keys are case sensitive
				if (key.equals("AdMIME") || key.equals("AdPinMIME")) {

					int byteBufferLength = Integer.parseInt(value);
					byte[] mime;
					try {
						mime = llpBuffer.readBytesRaw(byteBufferLength, true);
						ad.setData((key.equals("AdPinMIME")), mime);
					} catch (Exception e) {
						Logger.log(this,"parseAdvertisementExtensions e:" + e.getMessage());
					}
				} else if (key.equals("Ad_Image_URL")) {
					// A non-blank image URL triggers a type-34 text request and is stored on the
					// ad.
					if ((value != null) && (!value.trim().equals(""))) {
						AppContext.getInstance().controller.sendTextRequestWithType(value,
								34);
						ad.imageUrl = value;
					}
				} else {

					AppContext.getInstance().controller.getDataLoader();
					// Known ad field keys go straight to the ad. Keys that are not known and
					// contain no '_' are dropped.
					if (ArrayUtil.indexOf(key,
							ProtocolInfo.adFieldKeys) != -1) {
						ad.setField(extraDetail);
					} else if ((key.indexOf('_') != -1)) {

						// parsing key, in format 'KEY_INDEX'
						int keyIndex = key.indexOf('_');
						String value1 = key.substring(keyIndex + 1);

						if (key.substring(0, keyIndex).equals("ExtraDataType")) {
							extraDetailTypeTable.put(value1, value);
						} else if (key.substring(0, keyIndex).equals(
								"ExtraDataDescription")) {
							// descriptions are not kept
						} else {
							extraDetailTable.put(value1, value);
						}
					}
				}
			}
			// Example: ExtraDataType_1 = "url" and Link_1 = "x" produce the pair ("browse_url",
			// "x"). Hashtable enumeration order is unspecified, so the order of setField calls
			// follows hashing rather than arrival order.
			if (extraDetailTypeTable.size() > 0) {
				Enumeration keys = extraDetailTypeTable.keys();

				while (keys.hasMoreElements()) {
					String extraDetailTypeKey = "";
					extraDetailTypeKey = (String) keys.nextElement();
					String extraDetailType = (String) extraDetailTypeTable
							.get(extraDetailTypeKey);
					if (extraDetailType != null) {

						if (StringUtil.matches(extraDetailType, "phone")) {
							String phoneNo = (String) extraDetailTable
									.get(extraDetailTypeKey);

							tupeKey = "phone";
							extraDetail = new String[2];
							extraDetail[0] = tupeKey;
							extraDetail[1] = phoneNo;
							ad.setField(extraDetail);
						} else if (StringUtil.matches(extraDetailType, "url")) {
							String siteURL = (String) extraDetailTable
									.get(extraDetailTypeKey);

							tupeKey = "browse_url";
							extraDetail = new String[2];
							extraDetail[0] = tupeKey;
							extraDetail[1] = siteURL;
							ad.setField(extraDetail);
						} else if (StringUtil.matches(extraDetailType, "video")) {
							String videoFileURL = "";

							videoFileURL = (String) extraDetailTable
									.get(extraDetailTypeKey);

							tupeKey = "video_type";
							extraDetail = new String[2];
							extraDetail[0] = tupeKey;
							extraDetail[1] = extraDetailType;

							ad.setField(extraDetail);

							tupeKey = "video_url";
							extraDetail = new String[2];
							extraDetail[0] = tupeKey;
							extraDetail[1] = videoFileURL;

							ad.setField(extraDetail);

						} else if (StringUtil.matches(extraDetailType, "audio")) {
							String audioFileURL = "";

							audioFileURL = (String) extraDetailTable
									.get(extraDetailTypeKey);

							tupeKey = "audio_type";
							extraDetail = new String[2];
							extraDetail[0] = tupeKey;
							extraDetail[1] = extraDetailType;

							ad.setField(extraDetail);

							tupeKey = "audio_url";
							extraDetail = new String[2];
							extraDetail[0] = tupeKey;
							extraDetail[1] = audioFileURL;

							ad.setField(extraDetail);
						}
					}
				}
			}
		}

	}

	/**
	 * Clears the data loader and fills the array from createAds with length ads. Each ad gets a
	 * name (18), a code (20), a location, its extensions and the account request type (21). The
	 * response has no items, and its count is pendingCount, which parseTypedResult sets just
	 * before calling this method.
	 */
	private Response parseAdList(LlpReader llpBuffer, int length, int type,
			int requestcode) {
		Response resp = null;
		AppContext.getInstance().controller.getDataLoader().clear();
		try {

			AdInfo[] adInfos = AppContext.getInstance().controller.getDataLoader().createAds(length);

			AdInfo ad;
			for (int i = 0; i < length; i++) {
				ad = new AdInfo((byte) 14);
				adInfos[i] = ad;
				ad.setIndex(i);
				String name = llpBuffer.readString();
				ad.setField(18, name);

				llpBuffer.skipTokens(1);
				String code = llpBuffer.readString();
				ad.setField(20, code);

				llpBuffer.skipTokens(1);
				AppSettings coords = new AppSettings(llpBuffer);
				ad.setLocation(coords);

				llpBuffer.skipTokens(1);

				int sizeofExtraProperties = llpBuffer.readInt();
				parseAdExtensions(llpBuffer, sizeofExtraProperties, ad);

				llpBuffer.skipTokens(4);

				ad.setField(21,
						AppContext.getInstance().controller.account.requestType);

			}
			resp = new Response(27,
					type, requestcode,
					pendingCount, null, null);
		} catch (Exception e) {
			// On failure the count is 0, while any ads already stored stay in the loader's array.
			resp = new Response(27,
					type, requestcode, 0, null, null);
		}
		return resp;

	}

	/**
	 * Fills one ad created by the controller. Its extra pairs go straight to setField, without the
	 * key handling that parseAdExtensions applies. The type-26 response carries a count of 0
	 * whether parsing succeeded or not.
	 */
	private static Response parseAdSingle(LlpReader llpBuffer, int type,
			int requestcode) {
		Response resp = null;
		try {
			AdInfo ad = AppContext.getInstance().controller.createAd(true, true);
			llpBuffer.skipTokens(1);

			llpBuffer.skipTokens(1);

			String code = llpBuffer.readString();
			ad.setField(20, code);

			llpBuffer.skipTokens(1);
			AppSettings coords = new AppSettings(llpBuffer);
			ad.setLocation(coords);

			llpBuffer.skipTokens(1);
			int sizeofExtraProperties = llpBuffer.readInt();

			for (int i = 0; i < sizeofExtraProperties; i++) {
				String[] resultBuffer = { llpBuffer.readString(),
						llpBuffer.readString() };
				ad.setField(resultBuffer);
			}

			llpBuffer.skipTokens(4);
			ad.setField(21,
					AppContext.getInstance().controller.account.requestType);

			resp = new Response(26,
					type, requestcode, 0, null, null);

		} catch (Exception e) {
			e.printStackTrace();
			resp = new Response(26,
					type, requestcode, 0, null, null);
		}

		return resp;
	}

	/**
	 * When there are records, it skips 12 tokens and reads a flag token. Any value other than "0"
	 * skips 11 more. It then merges the key/value pairs into the controller's extraData and
	 * returns it with a count of 1. With no records it reads nothing and returns a count of 0.
	 */
	private static Response parseExtraData(LlpReader llpBuffer, int length,
			int reqType, int queryCode) {
		Response resp = null;

		boolean hasMore = false;

		if (0 < length) {
			llpBuffer.skipTokens(12);
			hasMore = llpBuffer.readString().equals("0");
			if (!hasMore) {
				llpBuffer.skipTokens(11);
			}
			int length1 = 0;
			try {
				// An unreadable pair count is treated as 0, and the reader goes on to the trailing
				// four-token skip.
				length1 = llpBuffer.readInt();
			} catch (Exception e) {
			}
			if (length1 != 0) {
				for (int i = 0; i < length1; i++) {
					AppContext.getInstance().controller.extraData.put(llpBuffer.readString(),
							llpBuffer.readString());
				}
			}
			llpBuffer.skipTokens(4);

			resp = new Response(24,
					reqType, queryCode, 1, new ResponseItem[] { AppContext.getInstance().controller.extraData }, null);
		} else {
			resp = new Response(24, reqType,
					queryCode, 0, null, null);
		}

		return resp;
	}

	/**
	 * Response codes: request 23 gives 25, 24 gives 24, 33 gives 26, 34 gives 27, and anything
	 * else gives 9. After the common prefix and pendingCount, codes 33, 34 and 24 hand off to
	 * their parsers. Other codes read a list of FavoriteData items, and an item whose location is
	 * missing comes back as null.
	 */
	private Response parseTypedResult(LlpReader llpBuffer, int RequestCode) {

		int respCode = 9;
		FavoriteData[] items = null;
		ErrorInfo error = null;
		Favorite template = AppContext.getInstance().controller.search.template;
		switch (RequestCode) {
		case 23:
			respCode = 25;
			break;
		case 24:
			respCode = 24;
			break;
		case 33:
			respCode = 26;
			break;
		case 34:
			respCode = 27;
			break;
		default:
			respCode = 9;
		}
		try {

			llpBuffer.skipTokens(1);

			int respType = llpBuffer.readInt();

			int code = llpBuffer.readInt();

			int status = llpBuffer.readInt();

			if (status == 0) {
				error = new ErrorInfo(llpBuffer);
				Response resp = new Response(respCode, respType, code, 0, null,
						error);
				return resp;
			}
      
			error = new ErrorInfo(-1, -1, null);
			
			llpBuffer.skipTokens(2);
			// Stored on the instance because parseAdList reports it as its count.
			pendingCount = llpBuffer.readInt();
			int length = llpBuffer.readInt();

			llpBuffer.skipTokens(1);
			llpBuffer.skipTokens(1);

			if (RequestCode == 33) {
				return parseAdSingle(llpBuffer, respType, code);
			} else if (RequestCode == 34) {
				return parseAdList(llpBuffer, length, respType, code);
			} else if (RequestCode == 24) {
				return parseExtraData(llpBuffer, length, respType, code);
			}

			items = new FavoriteData[length];
			for (int i = 0; i < length; i++) {
				boolean isCompleteData = true;
				items[i] = new FavoriteData();

				items[i].setField(22, String.valueOf(AppContext.getInstance().controller.search.mapSetId));
				items[i].setField(12, llpBuffer
						.readString());
				llpBuffer.skipTokens(1);
				items[i].setField(21, llpBuffer
						.readString());
				llpBuffer.skipTokens(1);
				try {
					// For request 23 an empty location is used and eight tokens are skipped in its
					// place.
					if (RequestCode == 23) {
						items[i].location = new AppSettings();
						llpBuffer.skipTokens(8);
					} else {
						items[i].location = new AppSettings(llpBuffer);
					}

				} catch (MissingFieldException mfe) {
					isCompleteData = false;

				}

				int hasMime = llpBuffer.readInt();
				if (hasMime == 1) {
					items[i].readMime(llpBuffer, false);
				}

				int extraPropertiesNo = llpBuffer.readInt();

				items[i].extraProperties = new Hashtable();

				boolean isRequestForSixTemplate = (AppContext.getInstance().controller.search.templateType == 6) ? true
						: false;
				if (extraPropertiesNo > 0) {
					// With the type-6 template all pairs are kept as raw properties. Otherwise
					// Phone, URL, ImgMIME and ExtraDataAvailable are mapped to dedicated members.
					if (isRequestForSixTemplate) {
						items[i].clearAttributes();
						for (int f = 0; f < extraPropertiesNo; f++) {
							String propertyKey = llpBuffer.readString();
							String propertyValue = llpBuffer.readString();
							items[i].extraProperties.put(propertyKey, propertyValue);
						}
					} else {
        
						String propertyKey = "";
						String propertyValue = "";
						for (int f = 0; f < extraPropertiesNo; f++) {
							propertyKey = llpBuffer.readString();
							propertyValue = llpBuffer.readString();

							if (propertyKey.equals("Phone")) {
								items[i]
										.setField(20,
												propertyValue);
							} else if (propertyKey.equals("URL")) {
								items[i].url = propertyValue;
							} else if (propertyKey.equals("ImgMIME")) {
								// The value is a byte count, and the image bytes follow in the
								// stream, so they are read here before the next key.
								Image _img = parseImage(propertyValue, llpBuffer);
								if (_img != null) {
									items[i].image = _img;
								}
							} else if (propertyKey
									.equals("ExtraDataAvailable")) {
								items[i].extraDataAvailable = propertyValue.equals("1");
							} else {
								items[i].extraProperties.put(propertyKey, propertyValue);
							}
						}
					}
				}

				items[i].setField(14, llpBuffer
						.readString());
				items[i].setField(15, llpBuffer
						.readString());
				items[i].setField(16, llpBuffer.readString());
				items[i].setField(17, llpBuffer
						.readString());

				if (!isCompleteData) {
					items[i] = null;
				}

				// Empty map name, collection name and search term are filled from the current
				// search template.
				if (items[i] != null) {
					if (StringUtil.isEmpty(items[i]
							.getField(1))) {
						items[i]
								.setMapName(template.getField(1));				
					}
					if (StringUtil.isEmpty(items[i]
							.getField(0))) {
						items[i]
								.setCollectionName(template.getField(0));					
					}
					if (StringUtil.isEmpty(items[i].searchTerm)) {
						items[i].searchTerm = template.searchTerm;
					}
				}
			}

			Response resp = new Response(respCode, respType, code,
					pendingCount, items, null);

			return resp;

		} catch (FormatException fe) {
			fe.printStackTrace();
		} catch (EndOfBufferException eboe) {
			eboe.printStackTrace();
		} catch (MissingFieldException mfe) {
			mfe.printStackTrace();

		}

		return new Response(respCode, 0, 0, 0, null, null);

	}

	/**
	 * Reads a category tree into type-8 items: fields 17 and 14 for each category, field 15 once
	 * for each subcategory, and field 16 once for each id under it, all set on the same item. A
	 * failure inside one category is printed, and the loop moves on to the next index from
	 * wherever the reader stopped.
	 */
	private static Response parseInfoList(LlpReader llpBuffer) {

		int respCode = 8;
		int respType = 0;
		int code = 0;
		ErrorInfo error = null;
		FavoriteData[] items = null;

		try {
			llpBuffer.skipTokens(1);
			respType = llpBuffer.readInt();
			code = llpBuffer.readInt();

			int status = llpBuffer.readInt();

			if (status == 0) {
				error = new ErrorInfo(llpBuffer);
				Response resp = new Response(respCode, respType, code, 0, null,
						error);
				return resp;
			}

			llpBuffer.skipTokens(2);

			int catCount = llpBuffer.readInt();
			items = new FavoriteData[catCount];

			for (int i = 0; i < catCount; i++) {
				try {
					items[i] = new FavoriteData();
					items[i].setField(17, llpBuffer
							.readString());
					items[i].setField(14,
							llpBuffer.readString());

					int subCatCount = llpBuffer.readInt();

					for (int j = 0; j < subCatCount; j++) {
						items[i].setField(15,
								llpBuffer.readString());

						int gemoIdCount = llpBuffer.readInt();
						for (int k = 0; k < gemoIdCount; k++) {
							items[i].setField(16,
									llpBuffer.readString());
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

			Response resp = new Response(respCode, respType, code, catCount,
					items, error);

			return resp;

		} catch (FormatException fe) {
			fe.printStackTrace();
		} catch (EndOfBufferException eboe) {
			eboe.printStackTrace();
		} catch (MissingFieldException mfe) {
			mfe.printStackTrace();

		}

		return new Response(respCode, 0, 0, 0, null, null);

	}

	/**
	 * Reads a mark count and fills one response slot for each mark. Any exception discards the
	 * whole batch and returns null.
	 */
	private Response[] parseMultiResponse(LlpReader llpBuffer) {
		try {

			int no_of_markers = llpBuffer.readInt();
			Response[] markerResponse = new Response[no_of_markers];

			for (int i = 0; i < no_of_markers; i++) {
				parseSingleMark(llpBuffer, markerResponse, i);
			}

			return markerResponse;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns an error response when the status cannot be read or is 0, and null once the header
	 * has been read successfully. Success stores the session id, key and state on the account and
	 * may replace clientId.
	 */
	private Response parseHeader(LlpReader llpBuffer) {

		Response response = null;
		ErrorInfo error = null;
		int status;
		Account account = AppContext.getInstance().controller.account;

		try {
			status = llpBuffer.readInt();

		} catch (Exception e) {
			return new Response(1, null, new ErrorInfo(101, -1,
					""));
		}
		if (status == 0)// if error
		{
			int llpErrCode = -1;
			int httpErrCode = -1;
			String msg = null;

			try {
				// Error details are read on a best-effort basis. Whatever cannot be read keeps the
				// default of -1 or null.
				msg = llpBuffer.readString();
				llpErrCode = llpBuffer.readInt();
				httpErrCode = llpBuffer.readInt();

			} catch (Exception e) {
			}

			error = new ErrorInfo(llpErrCode, httpErrCode, msg);

			response = new Response(1, null, error);

			return response;
		}
		account.setSessionId(llpBuffer.readString());
		account.sessionKey = llpBuffer.readString();
		account.sessionState = llpBuffer.readString();
		llpBuffer.skipTokens(2);

		int itemCount;
		try {
			itemCount = llpBuffer.readInt();
		} catch (Exception e) {
			return new Response(1, null, new ErrorInfo(101, -1,
					""));
		}

		if (itemCount == 1) {
			clientId = llpBuffer.readString();
			llpBuffer.skipTokens(2);
		}

		return null;
	}

	/**
	 * Builds one response per route: code 4 when segments were read, 20 when none were. Status 0
	 * puts an error in that slot and returns. A result type of 3 or more returns the array with
	 * the current and later slots null. Any exception replaces everything with one "RouteNotFound"
	 * error built from the last values read.
	 */
	private Response[] parseRoutes(LlpReader llpBuffer)
			throws ProtocolException {

		int routeCount = llpBuffer.readInt();
		Segment[] segments = null;
		Response[] routeResponse = new Response[routeCount];
		int queryCount = 0, requestType = 0, tempResultType = 0;
		try {
			for (int k = 0; k < routeCount; k++) {
				segments = null;
				RouteSummary routeSummary = new RouteSummary();
				
				queryCount = llpBuffer.readInt();
				requestType = llpBuffer.readInt();

				if (llpBuffer.readInt() == 0) {
					routeResponse[k] = new Response(20,
							null, new ErrorInfo(llpBuffer));
					return routeResponse;
				}
				
				// Matches the extra crossVehicleRouting field that buildRouteParams adds for
				// server "3.33".
				if (ProtocolInfo.serverVersion.equals("3.33")) {
					llpBuffer.skipTokens(12);
				}
				else{
					llpBuffer.skipTokens(11);
				}

				llpBuffer.skipTokens(1);
				int resultType = llpBuffer.readInt();

				// Result type 1 hands new route ids to the route manager and records the incoming
				// type there. Result type 2 keeps the type already stored in the route manager.
				if ((resultType == 1)) {
					String firstId = llpBuffer.readString();
					String secondId = llpBuffer.readString();
					AppContext.getInstance().controller.routeManager.setRouteIds(firstId, secondId);
					llpBuffer.skipTokens(1);

					tempResultType = llpBuffer.readInt();
					AppContext.getInstance().controller.routeManager.resultType = tempResultType;
					llpBuffer.skipTokens(1);

					llpBuffer.readInt();
					llpBuffer.skipTokens(1);

				} else if ((resultType == 2)) {
					llpBuffer.skipTokens(7);
					tempResultType = AppContext.getInstance().controller.routeManager.resultType;
				} else if (resultType >= 3) {
					return routeResponse;
				}

				// Each optional block is flagged by "1" and takes ten tokens.
				if (llpBuffer.readString().equals("1")) {
					llpBuffer.skipTokens(10);
				}

				if (llpBuffer.readString().equals("1")) {
					llpBuffer.skipTokens(10);
				}

				routeSummary.readFrom(llpBuffer);
				
				AppSettings [] points = routeSummary.points;
			
				segments = parseSegments(llpBuffer);
				Step[] steps = parseSteps(llpBuffer);				
				routeResponse[k] = new Response(segments == null ? 20 : 4,
						queryCount, requestType, tempResultType, new RouteResult[] { new RouteResult(
								segments, steps, points) }, null);
			}
			return routeResponse;
		} catch (Exception e) {
			ErrorInfo errorInfo = new ErrorInfo(-1, -1, Resources.getInstance()
					.getString("RouteNotFound"));
			Response resp = new Response(segments == null ? 20 : 4, queryCount,
					requestType, tempResultType, null, errorInfo);
			return new Response[] { resp };
		}

	}

	/**
	 * Returns null for a count of zero or less. Each step's name block, point, shape and point
	 * list are present only when their flags read 1. Direction codes are swapped (2 becomes 1 and
	 * 1 becomes 2), and any other code becomes 0.
	 */
	private static Step[] parseSteps(LlpReader llpBuffer)
			throws ProtocolException {
		int stepsCount = llpBuffer.readInt();
		Step[] steps = null;
		int routeType = 0;

		if (stepsCount > 0) {

			steps = new Step[stepsCount];

			for (int i = 0; i < stepsCount; i++) {
				llpBuffer.skipTokens(1);
				steps[i] = new Step();
				steps[i].status = llpBuffer.readInt();
				llpBuffer.skipTokens(3);

				steps[i].stepId = llpBuffer.readInt();
				int hasName = llpBuffer.readInt();

				if (hasName == 1) {
					llpBuffer.skipTokens(1);
					steps[i].setName(llpBuffer.readString());
					llpBuffer.skipTokens(3);
					String testName = llpBuffer.readString();
					String testPost = llpBuffer.readString();
					String totalName = llpBuffer.readString();
					// separate the non-empty name parts with spaces
					if(testPost.trim().length()>0 ){		
						testPost = testPost + " ";
					}
					if(totalName.trim().length()>0 ){
						testName = testName + " ";
					}
					// Example: the parts "Main", "North" and "St" give "North Main St". With an
					// empty last part they give "North Main".
					steps[i].setFullName(testPost+ testName + totalName);
					llpBuffer.skipTokens(2);
					if (llpBuffer.readInt() == 1) {
						AppSettings point = new AppSettings(llpBuffer);
						steps[i].point = point;
					}

				}

				int hasPack = llpBuffer.readInt();
				if (hasPack == 1) {
					// A second pack overwrites any point set in the name block.
					AppSettings point = new AppSettings(llpBuffer);
					steps[i].point = point;
				}

				int hasPoints = llpBuffer.readInt();
				if (hasPoints == 1) {
					int type = llpBuffer.readInt();
					int width = llpBuffer.readInt();
					int height = llpBuffer.readInt();

					int hasSecondPack = llpBuffer.readInt();

					// Explicit point lists take precedence, and without them only the shape type
					// and size are stored.
					if (hasSecondPack == 1) {

						int pointsCount = llpBuffer.readInt();
						steps[i].initPoints(pointsCount, type, width, height);
						int pack_x = -1;
						int pack_y = -1;
						for (int j = 0; j < pointsCount; j++) {
							pack_x = llpBuffer.readInt();
							pack_y = llpBuffer.readInt();
							steps[i].setPoint(j, pack_x, pack_y);
						}
					} else {
						steps[i].setShape(type, width, height);
					}
				}

				llpBuffer.skipTokens(3);
				int distance = llpBuffer.readInt();
				steps[i].distance = distance;

				int time = llpBuffer.readInt();
				steps[i].setTime(time);

				llpBuffer.readInt();

				routeType = llpBuffer.readInt();

				steps[i].routeType = routeType;

				int direction = llpBuffer.readInt();
				if (direction == 2) {
					steps[i].direction = 1;
				} else if (direction == 1) {
					steps[i].direction = 2;
				} else {
					steps[i].direction = 0;
				}
			}
		}

		return steps;

	}

	/**
	 * Returns null for a size of zero or less. Each segment reads a name and type, an optional
	 * ten-token pack that is skipped, an optional collection pack, and a description, with fixed
	 * skips between them.
	 */
	private static Segment[] parseSegments(LlpReader llpBuffer)
			throws ProtocolException {

		int size = llpBuffer.readInt(); // size of segments array

		Segment[] segments = null;

		String strname;
		int type;
		AppSettings collection;
		String description;

		if (size > 0) {
			int l = size;
			segments = new Segment[l];
			for (int k = 0; k < l; k++) {
				strname = null;
				type = 0;
				collection = null;
				description = null;

				strname = llpBuffer.readString();
				type = llpBuffer.readInt();

				llpBuffer.skipTokens(4);

				int hasMiddlePack = llpBuffer.readInt();
				if (hasMiddlePack == 1) {
					llpBuffer.skipTokens(10);
				}
				int removeRoundBuffer = llpBuffer.readInt();
				if (removeRoundBuffer == 1) {
					collection = new AppSettings(llpBuffer);
				}

				llpBuffer.skipTokens(1);
				description = llpBuffer.readString();

				llpBuffer.skipTokens(7);

				Segment segment = new Segment(collection, strname, type,
						description);
				segments[k] = segment;
			}
		}

		return segments;
	}

	/**
	 * Reads one type-17 response per message set. From the second set on, a separator token is
	 * skipped first. Status 0 wraps the error code and text, and otherwise the message XML is
	 * kept. Any exception replaces all results with one empty type-17 response.
	 */
	private static Response[] parseMessages(LlpReader llpBuffer) {

		Response[] responses = null;

		try {
			int MessageSets = llpBuffer.readInt();

			responses = new Response[MessageSets];

			int btype = 0;
			for (int m = 0; m < MessageSets; m++) {
				if (m > 0) {
					llpBuffer.skipTokens(1);
				}

				btype = llpBuffer.readInt();

				int status = llpBuffer.readInt();

				if (status == 0) {

					ErrorInfo error = new ErrorInfo(llpBuffer);

					Message2[] messages = new Message2[] { new Message2(btype,
							error.errorCode, error.errorText) };

					Response response = new Response(17,
							btype, 0, 0, messages, null);

					responses[m] = response;

				} else {

					String messageXML = llpBuffer.readString();
					// Removes every trailing "\n" but leaves other trailing whitespace in place.
					while (messageXML.endsWith("\n")) {
						messageXML = messageXML.substring(0, messageXML
								.length() - 1);
					}
					Response response = new Response(17,
							btype, 0, 1, new Message2[] { new Message2(
									messageXML, btype) }, null);
					responses[m] = response;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			responses = new Response[] { new Response(17, null,
					null) };
		}

		return responses;

	}

	/**
	 * Several codes share no case in parseResponse's switch, so a response of that kind parses to
	 * a null entry.
	 */
	private void initCodeTable() {
		codeTable = new Hashtable();

		codeTable.put("RSMR", new Integer(1));
		codeTable.put("RSAP", new Integer(2));
		codeTable.put("RSMA", new Integer(3));

		codeTable.put("RSRO", new Integer(4));
		codeTable.put("RSLO", new Integer(5));
		codeTable.put("RSAT", new Integer(6));

		codeTable.put("RSIC", new Integer(8));
		codeTable.put("RSII", new Integer(9));

		codeTable.put("RSRP", new Integer(29));

		codeTable.put("RSGO", new Integer(10));

		codeTable.put("RSGI", new Integer(11));
		codeTable.put("RSPE", new Integer(12));

		codeTable.put("RSLM", new Integer(13));
		codeTable.put("RSFC", new Integer(14));

		codeTable.put("RSUS", new Integer(15));
		codeTable.put("RSUD", new Integer(16));
		codeTable.put("RSRS", new Integer(17));
		codeTable.put("RSCO", new Integer(18));
		codeTable.put("RSSE", new Integer(19));
	}

	public final String toString() {
		return "LlpManager";
	}

	/**
	 * Needs no instance state: it has no header and no sequence, only "RQRP#<id>#".
	 */
	public static Request buildPingRequest(String routeServerId) {

		StringBuffer sb = new StringBuffer();

		sb.append("RQRP#");
		sb.append(routeServerId + "#");

		return new Request(sb.toString());
	}

	/**
	 * Uses the current sequence with an empty map set and map name, but does not advance the
	 * counter. The messenger id and both ids follow, then two empty fields.
	 */
	public final Request buildAttachRequest(String dsmID, String tsmID) {
		StringBuffer sb = new StringBuffer();
		sb.append("RQAT" + "#");
		sb.append(1 + "#");
		sb.append(formatHeader(sequence, "", "", (byte) MapConfig.gmt,
				(byte) MapConfig.dm));
		sb.append(AppContext.getInstance().controller.account.messengerId + "#");
		sb.append(dsmID + "#");
		sb.append(tsmID + "#");
		sb.append("#");
		sb.append("#");
		return new Request(sb.toString());
	}
}
