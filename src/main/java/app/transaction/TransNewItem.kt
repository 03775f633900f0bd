/*
 * Holds one transaction record parsed from JSON by Gson, with each property tied to its wire key
 * through @SerializedName. Gson fills the fields by reflection after the implicit no-argument
 * constructor has run the null and false initializers, so any key missing from the payload keeps
 * that default. Only some properties are public for callers to read. The private ones are
 * reachable only through equals, hashCode and toString, which together give the object value
 * semantics over every field. Those three methods must list the same fields, so adding or renaming
 * a property means updating all of them.
 */
package app.transaction

import com.google.gson.annotations.SerializedName

/**
 * Plain class rather than a data class, so its value behaviour comes only from the hand-written
 * overrides below, and no copy or componentN functions exist.
 */
class TransNewItem {

        /**
         * The JSON key, not the Kotlin name, decides the mapping. Renaming this property has no
         * effect on the wire, but editing the annotation string leaves the field null for payloads
         * that use the old key. This plain key is read as a String, whereas its detail_
         * counterpart further down is read as a Boolean.
         */
        @SerializedName("agree_to_28hse_index")
        private val agreeToPortalIndex: String? = null

        @SerializedName("agree_to_post_trans_news")
        private val agreeToPostTransNews: String? = null

        @SerializedName("appCodeString")
        private val appCodeString: String? = null

        @SerializedName("block_no")
        private val blockNo: String? = null

        @SerializedName("build_area")
        private val buildArea: String? = null

        @SerializedName("building_block")
        private val buildingBlock: String? = null

        @SerializedName("building_district")
        private val buildingDistrict: String? = null

        @SerializedName("building_name")
        private val buildingName: String? = null

        @SerializedName("carpark")
        private val carpark: String? = null

        @SerializedName("cat_id")
        private val catId: String? = null

        /**
         * First of the publicly readable detail_ fields. The detail_ keys are parsed independently
         * of the similarly named plain keys, such as detail_rooms versus rooms, so one can be
         * present while the other stays null.
         */
        @SerializedName("detail_address")
        val detailAddress: String? = null

        @SerializedName("detail_approve_reject_date")
        private val detailApproveRejectDate: String? = null

        @SerializedName("detail_buildarea")
        val detailBuildarea: String? = null

        @SerializedName("detail_buyrent")
        val detailBuyrent: String? = null

        @SerializedName("detail_carpark")
        val detailCarpark: String? = null

        @SerializedName("detail_price")
        val detailPrice: String? = null

        @SerializedName("detail_rooms")
        val detailRooms: String? = null

        @SerializedName("detail_saleable_area")
        val detailSaleableArea: String? = null

        @SerializedName("detail_status")
        val detailStatus: String? = null

        @SerializedName("detail_submit_date")
        private val detailSubmitDate: String? = null

        @SerializedName("detail_submit_platform")
        private val detailSubmitPlatform: String? = null

        @SerializedName("detail_transaction_date")
        val detailTransactionDate: String? = null

        /**
         * Non-nullable Boolean: a missing key leaves false, so callers cannot tell an explicit
         * false from an absent value.
         */
        @SerializedName("detail_agree_to_28hse_index")
        val detailAgreeToPortalIndex: Boolean = false

        @SerializedName("detail_agree_to_post_trans_news")
        val detailAgreeToPostTransNews: Boolean = false

        @SerializedName("floor")
        private val floor: String? = null

        @SerializedName("floor_no")
        private val floorNo: String? = null

        @SerializedName("form_version")
        private val formVersion: String? = null

        /**
         * id is kept as a String exactly as received; no numeric parsing happens here.
         */
        @SerializedName("id")
        val id: String? = null

        @SerializedName("latest_approval_datetime")
        private val latestApprovalDatetime: String? = null

        @SerializedName("link_news_id")
        private val linkNewsId: String? = null

        @SerializedName("other_area")
        private val otherArea: String? = null

        @SerializedName("platform")
        private val platform: String? = null

        @SerializedName("provided_company_name")
        private val providedCompanyName: String? = null

        @SerializedName("provided_person")
        val providedPerson: String? = null

        @SerializedName("provided_person_title")
        val providedPersonTitle: String? = null

        @SerializedName("provided_planid")
        private val providedPlanid: String? = null

        @SerializedName("provided_userid")
        private val providedUserid: String? = null

        @SerializedName("remark")
        val remark: String? = null

        @SerializedName("rent_price")
        private val rentPrice: String? = null

        @SerializedName("rooms")
        private val rooms: String? = null

        @SerializedName("rooms_at")
        private val roomsAt: String? = null

        @SerializedName("saleable_area")
        private val saleableArea: String? = null

        @SerializedName("sold_price")
        private val soldPrice: String? = null

        @SerializedName("state_id")
        private val stateId: String? = null

        @SerializedName("status")
        private val status: String? = null

        @SerializedName("submit_datetime")
        private val submitDatetime: String? = null

        @SerializedName("transaction_date")
        private val transactionDate: String? = null

        @SerializedName("transfer_from_adid")
        private val transferFromAdid: String? = null

        @SerializedName("unit_no")
        private val unitNo: String? = null

        @SerializedName("view")
        val view: String? = null

        /**
         * Declared with element type Any, so Gson chooses element types from the JSON itself,
         * typically strings, doubles, maps or lists, and callers must cast them.
         */
        @SerializedName("detail_labels")
        private val detailLabels: List<Any>? = null

        /**
         * Whether two items' picture lists compare equal in equals and hashCode below depends on
         * how PicDetail2 defines its own equals and hashCode.
         */
        @SerializedName("PicDetails")
        val picDetails: List<PicDetail2>? = null

    /**
     * Compares field by field and returns false at the first difference, so the cost grows with
     * how far the two objects agree. != on nullable types is null-safe: two nulls count as equal,
     * and a null against a value counts as different.
     */
    override fun equals(other: Any?): Boolean {
        // The identity check skips the full comparison when an object is compared with itself.
        if (this === other) return true
        // Also covers other == null, since null is never an instance. The smart cast then allows
        // reading other's private fields, which Kotlin permits within the same class.
        if (other !is TransNewItem) return false
        if (agreeToPortalIndex != other.agreeToPortalIndex) return false
        if (agreeToPostTransNews != other.agreeToPostTransNews) return false
        if (appCodeString != other.appCodeString) return false
        if (blockNo != other.blockNo) return false
        if (buildArea != other.buildArea) return false
        if (buildingBlock != other.buildingBlock) return false
        if (buildingDistrict != other.buildingDistrict) return false
        if (buildingName != other.buildingName) return false
        if (carpark != other.carpark) return false
        if (catId != other.catId) return false
        if (detailAddress != other.detailAddress) return false
        if (detailApproveRejectDate != other.detailApproveRejectDate) return false
        if (detailBuildarea != other.detailBuildarea) return false
        if (detailBuyrent != other.detailBuyrent) return false
        if (detailCarpark != other.detailCarpark) return false
        if (detailPrice != other.detailPrice) return false
        if (detailRooms != other.detailRooms) return false
        if (detailSaleableArea != other.detailSaleableArea) return false
        if (detailStatus != other.detailStatus) return false
        if (detailSubmitDate != other.detailSubmitDate) return false
        if (detailSubmitPlatform != other.detailSubmitPlatform) return false
        if (detailTransactionDate != other.detailTransactionDate) return false
        // Boolean fields compare by value. Both false counts as equal, including when the key was
        // missing from both payloads.
        if (detailAgreeToPortalIndex != other.detailAgreeToPortalIndex) return false
        if (detailAgreeToPostTransNews != other.detailAgreeToPostTransNews) return false
        if (floor != other.floor) return false
        if (floorNo != other.floorNo) return false
        if (formVersion != other.formVersion) return false
        if (id != other.id) return false
        if (latestApprovalDatetime != other.latestApprovalDatetime) return false
        if (linkNewsId != other.linkNewsId) return false
        if (otherArea != other.otherArea) return false
        if (platform != other.platform) return false
        if (providedCompanyName != other.providedCompanyName) return false
        if (providedPerson != other.providedPerson) return false
        if (providedPersonTitle != other.providedPersonTitle) return false
        if (providedPlanid != other.providedPlanid) return false
        if (providedUserid != other.providedUserid) return false
        if (remark != other.remark) return false
        if (rentPrice != other.rentPrice) return false
        if (rooms != other.rooms) return false
        if (roomsAt != other.roomsAt) return false
        if (saleableArea != other.saleableArea) return false
        if (soldPrice != other.soldPrice) return false
        if (stateId != other.stateId) return false
        if (status != other.status) return false
        if (submitDatetime != other.submitDatetime) return false
        if (transactionDate != other.transactionDate) return false
        if (transferFromAdid != other.transferFromAdid) return false
        if (unitNo != other.unitNo) return false
        if (view != other.view) return false
        // List equality is element-wise and ordered, so the same labels in a different order make
        // two items unequal.
        if (detailLabels != other.detailLabels) return false
        if (picDetails != other.picDetails) return false
        // Reached only when every field above matched.
        return true
    }

    /**
     * Polynomial hash over the same fields that equals uses, which keeps the contract that equal
     * objects hash equally. Each step multiplies the running total by 31 and adds the next field's
     * hash, with null contributing 0. Int overflow wraps silently, which is acceptable for a hash.
     */
    override fun hashCode(): Int {
        var result = 0
        // Worked start: with agreeToPortalIndex = "a" (hash 97) and agreeToPostTransNews = null,
        // result goes 0 → 97 → 31*97 + 0 = 3007 after these two lines.
        result = 31 * result + (agreeToPortalIndex?.hashCode() ?: 0)
        result = 31 * result + (agreeToPostTransNews?.hashCode() ?: 0)
        result = 31 * result + (appCodeString?.hashCode() ?: 0)
        result = 31 * result + (blockNo?.hashCode() ?: 0)
        result = 31 * result + (buildArea?.hashCode() ?: 0)
        result = 31 * result + (buildingBlock?.hashCode() ?: 0)
        result = 31 * result + (buildingDistrict?.hashCode() ?: 0)
        result = 31 * result + (buildingName?.hashCode() ?: 0)
        result = 31 * result + (carpark?.hashCode() ?: 0)
        result = 31 * result + (catId?.hashCode() ?: 0)
        result = 31 * result + (detailAddress?.hashCode() ?: 0)
        result = 31 * result + (detailApproveRejectDate?.hashCode() ?: 0)
        result = 31 * result + (detailBuildarea?.hashCode() ?: 0)
        result = 31 * result + (detailBuyrent?.hashCode() ?: 0)
        result = 31 * result + (detailCarpark?.hashCode() ?: 0)
        result = 31 * result + (detailPrice?.hashCode() ?: 0)
        result = 31 * result + (detailRooms?.hashCode() ?: 0)
        result = 31 * result + (detailSaleableArea?.hashCode() ?: 0)
        result = 31 * result + (detailStatus?.hashCode() ?: 0)
        result = 31 * result + (detailSubmitDate?.hashCode() ?: 0)
        result = 31 * result + (detailSubmitPlatform?.hashCode() ?: 0)
        result = 31 * result + (detailTransactionDate?.hashCode() ?: 0)
        // No null fallback is needed because the Boolean is non-nullable. On the JVM false hashes
        // to 1237 and true to 1231, so these two lines change the result even when both keys were
        // absent.
        result = 31 * result + detailAgreeToPortalIndex.hashCode()
        result = 31 * result + detailAgreeToPostTransNews.hashCode()
        result = 31 * result + (floor?.hashCode() ?: 0)
        result = 31 * result + (floorNo?.hashCode() ?: 0)
        result = 31 * result + (formVersion?.hashCode() ?: 0)
        result = 31 * result + (id?.hashCode() ?: 0)
        result = 31 * result + (latestApprovalDatetime?.hashCode() ?: 0)
        result = 31 * result + (linkNewsId?.hashCode() ?: 0)
        result = 31 * result + (otherArea?.hashCode() ?: 0)
        result = 31 * result + (platform?.hashCode() ?: 0)
        result = 31 * result + (providedCompanyName?.hashCode() ?: 0)
        result = 31 * result + (providedPerson?.hashCode() ?: 0)
        result = 31 * result + (providedPersonTitle?.hashCode() ?: 0)
        result = 31 * result + (providedPlanid?.hashCode() ?: 0)
        result = 31 * result + (providedUserid?.hashCode() ?: 0)
        result = 31 * result + (remark?.hashCode() ?: 0)
        result = 31 * result + (rentPrice?.hashCode() ?: 0)
        result = 31 * result + (rooms?.hashCode() ?: 0)
        result = 31 * result + (roomsAt?.hashCode() ?: 0)
        result = 31 * result + (saleableArea?.hashCode() ?: 0)
        result = 31 * result + (soldPrice?.hashCode() ?: 0)
        result = 31 * result + (stateId?.hashCode() ?: 0)
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + (submitDatetime?.hashCode() ?: 0)
        result = 31 * result + (transactionDate?.hashCode() ?: 0)
        result = 31 * result + (transferFromAdid?.hashCode() ?: 0)
        result = 31 * result + (unitNo?.hashCode() ?: 0)
        result = 31 * result + (view?.hashCode() ?: 0)
        // The field order here determines the numeric value. Reordering the lines keeps the
        // contract but changes every hash, which matters only if hashes are stored or compared
        // across runs.
        result = 31 * result + (detailLabels?.hashCode() ?: 0)
        result = 31 * result + (picDetails?.hashCode() ?: 0)
        return result
    }

    /**
     * Renders every field, private ones included, through string templates. Null fields appear as
     * the text null, and the lists print through their own toString.
     */
    override fun toString(): String {
        return "TransNewItem(agreeToPortalIndex=$agreeToPortalIndex, agreeToPostTransNews=$agreeToPostTransNews, appCodeString=$appCodeString, blockNo=$blockNo, buildArea=$buildArea, buildingBlock=$buildingBlock, buildingDistrict=$buildingDistrict, buildingName=$buildingName, carpark=$carpark, catId=$catId, detailAddress=$detailAddress, detailApproveRejectDate=$detailApproveRejectDate, detailBuildarea=$detailBuildarea, detailBuyrent=$detailBuyrent, detailCarpark=$detailCarpark, detailPrice=$detailPrice, detailRooms=$detailRooms, detailSaleableArea=$detailSaleableArea, detailStatus=$detailStatus, detailSubmitDate=$detailSubmitDate, detailSubmitPlatform=$detailSubmitPlatform, detailTransactionDate=$detailTransactionDate, detailAgreeToPortalIndex=$detailAgreeToPortalIndex, detailAgreeToPostTransNews=$detailAgreeToPostTransNews, floor=$floor, floorNo=$floorNo, formVersion=$formVersion, id=$id, latestApprovalDatetime=$latestApprovalDatetime, linkNewsId=$linkNewsId, otherArea=$otherArea, platform=$platform, providedCompanyName=$providedCompanyName, providedPerson=$providedPerson, providedPersonTitle=$providedPersonTitle, providedPlanid=$providedPlanid, providedUserid=$providedUserid, remark=$remark, rentPrice=$rentPrice, rooms=$rooms, roomsAt=$roomsAt, saleableArea=$saleableArea, soldPrice=$soldPrice, stateId=$stateId, status=$status, submitDatetime=$submitDatetime, transactionDate=$transactionDate, transferFromAdid=$transferFromAdid, unitNo=$unitNo, view=$view, detailLabels=$detailLabels, picDetails=$picDetails)"
    }


}
