/*
 * Describes a picture upload form, parsed from JSON by Gson and made Parcelable so it can travel
 * between Android components in a Bundle or Intent. Every field except picFormItems is nullable
 * with a null default, so a partial payload parses and callers must check each field before use.
 * picFormItems alone is non-null and a var, so the item list can be replaced while the other
 * settings stay fixed.
 */
package app.forms

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates writeToParcel and the creator from the primary-constructor properties, so
 * PicFormItem must itself be parcelable for both lists. Because picFormItems has no default, there
 * is no no-argument constructor, so Gson skips the defaults and an absent key, picFormItems
 * included, comes back null.
 */
@Parcelize
data class PicForm (
    @SerializedName("adId"          ) val adId          : String? = null,
    @SerializedName("btnString"     ) val btnString     : String? = null,
    @SerializedName("btnStyle"      ) val btnStyle      : String? = null,
    @SerializedName("from_mobile_side" ) val fromMobileSide : String? = null,
    @SerializedName("isAcceptPdf" ) val isAcceptPdf     : Boolean? = null,
    @SerializedName("isCoverPicNaming" ) val isCoverPicNaming :Boolean? = null,
    @SerializedName("isEditEnable"  ) val isEditEnable  : Boolean? = null ,
    @SerializedName("isQRcode"      ) val isQRcode      : Boolean? = null,
    @SerializedName("isShowDesc"    ) val isShowDesc    : Boolean? = null,
    @SerializedName("jsPostDelFunctionName" ) val jsPostDelFunctionName    : String? = null,
    @SerializedName("jsPostUploadFunctionName" ) val jsPostUploadFunctionName : String? = null,
    @SerializedName("maxPic"        ) val maxPic        : Int? = null,
    @SerializedName("minPic"        ) val minPic        : Int? = null,
    @SerializedName("no_html_cache" ) val noHtmlCache       : String? = null,
    @SerializedName("picApplication") val picApplication: String? = null,
    @SerializedName("picCats"       ) val picCats       : List<String>? = null,
    @SerializedName("pic_code"      ) val picCode       : String? = null,
    @SerializedName("PicFormDeleteItems") val picFormDeleteItems : List<PicFormItem>? = null  ,
    @SerializedName("PicFormItems"  ) var picFormItems  : List<PicFormItem>,
    @SerializedName("picOutputName" ) val picOutputName : String? = null,
    @SerializedName("pic_token"     ) val picToken      : String? = null,
    @SerializedName("qrcode"        ) val qrcode        : String? = null,
    @SerializedName("qrcode_url"    ) val qrcodeUrl     : String? = null,
    @SerializedName("remark"         ) val remark        : String? = null,
    @SerializedName("showHtml"      ) val showHtml      : String? = null,
    @SerializedName("ws_server" ) val wsServer          : String? = null,


):Parcelable
