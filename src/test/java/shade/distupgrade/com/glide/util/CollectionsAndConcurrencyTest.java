/*
 * Covers several small utilities: read-only collections that throw IllegalStateException on
 * change, a 32-bit mask and a trimmed mean, a disk-backed byte FIFO, a bounded blocking queue and
 * a semaphore with blocked threads, and a stop watch. Threads are started as daemons through
 * start, so one left blocked cannot keep the JVM running.
 */
package shade.distupgrade.com.glide.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CollectionsAndConcurrencyTest {

    @Rule
    public TemporaryFolder fTemp = new TemporaryFolder();

    @Test
    public void sharedEmptyAndImmutableCollectionsRefuseChanges() {
        ImmutableArrayList<String> list = new ImmutableArrayList<String>(Arrays.asList("b", "a"));
        // Each change must throw IllegalStateException, including the bulk methods sort, removeIf
        // and replaceAll.
        Runnable[] changes = { () -> EmptyHashSet.get().add("x"), () -> list.sort(null),
                () -> list.removeIf(s -> true), () -> list.replaceAll(s -> "c") };
        for (Runnable change : changes) {
            try {
                change.run();
                fail("a change was made");
            } catch (IllegalStateException expected) {
            }
        }
        // After the failed calls, the list still holds its first order and the shared empty set is
        // still empty.
        assertEquals(Arrays.asList("b", "a"), list);
        assertTrue(EmptyHashSet.get().isEmpty());
    }

    @Test
    public void maskKeepsLow32BitsAndTrimmedMeanRefusesAnEmptyTrim() throws Exception {
        // The mask drops every bit above the low 32, here the 0xAB byte, and leaves 0x12345678.
        assertEquals(0x12345678L, 0xAB12345678L & MathUtil.MASK_32);
        // 2.0 is the mean of 1 and 3, the two values of {1, 3, 9, 9} that remain at a trim of 50.
        assertEquals(2.0, Statistics.getTrimmedMean(new int[] { 1, 3, 9, 9 }, 50), 0.0);
        try {
            // Trimming a single sample leaves none to average, which must throw
            // StatisticsException.
            Statistics.getTrimmedMean(new int[] { 5 }, 10);
            fail("a mean of no samples was given");
        } catch (StatisticsException expected) {
        }
    }

    @Test
    public void queuesAndSemaphoreLetBlockedThreadsGoOn() throws Exception {
        DiskBackedFIFO fifo = new DiskBackedFIFO(fTemp.getRoot(), 64);
        // Closing the writer with nothing written makes the reader give -1, end of stream, instead
        // of blocking.
        fifo.getOutputStream().close();
        assertEquals(-1, fifo.getInputStream().read());
        fifo.close();

        BlockingFIFO queue = new BlockingFIFO(1);
        // The queue holds one item, so the producer's put blocks until clear makes room.
        queue.put("full");
        Thread producer = start(() -> queue.put("next"));
        Thread.sleep(100);
        queue.clear();
        producer.join(2000);
        assertFalse(producer.isAlive());
        assertEquals("next", queue.take());

        FairSemaphore semaphore = new FairSemaphore(1);
        assertTrue(semaphore.acquire());
        // Starts as true, so the assertion passes only if acquire actually returned false.
        AtomicBoolean interrupted = new AtomicBoolean(true);
        Thread waiter = start(() -> interrupted.set(semaphore.acquire()));
        Thread.sleep(100);
        // Interrupting the blocked waiter must make its acquire return false.
        waiter.interrupt();
        waiter.join(2000);
        assertFalse(interrupted.get());
        semaphore.release();
        // After release, a new acquirer must get the permit at once, and getCurrent is expected to
        // read 1 afterwards.
        Thread next = start(() -> semaphore.acquire());
        next.join(2000);
        assertFalse(next.isAlive());
        assertEquals(1, semaphore.getCurrent());
    }

    @Test
    public void stopWatchRestartsWhenStartedAgain() throws Exception {
        StopWatch watch = new StopWatch();
        Thread.sleep(50);
        // Starting again resets the watch, so the 50 ms slept before it are not counted and
        // getTime reads under 50.
        watch.start();
        long restarted = watch.getTime();
        Thread.sleep(50);
        assertTrue(restarted < 50);
        assertTrue(watch.getTime() > restarted);
    }

    private static Thread start(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}
