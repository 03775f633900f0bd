/*
 * Adds Brotli decoding to the compression interceptor by reading the compressed body as a stream,
 * decoding it with BrotliInputStream and returning it as a Source.
 */
package brotli

import decoder.BrotliInputStream
import okhttp3.CompressionInterceptor
import okio.BufferedSource
import okio.Source
import streams.SourceAdapter

object BrotliDecompressor : CompressionInterceptor.DecompressionAlgorithm {
  override fun decompress(compressedSource: BufferedSource): Source {
    val brotliInputStream = BrotliInputStream(compressedSource.inputStream())

    return SourceAdapter.source(brotliInputStream)
  }

  override val encoding = "br" //Note the lowercase
}
