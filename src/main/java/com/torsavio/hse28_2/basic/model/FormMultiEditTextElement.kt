package com.torsavio.hse28_2.basic.model

/** The agreement form's list of free-text terms is the same element as the block of texts (app.form2.BlockFormBuilder). */
typealias FormMultiEditTextElement = ButtonFormItem
