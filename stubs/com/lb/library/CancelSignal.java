// Stand-in for the maker's utility library (com.lb.library): a flag one thread raises to stop
// work running on another.
package com.lb.library;

public class CancelSignal {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
