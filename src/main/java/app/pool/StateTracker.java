package app.pool;

/**
 * The pool state a Poolable reports; FactoryPools marks a ReleaseTracker released when the
 * instance goes back to the pool and not released when it is handed out.
 */
public abstract class StateTracker {

    public static class ReleaseTracker extends StateTracker {
        public volatile boolean isReleased;
    }
}
