/*
 * Hosts a place search screen. Each keystroke in the search field is pushed into a subject, which
 * shows the progress bar right away and waits until typing pauses before it asks the API client
 * for places matching the query and the optional country code. Results replace the adapter's
 * contents, and `updateViewState` then chooses between the list and the empty message. When a
 * place is picked, it is either returned to the activity as its result, or kept for
 * `getLastLocation` while the sign-up activity moves on.
 */
package placesearch

import adapters.SearchResultAdapter
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import app.user.ApiClient
import app.home.BaseAdFragment
import bindings.FragmentPlaceSearchBinding
import com.innovate.SingaporeSocial.R
import com.mingle.twine.activities.onboarding.SignUpInfoActivity
import com.mingle.twine.models.Place
import com.mingle.twine.models.response.PlaceResponse
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.io.Serializable
import java.util.Locale
import java.util.concurrent.TimeUnit
import logging.Logger
import app.util.FeedManager
import app.util.ViewUtils

class PlaceSearchFragment : BaseAdFragment(),
    TextWatcher,
    View.OnClickListener,
    SearchResultAdapter.ResultSelectListener {

    /**
     * Stays null until `onViewCreated` builds it, so text changes before that are not emitted.
     */
    private var queryRelay: PublishSubject<String>? = null
    private var adapter = SearchResultAdapter()
    private lateinit var binding: FragmentPlaceSearchBinding
    /**
     * These two defaults hold unless the feed manager supplies onboarding values in
     * `onViewCreated`.
     */
    private var debounceMillis = 500L
    private var minQueryLength: Long = 2
    private var countryCode: String? = null
    /**
     * Shared empty response. Queries shorter than `minQueryLength` map to it, so the list is
     * emptied instead of searched.
     */
    private var emptyPlaces = PlaceResponse(ArrayList())
    private var defaultResults: Single<PlaceResponse> = Single.just(emptyPlaces)

    companion object {
        @JvmStatic
        fun newInstance(countryCode: String?): PlaceSearchFragment {
            val fragment = PlaceSearchFragment()
            val args = Bundle()
            args.putString("country_code", countryCode)
            fragment.arguments = args
            return fragment
        }

        /** finishOnSelect false keeps a picked place for the host (getLastLocation) instead of closing it. */
        @JvmStatic
        fun newInstance(finishOnSelect: Boolean): PlaceSearchFragment =
            newInstance(null as String?).apply { requireArguments().putBoolean("finish_on_select", finishOnSelect) }
    }

    private var selectedPlace: Place? = null

    fun hasSelectedLocation(): Boolean = selectedPlace != null

    /**
     * Builds a fresh `Location` from the stored coordinates on each call, or returns null if
     * nothing has been picked.
     */
    fun getLastLocation(): Location? = selectedPlace?.let { p ->
        Location("place").apply { latitude = p.latitude; longitude = p.longitude }
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_place_search, container, false)
        return binding.root
    }

    /**
     * Clearing the text also fires `onTextChanged` with an empty query, which ends in the empty
     * default results. Clearing the adapter here makes the list empty at once, without waiting for
     * that.
     */
    override fun onClick(v: View?) {
        binding.searchInput.setText("")
        adapter.clear()
        updateViewState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity
        if (activity is AppCompatActivity) {
            activity.setSupportActionBar(binding.toolbar)
            activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            activity.supportActionBar?.setDisplayShowTitleEnabled(false)
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
        adapter.setListener(this)

        binding.clearButton.setOnClickListener(this)

        // Must run before the chain below is built, because `debounce` reads `debounceMillis` only
        // once, when the chain is created.
        FeedManager.getInstance()?.onBoarding?.let { onboarding ->
            debounceMillis = onboarding.searchDebounceMillis
            minQueryLength = onboarding.searchMinLength
        }

        countryCode = arguments?.getString("country_code")

        binding.searchInput.addTextChangedListener(this)

        queryRelay = PublishSubject.create()
        // Every keystroke shows the progress; the search itself runs once typing settles.
        queryRelay?.doOnEach {
            binding.recyclerView.post {
                binding.progressBar.visibility = View.VISIBLE
                binding.recyclerView.visibility = View.GONE
            }
        }?.debounce(debounceMillis, TimeUnit.MILLISECONDS)
            ?.switchMapSingle { query ->
                if (query.length >= minQueryLength) {
                    ApiClient.getInstance().searchPlaces(countryCode, query)
                } else {
                    defaultResults
                }
            }
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle, Lifecycle.Event.ON_DESTROY)))
            ?.subscribe({ response ->
                showResults(response)
            }, ErrorLogger)
    }

    /**
     * Error consumer for the search chain. It only logs the throwable.
     */
    private object ErrorLogger : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            Logger.instance.error(throwable)
        }
    }

    override fun afterTextChanged(editable: Editable?) {
        // Trims the text first, so input made only of spaces keeps the clear button hidden.
        binding.clearButton.visibility = if (TextUtils.isEmpty(editable?.trim())) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
        // Every change, including deletions and the clear button's reset, becomes a new query.
        queryRelay?.onNext("$charSequence")
    }

    override fun onPlaceSelected(place: Place?) {
        place?.let {
            selectedPlace = it
            // The key defaults to true, so fragments made by the country-code factory always
            // finish with the place.
            if (arguments?.getBoolean("finish_on_select", true) == false) {
                (activity as? SignUpInfoActivity)?.onNextClicked()
                return
            }
            runWithActivity { activity ->
                finishWithPlace(it, activity)
            }
        }
    }

    /**
     * A null response leaves the adapter as it was, but the progress bar is still hidden and the
     * view state is refreshed.
     */
    private fun showResults(response: PlaceResponse?) {
        binding.progressBar.visibility = View.GONE
        if (response != null) {
            adapter.setPlaces(response.places)
        }
        updateViewState()
    }

    private fun updateViewState() {
        val query = binding.searchInput.text
        // A query that is too short shows the empty view even if the adapter still holds items,
        // for example "a" with a minimum of 2.
        if (query != null && query.length < minQueryLength) {
            binding.recyclerView.visibility = View.GONE
            binding.emptyView.visibility = View.VISIBLE
        } else if (adapter.itemCount <= 0) {
            binding.recyclerView.visibility = View.GONE
            binding.emptyView.visibility = View.VISIBLE
        } else {
            binding.recyclerView.visibility = View.VISIBLE
            binding.emptyView.visibility = View.GONE
        }

        // An empty field gets the plain no-results text. Otherwise the query is put into the
        // not-found format with US locale rules and then styled.
        if (query == null || query.isEmpty()) {
            binding.emptyText.text = getString(R.string.tw_search_no_results)
        } else {
            val noResultsFormat = getString(R.string.tw_search_not_found)
            val noResultsText = String.format(Locale.US, noResultsFormat, query)
            binding.emptyText.text = ViewUtils.toStyledText(noResultsText)
        }
    }

    private fun finishWithPlace(place: Place, activity: FragmentActivity) {
        val data = Intent()
        // The cast picks the `Serializable` overload of `putExtra`, stored under the "place" key
        // of the result intent.
        data.putExtra("place", place as Serializable)
        activity.setResult(Activity.RESULT_OK, data)
        activity.finish()
    }
}
