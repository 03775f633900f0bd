package listingmodel

/** The listing authorisation form's answer: its fields, the plan's agencies and agents, the loaded values. */
typealias LAFormGetFormResult = app.form3.FormResult
