package com.torsavio.hse28_2.basic.model

// The callers' other names for the form element kinds (one class each).

typealias FormCustomLabelElement = SpannableFormElement
typealias CustomLabelFormElement = SpannableFormElement
typealias CustomLabelElement = SpannableFormElement
typealias FormCustomSwitchElement = TextFormElement2
typealias SwitchFormElement = TextFormElement2
typealias CustomSwitchElement = TextFormElement2
typealias SwitchFormItem = TextFormElement2
typealias FormPickUpPhotoElement = ImagePickerFormElement
typealias FormPhotoPickerElement = MediaPickerField
typealias FormPhoneElement = ListFormElement
typealias FormCusSliderElement = SliderFormField
typealias ActiveLabelElement = PickerFormElement
typealias ActiveLabelFormElement = PickerFormElement
typealias FormNumberedHeaderElement = LabeledTextFormElement
typealias FormNumberedHeader = LabeledTextFormElement
typealias ChartFormElement = ContainerFormElement
typealias UrlLinkFormElement = DropdownFormElement
typealias CustomRadioFormElement = ListFormElement2
