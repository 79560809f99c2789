/*
 * Keeps the latest dispatched Context and a set of listeners: dispatchContext stores the context
 * and notifies each registered listener, and addListener calls a new listener at once when a
 * context is already held. clearContext only drops the value and notifies no one.
 */
package app.context;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ContextRegistry {

    private volatile Context context;   // most recently dispatched context, null once cleared
    /**
     * Iteration works on a snapshot, so a listener added during a dispatch misses that loop, and
     * adding the same listener twice stores it once.
     */
    private final Set<OnContextAvailableListener> listeners = new CopyOnWriteArraySet<>();

    public final void addListener(OnContextAvailableListener contextListener) {
        var context_ = context;
        if (context_ != null)
            contextListener.onContextAvailable(context_);

        listeners.add(contextListener);
    }

    public final void clearContext() {
        context = null;
    }

    public final void dispatchContext(Context context_) {
        context = context_;
        for (var listener : listeners)
            listener.onContextAvailable(context_);
    }

}
