// Stand-in for Firebase Remote Config, a server: told when a fetch has completed.
package com;

public interface CompletionListener<T> {

    void onComplete(TaskResult<T> task);
}
