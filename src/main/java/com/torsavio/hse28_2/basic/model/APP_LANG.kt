/*
 * Maps each supported app language to its stored code, a display name and a locale tag; Unknow has
 * an empty code and gives empty strings from both methods.
 */
package com.torsavio.hse28_2.basic.model

enum class APP_LANG(var app_lang: String) {
    Unknow(""),
    Traditional_Chi("zh"), /*繁體中文*/
    English("en"), /*英文*/
    Simplified_Chi("cn");  /*簡體中文*/


    fun description(): String {
        return when(this){
            /*繁體中文*/
            Traditional_Chi -> "繁體中文"
            English -> "English"
            Simplified_Chi -> "简体中文"
            else -> ""
        }
    }

    fun toLanguageTag(): String {
        return when(this){
            /*繁體中文*/
            Traditional_Chi -> "zh-Hant-HK"
            English -> "en-GB"
            Simplified_Chi -> "zh-Hans-CN"
            else -> ""
        }
    }
}
