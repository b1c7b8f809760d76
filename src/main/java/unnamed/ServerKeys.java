/*
 * Holds the fixed strings used as field names and keys in server requests and responses, all built
 * once when the class initializes. The prefixes join the product code, the MIDlet-Version property
 * (default "4") and build numbers; for example, version "2.0" with build code "7" makes versionTag
 * "2.0_7#". The static block fills the string arrays. fieldNames and fieldCodes are parallel, and
 * several smaller arrays repeat entries of larger ones, so any edit must keep them consistent.
 */
package unnamed;

/**
 * Request and response field identifiers.
 */
public final class ServerKeys {
	/**
	 * Product code header prefix.
	 */
	public static final String headerPrefix = new StringBuffer().append(Settings.getProductCode())
			.append('#').toString();

	/**
	 * Version number appendix.
	 */
	public static final String versionTag = new StringBuffer()
			.append(AppProperties.getInstance().getString("MIDlet-Version", "4"))
			.append('_').append(Settings.getBuildCode()).append('#').toString();

	/**
	 * The string "GET_VERSION_" followed by AppConstants.buildNumber; for example, a build number
	 * of 12 gives "GET_VERSION_12".
	 */
	public static final String versionKey = new StringBuffer().append("GET_VERSION_")
			.append(AppConstants.buildNumber).toString();

	/**
	 * Business feature field names.
	 */
	public static final String[] businessFlags;

	/**
	 * Holds the three lowercase strings "true", "y" and "1".
	 */
	public static final String[] trueValues;

	/**
	 * Holds the same three names as fieldNames[0] to fieldNames[2], in the same order.
	 */
	public static final String[] recommendFields;

	/**
	 * Business data field names.
	 */
	public static final String[] fieldNames;

	/**
	 * Business data field codes, one per field name.
	 */
	public static final String[] fieldCodes;

	/**
	 * Advertisement fields.
	 */
	public static final String[] adFieldNames;

	/**
	 * Begins with the seven adFieldNames entries in the same order, then adds eleven media and
	 * sponsor keys, for eighteen in all.
	 */
	public static final String[] adFieldKeys;

	/**
	 * Ten counter names, assigned from a local array at the end of the static block.
	 */
	public static final String[] statKeys;

	static {
		(businessFlags = new String[4])[0] = "HasBusinessHours";
		// Each array in this block is created, stored and given entry 0 in a single expression,
		// and the following lines fill the rest.
		businessFlags[1] = "MembersOnly";
		businessFlags[2] = "Open24/7";
		// All four flag names also appear in fieldNames, at indexes 3, 4, 5 and 18.
		businessFlags[3] = "National-Importance";
		(trueValues = new String[3])[0] = "true";
		trueValues[1] = "y";
		trueValues[2] = "1";
		// Filled through a local and assigned to the final field only when complete; adNames and
		// stats follow the same pattern.
		final String[] recommend;
		(recommend = new String[3])[0] = "Recommendation";
		recommend[1] = "Phone";
		recommend[2] = "CouponContent";
		recommendFields = recommend;
		(fieldNames = new String[34])[0] = "Recommendation";
		// fieldCodes[i] is the code for fieldNames[i], and both arrays hold 34 entries, so an
		// insertion in one must be mirrored at the same index in the other.
		fieldNames[1] = "Phone";
		fieldNames[2] = "CouponContent";
		fieldNames[3] = "HasBusinessHours";
		fieldNames[4] = "MembersOnly";
		fieldNames[5] = "Open24/7";
		fieldNames[6] = "Address";
		fieldNames[7] = "AlternativeName1";
		fieldNames[8] = "AlternativeName2";
		fieldNames[9] = "CityName";
		fieldNames[10] = "Description";
		fieldNames[11] = "Email";
		fieldNames[12] = "Fax";
		fieldNames[13] = "HeightOfPeak";
		fieldNames[14] = "HotPhone";
		fieldNames[15] = "HouseNumber";
		fieldNames[16] = "MobilePhone";
		fieldNames[17] = "Name";
		fieldNames[18] = "National-Importance";
		fieldNames[19] = "Network";
		fieldNames[20] = "OfficeEshopURL";
		fieldNames[21] = "OfficePaymentTypes";
		fieldNames[22] = "OpeningHours";
		fieldNames[23] = "OpeningHoursWeekend";
		fieldNames[24] = "PaymentOptions";
		fieldNames[25] = "Phone2";
		fieldNames[26] = "POBNumber";
		fieldNames[27] = "Population";
		fieldNames[28] = "SpecialDirections";
		fieldNames[29] = "StreetName";
		fieldNames[30] = "StreetType";
		fieldNames[31] = "URL";
		fieldNames[32] = "URLDescription";
		fieldNames[33] = "ZipCode";
		(fieldCodes = new String[34])[0] = "PRecommend";
		// An example of the pairing: index 1 maps "Phone" to "FPhone", and index 33 maps "ZipCode"
		// to "WCityZip".
		fieldCodes[1] = "FPhone";
		fieldCodes[2] = "MCOUPON";
		fieldCodes[3] = "PBusinessHrs";
		fieldCodes[4] = "PMembers";
		fieldCodes[5] = "POpen24_7";
		fieldCodes[6] = "PAddress";
		fieldCodes[7] = "PAltName1";
		fieldCodes[8] = "PAltName2";
		fieldCodes[9] = "FCity";
		fieldCodes[10] = "PDescript";
		fieldCodes[11] = "PEmail";
		fieldCodes[12] = "PFax";
		fieldCodes[13] = "PHPeak";
		fieldCodes[14] = "PHotPhon";
		fieldCodes[15] = "FNumbr";
		fieldCodes[16] = "PMobPhon";
		fieldCodes[17] = "PName";
		fieldCodes[18] = "PNatImportance";
		fieldCodes[19] = "PNetwork";
		fieldCodes[20] = "POfficeEshopURL";
		fieldCodes[21] = "POfficePayment";
		fieldCodes[22] = "POpenHrs";
		fieldCodes[23] = "POpenHrsWeekend";
		fieldCodes[24] = "PPayment";
		fieldCodes[25] = "PPhon2";
		fieldCodes[26] = "PPOBNumber";
		fieldCodes[27] = "PPopulation";
		fieldCodes[28] = "PSpecDirections";
		fieldCodes[29] = "FStreet";
		fieldCodes[30] = "PStreetType";
		fieldCodes[31] = "PURL";
		fieldCodes[32] = "PURLDescript";
		fieldCodes[33] = "WCityZip";
		final String[] adNames;
		(adNames = new String[7])[0] = "AdType";
		adNames[1] = "AdditionalText";
		adNames[2] = "AdDescription";
		adNames[3] = "MinDisplayDuration";
		adNames[4] = "MaxDisplayTimes";
		adNames[5] = "PriorAdTimeout";
		// The trailing space is part of this name, and adFieldKeys[6] carries the identical
		// string.
		adNames[6] = "AdTimeToLive ";
		adFieldNames = adNames;
		(adFieldKeys = new String[18])[0] = "AdType";
		adFieldKeys[1] = "AdditionalText";
		adFieldKeys[2] = "AdDescription";
		adFieldKeys[3] = "MinDisplayDuration";
		adFieldKeys[4] = "MaxDisplayTimes";
		adFieldKeys[5] = "PriorAdTimeout";
		adFieldKeys[6] = "AdTimeToLive ";
		adFieldKeys[7] = "phone";
		adFieldKeys[8] = "audio_url";
		adFieldKeys[9] = "audio_type";
		adFieldKeys[10] = "video_url";
		adFieldKeys[11] = "video_type";
		adFieldKeys[12] = "browse_url";
		adFieldKeys[13] = "Sponsor_Image_URL";
		adFieldKeys[14] = "Sponsor_Message";
		adFieldKeys[15] = "Sponsor_Phone_Number";
		adFieldKeys[16] = "Sponsor_Clickthrough_URL";
		adFieldKeys[17] = "Sponsor_Name";
		final String[] stats;
		(stats = new String[10])[0] = "OtherDetailsShown";
		stats[1] = "ActualDisplayTimes";
		stats[2] = "ActualDisplayDurationSec";
		stats[3] = "NumCallsMade";
		stats[4] = "JumpedToMap";
		stats[5] = "NavigatedTo";
		stats[6] = "AddedToFavorites";
		stats[7] = "SponsorshipActualExposureTimes";
		stats[8] = "SponsorNumCallsMade";
		stats[9] = "SponsorshipUrlClickthroughTimes";
		statKeys = stats;
	}
}
