/*
 * A single shared interceptor instance that decodes bodies with either Brotli or Gzip.
 */
package brotli

import okhttp3.CompressionInterceptor
import okhttp3.Gzip

object BrotliInterceptor : CompressionInterceptor(BrotliDecompressor, Gzip)
