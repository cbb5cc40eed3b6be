// Stand-in for Firebase Remote Config, a server: the outcome of a completed fetch.
package com;

public class TaskResult<T> {

    private final boolean successful;

    TaskResult(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    /** The task is already complete, so the listener is told at once. */
    public void addCompletionListener(CompletionListener<T> listener) {
        listener.onComplete(this);
    }
}
