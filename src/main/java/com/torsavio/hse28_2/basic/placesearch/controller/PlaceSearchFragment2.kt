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
import app.placesearch.view.PredictionAdapter
import com.google.android.gms.tasks.Task
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse
import com.google.android.libraries.places.api.net.PlacesClient
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppUtils
import hk.com.squarefoot.app.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PlaceSearchFragment2 : ErrorHandlingFragment() {

    private var param1: String? = null
    private var param2: String? = null

    private var binding: PlaceSearchBinding? = null
    val logTag = "PlaceSearchVC"
    // Create a new Places client instance.
    private val placesClient: PlacesClient by lazy { Places.createClient(requireContext()) }
    private var sessionToken: AutocompleteSessionToken? = null
    private var searchJob: Job? = null
    private var requestCounter = 0 // To prevent race conditions

    // variable to focus on search input
    var shouldFocusSearch = false

    // Callback for when a place is selected
    var onPlaceSelected: (Place) -> Unit = {}

    /**
     * An empty companion object gives the class a Companion that other code can extend.
     */
    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }

        // Register an OnBackPressedCallback to handle back button presses
        activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Navigate back when the back button is pressed
                    navigateBack()
                }
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = PlaceSearchBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling the debounce job stops a waiting search from reaching the binding after it is
        // set to null just below.
        searchJob?.cancel()
        requestCounter++ // Listeners of a pending request drop their result once the view is gone
        sessionToken = null
        binding = null
        AppUtils.removeFragmentById(this, this.id)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val predictionAdapter = PredictionAdapter { prediction ->
            onPredictionClicked(prediction)
        }

        binding!!.rvSuggestions.adapter = predictionAdapter
        binding!!.rvSuggestions.layoutManager = LinearLayoutManager(requireContext())

        // Add divider
        binding!!.rvSuggestions.addItemDecoration(DividerItemDecoration(requireContext(), LinearLayoutManager.VERTICAL))

        // Set up toolbar navigation
        binding!!.rlToolBarBack.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                navigateBack()
            }
        })


        // Monitor text changes for autocomplete predictions
        binding!!.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val query = s?.toString()?.trim() ?: ""
                // Empty input clears the list right away and starts no job. It does not cancel a
                // job already waiting, and that job then finds the field empty and returns.
                if (query.isEmpty()) {
                    requestCounter++ // A reply still in flight no longer matches and is dropped
                    predictionAdapter.submitList(emptyList())
                    binding!!.rvSuggestions.visibility = View.GONE
                    return
                }

                searchJob?.cancel() // Cancel previous search task
                searchJob = viewLifecycleOwner.lifecycleScope.launch {
                    // Each keystroke cancels the previous job, so a query reaches the Places API
                    // only once typing has paused for 300 ms.
                    delay(300) // debounce
                    val currentText =
                        binding!!.etSearch.text?.toString()?.trim()
                            ?: "" // Get the current text
                    // This checks the field again after the delay, but the search still sends the
                    // query captured when the text changed. A field that was cleared meanwhile
                    // sends nothing.
                    if (currentText.isNotEmpty()) {
                        searchPredictions(
                            query,
                            predictionAdapter
                        ) //  pass the query to the searchPredictions function
                    }
                }
            }
        })

        // Set focus to the search input and show keyboard if requested
        if (shouldFocusSearch) {
            // This runs only when shouldFocusSearch was set before the view was created.
            AppUtils.showKeyboard(binding!!.etSearch)
        }

    }

    private fun onPredictionClicked(prediction: AutocompletePrediction) {
        fetchPlaceDetails(prediction.placeId)
    }

    // Navigates back to the previous fragment
    private fun navigateBack() {
        // isAdded keeps the call from reaching parentFragmentManager after the fragment is
        // detached, since that would throw.
        if (isAdded) {
            parentFragmentManager.popBackStack()
        }
    }

    private fun searchPredictions(query: String, predictionAdapter: PredictionAdapter) {
        // Each call takes a new number, and the success and failure listeners drop their result
        // unless it still matches requestCounter. A slow reply to "ca" that lands after the reply
        // to "cat" would otherwise replace the newer suggestions.
        val currentRequest = ++requestCounter

        // If sessionToken is null, create a new sessionToken
        if (sessionToken == null) {
            sessionToken = AutocompleteSessionToken.newInstance()
        }

        val request = FindAutocompletePredictionsRequest.builder()
            .setQuery(query)
            .setCountries(listOf("HK")) // Restrict to specific country
            .setSessionToken(sessionToken) // Use the sessionToken for the request
            .build()

        val placesClient = placesClient // Get Places Client instance
        val predictionsTask: Task<FindAutocompletePredictionsResponse> =
            placesClient.findAutocompletePredictions(request)

        // Handle successful prediction retrieval
        predictionsTask.addOnSuccessListener({ response ->
            if (currentRequest != requestCounter) return@addOnSuccessListener  // Ignore outdated responses

            val predictions = response.autocompletePredictions

            predictionAdapter.submitList(predictions)
            // An empty result both hides the list and shows the same message that a failure shows.
            binding!!.rvSuggestions.visibility = if (predictions.isEmpty()) View.GONE else View.VISIBLE

            if (predictions.isEmpty()) {
                // getSafeContext may give null once the fragment is detached, and then an empty
                // string is shown. showToast still calls requireContext.
                showToast(AppUtils.getSafeContext(this)?.getString(R.string.place_search_retrieve_failed) ?: "")
            }
        })//End of onSuccess

        // Log errors if querying predictions fails
        predictionsTask.addOnFailureListener({ exception ->
            if (currentRequest != requestCounter) return@addOnFailureListener // Ignore outdated errors

            exception.printStackTrace()

            binding!!.rvSuggestions.visibility = View.GONE
            showToast(AppUtils.getSafeContext(this)?.getString(R.string.place_search_retrieve_failed) ?: "")

        })
    }

    // Fetches detailed place data using the selected place ID
    private fun fetchPlaceDetails(placeId: String) {
        // Only these fields are requested, so the Place passed to onPlaceSelected holds just the
        // name, coordinates and address.
        val placeFields = listOf(
            Place.Field.DISPLAY_NAME, // Place name
            Place.Field.LOCATION,         // LatLng coordinates
            Place.Field.FORMATTED_ADDRESS // Full address
        )

        val request = FetchPlaceRequest.builder(placeId, placeFields)
            .setSessionToken(sessionToken)  // Passing the session token again in the fetch request
            .build()

        val fetchPlaceTask: Task<FetchPlaceResponse> = placesClient.fetchPlace(request)

        // onPlaceSelected runs before the token is cleared and before leaving, so the receiver
        // gets the Place while this fragment is still added.
        fetchPlaceTask.addOnSuccessListener { response ->
            val place = response.place
            onPlaceSelected(place)
            // Clearing session token after fetchPlace
            sessionToken = null
            navigateBack() // Navigates back after selection
        }.addOnFailureListener { exception ->
            // Handle failure case
            sessionToken = null  // Reset sessionToken in case of failure

            exception.printStackTrace()
            showToast(
                AppUtils.getSafeContext(this)?.getString(R.string.place_search_retrieve_failed) ?: ""
            )
        }
    }

    private fun showToast(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

}
