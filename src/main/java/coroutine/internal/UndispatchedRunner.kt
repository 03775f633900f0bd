@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutine.internal

import kotlinx.coroutines.DispatchException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.q1_2
import kotlinx.coroutines.w_2
import runtime.CoroutineJob
import runtime.ThreadContextHelper
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.jvm.internal.probeCoroutineResumed

/**
 * Completes this job exceptionally with the cause of the given [DispatchException]
 * and rethrows that cause.
 */
internal fun CoroutineJob<*>.cancelWithException(e: DispatchException): Nothing {
  // The return type Nothing lets the catch branch in awaitInternal stand as an expression.
  makeCompleting(w_2(e.cause!!))
  throw e.cause!!
}

internal fun CoroutineJob<*>.isNotOwnTimeout(cause: Throwable): Boolean =
    cause !is TimeoutCancellationException ||
        cause.a !== this

/**
 * Starts this suspending function undispatched in the current thread, with [completion] as its continuation.
 */
public fun <R, T> (suspend R.() -> T).startCoroutineUndispatched(receiver: R, completion: Continuation<T>) {
  // Every later resume goes through this probed continuation, so debug probes track the same
  // object.
  val actualCompletion = probeCoroutineCreated(completion)
  val result = try {
    val context = actualCompletion.context
    // The context's thread state is installed only for the first, synchronous step. The finally
    // block restores it even when the block throws.
    val oldIndicator = ThreadContextHelper.updateThreadContext(context, null)
    try {
      probeCoroutineResumed(actualCompletion)
      startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
    } finally {
      ThreadContextHelper.restoreThreadContext(context, oldIndicator)
    }
  } catch (e: Throwable) {
    // A dispatch failure is reported with its cause
    actualCompletion.resumeWith(Result.failure(if (e is DispatchException) e.cause!! else e))
    // Returning here keeps completion from being resumed a second time below.
    return
  }
  // A suspended block resumes completion on its own later, so resuming it here too would complete
  // it twice.
  if (result !== COROUTINE_SUSPENDED)
    actualCompletion.resumeWith(Result.success(result as T))
}

public fun <T, R> CoroutineJob<T>.awaitOrRethrow(
    receiver: R,
    block: suspend R.() -> T
): T? = awaitInternal(true, receiver, block)

public fun <T, R> CoroutineJob<T>.awaitSafely(
    receiver: R,
    block: suspend R.() -> T
): T? = awaitInternal(false, receiver, block)

/**
 * Runs [block] undispatched with this job as its continuation and completes the job with its result.
 * Returns [COROUTINE_SUSPENDED] while the job is not yet complete.
 */
private fun <T, R> CoroutineJob<T>.awaitInternal(
    alwaysRethrow: Boolean,
    receiver: R,
    block: suspend R.() -> T
): T? {
  var result = try {
    block.startCoroutineUninterceptedOrReturn(receiver, this)
  } catch (e: DispatchException) {
    cancelWithException(e)
  } catch (e: Throwable) {
    // Any other throwable becomes the result passed to makeCompletingOnce, instead of escaping
    // directly.
    w_2(e)
  }

  // The block suspended, so the job completes later when it is resumed.
  if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED as T
  val state = makeCompletingOnce(result)
  if (state === q1_2.b) return COROUTINE_SUSPENDED as T
  afterCompletionUndispatched()
  if (state is w_2) {
    // awaitSafely skips this throw only for a TimeoutCancellationException tied to this very job.
    // In that case it rethrows only when the block's own result was a failure.
    if (alwaysRethrow || isNotOwnTimeout(state.a)) throw state.a
    if (result is w_2) throw result.a
  } else {
    result = q1_2.h(state) as T?
  }
  return result as T?
}
