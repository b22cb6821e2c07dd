/*
 * Keeps an editable copy of the user's match preferences (gender, distance, age range, countries
 * and profile visibility) and publishes each as LiveData for a screen. loadUser fills the copy and
 * the display lists. Each setter edits the copy, republishes its value and recomputes hasChanges
 * against SessionManager's current user. saveUser sends the copy through the repository and
 * reports progress, errors and event bus notices. loadUser must run before the setters, since
 * editableUser stays null until then.
 */
package app.viewmodel

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import analytics.AnalyticsTracker
import app.core.AppConfig
import session.SessionManager
import app.livedata.LiveDataTrigger
import app.user.UserManager
import app.util.AppLocaleUtils
import app.util.FeedManager
import app.util.SingleLiveEvent
import app.util.ViewUtils
import com.mingle.twine.models.Country
import com.mingle.twine.models.User
import com.mingle.twine.models.eventbus.FeedUserFilterChanged
import com.mingle.twine.models.eventbus.PowerAccountUpdatedEvent
import com.mingle.twine.models.eventbus.UpdateLookingForGenderEvent
import io.reactivex.disposables.CompositeDisposable
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LookingForViewModel : AndroidViewModel {
    /**
     * Published with forceRefresh true when loadUser rebuilds the list, and false when only a
     * selection changes in place.
     */
    private val _displayableGenders = MutableLiveData<DisplayableGender>()
    val displayableGenders: LiveData<DisplayableGender>
        get() = _displayableGenders

    private val _displayableDistances = MutableLiveData<DisplayableDistance>()
    val displayableDistances: LiveData<DisplayableDistance>
        get() = _displayableDistances

    private lateinit var userRepository: UserManager

    private val _ageRange = MutableLiveData<Age>()
    val ageRange: LiveData<Age>
        get() = _ageRange
    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean>
        get() = _loading
    private val _errors = SingleLiveEvent<Throwable>()
    val errors: LiveData<Throwable>
        get() = _errors
    private val _hasChanges = MutableLiveData<Boolean>()
    val hasChanges: LiveData<Boolean>
        get() = _hasChanges
    /**
     * Carries no value; it is fired through LiveDataTrigger after a load, after a country change
     * and on a power account update.
     */
    private val _refreshSignal = MutableLiveData<Void>()
    val refreshSignal: LiveData<Void>
        get() = _refreshSignal
    val filterActive = MutableLiveData<Boolean>()
    val showProfile = MutableLiveData<Boolean>()

    /**
     * Setters flip the selected flag on these same Gender and Distance objects and republish the
     * same list instance.
     */
    private var genders = listOf<Gender>()
    private var distances = listOf<Distance>()

    /**
     * Null until loadUser runs; while null, every setter skips the user edit but still runs
     * updateHasChanges.
     */
    private var editableUser: User? = null

    private val disposables = CompositeDisposable()

    /**
     * These bounds clamp the age range published by loadUser and act as defaults when the user has
     * no stored age limits.
     */
    val maxAgeConfig = AppConfig.getInstance().getMaxAge(getApplication())
    val minAgeConfig = AppConfig.getInstance().getMinAge(getApplication())

    /**
     * With no user or no country list, a fresh empty list is returned each time, so adding to it
     * changes nothing on the user.
     */
    val lookingForCountries: ArrayList<String>
        get() = editableUser?.looking_for_countries ?: kotlin.collections.ArrayList()

    val lookingForText: String
        get() {
            // When the user looks anywhere or has no countries, the home country name is shown
            // only if the channel offers no countries and country_code is set. Otherwise every
            // selected code is shown as a country name in the app language and joined with commas,
            // so ["FR","DE"] in English gives "France, Germany".
            editableUser?.let { user ->
                val lookingForCountries = user.looking_for_countries

                return if (user.isLookingForAnywhere || ViewUtils.isEmpty(lookingForCountries)) {
                    if (hasLookingForInterests().not() && TextUtils.isEmpty(user.country_code).not()) {
                        Locale("", user.country_code).getDisplayCountry(Locale(AppLocaleUtils.getLanguageCode(getApplication())))
                    } else {
                        ""
                    }
                } else {
                    val countries = ArrayList<String>()
                    for (countryCode in lookingForCountries) {
                        countries.add(Locale("", countryCode).getDisplayCountry(Locale(AppLocaleUtils.getLanguageCode(getApplication()))))
                    }
                    TextUtils.join(", ", countries)
                }
            }

            return ""
        }

    /**
     * This constructor leaves userRepository unset and does not register with the EventBus, so
     * loadUser and saveUser need the two-argument constructor.
     */
    internal constructor(application: Application) : super(application)

    constructor(application: Application, userRepository: UserManager) : this(application) {
        this.userRepository = userRepository
        // Registration lets onEvent receive PowerAccountUpdatedEvent, and onCleared removes it.
        EventBus.getDefault().register(this)
    }

    fun loadUser() {
        // Edits go to the object from userCopy, while change detection compares it with
        // SessionManager's currentUser.
        editableUser = userRepository.userCopy

        editableUser?.let { user ->
            genders = if ((user.channelSettings?.genders?.size ?: 0) < 2) {
                emptyList()
            } else {
                val genders = ArrayList<Gender>()
                for (gender in user.channelSettings?.genders.orEmpty()) {
                    genders.add(Gender(gender, ViewUtils.getGenderResId(gender), gender.equals(editableUser?.gender, true)))
                }
                genders
            }

            _displayableGenders.setValue(DisplayableGender(forceRefresh = true, genders = genders))

            // An item counts as selected when it equals the user's distance; a null distance
            // becomes -1, which selects nothing.
            distances = if ((user.channelSettings?.distances?.size ?: 0) < 1) {
                emptyList()
            } else {
                val distances = ArrayList<Distance>()
                for (distance in user.channelSettings?.distances.orEmpty()) {
                    distances.add(Distance(distance, distance == (editableUser?.distance ?: -1)))
                }
                distances
            }

            _displayableDistances.setValue(DisplayableDistance(forceRefresh = true, distances = distances))

            // Only the published value is clamped, not the user object. With a config range of
            // 18-70 and stored ages 16-99, the screen gets Age(18, 70).
            val userMinAge = editableUser?.looking_for_min_age ?: minAgeConfig
            val userMaxAge = editableUser?.looking_for_max_age ?: maxAgeConfig

            _ageRange.setValue(
                    Age(Math.max(userMinAge, minAgeConfig),
                            Math.min(userMaxAge, maxAgeConfig)))

            LiveDataTrigger.trigger<Void>(_refreshSignal)

            filterActive.setValue(isCountryFilterActive)

            showProfile.setValue(editableUser?.isVisible());
        }
    }

    /**
     * No clamping and no min-not-above-max check is done here; the values are stored exactly as
     * given.
     */
    fun setAgeRange(minAge: Int, maxAge: Int) {
        editableUser?.looking_for_min_age = minAge
        editableUser?.looking_for_max_age = maxAge

        _ageRange.setValue(Age(minAge, maxAge))
        updateHasChanges()
    }

    /**
     * A distance missing from the channel list is still stored, and then no item is shown as
     * selected.
     */
    fun setDistance(distance: Int) {
        editableUser?.distance = distance

        for (current in distances) {
            current.selected = current.distance == distance
        }

        _displayableDistances.setValue(DisplayableDistance(forceRefresh = false, distances = distances))
        updateHasChanges()
    }

    /**
     * The gender is stored only when the channel provides a gender list, even if that list held
     * fewer than two entries and so shows no choices.
     */
    fun setGender(selectedGender: String) {
        editableUser?.let { user ->
            if (user.channelSettings?.genders != null) {
                editableUser?.gender = selectedGender
                for (current in genders) {
                    current.selected = current.gender == selectedGender
                }

                _displayableGenders.setValue(DisplayableGender(forceRefresh = false, genders = genders))
            }
        }

        updateHasChanges()
    }

    fun setShowProfile(isVisible: Boolean) {
        editableUser?.setVisible(isVisible);
        showProfile.setValue(isVisible);
        updateHasChanges();
    }

    /**
     * Replaces the whole country list with the codes of the given countries, keeping their order.
     */
    fun setLookingForCountries(lookingForCountries: List<Country>) {
        editableUser?.looking_for_countries = ArrayList(lookingForCountries.map { it.code })
        updateHasChanges()
        LiveDataTrigger.trigger<Void>(_refreshSignal)
        filterActive.setValue(isCountryFilterActive)
    }

    /**
     * The gender comparison is made before the request is sent, so it compares the copy with the
     * session user as they stand at save time.
     */
    fun saveUser() {
        editableUser?.let { user ->

            val genderChanged = isGenderChanged

            userRepository.updateUser(user)
                    .doOnSubscribe { _loading.setValue(true) }
                    .doOnEach { _loading.setValue(false) }
                    .subscribe({
                        if (genderChanged) {
                            EventBus.getDefault().post(UpdateLookingForGenderEvent())
                        }

                        EventBus.getDefault().post(FeedUserFilterChanged())
                        FeedManager.getInstance().fetchFeedUsers(true)
                        // A null error tells observers the save succeeded.
                        _errors.setValue(null)
                    }, { throwable -> _errors.setValue(throwable) })
                    .also { disposables.add(it) }

            // The unit suffix is always "km", so distance 50 with ages 18 to 30 gives "50km" and
            // "18-30". Tracking runs right after subscribing, whatever the request's outcome.
            val distance = String.format(Locale.US, "%d%s", user.distance, "km")
            val ageRange = String.format(Locale.US, "%d-%d", user.looking_for_min_age, user.looking_for_max_age)

            AnalyticsTracker.trackLookingForChange(distance, ageRange)
        }
    }

    override fun onCleared() {
        // Disposing cancels any pending save, so its callbacks no longer set LiveData on a cleared
        // model.
        disposables.dispose()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread because loadUser uses setValue, which LiveData allows only
     * there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PowerAccountUpdatedEvent?) {
        loadUser()
        // loadUser has already fired this signal, so observers get it twice per update.
        LiveDataTrigger.trigger<Void>(_refreshSignal)
    }

    /**
     * False unless both the session user and the copy exist. A null current limit counts as
     * changed only when the edited limit is set and differs from the config default. With current
     * min null, edited min 18 and minAgeConfig 18, the result is unchanged.
     */
    private val isAgeRangeChanged: Boolean
        get() = listOfNotNull(SessionManager.getInstance().currentUser, editableUser)
                .takeIf { it.size == 2 }
                ?.run {
                    val currentUser = get(0)
                    val editedUser = get(1)

                    val minAgeChanged =
                            if (currentUser.looking_for_min_age == null) {
                                editedUser.looking_for_min_age != null && editedUser.looking_for_min_age != minAgeConfig
                            } else {
                                currentUser.looking_for_min_age != editedUser.looking_for_min_age
                            }

                    minAgeChanged || if (currentUser.looking_for_max_age == null) {
                        editedUser.looking_for_max_age != null && editedUser.looking_for_max_age != maxAgeConfig
                    } else {
                        currentUser.looking_for_max_age != editedUser.looking_for_max_age
                    }
                } ?: false

    private val isVisibilityChanged: Boolean
        get() = listOfNotNull(SessionManager.getInstance().currentUser, editableUser)
                .takeIf { it.size == 2 }
                ?.run { get(0).isVisible() != get(1).isVisible() }
                ?: false

    /**
     * True only when the channel settings list at least one country.
     */
    fun hasLookingForInterests(): Boolean {
        val mCountries = editableUser?.channelSettings?.countries
        return mCountries?.isEmpty()?.not() ?: false
    }

    private val isCountriesChanged: Boolean
        get() = listOfNotNull(SessionManager.getInstance().currentUser, editableUser)
                .takeIf { it.size == 2 }
                ?.run {
                    // The list comparison is left to ViewUtils.isSameList.
                    ViewUtils.isSameList(get(0).looking_for_countries, get(1).looking_for_countries).not()
                }
                ?: false

    /**
     * This comparison is exact and case-sensitive, while loadUser matches the selected gender
     * ignoring case.
     */
    private val isGenderChanged: Boolean
        get() = listOfNotNull(SessionManager.getInstance().currentUser, editableUser)
                .takeIf { it.size == 2 }
                ?.run { get(0).gender != get(1).gender }
                ?: false

    /**
     * A null current flag counts as changed only when the edited flag is true.
     */
    private fun isFlagChanged(): Boolean {
        return listOfNotNull(SessionManager.getInstance().currentUser, editableUser)
                .takeIf { it.size == 2 }
                ?.run {
                    val currentUser = get(0)
                    val editedUser = get(1)

                    if (currentUser.isFlagged == null) {
                        editedUser.isFlagged != null && editedUser.isFlagged != false
                    } else {
                        currentUser.isFlagged != editedUser.isFlagged
                    }
                }
                ?: false
    }

    /**
     * Without a session user, hasChanges is not updated and keeps its previous value. Distance is
     * compared directly, so a null on both sides counts as unchanged.
     */
    private fun updateHasChanges() {
        val user = SessionManager.getInstance().currentUser

        user?.let {
            _hasChanges.setValue(
                    isGenderChanged // gender has been changed
                            || user.distance != editableUser?.distance // distance range has been changed
                            || isAgeRangeChanged // age range has been changed
                            || isFlagChanged() // flag has been changed
                            || isCountriesChanged // location range has been changed
                            || isVisibilityChanged
            );
        }
    }

    /**
     * Returns true when no user is loaded.
     */
    fun isProfileIncomplete(): Boolean {
        return editableUser?.isLookingForAnywhere ?: true
    }

    //Looking for country user filter is active, if user don't want to see only his country
    private val isCountryFilterActive: Boolean
        get() {
            editableUser?.let { user ->

                if (user.looking_for_countries != null) {
                    if (TextUtils.isEmpty(user.country_code).not()) {
                        return isProfileIncomplete().not() && (
                                user.looking_for_countries.size != 1 || user.looking_for_countries.contains(user.country_code).not()
                                )
                    }
                    return true
                }
            }

            return false
        }

    fun hasHobbies(): Boolean {
        // True only when the channel settings list at least one hobby.
        val mHobbies = editableUser?.channelSettings?.hobbies
        return mHobbies?.isEmpty()?.not() ?: false
    }

    data class Age(val minAge: Int, val maxAge: Int)

    data class DisplayableGender(val forceRefresh: Boolean, val genders: List<Gender>)

    /**
     * selected is mutable so setGender can update the items in place.
     */
    data class Gender(val gender: String, val displayGenderResId: Int, var selected: Boolean)

    data class DisplayableDistance(val forceRefresh: Boolean, val distances: List<Distance>)

    data class Distance(val distance: Int, var selected: Boolean)

    /**
     * Looked up by milesToKm before its 1.6 multiplier is applied.
     */
    private val milesToKmTable = mapOf(25 to 50, 50 to 100, 100 to 150, 250 to 400, 500 to 800)

    /**
     * @param mile The mile value to be converted
     * @return Value converted from miles to kilometers, taken from a lookup table when the value is listed there
     */
    fun milesToKm(mile: Int): Int {
        /**
         * Values listed in the table take the table result instead of the formula, so 25 gives 50
         * rather than 40. Any other value is multiplied by 1.6 and truncated, so 200 gives 320 and
         * 30 gives 48.
         */
        return milesToKmTable[mile] ?: (mile * 1.6).toInt()
    }
}
