package com.torsavio.hse28_2.basic.model

/* Classes that some callers name differently. */

/** The subscription form's "addSubscribe" buttons row, elsewhere read as CallbackFormField. */
typealias PaymentBonusGroupValueItem = CallbackFormField
