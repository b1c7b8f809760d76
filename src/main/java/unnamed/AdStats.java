/*
 * Counts how often things happen to one ad, sponsorship or other listing, and turns those counts
 * into text. Each counter is either summed or set as a flag. toString joins kind, key and all
 * eleven counters with '^'. appendStats adds only the nonzero counters, as "#name_index#value"
 * pairs, and puts an id header in front.
 */
package unnamed;

public final class AdStats {
	public byte kind;
	public int category; //0 for ad, 1 for sponsorship, otherwise yellow pages
	public long key;
	public long[] counts;
	/**
	 * Counters 0 to 10 are used, but statKeys has only ten names, so counter 10 is reported under
	 * statKeys[0].
	 */
	public int counterCount = 11;

	/**
	 * Report key of each counter; counter 10 is reported under key 0.
	 */
	public static final String[] statKeys = { "OtherDetailsShown", "ActualDisplayTimes", "ActualDisplayDurationSec",
			"NumCallsMade", "JumpedToMap", "NavigatedTo", "AddedToFavorites", "SponsorshipActualExposureTimes",
			"SponsorNumCallsMade", "SponsorshipUrlClickthroughTimes" };
	
	public AdStats(final byte kind, final long key, final int counter, final long tenthOfCents, final int advertisementCategory) {
		this.kind = kind;
		this.key = key;
		this.counts = new long[counterCount];
		this.category = advertisementCategory;
		
		// The first counter value is recorded as soon as the object is built.
		addCount(counter, tenthOfCents);
	}
	
	public final void addCount(final int counter, final long value) {
		switch(counter) {
			case 0:
			case 1:
			case 2:
			case 3:
			
			case 7:
			case 8:
			case 9:
			case 10:
				this.counts[counter]+=value;
				break;
			case 4:
			case 5:
			case 6:
				// The value is ignored here: addCount(5, 7) sets counts[5] to 1. Indexes outside 0
				// to 10 are dropped.
				this.counts[counter]=1; // on/off boolean flags.
				break;
				
			default:
				break;
		}
	}
	
	public final String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(this.kind);
		sb.append('^');
		sb.append(this.key);
		sb.append('^');
		for(int x=0; x<(this.counterCount-1); x++) {
			sb.append(this.counts[x]);
			sb.append('^');
		}
		sb.append(this.counts[this.counterCount-1]);
		
		return sb.toString();
	}
	
	public final int appendStats(final StringBuffer sb, final int count) {
		int acceptedStats = 0;
		
		//append the standard payload
		for(int x=1; x<=((statKeys.length)-1); x++) {
			if(this.counts[x]!=0) {
				sb.append("#");
				sb.append(statKeys[x]);
				sb.append('_');
				sb.append(count);
				sb.append("#");
				sb.append(this.counts[x]);
				acceptedStats++;
			}
		}
		
		// Counters 10 and 0 are reported together under the first key
		if(this.counts[10]!=0 || this.counts[0]!=0) {
			sb.append("#");
			sb.append(statKeys[0]);
			sb.append('_');
			sb.append(count);
			sb.append("#");
			sb.append((this.counts[10]+this.counts[0]));
			acceptedStats++;
		}
		
		//append the main header that designates that ID
		if(acceptedStats>0) {
			
			if(this.category==0) {
				// Inserting at 0 puts the header before anything already in sb. For example, key
				// 42, count 0 and counts[3]=2 give "#AdId_0#42#NumCallsMade_0#2", and the method
				// returns 2.
				sb.insert(0, "#AdId_"+count+"#"+this.key);
			} else if(this.category==1){
				sb.insert(0, "#SponsorshipId_"+count+"#"+this.key);
			} else {
				sb.insert(0, "#YpId_"+count+"#"+this.key);
			}
			acceptedStats++;
		}
		
		return acceptedStats;
	}
}
