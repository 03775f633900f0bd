/*
 * Pairs main and thumbnail images parsed by Gson; either may be null.
 */
package app.transaction

import com.google.gson.annotations.SerializedName

data class PicDetail2 (@SerializedName("main") val main: PicImage?,
                      @SerializedName("thumbnail") val thumbnail: PicImage?)
