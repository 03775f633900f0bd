/*
 * Receives the signature bytes that SignatureViewController produces with bitmapToJpegBytes after
 * trimming.
 */
package com.torsavio.hse28_2.basic.controller.Paint

interface SignatureViewControllerDelegate {
    fun didSignature(bitmap: ByteArray?)
}
