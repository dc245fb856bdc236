package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.io.IOException;

/**
 * <p>This class is the super class for timer. e.g. 'Wochentimer'</p>
 * <p> </p>
 * <p>***** LOGO! Handbuch *****</p>
 * <p> </p>
 * Für die Zeitparameter sind sinnvolle Werte zwischen eins bzw.
 * 5sek. und Max 99:59h vorgegeben.<br>
 * Für die Zeitfunktionen AE1 und AE2 sind sinnvolle Werte zwischen
 * eins bzw.5sek. und Max 17.700sek. definiert<br>
 * Auf dem LOGO! wird intern immer mit einer Auflösung von 25 Hz<br>
 * gerechnet. Die angegebenen Werte werden entsprechend gerundet.<br>
 * Dadurch ergeben sich die in der Bedienschnittstelle angezeigten<br>
 * Schritte von 5 Sekunden.
 *
 */
public class Timer extends AbstractTimer
{
    static final long serialVersionUID = 0;

    /**
     * Version of serialized data.
     * !!! don't set this value! 
     */
    @SuppressWarnings("unused")
	private int timerSerializedDataVersion = 1;


    /** default constructor, creates timer value 0 in seconds */
    public Timer()
    {
        super();
        // A Timer built this way starts with a param time of 0:0 in seconds.
        setParamTime(0, 0, "dialog.timeParameter.seconds");
    }

    public Timer(TimeUnit timeUnit)
    {
        super();
        setParamTime(timeUnit);
    }

    public Timer(String name)
    {
        this(name, name);
    }

    public Timer(String name, String defaultName)
    {
        // Starts as a zero-second timer, then sets the name key; the defaultName argument is not
        // used.
        this();
        setNameKey(name);
    }

    /**
     * gets the passed time
     */
    public TimeUnit getPassedTime()
    {
        // first check if time was finished
        if (isFinished())
        {
            // isFinished() may move the state to 2, so it must run before the state checks below.
            // States: 0 not active, 1 running, 2 finished.
            fState = 2;
        }

        // generate the time
        // case: Timer is NOT_ACTIVE
        if (fState == 0)
        {
            fPassedTime.setMilliseconds(0);
        }

        // case: Timer has FINISHED
        if (fState == 2)
        {
            // A finished timer reports exactly the param time, not the real elapsed time.
            fPassedTime.setMilliseconds(fParamTime.getMilliseconds());
        }

        // case: Timer is RUNNING
        if (fState == 1)
        {
            // fPassedTime is one shared object. getPassedTime and getRemainingTime both overwrite
            // and return it, so a caller that holds it sees the next call's value.
            fPassedTime.setMilliseconds(getCurrentTime() - fStartTime);
        }

        return fPassedTime;
    }

    /**
     * return the passed time depending on
     * current UNIT of param time(seconds,minutes or hours)
     */
    public int getPassedTimeUnitValue()
    {
        if ("dialog.timeParameter.highResolutionSeconds".equals(fParamTime.getUnitKey()))
        {
            // Result units: 10 ms for the two seconds units, seconds for minutes, minutes for
            // hours. Example: 90000 ms in hours gives 1. The cast happens before dividing, so the
            // elapsed ms must fit in an int.
            return (int) (getPassedTime().getMilliseconds()) / 10;
        }
        else if ("dialog.timeParameter.seconds".equals(fParamTime.getUnitKey()))
        {
            return (int) (getPassedTime().getMilliseconds()) / 10;
        }
        else if ("dialog.timeParameter.minutes".equals(fParamTime.getUnitKey()))
        {
            return (int) (getPassedTime().getMilliseconds()) / 1000;
        }
        else if ("dialog.timeParameter.hours".equals(fParamTime.getUnitKey()))
        {
            return (int) (getPassedTime().getMilliseconds()) / 1000 / 60;
        }
        else
        {
            // Keys not listed above return 0 after this message. That includes the UnlimitedHours
            // keys, which carry a suffix.
            System.out.println("Can't not find the UNIT_KEY '" + fParamTime.getUnitKey() + "'!");
        }

        return 0;
    }

    /** return() the remaining time */
    public TimeUnit getRemainingTime()
    {
        // first check if time was finished
        if (isFinished())
        {
            fState = 2;
        }

        // generate the time
        // case: Timer is NOT_ACTIVE
        if (fState == 0)
        {
            fPassedTime.setMilliseconds(fParamTime.getMilliseconds());
        }

        // case: Timer has FINISHED
        if (fState == 2)
        {
            fPassedTime.setMilliseconds(0);
        }

        // case: Timer is RUNNING
        if (fState == 1)
        {
            // This cannot go negative, because isFinished() has already switched to state 2 once
            // the elapsed time reaches the param time.
            fPassedTime.setMilliseconds(fParamTime.getMilliseconds() - (getCurrentTime() - fStartTime));
        }

        return fPassedTime;
    }

    /** 
     * return() the remaining time,but in Timeunit format for the Showing only 
     * but not for the simulation calculation!
     * */
    public TimeUnit getRemainingTimeForShowing()
    {
        // sub the the param time and the passed time
        return TimeUnit.timeUnitSub(getParamTime(), getPassedTime());
    }

    /** checks whether time is finished or not */
    public boolean isFinished()
    {
        // it is finished if the state is already FINISHED
        if (fState == 2)
        {
            return true;
        }

        // maybe it is finished now
        if (fState == 1)
        {
            // yes it has already finished
            if ((getCurrentTime() - fStartTime) >= fParamTime.getMilliseconds())
            {
                fState = 2;
                return true;
            }
        }

        // still running or not started
        return false;
    }

    public void read(StorableInput dr) throws IOException
    {
        super.read(dr);
    }

    public void write(StorableOutput dw)
    {
        super.write(dw);
    }

}
