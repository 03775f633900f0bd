/*
 * Declares constant sets for a detail screen: section kinds in TAG, and information kinds in
 * Information, each paired with a string key.
 */
package com.torsavio.hse28_2.serviceapartment.View

class SyroLioDetail_ViewController {

    enum class TAG {
        Picture, PictureSlider, SliderPictureCats, Detail, Discount, Information, Title, Separate, Room, UpdateDate, Reminder, Intro, Map, DownloadInfo, IntroDetail, FacilitiesServicesExtrafee, FeaturesFacilities, Logo
    }
    enum class Information(val tag: String) {
        /**
         * Each constant keeps its lowercase key in tag, and callers read it through that property.
         */
        PhoneNo("phone"), Fax("fax"), Website("website"), Youtube("youtube_link"), Brochure("brochure"), Whatsapp("whatsapp"), MinDayStay("min_day_stay")
    }
}
