/*
 * Models a daily time window in half-hour steps and converts it to and from a bitmask in which bit
 * i is the half hour starting i × 30 minutes after midnight, so 48 bits cover a day.
 * bytesToBigInteger turns a byte array into that BigInteger. fromMask splits the mask into one
 * TimeSlot per run of set bits. getMask turns one slot back into its bits, so OR-ing the masks of
 * fromMask's slots rebuilds the mask's low 48 bits.
 */
package it.cybenex.app.and.model;

import it.app3.android.ut.adapter.AbstractModel;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class TimeSlot extends AbstractModel implements Serializable
{
    // ==================================================================
    // Attributes.
    // ==================================================================
    protected DateTime mStartDate;
    protected DateTime mEndDate;

    // ==================================================================
    // Override Methods.
    // ==================================================================
    @Override
    public boolean equals(Object pObj)
    {
        // Slots match only when the other's start and end are both non-null and equal by
        // DateTime.equals. That check also compares chronology and zone, so the same instant in
        // two zones does not match.
        if (pObj instanceof TimeSlot)
        {
            TimeSlot lTimeSlot = (TimeSlot) pObj;
            if ((lTimeSlot.getStartDate() != null) &&
                    (lTimeSlot.getEndDate() != null) &&
                    (lTimeSlot.getStartDate().equals(getStartDate())) &&
                    (lTimeSlot.getEndDate().equals(getEndDate())))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * A constant hash keeps equal slots hashing alike, but it puts every slot in the same hash
     * bucket.
     */
    @Override
    public int hashCode()
    {
        return 0;
    }
    
    @Override
    public String toString() {
        return "TimeSlot{" +
                "mStartDate=" + mStartDate +
                ", mEndDate=" + mEndDate +
                '}';
    }

    // ==================================================================
    // Public Methods.
    // ==================================================================
    public static BigInteger bytesToBigInteger(byte[] pTimeTableMask)
    {
        int lTimesArrayIndex;
        boolean lHalfHourOf1;
        boolean lHalfHourOf2;
        boolean lHalfHourOf3;
        boolean lHalfHourOf4;
        boolean lHalfHourOf5;
        boolean lHalfHourOf6;
        boolean lHalfHourOf7;
        boolean lHalfHourOf8;
        BigInteger lReturn = BigInteger.valueOf(0);

        // Little-endian, as the device sends it: bit b (0x01 << b) of byte k is half hour 8k + b.
        for (lTimesArrayIndex = 0; lTimesArrayIndex < pTimeTableMask.length; lTimesArrayIndex++)
        {
            // Each test isolates one bit after the byte widens to int, so 0x80 still compares
            // equal to 128 even though a negative byte is sign-extended. For example, {0x03, 0x80}
            // sets bits 0, 1 and 15, giving 32771. An empty array gives zero.
            lHalfHourOf1 = (pTimeTableMask[lTimesArrayIndex] & 0x01) == 1;
            lHalfHourOf2 = (pTimeTableMask[lTimesArrayIndex] & 0x02) == 2;
            lHalfHourOf3 = (pTimeTableMask[lTimesArrayIndex] & 0x04) == 4;
            lHalfHourOf4 = (pTimeTableMask[lTimesArrayIndex] & 0x08) == 8;
            lHalfHourOf5 = (pTimeTableMask[lTimesArrayIndex] & 0x10) == 16;
            lHalfHourOf6 = (pTimeTableMask[lTimesArrayIndex] & 0x20) == 32;
            lHalfHourOf7 = (pTimeTableMask[lTimesArrayIndex] & 0x40) == 64;
            lHalfHourOf8 = (pTimeTableMask[lTimesArrayIndex] & 0x80) == 128;

            if (lHalfHourOf1)
            {
                lReturn = lReturn.setBit(lTimesArrayIndex * 8 + 0);
            }
            if (lHalfHourOf2)
            {
                lReturn = lReturn.setBit(lTimesArrayIndex * 8 + 1);
            }
            if (lHalfHourOf3)
            {
                lReturn = lReturn.setBit(lTimesArrayIndex * 8 + 2);
            }
            if (lHalfHourOf4)
            {
                lReturn = lReturn.setBit(lTimesArrayIndex * 8 + 3);
            }
            if (lHalfHourOf5)
            {
                lReturn = lReturn.setBit(lTimesArrayIndex * 8 + 4);
            }
            if (lHalfHourOf6)
            {
                lReturn = lReturn.setBit(lTimesArrayIndex * 8 + 5);
            }
            if (lHalfHourOf7)
            {
                lReturn = lReturn.setBit(lTimesArrayIndex * 8 + 6);
            }
            if (lHalfHourOf8)
            {
                lReturn = lReturn.setBit(lTimesArrayIndex * 8 + 7);
            }
        }
        return lReturn;
    }

    public DateTime getEndDate()
    {
        return mEndDate;
    }

    public static List<TimeSlot> fromMask(BigInteger pTimeMask)
    {
        List<TimeSlot> lReturn = new ArrayList<TimeSlot>();
        // True while no run is open. A set bit clears it and records where the run starts.
        boolean lInSequence = true;
        long lSequenceStart = 0;
        long lSequenceEnd = 0;
        DateTime lStart;
        DateTime lEnd;


        // i = 48 only closes a run that reaches midnight.
        for (long i = 0; i <= 48; i++)
        {
            // testBit returns false above bitLength, so the second condition changes no result.
            if ((i < 48) && (i <= pTimeMask.bitLength()) && (pTimeMask.testBit((int) i)))
            {
                if ((lInSequence) || (lSequenceStart > i))
                {
                    lSequenceStart = i;
                    lInSequence = false;
                }
                // The end is kept one past the last set bit, so a run over bits 16–18 ends at 19.
                if (lSequenceEnd <= i)
                {
                    lSequenceEnd = i + 1;
                }
            }
            else
            {
                if (!lInSequence)
                {
                    // Index / 2 gives the hour, and an odd index adds 30 minutes: start 16 becomes
                    // 08:00 and end 19 becomes 09:30. Both take today's date in the default zone
                    // from new DateTime().
                    if (lSequenceStart % 2 == 0)
                    {
                        lStart = new DateTime()
                                .withTime((int) (lSequenceStart / 2), 0, 0, 0);
                    }
                    else
                    {
                        lStart = new DateTime()
                                .withTime((int) (lSequenceStart / 2), 30, 0, 0);
                    }
                    if (lSequenceEnd == 48)
                    {
                        // Midnight closes the slot at the start of the next day.
                        lEnd = new DateTime().withTimeAtStartOfDay().plusDays(1);
                    }
                    else if (lSequenceEnd % 2 == 0)
                    {
                        lEnd = new DateTime()
                                .withTime((int) (lSequenceEnd / 2), 0, 0, 0);
                    }
                    else
                    {
                        lEnd = new DateTime()
                                .withTime((int) (lSequenceEnd / 2), 30, 0, 0);
                    }
                    lReturn.add(new TimeSlot(lStart, lEnd));
                    // Resets so the next set bit opens a new run. With bits 16–18 and 20 set, the
                    // result holds 08:00–09:30 and 10:00–10:30.
                    lSequenceStart = 0;
                    lSequenceEnd = 0;
                    lInSequence = true;
                }
            }
        }
        return lReturn;
    }

    public DateTime getStartDate()
    {
        return mStartDate;
    }

    /**
     * Sets every bit from the start index through the index of the half hour before the end,
     * inclusive. For 08:00–09:30, the start index is 16; the end minus 30 minutes is 09:00, index
     * 18, so bits 16–18 give 0x70000. Only a minute of exactly 30 adds a half step, so 08:15
     * counts as 08:00. Dates are ignored, and an end at next-day midnight maps to 23:30, index 47,
     * matching fromMask.
     */
    public BigInteger getMask()
    {
        BigInteger lReturn = BigInteger.valueOf(0);
        int lStartIndex = mStartDate.getHourOfDay() * 2;

        if (mStartDate.getMinuteOfHour() == 30)
        {
            lStartIndex++;
        }

        DateTime lEndDayLess30m = mEndDate.minusMinutes(30);
        int lEndIndex = lEndDayLess30m.getHourOfDay() * 2;

        if (lEndDayLess30m.getMinuteOfHour() == 30)
        {
            lEndIndex++;
        }

        for (int i = lStartIndex; i <= lEndIndex; i++)
        {
            lReturn = lReturn.setBit(i);
        }
        return lReturn;
    }

    public void setEndDate(DateTime pEndDate)
    {
        mEndDate = pEndDate;
    }

    public void setStartDate(DateTime pStartDate)
    {
        mStartDate = pStartDate;
    }

    // ==================================================================
    // Constructor.
    // ==================================================================
    private TimeSlot()
    {
    }

    /**
     * Stores both values as given without checks. getMask needs both to be non-null.
     */
    public TimeSlot(DateTime pStartDate, DateTime pEndDate)
    {
        mStartDate = pStartDate;
        mEndDate = pEndDate;
    }
}
