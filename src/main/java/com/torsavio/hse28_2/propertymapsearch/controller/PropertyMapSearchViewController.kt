package com.torsavio.hse28_2.propertymapsearch.controller

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.PropertyMapSearchBinding
import app.map.model.MapResult
import app.map.model.ResultCat
import app.search.AppNavigation
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.maps.android.clustering.ClusterManager
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.propertymapsearch.model.PropertyClusterRenderer
import com.torsavio.hse28_2.propertymapsearch.model.PropertyMapSearchDataModel
import com.torsavio.hse28_2.propertymapsearch.model.PropertyMapSearchDataModelDelegate
import listing.model.PropertyItem

/**
 * Property map search: the listings of the given buy/rent, channel and criteria as estate clusters
 * (property_map), centred on the given place (a listing's estate) or on the default area.
 */
class PropertyMapSearchViewController : ErrorHandlingFragment(), OnMapReadyCallback, PropertyMapSearchDataModelDelegate {
    companion object {
        /**
         * criteria is the search's criteria list as JSON; district, catId, keyword and catName
         * narrow the map search; a given latitude/longitude becomes the camera's centre.
         */
        fun newInstance(
            buyRent: String, mobilePageChannel: String, criteria: String? = null, district: String? = null,
            catId: String? = null, longitude: Double? = null, latitude: Double? = null, keyword: String? = null,
            fromDetail: Boolean = false, catName: String? = null, source: String? = null
        ): PropertyMapSearchViewController {
            val fragment = PropertyMapSearchViewController()
            fragment.arguments = Bundle().apply {
                putString("buyRent", buyRent)
                putString("mobilePageChannel", mobilePageChannel)
                putString("criteria", criteria)
                putString("district", district)
                putString("catId", catId)
                putString("keyword", keyword)
                putString("catName", catName)
                putString("source", source)
                putBoolean("fromDetail", fromDetail)
                if (latitude != null && longitude != null && (latitude != 0.0 || longitude != 0.0)) {
                    putDouble("latitude", latitude)
                    putDouble("longitude", longitude)
                }
            }
            return fragment
        }
    }

    private val searchTag = "PropertyMapSearchVC"
    private val gson = Gson()
    private var _binding: PropertyMapSearchBinding? = null
    val binding get() = _binding!!
    private val dataModel by lazy { PropertyMapSearchDataModel(requireContext()) }
    var googleMap: GoogleMap? = null
    private var clusterManager: ClusterManager<ResultCat>? = null
    private var mapResult: MapResult? = null
    var defaultLatLng = LatLng(22.367322842388106, 114.14781410247087)
    var defaultZoomLevel = 11f

    fun getSearchTag() = searchTag

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments ?: return
        // A listing's place is shown close up; the default area is shown whole.
        if (args.containsKey("latitude")) {
            defaultLatLng = LatLng(args.getDouble("latitude"), args.getDouble("longitude"))
            defaultZoomLevel = 16f
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = PropertyMapSearchBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.propertyToolbar.toolBarBack.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                parentFragmentManager.popBackStack()
            }
        })
        binding.position.setOnClickListener(ZoomToCenterClickListener(this))
        binding.estatePosition.setOnClickListener(ZoomToPropertyClickListener(this))
        dataModel.delegate = this
        val mapFragment = childFragmentManager.findFragmentById(binding.mapFragmentContainer.id) as? SupportMapFragment
            ?: SupportMapFragment.newInstance().also {
                childFragmentManager.beginTransaction().replace(binding.mapFragmentContainer.id, it).commit()
            }
        mapFragment.getMapAsync(this)
        dataModel.requestNewProperties(requestCriteria())
    }

    /** The search's criteria with the buy/rent, channel and the narrowing arguments. */
    private fun requestCriteria(): List<Pair<String, String>> {
        val args = arguments ?: Bundle()
        val criteria = args.getString("criteria")?.let { gson.fromJson<List<Pair<String, String>>>(it, CriteriaListTypeToken().type) }
            ?.toMutableList() ?: mutableListOf()
        // The argument names to the search's criteria names.
        for ((arg, key) in listOf("buyRent" to "buyRent", "mobilePageChannel" to "mobilePageChannel", "district" to "district",
                "catId" to "cat_id", "keyword" to "search_words_value", "source" to "source")) {
            val value = args.getString(arg) ?: continue
            criteria.removeAll { it.first == key }
            criteria.add(key to value)
        }
        return criteria
    }

    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, defaultZoomLevel))
        val manager = ClusterManager<ResultCat>(requireContext(), map)
        manager.renderer = PropertyClusterRenderer(requireContext(), map, manager)
        map.setOnCameraIdleListener(manager)
        map.setOnMarkerClickListener(manager)
        clusterManager = manager
        showClusters()
    }

    override fun didRecieveDataUpdate(data: MapResult?) {
        if (!isAdded) return
        mapResult = data
        Log.i(searchTag, "map results: ${data?.resultCats?.size}")
        showClusters()
    }

    /** The results as clusters, once both the map and the results are there. */
    private fun showClusters() {
        val manager = clusterManager ?: return
        val data = mapResult ?: return
        manager.clearItems()
        manager.addItems(data.resultCats.orEmpty())
        manager.cluster()
    }

    override fun didRecieveDataUpdate(data: List<PropertyItem>?) {
    }

    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: AppNavigation?, dismissVCOnCancel: Boolean?) {
        showError(errorMsg, errorCode)
    }

    override fun onDestroyView() {
        dataModel.delegate = null
        googleMap = null
        clusterManager = null
        _binding = null
        super.onDestroyView()
    }
}
