package unnamed;

import java.util.NoSuchElementException;

/**
 * Parses NMEA sentences from a GPS receiver ($GPRMC, $GPGGA, $GPGSV and $GPGSA).
 */
public final class NmeaParser {

	/** Total number of GSV messages to be expected in a single cycle. */
    private static int gsvTotalMessages = -1;
	/** Sequence number of the last GSV received in a cycle; -1 until the first is received. */
    private static int lastGsvMessageNumber = -1;

	/**
	 * Extracts information from the input string and fills the corresponding fields
	 * of the given fix and satellite set.
     * @param nmeaSentence The sentence as read from a communication port.
     * @return 0 for $GPRMC, 1 for $GPGGA, 2 for $GPGSV, 3 for $GPGSA.
     */
    public static int parseSentence (String nmeaSentence, GpsFix gpsPoint, SatelliteSet satset) throws DisplaySwitchException {
        final Tokenizer st = new Tokenizer(nmeaSentence);
        int nmeaType = -1;
        // Running out of tokens anywhere becomes code 2. Fields written before that point keep
        // their new values.
        try {
            String nmeaHeader = st.nextToken();

			/* Recommended minimum data.
             * <pre>
             * FieldNr  Description
             * 00       Timestamp                [HHMMSS]
             * 01       Status                   [A|V]
             * 02       Latitude                 [DDMM.MMMM] (0-90)
             * 03       Latitude direction       [N|S] 
             * 04       Longitude                [DDMM.MMMM] (0-180)
             * 05       Longitude direction      [W|E]
             * 06       Speed over ground        [nnn.n] knots
             * 07       Track angle              [nnn.n] degrees
             * 08       Date                     [DDMMYY]             
             * </pre>
             */
            if (nmeaHeader.equals("$GPRMC")) {
                nmeaType = 0;
				String sHHMMSS = st.nextToken();
				/* Interpretation format HH:MM:SS[.tenth] */
				gpsPoint.utcTimeOfFix = sHHMMSS.substring(0, 2) + ":" + sHHMMSS.substring(2, 4) + ":" + sHHMMSS.substring(4, 6);
				// Index 6 holds the '.' separator, so only a fraction after it is appended, e.g.
				// "123519.25" gives "12:35:19.25".
				if (sHHMMSS.length() > 7) {
					gpsPoint.utcTimeOfFix += "." + sHHMMSS.substring(7);
				}
				gpsPoint.warning = st.nextToken().equals("V");

				/*latitude in degrees and direction*/
				gpsPoint.latitude = st.nextToken();
				gpsPoint.latitudeDirection = st.nextToken();

				/*longitude in degrees and direction*/
				gpsPoint.longitude = st.nextToken();
				gpsPoint.longitudeDirection = st.nextToken();
                
				gpsPoint.groundSpeedInKnots = st.nextToken();
				try {
					// Knots times 0.514 gives metres per second, rounded half up, e.g. 20 knots
					// gives 10.78 and then 10.
					gpsPoint.speed = (int) (0.514 * Double.parseDouble (gpsPoint.groundSpeedInKnots) + 0.5D);
				} catch (Exception e) {
					/* speed keeps its previous value */
				}
				gpsPoint.courseMadeGoodInDegrees = st.nextToken();
				/* date format DDMMYY -> DD.MM.YY */
				String sDDMMYY = st.nextToken();

				// For example, "230394" becomes "23.03.94".
				gpsPoint.utcDateOfFix = sDDMMYY.substring(0, 2) + "." + sDDMMYY.substring(2, 4) + "." + sDDMMYY.substring(4, 6);

				gpsPoint.utcTimeAndDateOfFix = gpsPoint.utcTimeOfFix + "/" + gpsPoint.utcDateOfFix;
			/* Global Positioning System Fix Data.
			 * <pre>
			 * FieldNr  Description
			 * 00       Timestamp                [HH MM SS.tenth]
			 * 01       Latitude                 [nn.mmmm] (0-90)
			 * 02       Latitude direction       [N|S] 
			 * 03       Longitude                [nn.mmmm] (0-180)
			 * 04       Longitude direction      [W|E]
			 * 05       Position Fix Quality     [0=Invalid;1=GPS fix(SPS);2=DGPS fix;...]
			 * 06       Number of satellites used [00..12]
			 * 07       Horizontal Dilution of Precision
			 * 08       Altitude in meters       [nn.n,M]
			 * </pre>
			 */
            } else if (nmeaHeader.equals("$GPGGA")) {
                nmeaType = 1;
				// Skipped fields must still be read so that later tokens line up with the GGA
				// field order.
				st.nextToken(); // timestamp not used here
				st.nextToken(); // latitude in degrees not used here
				st.nextToken(); // latitude direction not used here
				st.nextToken(); // longitude in degrees not used here
				st.nextToken(); // longitude direction not used here
                try {
					gpsPoint.quality = Integer.parseInt (st.nextToken());
                } catch (NumberFormatException nfe) {
					// An unreadable quality counts as invalid, which also blocks the altitude
					// update below.
					gpsPoint.quality = 0;
                }
				st.nextToken(); // number of satellites used not required
				st.nextToken(); // DOP horizontal not parsed here
				try {
					double meters = Double.parseDouble(st.nextToken());
					// Without a fix the previous altitude is kept. An unreadable altitude is reset
					// to 0 whatever the quality.
					if (gpsPoint.quality != 0) {
						gpsPoint.altitudeInMeters = meters; /* maintain previous fix */
					}
                } catch (NumberFormatException nfe) {
					gpsPoint.altitudeInMeters = 0;
                }
            } else if (nmeaHeader.equals("$GPGSV")) {
                nmeaType = 2;
                int nrOfMessages;
                try {
                    nrOfMessages = Integer.parseInt (st.nextToken());
                } catch (NumberFormatException nfe) {
                    nrOfMessages = 0;
                }
                int messageNumber;
                try {
                    messageNumber = Integer.parseInt (st.nextToken());
                } catch (NumberFormatException nfe) {
                    // An unreadable sequence number is treated as the first message, so it starts
                    // a new cycle.
                    messageNumber = 1;
                }
                int satsInView;
                try {
                    satsInView = Integer.parseInt (st.nextToken());
                } catch (NumberFormatException nfe) {
                    satsInView = 0;
                }
                // The first message clears the set and fixes how many messages the cycle should
                // have. The sequence state is static, so it is shared by every caller.
                if (messageNumber == 1) { /* first message in cycle */
					satset.clear();
                    gsvTotalMessages = nrOfMessages;
				/* An out-of-sequence or surplus message marks the set as incomplete. */
                } else if (messageNumber != lastGsvMessageNumber + 1 || messageNumber > gsvTotalMessages) {
					satset.complete = false;
                }
                lastGsvMessageNumber = messageNumber;
                // Each message carries at most four satellites, e.g. 10 in view and message 3 give
                // min(4, 10 - 8) = 2. A zero or negative result reads no satellite fields.
                int nrOfFieldsInMessage = Math.min (4, satsInView - (messageNumber - 1) * 4);
                for (int i = 0; i < nrOfFieldsInMessage; i++) {
					final SatelliteSignal curSsat = new SatelliteSignal();
                    int elevation;
                    int azimuth;
                    int snrRatio;
					curSsat.pseudoRandom = st.nextToken();
                    try {
                        elevation = Integer.parseInt (st.nextToken());
                    } catch (NumberFormatException nfe) {
                        // -1 marks an unreadable elevation, azimuth or signal-to-noise value.
                        elevation = -1;
                    }
					curSsat.elevation = elevation;
                    try {
                        azimuth = Integer.parseInt (st.nextToken());
                    } catch (NumberFormatException nfe) {
                        azimuth = -1;
                    }                                                                                               
					curSsat.azimuth = azimuth;
                    try {
				snrRatio = Integer.parseInt (st.nextToken());
                    } catch (NumberFormatException nfe) {
						snrRatio = -1;
                    }
					curSsat.signalToNoise = snrRatio;
					satset.addSatellite(curSsat, true);
                }
            } else if (nmeaHeader.equals("$GPGSA")) {
                nmeaType = 3;
                st.nextToken(); // mode
                /* fix type, not used */
                try {
                    Integer.parseInt (st.nextToken());
                } catch (NumberFormatException nfe) {
                    /* continue */
                }
				// Names are cleared first, so only the ids listed in this sentence stay marked.
				satset.clearNames();
                /* up to twelve ids of the satellites in use */
                for (int i = 3; i <= 14; i++) {
                    String satName = st.nextToken();
                    if (satName.equals("")) {
                        continue;
                    }
					satset.markSatellite(satName, true, false);
                }
                /* DOPs */
                try {
					gpsPoint.pdop = Double.parseDouble(st.nextToken());
                } catch (NumberFormatException nfe) {
					gpsPoint.pdop = -1D;
                }
                try {
					gpsPoint.hdop = Double.parseDouble(st.nextToken());
                } catch (NumberFormatException nfe) {
					gpsPoint.hdop = -1D;
                }
                try {
					gpsPoint.vdop = Double.parseDouble(st.nextToken());
                } catch (NumberFormatException nfe) {
					gpsPoint.vdop = -1D;
                }
            } else {
				// Code 1 means an unsupported sentence type and code 2 means a truncated one.
				throw new DisplaySwitchException ("Type " + nmeaHeader + " is not supported", 1);
            }
        } catch (NoSuchElementException nse) {
			throw new DisplaySwitchException ("Unexpected end of input", 2);
        }
        return nmeaType;
    }

    /**
     * Validates the checksum of a received NMEA sentence.
     * @param nmeaSentence Sentence block including the trailing checksum.
     * @return Parse result flag: true for positive outcome ('passed'), false for negative.
     */
    public static boolean isChecksumValid (String nmeaSentence) {
        final boolean NOT_PASSED = false;
        final boolean PASSED = true;

		// Anything of 6 characters or fewer is rejected before the checks below.
		if (nmeaSentence == null || nmeaSentence.length() <= 6) {
            return NOT_PASSED;
        }
        if (nmeaSentence.charAt(0) != '$') {
            return NOT_PASSED;
        }
        // The '*' must be third from the end, which leaves exactly two hex digits after it.
        if (nmeaSentence.charAt(nmeaSentence.length() - 3) != '*') {
            return NOT_PASSED;
        }
        int checksum;
        try {
        	checksum = Integer.parseInt (nmeaSentence.substring (nmeaSentence.indexOf('*') + 1, nmeaSentence.length()), 16);
        } catch (NumberFormatException nfe) {
            return NOT_PASSED;
        }
        byte sum = 0;
        final byte [] ab = nmeaSentence.getBytes();
        /* skip the leading '$' and the trailing '*' with its two checksum digits */
        for (int i = 1; i < ab.length - 3; i++) {
            sum ^= ab [i];
        }
		// A byte is signed, so masking with 0xFF is needed for sums of 0x80 and above to match.
		if ((sum & 0xFF) == checksum) {
			return PASSED;
		}
        return NOT_PASSED;
    }
}
