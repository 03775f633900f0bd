/*
 * Holds a PDF's id, name, temporary upload URL and upload flag; uploaded defaults to false.
 */
package app.form2

data class PdfFile(
    val id:String?=null,
    val name: String?=null,
    val uploadTempUrl:String?=null,
    val uploaded:Boolean=false
){
    override fun toString(): String {
        return "PDF(id=$id, name=$name, uploadTempUrl=$uploadTempUrl, uploaded=$uploaded)"
    }
}
