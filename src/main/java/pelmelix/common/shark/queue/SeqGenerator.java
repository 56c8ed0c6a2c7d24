/*
 * Singleton atomic counter: the first next() returns 1 and each later call returns one more, and
 * no two threads ever get the same number.
 */
package pelmelix.common.shark.queue;

import java.util.concurrent.atomic.AtomicInteger;

/** Sequence numbers of requests and batches: positive and unique within the process. */
public class SeqGenerator {

    private static final SeqGenerator instance = new SeqGenerator();
    private final AtomicInteger last = new AtomicInteger();

    public static SeqGenerator getInstance() {
        return instance;
    }

    public int next() {
        return last.incrementAndGet();
    }
}
