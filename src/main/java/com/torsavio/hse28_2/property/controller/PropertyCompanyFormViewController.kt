package com.torsavio.hse28_2.property.controller

/**
 * The advertiser's company profiles: the contact form on its "companys_list" list (the member
 * centre and the listing form open it with that argument).
 */
typealias PropertyCompanyFormViewController = PropertyContactFormViewController
