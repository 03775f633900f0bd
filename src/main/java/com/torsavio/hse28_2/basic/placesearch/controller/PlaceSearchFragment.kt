/*
 * Lets the user type a place name, queries a government location search over HTTP and lists the
 * matching places; tapping one hands its name, coordinates and shortened address to
 * onLocationPicked and pops the fragment. Each text edit cancels the pending job and starts a 500
 * ms debounce; if the field is still non-empty it calls loadSuggestions, which replaces searchJob
 * with the request job so later edits or onDestroyView can cancel it. searchLocations turns the
 * callback-based RequestSender into a suspend call and builds GovLocation items from the JSON
 * array. The binding exists only between onCreateView and onDestroyView.
 */
package com.torsavio.hse28_2.basic.placesearch.controller

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.PlaceSearchBinding
import app.placesearch.view.GovLocation
import app.placesearch.view.GovLocationAdapter
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.getSafeContext
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.showKeyboard
import com.torsavio.hse28_2.basic.model.truncateWithEllipsis
import hk.com.squarefoot.app.R
import java.net.URLEncoder
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Searches places by name through the government location search and reports the picked one.
 */
class PlaceSearchFragment : ErrorHandlingFragment() {

    val logTag = "PlaceSearchByGovVC"

    private var param1: String? = null
    private var param2: String? = null
    private var binding: PlaceSearchBinding? = null

    /**
     * Throws if called before onCreateView or after onDestroyView, because binding is null then.
     */
    fun bindingOf(): PlaceSearchBinding {
        return binding!!
    }

    /**
     * Holds the latest job: first the debounce job, then the request job that loadSuggestions puts
     * in its place.
     */
    var searchJob: Job? = null
    /**
     * Read only in onViewCreated, so it must be set before the view is created.
     */
    var showKeyboard = false

    private var count = 0

    // Pops this fragment off the back stack while it is still attached
    @JvmName("getDismissActionFn") fun getDismissAction(): () -> Unit {
        return {
            if (isAdded) {
                parentFragmentManager.popBackStack()
            }
        }
    }

    /**
     * Each call makes a fresh main-thread scope that is not tied to the fragment's lifecycle.
     */
    fun createScope() = CoroutineScope(Dispatchers.Main)

    fun loadSuggestions(keyword: String, adapter: GovLocationAdapter) {
        count += 1
        searchJob = createScope().launch {
            // Runs in a standalone scope, not the view lifecycle, but is held in searchJob so a
            // newer edit or a cleared field cancels it; the isAdded check below guards against a
            // detached fragment.
            val results = searchLocations(keyword) ?: mutableListOf()
            // suspendCoroutine does not react to cancellation, so this check drops results that
            // arrive after a newer edit has cancelled this job.
            if (!isActive) return@launch
            // Replace adapter items
            adapter.replaceItems(results)
            // Show/hide RecyclerView
            if (isAdded) {
                bindingOf().rvSuggestions.scrollToPosition(0)
                bindingOf().rvSuggestions.visibility = if (results.isEmpty()) View.GONE else View.VISIBLE
                // Show error message when retrieval failed
                if(results.isEmpty()) {
                    // The same toast appears when the search simply finds no places, since
                    // failures and empty results both come back as an empty list.
                    showToast(getSafeContext()?.getString(R.string.place_search_retrieve_failed) ?: "")
                }
            }
        }
    }

    /**
     * Search locations using the government location search API
     */
    private suspend fun searchLocations(
        searchText: String
    ): List<GovLocation> = suspendCoroutine { continuation ->
        val encodedText = URLEncoder.encode(searchText, "UTF-8")
        val url = "https://geodata.gov.hk/gs/api/v1.0.0/locationSearch?q=$encodedText"

        // The continuation is resumed exactly once, either with the parsed list or, if parsing
        // throws, with an empty list.
        RequestSender().getJsonArray(url) { jsonArray ->
            try {
                val results = mutableListOf<GovLocation>()
                if (jsonArray != null) {
                    for (i in 0 until jsonArray.length()) {
                        val obj = jsonArray.optJSONObject(i) ?: continue
                        // Names fall back from the Chinese field to the English one; the address
                        // falls back through the Chinese address, the English address, then the
                        // Chinese and English district.
                        val nameZH = obj.optString("nameZH", null) ?: obj.optString("nameEN", null)
                        val y = obj.optDouble("y", Double.NaN)
                        val x = obj.optDouble("x", Double.NaN)
                        val addressZH = obj.optString("addressZH", null) ?: obj.optString("addressEN", null) ?: obj.optString("districtZH", null) ?: obj.optString("districtEN", null)
                        // Coordinates default to NaN when missing, so entries without finite x and
                        // y, or with a blank name, are skipped.
                        if (!nameZH!!.isBlank() && !x.isNaN() && !x.isInfinite() && !y.isNaN() && !y.isInfinite()) {
                            results.add(GovLocation(nameZH, x, y, addressZH))
                        }
                    }
                }
                continuation.resume(results)
            } catch (e: Exception) {
                e.printStackTrace()
                continuation.resume(emptyList())
            }
        }
    }

    // Shows a short toast
    fun showToast(msg: String) {
        Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }

        // Add back press callback
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                getDismissAction().invoke()
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = PlaceSearchBinding.inflate(inflater, container, false)
        return bindingOf().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The job is cancelled before binding is cleared, because a still-running job would call
        // bindingOf() and throw.
        searchJob?.cancel()
        binding = null
        removeFragmentById(id)
    }

    // Bind list + behavior
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Passes the picked item's name, x, y and address (empty when null) to onLocationPicked;
        // the address goes through truncateWithEllipsis with 10, and then the fragment pops
        // itself.
        val adapter = GovLocationAdapter { item: GovLocation ->
            // Handle suggestion click: call onLocationPicked and dismiss fragment
            onLocationPicked(item.name, item.x, item.y, (item.address ?: "").truncateWithEllipsis(10))
            getDismissAction().invoke()
        }
        // RecyclerView setup
        bindingOf().rvSuggestions.adapter = adapter
        bindingOf().rvSuggestions.layoutManager = LinearLayoutManager(requireContext())
        bindingOf().rvSuggestions.addItemDecoration(DividerItemDecoration(requireContext(),
            DividerItemDecoration.VERTICAL)
        )

        // Toolbar back
        bindingOf().rlToolBarBack.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                getDismissAction().invoke()
            }
        })

        // Search field: debounce + cancel
        val searchInput = bindingOf().etSearch
        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val keyword = s?.toString()?.trim().orEmpty()
                // A cleared field stops any pending search and hides the list straight away,
                // without waiting for the debounce.
                if (keyword.isEmpty()) {
                    searchJob?.cancel()
                    adapter.replaceItems(emptyList())
                    bindingOf().rvSuggestions.visibility = View.GONE
                    return
                }
                searchJob?.cancel()
                // Typing "abc" quickly makes three edits; each cancels the previous job, so only
                // the last one survives the 500 ms delay and searches.
                searchJob = viewLifecycleOwner.lifecycleScope.launch {
                    delay(500) // debounce ms
                    val keywordXX = bindingOf().etSearch.text?.toString()?.trim().orEmpty()
                    if (keywordXX.isNotEmpty()) loadSuggestions(keyword, adapter)
                }
            }
        })

        if (showKeyboard) {
            showKeyboard(searchInput)
        }
    }

    /**
     * No-op by default, so the host must assign it before the user picks a place.
     */
    var onLocationPicked: (location: String, coordX: Double, coordY: Double, addr: String) -> Unit = { _, _, _, _ -> }

    companion object
}
