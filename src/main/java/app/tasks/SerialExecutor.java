package app.tasks;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Runs submitted work one step at a time on executorService; execute bypasses the chain.
 */
public class SerialExecutor implements Executor {

    public final ExecutorService executorService;
    public final Object lock = new Object();
    // GuardedBy("lock")
    public Task<?> tail = Tasks.forResult(null);

    public SerialExecutor(ExecutorService executorService) {
        this.executorService = executorService;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    /**
     * Adds a {@link Runnable} to be executed in the order submitted, but in the specified Executor.
     */
    @CanIgnoreReturnValue
    public Task<Void> submit(final Runnable runnable) {
        return submitTask(
                () -> {
                    runnable.run();
                    return Tasks.forResult(null);
                });
    }

    /**
     * Adds a Task-returning {@link Callable} to be executed in the order submitted, but in the specified Executor.
     */
    @CanIgnoreReturnValue
    public <T> Task<T> submitTask(Callable<Task<T>> callable) {
        synchronized (lock) {
            // Each step starts after the previous tail completes, whether it succeeded or failed.
            // It becomes the new tail under lock, so steps run in submission order.
            tail = tail.continueWithTask(executorService, (unused) -> callable.call());
            // Unchecked cast; the returned task is the step just appended.
            return (Task<T>) tail;
        }
    }

    @Override
    public void execute(Runnable command) {
        executorService.execute(command);
    }
}
