package app.tasks;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Completes a task with a call's result or error.
 */
public final class CompletionCallback {
    public final TaskCompletionSource source;

    public CompletionCallback(TaskCompletionSource source) {
        this.source = source;
    }

    public void onSuccess(Object result) {
        source.setResult(result);
    }

    public void onFailure(Exception error) {
        source.setException(error);
    }
}
