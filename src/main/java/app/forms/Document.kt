/*
 * Holds one document record read from JSON by Gson, which matches each property to the key in its
 * SerializedName, not to the Kotlin name, so keys may mix snake case, camel case and capitalised
 * forms. Customer fields sit flat beside the document fields, while the CustomerCompany and User
 * keys map to their own nested types.
 */
package app.forms

import com.google.gson.annotations.SerializedName

/**
 * Ids, counts and versions are kept as Strings, so a caller must parse them before any arithmetic.
 * No property has a default, so the class has no no-argument constructor and Gson builds it
 * without running one; a key absent from the JSON then leaves its property null despite the
 * non-null type.
 */
data class Document (
    @SerializedName("customer_address") var customerAddress         :           String,
    @SerializedName("CustomerCompany"         ) var customerCompany          :  CustomerCompany         ,
    @SerializedName("customer_contact_email"  ) var customerContactEmail  :           String         ,
    @SerializedName("customer_contact_name"   ) var customerContactName   :           String         ,
    @SerializedName("customer_contact_phone"  ) var customerContactPhone  :           String         ,
    @SerializedName("customer_fax"            ) var customerFax           :           String         ,
    @SerializedName("customer_name"           ) var customerName          :           String         ,
    @SerializedName("docDownloadFileName"     ) var docDownloadFileName   :          String        ,
    @SerializedName("docdata"                 ) var docdata               :           String         ,
    @SerializedName("docdate"                 ) var docdate               :           String         ,
    @SerializedName("docemailsent"            ) var docemailsent          :           String         ,
    @SerializedName("docid"                   ) var docid                 :           String         ,
    @SerializedName("docrefnumber"            ) var docrefnumber          :           String         ,
    @SerializedName("docrefprefix"            ) var docrefprefix          :           String         ,
    @SerializedName("doctype"                 ) var doctype               :           String         ,
    @SerializedName("docusecount"             ) var docusecount           :           String         ,
    @SerializedName("docuserid"               ) var docuserid             :           String         ,
    @SerializedName("docversion"              ) var docversion            :           String         ,
    @SerializedName("User"                    ) var user                  :    User                 ,

)
