/*
 * Holds one route maneuver (type code, coordinate index, distance, speed, time, street) together
 * with a Route detail that carries roundabout exits, edges and the mirroring flag. setCode,
 * setPosition and setDetail fill that detail; build draws an icon for the code through
 * IconRenderer; and encodeCodes turns the code into numeric sequences for the RouteTracker
 * distance bands, which encodeSequence then joins for two segments. The serialization and painting
 * members return nothing useful.
 */
package unnamed;

/**
 * RoadSegment - stores a single element of a route
 */

public class RoadSegment implements Paintable {

	public int code;

	public int coordIndex;

	public int length;

	public int allowedSpeed;

	public int estimatedSeconds;

	public byte flags;

	public String street;

	public Location coordinates;

	private Route detail;

	public final void setCode( int code ) {
		// Codes 33 to 36 and 38 set the mirroring flag, and every other code clears it,
		// overwriting any value that updateRegion set earlier.
		this.code = code;
		// only these codes set the flag
		switch ( code ) {
			case 33:
			case 34:
			case 35:
			case 36:
			case 38:
				setFlagged( true );
				return;
			default:
				setFlagged( false );
				return;
		}
	}

	public RoadSegment() {
		reset();
	}

	/**
	 * Completely clear internal route data. Allows preallocated data to be reused.
	 */
	public final void reset() {
		code = 0;
		coordIndex = -1;
		length = 0;
		allowedSpeed = 0;
		estimatedSeconds = 0;
		flags = (byte)0;
		street = "";
		// Fresh Location and Route objects are allocated, so references taken before a reset keep
		// the old data.
		coordinates = new Location();
		detail = new Route();
	}

	public final void setPosition( int intersections, int totalExits, int index, int locked ) {
		// The exit range is set before the edges are created.
		setDetailRange( totalExits, index, locked );
		detail.createEdges( intersections );
	}

	public final void setDetail( int p, int address, int speed ) {
		detail.setEdge2( p, speed, address == 1 );
	}

	public final void setDetailRange( int totalExits, int index, int locked ) {
		detail.totalExits = totalExits;
		detail.exitNumber = index;
		detail.isLocked = locked == 1;
	}

	public String toString() {
		return new StringBuffer().append( "[" ).append( getClass().getName() ).append( "\n" ).append( "Code: " ).append( code )
				.append( ",\n" ).append( "Coord idx: " ).append( coordIndex ).append( ",\n" ).append( "Street: " ).append( street ).append( ",\n" )
				.append( "Length: " ).append( length ).append( ",\n" ).append( "Allowed speed: " ).append( allowedSpeed ).append( ",\n" )
				.append( "Estimated seconds: " ).append( estimatedSeconds ).append( ",\n" ).append( detail.toString() ).append( "]" ).toString();
	}

	public final boolean isLinkRoad() {
		// True only for codes 4, 9 and 10 when no flags are set.
		if ( flags == 0 && (code == 10 || code == 9 || code == 4) ) {
			return true;
		}
		return false;
	}

	public final void setStreet( String s ) {
		street = new String( s );
	}

	public final void setFlagged( boolean flag ) {
		if ( detail != null ) {
			detail.isBritish = flag;
		}
	}

	public final void updateRegion( String s ) {
		// Exact, case-sensitive names are compared.
		setFlagged( (s.equals( "England" ) || s.equals( "South Africa" )) );
	}

	public final boolean isFlagged() {
		if ( detail != null ) {
			return detail.isBritish;
		}
		return false;
	}

	public byte getKind() {
		return 40;
	}

	public void setBytes( byte[] data ) {
	}

	public byte[] getBytes2() {
		return null;
	}

	public final void paintItem( ScreenController controller, int firstIndex, int lastIndex, int y, int screenWidth ) {
	}

	public String getLabel() {
		return null;
	}

	/**
	 * Any exception while drawing gives null.
	 */
	public final LazyImage tryBuild( int intersections, int rgb, boolean big ) {
		LazyImage roadIcon = null;
		try {
			roadIcon = build( intersections, rgb, big );
		} catch ( Exception anything ) {
		}
		return roadIcon;
	}

	private LazyImage build( int intersections, int rgb, boolean big ) {
		LazyImage roadIcon = null;
		// Sets the shared IconRenderer.mirrored field before drawing, so each build changes it for
		// all later renders.
		IconRenderer.mirrored = isFlagged();
		int code = this.code;
		MainScreenManager.collectGarbage();

		switch ( code ) {
			case 2:
			case 3:
			case 4:
			case 9:
			case 10:
			case 17:
			case 18:
			case 19:
			case 20:
				if ( detail != null ) {
					// The renderer gets a copy of the detail, not the stored one.
					roadIcon = IconRenderer.routeIcon( intersections, rgb, new Route( detail ) );
				}
				break;

			case 5:
			case 6:
			case 7:
			case 33:
			case 34:
			case 35:
			case 37:
			case 38:

				if ( detail != null && detail.edges != null ) {
					roadIcon = IconRenderer.loopIcon( intersections, rgb, new Route( detail ) );
				}
				break;

			case 12:
			case 36:
				roadIcon = IconRenderer.arrowIcon( intersections, rgb );
				break;

			case 13:
				roadIcon = IconRenderer.turnIcon( intersections, rgb, 1 );
				break;
			case 14:
				roadIcon = IconRenderer.turnIcon( intersections, rgb, -1 );
				break;
			case 15:
				roadIcon = IconRenderer.triangleIcon( intersections, rgb, 1 );
				break;
			case 16:
				roadIcon = IconRenderer.triangleIcon( intersections, rgb, -1 );
				break;
			case 21:

			// Codes 21 and 32 draw the ferry icon with true, and 30 draws it with false; codes not
			// listed give null.
			case 32:
				roadIcon = IconRenderer.ferryIcon( intersections, rgb, true, big );
				break;

			case 30:
				roadIcon = IconRenderer.ferryIcon( intersections, rgb, false, big );
				break;

			case 31:
				roadIcon = IconRenderer.arrivingBorderIcon( big );
				break;
			case 100:
				roadIcon = IconRenderer.arrivalIcon( intersections, rgb, big );
				break;
		}

		return roadIcon;
	}

	/**
	 * Encodes the road segment.
	 * 
	 * @param zoomLevel
	 *            the threshold that selects the leading distance code.
	 * @param enter
	 *            whether the trailing code is added at the minimum threshold
	 * @return the road segment, represented by an array of integers, or null
	 */

	public final int[] encodeCodes( int zoomLevel, boolean enter ) {
		int offset = 1;
		int length = 2;
		// At minThreshold the band slot is dropped and the code sits at index 0; other levels give
		// [band, code].
		if ( zoomLevel == RouteTracker.minThreshold ) {
			length = 1;
			offset = 0;
		}
		int[] item = new int[length];

		if ( zoomLevel == RouteTracker.farThreshold ) {
			item[0] = RouteTracker.bandHigh;
		} else if ( zoomLevel == RouteTracker.midThreshold ) {
			item[0] = RouteTracker.bandMid;
		} else if ( zoomLevel == RouteTracker.nearThreshold ) {
			item[0] = RouteTracker.bandLow;
		} else if ( zoomLevel != RouteTracker.minThreshold ) {
			// Levels that match no threshold get bandBase.
			item[0] = RouteTracker.bandBase;
		}
		switch ( code ) {
			case 2:
				item[offset] = 3;
				break;
			case 3:
				item[offset] = 5;
				break;
			case 4:
			case 9:
			case 10:
				item[offset] = 47;
				break;
			case 5:
			case 6:
			case 7:
			case 33:
			case 34:
			case 35:
				if ( detail == null || detail.edges == null ) {
					return null;
				}

				int exit = detail.exitNumber;
				if ( code == 35 || code == 34 || code == 33 ) {
					// For codes 33 to 35 the exit is counted from the other end: 5 exits with exit
					// 2 gives 4, and symbol 19+4-1 = 22.
					exit = detail.totalExits - exit + 1;
				}
				int symbol = 19 + exit - 1;
				// More than ten exits gives a symbol above 28, so no code is produced.
				if ( symbol > 28 ) {
					return null;
				}
				int rt = -1;
				if ( length == 2 ) {
					rt = item[0];
				}
				// The array grows by one slot for 133 unless this is minThreshold without enter.
				// Above minThreshold this gives [band, 22, 133]; at minThreshold it gives [22,
				// 133] with enter and [22] without.
				if ( zoomLevel == RouteTracker.minThreshold && !enter ) {
				} else {
					length++;
					item = new int[length];
					// The band is copied only when it is positive; otherwise slot 0 stays 0.
					if ( rt > 0 ) {

						item[0] = rt;
					}
				}
				item[offset] = symbol;
				if ( zoomLevel != RouteTracker.minThreshold || enter ) {
					item[offset + 1] = 133;
				}
				break;
			case 12:
			case 36:
				item[offset] = 41;
				break;
			case 13:
				item[offset] = 34;
				break;
			case 14:
				item[offset] = 36;
				break;
			case 15:
				item[offset] = 30;
				break;
			case 16:
				item[offset] = 32;
				break;
			case 17:
				item[offset] = 10;
				break;
			case 18:
				item[offset] = 11;
				break;
			case 19:
				item[offset] = 12;
				break;
			case 20:
				item[offset] = 13;
				break;
			case 21:
			case 32:
				item[offset] = 44;
				break;
			case 30:
				item[offset] = 46;
				break;
			case 31:
				item[offset] = 48;
				break;
			case 100:
				if ( zoomLevel == RouteTracker.minThreshold ) {
					item[offset] = 90;
				} else {
					item[offset] = 89;
				}
				break;
			default:
				// Unlisted codes, such as 37 and 38, give null, even though build draws icons for
				// them.
				item = null;
		}
		return item;
	}

	/**
	 * Joins the codes at minThreshold with enter: [71, current] alone, or [previous, 71, current]
	 * when a previous segment is given. For example, code 13 followed by code 2 gives [34, 71, 3].
	 * The result is null if either part yields null.
	 */
	public final int[] encodeSequence( RoadSegment previousSegment ) {
		int[] msg = null;
		int[] current = encodeCodes( RouteTracker.minThreshold, true );
		if ( current != null ) {
			if ( previousSegment == null ) {
				msg = new int[current.length + 1];
				msg[0] = 71;
				System.arraycopy( current, 0, msg, 1, current.length );
			} else {
				int[] previous = previousSegment.encodeCodes( RouteTracker.minThreshold, true );
				if ( previous != null ) {
					msg = new int[previous.length + current.length + 1];
					System.arraycopy( previous, 0, msg, 0, previous.length );
					msg[previous.length] = 71;
					System.arraycopy( current, 0, msg, previous.length + 1, current.length );
				}
			}
		}
		return msg;
	}

}
