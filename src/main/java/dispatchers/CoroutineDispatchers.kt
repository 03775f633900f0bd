package dispatchers

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/** The dispatcher that server requests and their parsing run on: the IO pool. */
object CoroutineDispatchers {

    val io: CoroutineDispatcher get() = Dispatchers.IO
    fun io(): CoroutineDispatcher = Dispatchers.IO
    fun ioDispatcher(): CoroutineDispatcher = Dispatchers.IO
    fun dispatcher(): CoroutineDispatcher = Dispatchers.IO

    /** The IO pool under the name some callers use; it dispatches there itself. */
    object IoDispatcher : CoroutineDispatcher() {
        fun getDispatcher(): CoroutineDispatcher = Dispatchers.IO
        override fun isDispatchNeeded(context: CoroutineContext): Boolean = Dispatchers.IO.isDispatchNeeded(context)
        override fun dispatch(context: CoroutineContext, block: Runnable) = Dispatchers.IO.dispatch(context, block)
    }
}
