package coroutine.internal

import kotlinx.coroutines.DispatchException
import kotlinx.coroutines.InternalCoroutinesApi
import runtime.ContinuationDispatcher
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

/**
 * Helper function for coroutine builder implementations that resumes [completion] with the failure
 * and rethrows it. A [DispatchException] is unwrapped to its cause first.
 */
public fun completeExceptionally(completion: Continuation<*>, e: Throwable) {
  // A DispatchException is only a wrapper, so its cause is what completion receives and what is
  // thrown. The code assumes that cause is never null.
  val cause = if (e is DispatchException) e.cause!! else e
  // Completion is resumed with the failure before the throw, so it sees the failure even though
  // the caller also gets it.
  completion.resumeWith(Result.failure(cause))
  throw cause
}

/**
 * Helper function for coroutine builder implementations that resumes this continuation with [Unit]
 * through its interceptor.
 *
 * Any exception thrown on the way completes [fatalCompletion] exceptionally and is rethrown.
 */
public fun Continuation<Unit>.startCoroutineCancellable(fatalCompletion: Continuation<*>) {
  try {
    // intercepted() routes this resume through the context's interceptor, so the coroutine may
    // start on a dispatcher instead of running inline.
    ContinuationDispatcher.resumeCancellableWith(intercepted(), Result.success(Unit))
  } catch (e: Throwable) {
    // Any failure is fatal: fatalCompletion gets it and it is re-thrown
    completeExceptionally(fatalCompletion, e)
  }
}

/**
 * Helper function for coroutine builder implementations that starts execution of this coroutine
 * with the specified [completion], dispatched through the interceptor of its context.
 *
 * Any exception thrown on the way completes [completion] exceptionally and is rethrown.
 */
@InternalCoroutinesApi
public fun <T> (suspend () -> T).startCancellableCoroutine(completion: Continuation<T>) {
  try {
    // The coroutine is created without interception and then intercepted, so even its first step
    // goes through the context's dispatcher.
    ContinuationDispatcher.resumeCancellableWith(
      createCoroutineUnintercepted(completion).intercepted(),
      Result.success(Unit)
    )
  } catch (e: Throwable) {
    // Any failure is fatal: completion gets it and it is re-thrown
    completeExceptionally(completion, e)
  }
}

/**
 * Helper function for coroutine builder implementations that starts execution of this coroutine
 * with the given [receiver] and [completion], dispatched through the interceptor of its context.
 *
 * Any exception thrown on the way completes [completion] exceptionally and is rethrown.
 */
internal fun <R, T> (suspend R.() -> T).startReceiverCoroutine(receiver: R, completion: Continuation<T>) {
  try {
    ContinuationDispatcher.resumeCancellableWith(
      createCoroutineUnintercepted(receiver, completion).intercepted(),
      Result.success(Unit)
    )
  } catch (e: Throwable) {
    // Any failure is fatal: completion gets it and it is re-thrown
    completeExceptionally(completion, e)
  }
}
