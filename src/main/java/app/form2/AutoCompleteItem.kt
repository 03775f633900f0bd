package app.form2

/** One suggestion of an auto-complete field: the label shown and the value it stands for. */
data class AutoCompleteItem(val label: String?, val value: String? = null) {
    override fun toString(): String = label ?: ""
}
