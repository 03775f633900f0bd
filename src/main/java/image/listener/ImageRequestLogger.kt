/*
 * Implements Fresco's RequestListener with every callback left empty, so registering it observes
 * image requests without side effects; being open, a subclass overrides only the request or
 * producer events it needs.
 */
package image.listener

import com.facebook.imagepipeline.listener.RequestListener
import com.facebook.imagepipeline.request.ImageRequest

open class ImageRequestLogger : RequestListener {

    /**
     * Returning false tells producers they need not build extra maps, so extraMap arguments below
     * may arrive null.
     */
    override fun requiresExtraMap(requestId: String) = false

    /**
     * Producer callbacks fire per pipeline stage, keyed by requestId and producerName.
     */
    override fun onProducerStart(requestId: String, producerName: String) {}

    override fun onProducerFinishWithSuccess(
        requestId: String,
        producerName: String,
        extraMap: MutableMap<String, String>?
    ) {
    }

    override fun onProducerEvent(requestId: String, producerName: String, eventName: String) {}

    override fun onProducerFinishWithFailure(
        requestId: String,
        producerName: String,
        t: Throwable,
        extraMap: Map<String, String>?
    ) {
    }

    override fun onProducerFinishWithCancellation(
        requestId: String,
        producerName: String,
        extraMap: MutableMap<String, String>?
    ) {
    }

    override fun onUltimateProducerReached(requestId: String, producerName: String, successful: Boolean) {
    }

    override fun onRequestStart(
        request: ImageRequest,
        callerContext: Any,
        requestId: String,
        isPrefetch: Boolean
    ) {
    }

    override fun onRequestFailure(
        request: ImageRequest,
        requestId: String,
        throwable: Throwable,
        isPrefetch: Boolean
    ) {
    }

    override fun onRequestSuccess(request: ImageRequest, requestId: String, isPrefetch: Boolean) {
    }

    /**
     * Only the requestId arrives here, so a subclass must match it against the id seen in
     * onRequestStart.
     */
    override fun onRequestCancellation(requestId: String) {
    }

}
