package com.torsavio.hse28_2.basic.viewmodel

import com.torsavio.hse28_2.basic.controller.List.Base_ViewModel

/** The list screens' view model (the rows in itemsLive), under the name the screens and bindings use. */
open class BasicViewModel : Base_ViewModel()
