/*
 * Writes a Tracedata with message ID 7, timestamp 123456 and tick 789 into a Memory sized by
 * TracelogArea.GetSize(), at offset 4122. It then reads the data back into a fresh Tracedata from
 * the same offset and with the same last argument. The test expects every field to survive the
 * round trip.
 */
package DE.allevel.ad.logo.fw.mram81;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import DE.allevel.ad.logo.util.Memory;

import org.junit.Test;

/**
 * Trace entries written into the trace area of a V8 memory image and read back.
 */
public class TracedataTest {

    @Test
    public void traceEntryKeepsItsTimingWhenReadBack() {
        Memory memory = new Memory("Trace", 0, 1, TracelogArea.GetSize());
        Tracetiming timing = new Tracetiming();
        timing.SetTimestamp(123456);
        timing.SetCurTick(789);
        Tracedata written = new Tracedata();
        written.SetTraceTiming(timing);
        written.SetMessageID(7);
        assertTrue(written.Compile2Memory(memory, 4122, 1));

        Tracedata read = new Tracedata();
        assertTrue(read.DeCompileFromMemory(memory, 4122, 1));
        assertEquals(7, read.GetMessageID());
        assertEquals(123456, read.GetTraceTiming().GetTimestamp());
        assertEquals(789, read.GetTraceTiming().GetCurTick());
    }
}
