/*
 * Completes one task with the outcome of whichever of two tasks settles first; cancellation counts
 * only once both tasks are cancelled.
 */
package app.tasks;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TaskRace {
    public static final Executor DIRECT_EXECUTOR = Runnable::run;

    /** Returns a Task mirroring the first of {@code a} or {@code b} to complete. */
    public static <T> Task<T> race(Task<T> a, Task<T> b) {
        CancellationTokenSource cts = new CancellationTokenSource();
        TaskCompletionSource<T> tcs = new TaskCompletionSource<>(cts.getToken());
        AtomicBoolean firstDone = new AtomicBoolean(false);

        // Runs inline on the completing thread; trySet ignores whichever outcome arrives second.
        Continuation<T, Task<Void>> onDone = t -> {
            if (t.isSuccessful()) {
                tcs.trySetResult(t.getResult());
            } else if (t.getException() != null) {
                tcs.trySetException(t.getException());
            } else if (firstDone.getAndSet(true)) {
                cts.cancel();
            }
            return Tasks.forResult(null);
        };

        a.continueWithTask(DIRECT_EXECUTOR, onDone);
        b.continueWithTask(DIRECT_EXECUTOR, onDone);

        return tcs.getTask();
    }
}
