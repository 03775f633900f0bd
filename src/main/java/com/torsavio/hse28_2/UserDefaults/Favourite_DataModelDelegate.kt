/*
 * Receives a Favourite_DataModel's outcomes: error details on failure, or the completed request's
 * TAG.
 */
package com.torsavio.hse28_2.UserDefaults

interface Favourite_DataModelDelegate {
	//funtions
	fun didFailWithError(errorCode: String? , errorMsg : String , fatal : Boolean , redirectTo : String ?, dismissVCOnCancel : Boolean ?) ;
	fun didSubmitFavourite(tag :Favourite_DataModel.TAG);
}
