/*
 * Accumulates eleven counters for one advertisement, sponsorship or other item and turns them into
 * text. toString joins version, id and all counters with '^'. appendTo writes each non-zero
 * counter as "#name_idx#value" using Constants.names and puts an id entry at the front of the
 * buffer.
 */
package unnamed;

public final class TrackingRecord
{
  public byte version;
  public long adId;
  public long[] counters;

  /** 0 - advertisement, 1 - sponsorship, other - YP */
  public int kind;
  public int counterCount = 11;

  public TrackingRecord(byte version, long adId, int counterIdx, long counterValue, int kind)
  {
    this.version = version;
    this.adId = adId;
    counters = new long[counterCount];
    this.kind = kind;
    addCount(counterIdx, counterValue);  
  }

  /**
   * Indices 0–3 and 7–10 add the value, 4–6 become flags set to 1 whatever the value, and other
   * indices are ignored; addCount(5, 9) sets slot 5 to 1.
   */
  public void addCount(int counterIdx, long counterValue)
  {
    switch (counterIdx)
    {
      case 0:
      case 1:
      case 2:
      case 3:
      case 7:
      case 8:
      case 9:
      case 10:
        counters[counterIdx] += counterValue;
          break;
      case 4:
      case 5:
      case 6:
          counters[counterIdx] = 1;
        break;
    }
  }

  public String toString()
  {
    StringBuffer result = new StringBuffer();

    result.append(version);
    result.append('^');
    result.append(adId);
    result.append('^');

    for (int i = 0; i < counterCount - 1; i++)
    {
      result.append(counters[i]);
      result.append('^');
    }
    result.append(counters[counterCount - 1]);

    return result.toString();
  }

  /**
   *
   * @param destinationBuffer StringBuffer where filled
   * @param idx Index of advertiser/sponsorship
   * @return Number of entries appended
   */
  public int appendTo(StringBuffer destinationBuffer, int idx)
  {
    int nonEmptyCounters = 0;

    // Index 0 is skipped here and reported below together with slot 10; the loop expects
    // Constants.names to have no more than counterCount entries.
    for (int i = 1; i <= Constants.names.length - 1; i++)
    {
      if (counters[i] != 0)
      {
        destinationBuffer.append("#");
        destinationBuffer.append(Constants.names[i]);
        destinationBuffer.append('_');
        destinationBuffer.append(idx);
        destinationBuffer.append("#");
        destinationBuffer.append(counters[i]);
        nonEmptyCounters++;
      }
    }

    // Slots 0 and 10 are written as one sum under names[0]; counters 2 and 3 write 5.
    if (counters[10] != 0 || counters[0] != 0)
    {
      destinationBuffer.append("#");
      destinationBuffer.append(Constants.names[0]);
      destinationBuffer.append('_');
      destinationBuffer.append(idx);
      destinationBuffer.append("#");
      destinationBuffer.append(counters[10] + counters[0]);
      nonEmptyCounters++;
    }


    if (nonEmptyCounters > 0)
    {
      if (kind == 0)
        destinationBuffer.insert(0, "#AdId_" + idx + "#" + adId);
      else if (kind == 1)
        destinationBuffer.insert(0, "#SponsorshipId_" + idx + "#" + adId);
      else
        destinationBuffer.insert(0, "#YpId_" + idx + "#" + adId);
      nonEmptyCounters++;
    }
    return nonEmptyCounters;
  }
}
