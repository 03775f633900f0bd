/*
 * Callbacks delivering a detail item, through one of two overloaded didRecieveDataUpdate methods
 * depending on its type, or reporting a failure.
 */
package com.torsavio.hse28_2.newproperties.Model

import agent.NewPropertiesListItem
import image.Item2

public interface NewPropertiesDetailDataModelDelegate {
    public fun didRecieveDataUpdate(_newPropertiesListItem: Item2?)
    public fun didRecieveDataUpdate(_newPropertiesListItem: NewPropertiesListItem?)
    public fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?)

}
