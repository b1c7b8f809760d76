/*
 * One route maneuver: street, length, allowed speed, status and a code that selects the maneuver
 * kind, plus a RouteNode geometry holding edges and an exit count and number. The code decides
 * which IconFactory drawer createIcon uses and which number sequence getCodes returns. setType and
 * setCountry both set geometry.britishRule, which isLeftHand reads before an icon is drawn.
 * getCombinedCodes joins the sequences of two segments around 71.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class RouteSegment extends AbstractTransfer
{
	public String street;
	
	public int allowedSpeed;


	public MapPoint coords;
	public int length;


	public byte status;

	public int code;

	public int estimatedSeconds;

	private RouteNode geometry;

	/**
	 * Codes 33, 34, 35, 36 and 38 set the reversed flag and every other code clears it; a later
	 * setCountry overwrites this, so the last call decides.
	 */
	public void setType(int type)
	{
		this.code = type;

		switch (type)
		{
		case 34:
		case 35:
		case 36:
		case 38:
		case 33:
			this.setReversed(true);
			break;
		default:
			this.setReversed(false);
		}
	}

	public RouteSegment()
	{
		this.init();
	}

	/**
	 * The inherited index starts at -1 and geometry is always created, so methods can reach it
	 * after construction.
	 */
	private void init()
	{
		this.code = 0;
		this.index = -1;
		this.length = 0;
		this.allowedSpeed = 0;
		this.status = 0;
		this.street = "";
		this.coords = new MapPoint();
		this.geometry = new RouteNode();
		return;
	}

	/**
	 * Call this before setSegment so the geometry has its edges sized by edgeCount.
	 */
	public void setPosition(int edgeCount, int exitCount, int exitNumber, int flag)
	{
		this.setRange(exitCount, exitNumber, flag);
		this.geometry.allocateEdges(edgeCount);
		return;
	}

	/**
	 * Only flag 1 counts as true; any other value is false.
	 */
	public void setSegment(int edge, int flag, int value)
	{
		this.geometry.setEdge2(edge, value, flag == 1);
		return;
	}

	public void setRange(int exitCount, int exitNumber, int flag)
	{
		this.geometry.exitCount = exitCount;
		this.geometry.exitNumber = exitNumber;
		this.geometry.flagged = flag == 1;
		return;
	}

	public String toString()
	{
		return new StringBuffer().append("[").append(this.getClass().getName())
			.append("\n").append("Code: ").append(this.code).append(",\n")
			.append("Coord idx: ").append(this.index).append(",\n")
			.append("Street: ").append(this.street).append(",\n")
			.append("Length: ").append(this.length).append(",\n")
			.append("Allowed speed: ").append(this.allowedSpeed).append(",\n")
			.append("Estimated seconds: ").append(this.estimatedSeconds)
			.append(",\n").append(this.geometry.toString()).append("]")
			.toString();
	}

	/**
	 * True only for status 0 with code 4, 9 or 10.
	 */
	public boolean isDrivable()
	{
		boolean isOK;
		isOK = this.status == 0
			&& (this.code == 10 || this.code == 9 || this.code == 4);
		return isOK;
	}

	public Image getIcon(int width, int height, boolean active)
	{
		Image value;
		value = null;
		try
		{
			value = this.createIcon(width, height, active);
		}
		catch (Exception e)
		{
			Logger.logException(this, " getIcon err", e);
		}

		return value;
	}

	private Image createIcon(int width, int height, boolean active)
	{
		Image noIcon = null;
		Image icon = noIcon;
		// leftHand is a static on IconFactory, so it is set before every drawing call; codes not
		// listed in the switch give a null icon.
		IconFactory.leftHand = this.isLeftHand();
		switch (this.code)
		{
		case 13:
		{
			icon = IconFactory.createArrowIcon(width, height, 1);
			break;
		}
		case 14:
		{
			icon = IconFactory.createArrowIcon(width, height, -1);
			break;
		}
		case 15:
		{
			icon = IconFactory.createStopIcon(width, height, 1);
			break;
		}
		case 16:
		{
			icon = IconFactory.createStopIcon(width, height, -1);
			break;
		}
		case 20:
		case 19:
		case 18:
		case 17:
		case 10:
		case 9:
		case 4:
		case 3:
		case 2:
		{
			if (this.geometry == null)
			{
				break;
			}

			icon = IconFactory.createSignIcon(width, height, new RouteNode(
				this.geometry));
			break;
		}
		case 31:
		{
			icon = IconFactory.createFlagIcon(active);
			break;
		}
		case 33:
		case 34:
		case 35:
		case 38:
		case 37:
		case 7:
		case 6:
		case 5:
		{
			// Lane codes with no edges give a null icon instead of calling the factory.
			if (this.geometry == null || this.geometry.edges == null)
			{
				icon = null;
			}
			else
			{
				icon = IconFactory.createLaneIcon(width, height, new RouteNode(
					this.geometry));
			}

			break;
		}
		case 100:
		{
			icon = IconFactory.createDefaultIcon(width, height, active);
			break;
		}
		case 12:
		case 36:
		{
			icon = IconFactory.createBasicIcon(width, height);
			break;
		}
		case 32:
		case 21:
		{
			icon = IconFactory.createRoundIcon(width, height, true, active);
			break;
		}
		case 30:
		{
			icon = IconFactory.createRoundIcon(width, height, false, active);
			break;
		}
		}

		return icon;
	}

	/**
	 * KIND_SINGLE gives one slot with the maneuver at index 0; every other kind gives two slots,
	 * with a kind prefix at 0 and the maneuver at 1. Codes not handled below return null.
	 */
	public int[] getCodes(int kind, boolean extended)
	{
		int codeIndex = 1;
		int size;
		if (kind == DirectionConstants.KIND_SINGLE)
		{
			size = 1;
			codeIndex = 0;
		}
		else
		{
			size = 2;
		}

		int[] codes = new int[size];
		if (kind == DirectionConstants.KIND_FIRST)
		{
			codes[0] = DirectionConstants.CODE_FIRST;
		}
		else if (kind == DirectionConstants.KIND_SECOND)
		{
			codes[0] = DirectionConstants.CODE_SECOND;
		}
		else if (kind == DirectionConstants.KIND_THIRD)
		{
			codes[0] = DirectionConstants.CODE_THIRD;
		}
		else if (kind != DirectionConstants.KIND_SINGLE)
		{
			codes[0] = DirectionConstants.CODE_DEFAULT;
		}

		switch (this.code)
		{
		case 13:
		{
			codes[codeIndex] = 34;
			break;
		}
		case 14:
		{
			codes[codeIndex] = 36;
			break;
		}
		case 15:
		{
			codes[codeIndex] = 30;
			break;
		}
		case 16:
		{
			codes[codeIndex] = 32;
			break;
		}
		case 20:
		{
			codes[codeIndex] = 13;
			break;
		}
		case 19:
		{
			codes[codeIndex] = 12;
			break;
		}
		case 18:
		{
			codes[codeIndex] = 11;
			break;
		}
		case 17:
		{
			codes[codeIndex] = 10;
			break;
		}
		case 10:
		case 9:
		case 4:
		{
			codes[codeIndex] = 47;
			break;
		}
		case 3:
		{
			codes[codeIndex] = 5;
			break;
		}
		case 2:
		{
			codes[codeIndex] = 3;
			break;
		}
		case 31:
		{
			codes[codeIndex] = 48;
			break;
		}
		case 33:
		case 34:
		case 35:
		case 7:
		case 6:
		case 5:
		{
			if (this.geometry == null || this.geometry.edges == null)
			{
				return null;
			}

			// For codes 33 to 35 the exit is counted from the other end: exitCount 4 and
			// exitNumber 1 give exit 4 and exitCode 22. Otherwise exitNumber 3 gives 21. An exit
			// above 10 makes the code exceed 28, and the result is null.
			int exit = this.geometry.exitNumber;
			if (this.code == 35 || this.code == 34 || this.code == 33)
			{
				// exits counted from the other end
				exit = this.geometry.exitCount - exit + 1;
			}

			int exitCode = 19 + exit - 1;
			if (exitCode > 28)
			{
				codes = null;
				break;
			}

			int prefix = -1;
			if (size == 2)
			{
				prefix = codes[0];
			}

			// For a non-single kind or an extended request the array grows by one so 133 can
			// follow the exit code; a single extended request with exit 2 gives [20, 133]. The
			// prefix is copied back only when positive.
			if (kind != DirectionConstants.KIND_SINGLE || extended)
			{
				size++;
				codes = new int[size];
				if (prefix > 0)
				{
					codes[0] = prefix;
				}
			}

			codes[codeIndex] = exitCode;
			if (kind == DirectionConstants.KIND_SINGLE && !extended)
			{
				break;
			}

			codes[codeIndex + 1] = 133;
			break;
		}
		case 100:
		{
			if (kind == DirectionConstants.KIND_SINGLE)
			{
				codes[codeIndex] = 90;
			}
			else
			{
				codes[codeIndex] = 89;
			}

			break;
		}
		case 12:
		case 36:
		{
			codes[codeIndex] = 41;
			break;
		}
		case 30:
		{
			codes[codeIndex] = 46;
			break;
		}
		case 32:
		case 21:
		{
			codes[codeIndex] = 44;
			break;
		}
		default:
		{
			codes = null;
			break;
		}
		}

		return codes;
	}

	/**
	 * Own codes are always the single extended form. With no previous segment the result is [71,
	 * own...]. Otherwise it is previous, then 71, then own, so [47] and [20, 133] give [47, 71,
	 * 20, 133]. A null from either segment makes the result null.
	 */
	public int[] getCombinedCodes(RouteSegment previous)
	{
		int index;
		int[] combined;
		int[] ownCodes;
		combined = null;
		ownCodes = this.getCodes(DirectionConstants.KIND_SINGLE, true);
		if (ownCodes != null)
		{
			if (previous == null)
			{
				combined = new int[ownCodes.length + 1];
				combined[0] = 71;
				System.arraycopy(ownCodes, 0, combined, 1, ownCodes.length);
			}
			else
			{
				int[] previousCodes = previous.getCodes(DirectionConstants.KIND_SINGLE, true);
				if (previousCodes != null)
				{
					combined = new int[previousCodes.length + ownCodes.length + 1];
					index = 0;

					for (; index < previousCodes.length; ++index)
					{
						combined[index] = previousCodes[index];
					}

					combined[previousCodes.length] = 71;

					System.arraycopy(ownCodes, 0, combined, previousCodes.length + 1, ownCodes.length);
				}
			}
		}

		return combined;
	}

	public void setStreet(String street)
	{
		this.street = new String(street);
	}

	private void setReversed(boolean reversed)
	{
		if (this.geometry != null)
		{
			this.geometry.britishRule = reversed;
		}

		return;
	}

	/**
	 * The country names are matched exactly and case-sensitively; a null country throws
	 * NullPointerException.
	 */
	public void setCountry(String country)
	{
		boolean isReversed;
		if (!country.equals("England") && !country.equals("South Africa"))
		{
			isReversed = false;
		}
		else
		{
			isReversed = true;
		}

		this.setReversed(isReversed);
	}

	private boolean isLeftHand()
	{
		boolean leftHand;
		if (this.geometry != null)
		{
			leftHand = this.geometry.britishRule;
		}
		else
		{
			leftHand = false;
		}

		return leftHand;
	}

	public String getName2()
	{
		return null;

	}

	public void fromBytes(byte[] data)
	{

	}

	public byte[] toBytes()
	{
		return null;

	}

	public void apply(AppHost app, int type, int param, String name,
		String description)
	{

	}
}
