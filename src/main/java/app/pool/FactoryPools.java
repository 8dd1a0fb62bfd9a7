package app.pool;

import android.support.annotation.NonNull;
import android.support.v4.util.Pools.Pool;
import android.support.v4.util.Pools.SynchronizedPool;
import android.util.Log;

/**
 * Provides {@link Pool} implementations for {@link Poolable} objects.
 *
 * <p>If the pool is empty when a caller tries to take an instance with {@link Pool#acquire()},
 * a new instance is created by the provided {@link Factory} and returned instead.
 */
public final class FactoryPools {
    private static final String TAG = "FactoryPools";

    @NonNull
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends Poolable> Pool<T> createPool(
            int maxSize, @NonNull Factory<T> factory) {
        // The raw Resetter lets the Object-typed NOOP_RESETTER serve as a Resetter<T>, which is
        // why the unchecked and rawtypes warnings are suppressed.
        SynchronizedPool<T> pool = new SynchronizedPool<T>(maxSize);
        Resetter resetter = NOOP_RESETTER;
        return new FactoryPool<T>(pool, factory, resetter);
    }

    /**
     * Leaves objects untouched, so pooled instances keep whatever state they had when released.
     */
    public static final Resetter<Object> NOOP_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(@NonNull Object object) {
            // Do nothing.
        }
    };

    /**
     * Wraps another pool, adding creation on demand, release tracking and a reset step before each
     * return.
     */
    public static final class FactoryPool<T> implements Pool<T> {
        public final Pool<T> pool;
        public final Factory<T> factory;
        public final Resetter<T> resetter;
        public FactoryPool(@NonNull Pool<T> pool, @NonNull Factory<T> factory,
                @NonNull Resetter<T> resetter) {
            super();
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        /** Takes an instance from the pool, creating a new one when the pool is empty. */
        @Override
        public T acquire() {
            T result = pool.acquire();
            // When the backing pool yields null, a fresh instance comes from the factory instead,
            // so this method does not return null unless the factory does.
            if (result == null) {
                result = factory.create();
                // The log message is only built when verbose logging is enabled for TAG.
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "Created new " + result.getClass());
                }
            }
            // A Poolable's state tracker must be a StateTracker.ReleaseTracker, or this cast
            // throws ClassCastException.
            if (result instanceof Poolable) {
                ((StateTracker.ReleaseTracker) ((Poolable) result).getPoolState()).isReleased = false;
            }
            return result;
        }

        /** Resets the instance and returns it to the pool. */
        @Override
        public boolean release(@NonNull T instance) {
            // The instance is marked released before it is reset and handed back. The backing
            // pool's boolean is returned as is.
            if (instance instanceof Poolable) {
                ((StateTracker.ReleaseTracker) ((Poolable) instance).getPoolState()).isReleased = true;
            }
            resetter.reset(instance);
            return pool.release(instance);
        }
     }
    public interface Factory<T> {
        T create();
    }
    public interface Resetter<T> {
        void reset(@NonNull T object);
    }
    public interface Poolable {
        @NonNull StateTracker getPoolState();
    }
    /** The pool state of a Poolable; ReleaseTracker records whether it is back in the pool. */
    public abstract static class StateTracker {
        public static final class ReleaseTracker extends StateTracker {
            public volatile boolean isReleased;
        }
    }
}
