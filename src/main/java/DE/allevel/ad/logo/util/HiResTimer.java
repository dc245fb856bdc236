/*
 * Wraps a native timer whose library is loaded once in the static block; the constructor probes it
 * and, if the native call fails to link, falls back to System.currentTimeMillis. start records the
 * wall-clock milliseconds and a native start value, and getCurrentTime adds the native elapsed
 * value to that wall-clock base. In native mode start must be called before getCurrentTime,
 * otherwise both base fields are still zero.
 */
package DE.allevel.ad.logo.util;

/**
 * Envelope-Klasse für einen Hochauflösenden Timer. Falls der Timer nicht auf dem aktuellen System verfügbar ist,
 * per der System-Zeit kompensiert.
 */
public class HiResTimer {
    protected boolean fHiResTimerAvailable;

    protected long fStartAbsoluteTime;

    protected double fStartTime;

    /**
     * Implemented in the native library; calling any of these three when it did not load throws
     * UnsatisfiedLinkError.
     */
    native public boolean isHighResTimerAvailable();

    native public double startTiming();

    native public double endTiming(double startTime);

    public static void main(String p[]) throws Exception {
        HiResTimer timer = new HiResTimer();

        double dStart = 0;
        double dEnd = 0;

        if (timer.isHighResTimerAvailable())
            System.out.println("high res timer is available");
        else System.out.println("high res timer is not available");

        // eigenen Overhead ausgeben
        dStart = timer.startTiming();
        System.out.println("granularity of hi-res timer is " + timer.endTiming(dStart) + " microseconds");

        dStart = timer.startTiming();
        Thread.sleep(1000);
        System.out.println("timer test=" + timer.endTiming(dStart) + " milliseconds (should be around 1000)");

        Thread.sleep(2000);
        System.out.println("timer test=" + timer.endTiming(dStart) + " milliseconds (should be around 3000)");

        Thread.sleep(3000);
        System.out.println("timer test=" + timer.endTiming(dStart) + " milliseconds (should be around 6000)");
    }

    /**
     * In fallback mode this does nothing, because getCurrentTime then reads the system clock
     * directly.
     */
    public void start() {
        if (fHiResTimerAvailable) {
            fStartAbsoluteTime = System.currentTimeMillis();
            fStartTime = startTiming();
        }
    }

    /**
     * @return aktuelle Zeit (Startzeit plus seit Start-Aufruf verstrichene Zeit)
     */
    public long getCurrentTime() {
        if (fHiResTimerAvailable) {
            // Example: base 1000000 and an elapsed value of 250.7 truncates to 250, giving
            // 1000250.
            return (long) (endTiming(fStartTime)) + fStartAbsoluteTime;
        } else {
            return System.currentTimeMillis();
        }
    }

    public HiResTimer() {
        try {
            // The library may have failed to load in the static block; the first native call here
            // is where that surfaces.
            fHiResTimerAvailable = isHighResTimerAvailable();
        } catch (UnsatisfiedLinkError e) {
            System.out.println("WARNING: Native-Bibliothek 'hirestimer' konnte nicht geladen werden. Für alle"
                    + "Timer wird deshalb der Aufruf 'System.currentTimeMillis() verwendet!");
            fHiResTimerAvailable = false;
        }
    }

    static {
        // A load failure is only printed here, so class loading still succeeds and the constructor
        // handles the missing library.
        try {
            System.loadLibrary("hirestimer");
            System.out.println("hirestimer.dll is loaded.");
        } catch (UnsatisfiedLinkError e) {
            System.out.println("error load hirestimer.dll.");
        }
    }
}
