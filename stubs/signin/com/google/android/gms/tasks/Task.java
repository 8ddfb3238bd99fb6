/*
 * Stand-in for Google Play services' Task (see GoogleSignIn): a finished sign-in, successful when
 * it holds a result.
 */
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        return result != null;
    }

    public TResult getResult() {
        // Play services throws RuntimeExecutionException for a failed task instead.
        if (result == null) {
            throw new IllegalStateException("The sign-in did not succeed");
        }
        return result;
    }
}
