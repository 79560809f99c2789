/*
 * Object pool whose acquire and release each run under one private lock, so threads sharing it
 * don't interleave inside SimplePool's unsynchronized bookkeeping.
 */
package app.pool;

import androidx.core.util.Pools;

public class SynchronizedPool extends Pools.SimplePool {

    public SynchronizedPool(int maxPoolSize) {
        super(maxPoolSize);
    }

    private final Object lock = new Object();

    @Override
    public boolean release(Object instance) {
        synchronized (lock) {
            return super.release(instance);
        }
    }

    @Override
    public Object acquire() {
        synchronized (lock) {
            return super.acquire();
        }
    }

}
