/*
 * Shows the signed-in user's own profile screen: a swipeable media pager or a placeholder avatar,
 * name, age and location, membership and sale banners, verification status, a reward badge and two
 * privacy switches, plus buttons that open other screens. Data comes in through MeViewModel
 * LiveData observers and EventBus subscribers, which call refresh methods that mostly reread the
 * current user from SessionManager and reset view visibility. Switch toggles go to the view model,
 * and its action and setting results are pushed into two PublishSubjects. onViewCreated debounces
 * those subjects, sends them to the repository and reports the outcomes back to the view model.
 * Dagger injection must run before the view model is fetched, and listeners are bound only after
 * that.
 */
package app.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import actions.BaseClickAction
import app.adapter.UserMediaPagerAdapter
import app.core.AppConfig
import session.SessionManager
import app.databinding.MeBinding
import dates.DateFormatter
import app.di.DaggerScreenComponents
import modules.HomeComponentModule
import app.util.DebouncedClickListener
import app.util.DialogUtils
import app.util.FeedManager
import app.util.ImageLoader
import app.util.SaleOfferBanner
import app.util.ViewUtils
import app.viewmodel.MeViewModel
import com.innovate.SingaporeSocial.R
import com.mingle.twine.TwineApplication
import com.mingle.twine.activities.BaseActivity
import com.mingle.twine.activities.MainActivity
import com.mingle.twine.activities.coin.GetCoinsActivity
import com.mingle.twine.activities.feedusers.PeopleILikedActivity
import com.mingle.twine.activities.myprofile.MyProfileActivity
import com.mingle.twine.activities.myprofile.MyProfilePreviewActivity
import com.mingle.twine.activities.poweraccount.PowerAccountActivity
import com.mingle.twine.activities.settings.AccountSettingsActivity
import com.mingle.twine.activities.verifyaccount.VerifyPhotoActivity
import com.mingle.twine.models.User
import com.mingle.twine.models.UserMedia
import com.mingle.twine.models.UserSetting
import com.mingle.twine.models.eventbus.DiscountPackageUpdateEvent
import com.mingle.twine.models.eventbus.DiscountRewardEvent
import com.mingle.twine.models.eventbus.FeedSearchHiddenChanged
import com.mingle.twine.models.eventbus.FetchingLocationEvent
import com.mingle.twine.models.eventbus.PowerAccountUpdatedEvent
import com.mingle.twine.models.eventbus.ReloadRewardVideoEvent
import com.mingle.twine.models.eventbus.UserReloadedEvent
import com.mingle.twine.models.eventbus.VerificationPhotoEvent
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the change listener for both privacy switches, and tells them apart by reference in
 * onCheckedChanged.
 */
class MeFragment : RxBaseFragment(), CompoundButton.OnCheckedChangeListener {

    /**
     * Assigned in createContentView, so EventBus handlers and callbacks that touch it assume the
     * view has been inflated.
     */
    private lateinit var mBinding: MeBinding
    /**
     * Null until the first non-empty media load, and rebuilt on every later load;
     * pageChangeCallback checks it before updating the indicator.
     */
    private var pagerAdapter: UserMediaPagerAdapter? = null
    /**
     * Only one banner is kept: the old one is released before a new one replaces it, and again in
     * onDestroyView.
     */
    private var saleBanner: SaleOfferBanner? = null
    private var editProfileListener: EditProfileListener? = null

    /**
     * Both launchers are registered in onCreate, because AndroidX requires registration before the
     * fragment starts.
     */
    private lateinit var getCoinResultLauncher: ActivityResultLauncher<Intent>
    private lateinit var verifyPhotoResultLauncher: ActivityResultLauncher<Intent>

    /**
     * Filled by injectMe in onViewCreated; reading it before that throws.
     */
    @Inject
    lateinit var viewModelProvider: ViewModelProvider

    /**
     * Stays null until onViewCreated, so every use goes through a safe call and is skipped before
     * then.
     */
    private var meViewModel: MeViewModel? = null

    /**
     * Carries feed-search hidden flags to the debounced update stream. The subject outlives the
     * view, but its subscription is tied to the view lifecycle.
     */
    private val refreshSubject = PublishSubject.create<Boolean>()
    /**
     * Carries non-null settings to the second debounced stream, which calls
     * repository.updateUserSetting.
     */
    private val settingSubject = PublishSubject.create<UserSetting>()

    /**
     * Notified only by the three edit-profile controls; nothing happens if no listener is set.
     */
    interface EditProfileListener {
        fun onEditProfileClicked()
    }

    fun setEditProfileListener(onEditProfileFragmentInteraction: EditProfileListener) {
        editProfileListener = onEditProfileFragmentInteraction
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mBinding = MeBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    /**
     * The feed-search switch means "shown", so its checked state is inverted into a hidden flag,
     * while the online-status switch passes through unchanged.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        meViewModel?.let { viewModel ->
            when (buttonView) {
                mBinding.swShowInFeedSearch -> viewModel.setFeedSearchHidden(!isChecked)
                mBinding.swOnlineStatus -> viewModel.setProfileVisibility(isChecked)
            }
        }
    }

    /**
     * The action type is ignored. Only the hidden flag is pushed into the debounced feed-search
     * update stream.
     */
    override fun sendAction(type: Int, hidden: Boolean) {
        refreshSubject.onNext(hidden)
    }

    override fun onListResult(success: Boolean, message: String) {
    }

    /**
     * These three callbacks forward to the view model. The repository streams call them with true
     * and an empty message on success, and with false and the error handler's text on failure.
     */
    override fun onActionResult(success: Boolean, message: String) {
        meViewModel?.handleActionResult(success, message)
    }

    override fun onUserResult(success: Boolean, message: String) {
        meViewModel?.handleUserResult(success, message)
    }

    override fun onSettingResult(success: Boolean, message: String) {
        meViewModel?.handleSettingResult(success, message)
    }

    /**
     * A null setting is dropped; a non-null one joins the debounced stream rather than being sent
     * right away.
     */
    override fun updateSettings(settings: UserSetting?) {
        settings?.let {
            settingSubject.onNext(it)
        }
    }

    /**
     * Keeps the "n/total" indicator current. It also turns off the outer scroll container while
     * the pager is dragging or settling, so the two don't both respond to one gesture, and turns
     * it back on once the pager is idle.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            if (pagerAdapter != null) {
                updatePageIndicator()
            }
        }

        override fun onPageScrollStateChanged(state: Int) {
            if (state == ViewPager2.SCROLL_STATE_IDLE) {
                mBinding.scrollContainer.isScrollEnabled = true
            } else {
                mBinding.scrollContainer.isScrollEnabled = false
            }
        }
    }

    /**
     * Each launcher sends its result to a handler that only acts on RESULT_OK.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getCoinResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onGetCoinResult(result)
        }
        verifyPhotoResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onVerifyPhotoResult(result)
        }
    }

    /**
     * Unregistering the callback pairs with the registration in bindClickListeners, which runs
     * again for each new view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (saleBanner != null) {
            saleBanner!!.release()
        }
        mBinding.vpMedia.unregisterOnPageChangeCallback(pageChangeCallback)
    }

    /**
     * Name, age and location are refreshed only after a location fetch has finished.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: FetchingLocationEvent) {
        if (!event.isFetching) {
            updateLocation()
        }
    }

    /**
     * The order matters: injection must come before viewModelProvider is read, and the observers
     * are attached before loadInitialData so that its results reach them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tintSwitches()
        showAppVersion()

        // A feed refresh rebuilds the media pager from the view model's current list.
        FeedManager.getInstance().getRefreshLiveData()
                .observe(viewLifecycleOwner) { loadMedia() }

        DaggerScreenComponents.builder().setAppComponent(TwineApplication.getInstance().appComponent)
                .build()
                .createScreenComponent(HomeComponentModule(this))
                .injectMe(this)

        meViewModel = viewModelProvider.get(MeViewModel::class.java)
        // Action results from the view model go into refreshSubject through sendAction; only their
        // enabled flag is kept.
        meViewModel?.actionResults?.observe(viewLifecycleOwner) { event ->
            sendAction(event.actionType, event.isEnabled)
        }

        // A full user update refreshes the panel and rebuilds the media, while plusUserLiveData
        // below refreshes only the panel.
        meViewModel?.userLiveData?.observe(viewLifecycleOwner) {
            refreshAll(it)
        }

        meViewModel?.settingLiveData?.observe(viewLifecycleOwner) {
            updateSettings(it)
        }

        // An empty error string is ignored, so no blank dialog is shown.
        meViewModel?.errorLiveData?.observe(viewLifecycleOwner) { error ->
            if (error.isNotEmpty()) {
                DialogUtils.showMessage(context, error, null)
            }
        }

        meViewModel?.plusUserLiveData?.observe(viewLifecycleOwner) {
            refreshUserPanel(it)
        }

        meViewModel?.loadInitialData()
        bindClickListeners()

        // With no signed-in user, neither repository stream is subscribed, and switch changes made
        // in this view are never sent.
        val user = SessionManager.getInstance().getCurrentUser() ?: return

        // Refresh feed search hidden. A failed request is answered inside, so the stream lives on
        // for later changes; it ends with the view, whose next creation subscribes it again.
        refreshSubject.debounce(500, TimeUnit.MILLISECONDS)
            .switchMap { value: Boolean ->
                repository.updateFeedSearchHidden(user.id, value).onErrorResumeNext { throwable: Throwable ->
                    val message = TwineApplication.getInstance()
                        .errorHandler.getErrorMessage(throwable)
                    // Example: switching feed search off, on and off within 500 ms emits only the
                    // final true, after half a second of quiet. If another value arrives while
                    // that request is running, switchMap drops the older request and its result.
                    onActionResult(false, message)
                    Observable.empty()
                }
            }
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(viewLifecycleOwner, Lifecycle.Event.ON_DESTROY)))
            .subscribe { onActionResult(true, "") }

        // Push user setting changes, in the same way
        settingSubject.debounce(500, TimeUnit.MILLISECONDS)
            .switchMap { setting: UserSetting ->
                repository.updateUserSetting(setting).onErrorResumeNext { throwable: Throwable ->
                    val message = TwineApplication.getInstance()
                        .errorHandler.getErrorMessage(throwable)
                    onSettingResult(false, message)
                    Observable.empty()
                }
            }
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(viewLifecycleOwner, Lifecycle.Event.ON_DESTROY)))
            .subscribe { onSettingResult(true, "") }
    }

    /**
     * Calls the base handler first, then redraws only the membership and sale-banner section for
     * the session user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: PowerAccountUpdatedEvent) {
        super.onEvent(event)
        val user = SessionManager.getInstance().getCurrentUser() ?: return
        updatePlusMembership(user)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserReloadedEvent) {
        meViewModel?.clearMediaState()
        val user = SessionManager.getInstance().getCurrentUser()
        if (user != null) {
            meViewModel?.loadUserMedia(user.id)
            setBadgeCount(mBinding.tvEarnBadge, getEarnBadgeCount())
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DiscountRewardEvent) {
        updateDiscountReward()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: FeedSearchHiddenChanged) {
        // The listener is removed while the switch is set from the event and attached again
        // afterwards, so this change doesn't go back into onCheckedChanged and send another
        // update.
        mBinding.swShowInFeedSearch.setOnCheckedChangeListener(null)
        mBinding.swShowInFeedSearch.isChecked = !event.isHidden
        mBinding.swShowInFeedSearch.setOnCheckedChangeListener(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ReloadRewardVideoEvent) {
        setBadgeCount(mBinding.tvEarnBadge, getEarnBadgeCount())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: VerificationPhotoEvent) {
        refreshVerificationStatus()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DiscountPackageUpdateEvent) {
        updateDiscountReward()
    }

    /**
     * The position shown starts at one: the first of three items reads "1/3".
     */
    private fun updatePageIndicator() {
        mBinding.tvMediaIndicator.text = String.format(Locale.getDefault(), "%d/%d",
                mBinding.vpMedia.currentItem + 1,
                pagerAdapter?.itemCount)
    }

    /**
     * Falls back to 0 while the view model is not available, which hides the badge.
     */
    private fun getEarnBadgeCount(): Int {
        return meViewModel?.rewardCount ?: 0
    }

    /**
     * An empty list shows the placeholder avatar and hides the pager and indicator; otherwise the
     * pager is built inside runWithActivity with the host activity.
     */
    private fun loadMedia() {
        val mediaList = meViewModel?.getMediaList()

        if (ViewUtils.isEmpty(mediaList)) {
            mBinding.tvMediaIndicator.visibility = View.GONE
            mBinding.vpMedia.visibility = View.GONE
            mBinding.ivAvatarPlaceholder.visibility = View.VISIBLE
            ImageLoader.with(this)
                    .load(R.drawable.profile_place_holder)
                    .into(mBinding.ivAvatarPlaceholder)
        } else {
            runWithActivity { activity: FragmentActivity ->
                setupMediaPager(mediaList, activity)
            }
        }
    }

    /**
     * The old adapter is detached first so the pager drops its pages before the new adapter takes
     * over. A tap on a page calls performClick on the pager, which clickListener turns into
     * opening the profile preview.
     */
    private fun setupMediaPager(mediaList: ArrayList<UserMedia>?, activity: FragmentActivity) {
        mBinding.vpMedia.adapter = null
        pagerAdapter = UserMediaPagerAdapter(childFragmentManager, lifecycle, mediaList) { mBinding.vpMedia.performClick() }
        mBinding.vpMedia.adapter = pagerAdapter
        mBinding.vpMedia.visibility = View.VISIBLE
        mBinding.tvMediaIndicator.visibility = View.VISIBLE
        mBinding.ivAvatarPlaceholder.visibility = View.GONE
        updatePageIndicator()
    }

    /**
     * Zero or a negative count hides the badge as INVISIBLE, so it keeps its space in the layout.
     */
    private fun setBadgeCount(view: TextView, rewardPoints: Int) {
        if (rewardPoints > 0) {
            view.visibility = View.VISIBLE
            view.text = rewardPoints.toString()
        } else {
            view.visibility = View.INVISIBLE
        }
    }

    /**
     * All buttons share one debounced listener, which works out the target by comparing the view
     * reference.
     */
    private fun bindClickListeners() {
        mBinding.vpMedia.registerOnPageChangeCallback(pageChangeCallback)
        mBinding.vpMedia.setOnClickListener(clickListener)

        mBinding.swOnlineStatus.setOnCheckedChangeListener(this)
        mBinding.swShowInFeedSearch.setOnCheckedChangeListener(this)
        mBinding.btnAccountSettings.setOnClickListener(clickListener)
        mBinding.btnPowerAccount.setOnClickListener(clickListener)
        mBinding.btnGetCoins.setOnClickListener(clickListener)
        mBinding.btnPeopleILiked.setOnClickListener(clickListener)
        mBinding.btnEditProfileInfo.setOnClickListener(clickListener)
        mBinding.btnEditProfile.setOnClickListener(clickListener)
        mBinding.ivAvatarPlaceholder.setOnClickListener(clickListener)
        mBinding.layoutVerifyPhoto.setOnClickListener(clickListener)
        mBinding.btnMyProfile.setOnClickListener(clickListener)
    }

    /**
     * Taps closer together than the 300 passed to DebouncedClickListener are filtered by that
     * class. Several branches go through runOnUiThreadAction and do nothing when the host is not a
     * BaseActivity.
     */
    private val clickListener: DebouncedClickListener = object : DebouncedClickListener(300) {
        override fun onDebouncedClick(view: View?) {
            if (view === mBinding.btnPowerAccount) {
                runWithActivity { activity: FragmentActivity -> startActivity(PowerAccountActivity.createIntent(activity, "me")) }
            } else if (view === mBinding.btnGetCoins) {
                // Coins are opened through a launcher so onGetCoinResult can refresh the badge
                // when the screen returns OK.
                runWithActivity { activity: FragmentActivity -> getCoinResultLauncher.launch(GetCoinsActivity.createIntent(activity, "me")) }
            } else if (view === mBinding.btnAccountSettings) {
                runWithActivity { activity: FragmentActivity ->
                    if (activity is BaseActivity) {
                        // Navigation goes through runOnUiThreadAction. When the host is not a
                        // BaseActivity, these buttons do nothing.
                        activity.runOnUiThreadAction(object : BaseClickAction() {
                            override fun execute() {
                                startActivity(Intent(activity, AccountSettingsActivity::class.java))
                            }
                        })
                    }
                }
            } else if (view === mBinding.btnEditProfile || view === mBinding.ivAvatarPlaceholder || view === mBinding.btnEditProfileInfo) {
                // The three edit controls do nothing here unless a listener has been set.
                if (editProfileListener != null) {
                    editProfileListener!!.onEditProfileClicked()
                }
            } else if (view === mBinding.layoutVerifyPhoto) {
                // Launched for a result, so that an OK return redraws the verification section.
                runWithActivity { activity: FragmentActivity -> verifyPhotoResultLauncher.launch(VerifyPhotoActivity.createIntent(activity, VerifyPhotoActivity.FromScreen.ME)) }
            } else if (view === mBinding.btnPeopleILiked) {
                runWithActivity { activity: FragmentActivity ->
                    if (activity is BaseActivity) {
                        activity.runOnUiThreadAction(object : BaseClickAction() {
                            override fun execute() {
                                startActivity(Intent(activity, PeopleILikedActivity::class.java))
                            }
                        })
                    }
                }
            } else if (view === mBinding.vpMedia) {
                runWithActivity { activity: FragmentActivity ->
                    if (activity is BaseActivity) {
                        activity.runOnUiThreadAction(object : BaseClickAction() {
                            override fun execute() {
                                startActivity(Intent(activity, MyProfilePreviewActivity::class.java))
                            }
                        })
                    }
                }
            } else if (view === mBinding.btnMyProfile) {
                runWithActivity { activity: FragmentActivity ->
                    if (activity is BaseActivity) {
                        activity.runOnUiThreadAction(object : BaseClickAction() {
                            override fun execute() {
                                startActivity(Intent(activity, MyProfileActivity::class.java))
                            }
                        })
                    }
                }
            }
        }
    }

    private fun showAppVersion() {
        mBinding.tvVersionName.text = String.format(Locale.getDefault(),
                "%s%s", getString(R.string.tw_setting_version_name), "7.10.0")
        mBinding.tvVersionCode.text = String.format(Locale.getDefault(), "%s%s",
                getString(R.string.tw_setting_version_code), "224")
    }

    /**
     * Returns early when the fragment is detached or its activity is finishing. The switch reads
     * the user that was passed in, but the badge, location and membership read the session user.
     */
    private fun updateUserState(user: User) {
        if (activity == null || requireActivity().isFinishing) return

        mBinding.swShowInFeedSearch.isChecked = !user.isFeedSearchHidden

        val actUser = SessionManager.getInstance().getCurrentUser()

        if (actUser != null) {
            // badge
            setBadgeCount(mBinding.tvEarnBadge, getEarnBadgeCount())

            // location
            updateLocation()

            // plus user
            updatePlusMembership(actUser)
        }
    }

    /**
     * There are three cases. A power account may show the sale banner when a sale is active and
     * hides the plus status. A lifetime member shows lifetime text. Anyone else shows an expiry
     * line only if plusExpireDate parses with the given pattern; otherwise these views are left as
     * they were.
     */
    private fun updatePlusMembership(actUser: User) {
        val context = context ?: return

        var canShowSaleBanner = false
        if (actUser.isPowerAccount) {
            canShowSaleBanner = FeedManager.getInstance().isSaleActive()
            mBinding.tvPlusStatus.visibility = View.GONE
        } else if (actUser.isLifetimeMember) {
            mBinding.tvDiscountReward.visibility = View.INVISIBLE
            mBinding.tvPlusStatus.visibility = View.VISIBLE
            mBinding.tvPlusStatus.text = getString(R.string.tw_pa_lifetime_membership)
        } else {
            val expireDate = DateFormatter.parse(
                    actUser.plusExpireDate, "yyyy-MM-dd'T'HH:mm:ssZZZZZ")
            if (expireDate != null) {
                mBinding.tvDiscountReward.visibility = View.INVISIBLE
                mBinding.tvPlusStatus.visibility = View.VISIBLE
                mBinding.tvPlusStatus.text = getString(R.string.tw_plus_me_expired,
                        DateFormatter.format(expireDate, "MMM dd, yyyy"))
            }
        }

        // The banner's action callback runs this method again, so the banner is rebuilt from the
        // current session user.
        if (canShowSaleBanner) {
            mBinding.tvSaleOffer.visibility = View.VISIBLE
            val campaign = FeedManager.getInstance().getSaleEventCampaign()
            saleBanner?.release()
            saleBanner = SaleOfferBanner(WeakReference(getContext()),
                    campaign.getBannerText(),
                    object : SaleOfferBanner.SaleOfferListener {
                        override fun onSaleOfferAction() {
                            // refresh banner
                            val user = SessionManager.getInstance().getCurrentUser()
                            updatePlusMembership(user)
                        }
                    }, mBinding.tvSaleOffer,
                    context.getString(R.string.tw_sale_event_special_offer))
            saleBanner!!.show()
        } else {
            mBinding.tvSaleOffer.visibility = View.GONE
        }
    }

    /**
     * Starts hidden, and is shown only for power accounts with a non-empty reward list and no
     * active sale. Each active reward whose source is "power_account" overwrites the text, so with
     * two such rewards the second one's description is shown.
     */
    private fun updateDiscountReward() {
        mBinding.tvDiscountReward.visibility = View.GONE
        val user = SessionManager.getInstance().getCurrentUser()
        if (user != null && user.isPowerAccount
                && user.getDiscountRewards() != null && user.getDiscountRewards().isNotEmpty()) {

            if (FeedManager.getInstance().isSaleActive()) {
                return
            }

            for (reward in user.getDiscountRewards()) {
                if (reward.isActive && "power_account" == reward.source) {
                    mBinding.tvDiscountReward.visibility = View.VISIBLE
                    mBinding.tvDiscountReward.text = reward.description
                }
            }
        }
    }

    /**
     * Refreshes state, verification and discount without touching the media pager.
     */
    private fun refreshUserPanel(user: User) {
        updateUserState(user)
        refreshVerificationStatus()
        updateDiscountReward()
    }

    private fun refreshAll(user: User) {
        refreshUserPanel(user)
        loadMedia()
    }

    private fun refreshVerificationStatus() {
        runWithActivity { activity: FragmentActivity -> updateVerificationStatus(activity) }
    }

    /**
     * Verified users get the check mark, the verified-account row and the online switch, which is
     * synced from userSetting when that is non-null. Unverified users see the verify prompt. A
     * rejected result shows the rejected text and icon. An approved result hides the prompt only
     * when photo verification is required; otherwise the text is left as it was. A missing or
     * pending result shows the not-verified text.
     */
    private fun updateVerificationStatus(activity: FragmentActivity) {
        val user = SessionManager.getInstance().getCurrentUser()
        user?.let {
            if (user.isVerified) {
                mBinding.layoutVerifyPhoto.visibility = View.GONE
                mBinding.ivVerified.visibility = View.VISIBLE

                // verified account
                mBinding.layoutVerifiedAccount.visibility = View.VISIBLE
                val setting = user.userSetting
                if (setting != null) {
                    mBinding.swOnlineStatus.isChecked = setting.isOnlineStatusVisible
                }
                mBinding.tvOnlineStatus.visibility = View.VISIBLE
            } else {
                mBinding.layoutVerifyPhoto.visibility = View.VISIBLE
                mBinding.ivVerified.visibility = View.GONE

                // verified account
                mBinding.layoutVerifiedAccount.visibility = View.GONE
                mBinding.tvOnlineStatus.visibility = View.GONE
                val verificationResult = user.verificationResult
                if (verificationResult != null && !verificationResult.isPending) {
                    if (verificationResult.isRejected) {
                        mBinding.tvVerifyPhotoStatus.text = getString(R.string.tw_verify_photo_me_rejected)
                        mBinding.tvVerifyPhotoStatus.setCompoundDrawablesWithIntrinsicBounds(
                                ContextCompat.getDrawable(activity, R.drawable.verify_photo_rejected), null,
                                ContextCompat.getDrawable(activity, R.drawable.tw_arrow_me), null)
                    } else if (user.isPhotoVerificationRequired && verificationResult.isApproved) {
                        mBinding.layoutVerifyPhoto.visibility = View.GONE
                    }
                } else {
                    mBinding.tvVerifyPhotoStatus.text = getString(R.string.tw_verify_photo_me_not_verified)
                    mBinding.tvVerifyPhotoStatus.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            ContextCompat.getDrawable(activity, R.drawable.tw_arrow_me), null)
                }
            }
        }
    }

    private fun tintSwitches() {
        ViewUtils.tintView(context, mBinding.swShowInFeedSearch, R.color.tw_primaryColor)
        ViewUtils.tintView(context, mBinding.swOnlineStatus, R.color.tw_primaryColor)
    }

    /**
     * The location text is always replaced for a signed-in user, but name and age change only when
     * displayName is non-empty. The age is the current year minus the birth year, so a birth year
     * 30 years back shows ", 30".
     */
    private fun updateLocation() {
        val locationString = AppConfig.getInstance()
                .getLocation(context?.applicationContext)
        val user = SessionManager.getInstance().getCurrentUser()
        if (user != null) {

            if (!TextUtils.isEmpty(user.displayName)) {
                mBinding.tvName.text = user.displayName
                mBinding.tvAge.text = String.format(
                        Locale.getDefault(), ", %s", DateFormatter.currentYear() - user.getBirthYear())
            }

            mBinding.tvLocation.text = locationString
        }
    }

    /**
     * On OK, the badge is recomputed, and a MainActivity host reloads the reward points for the
     * session user's id.
     */
    private fun onGetCoinResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val user = SessionManager.getInstance().getCurrentUser()
            setBadgeCount(mBinding.tvEarnBadge, getEarnBadgeCount())

            // update reward in main activity
            if (activity is MainActivity && user != null) {
                (activity as MainActivity).setUserRewardPoints(user.id)
            }
        }
    }

    /**
     * Only an OK result redraws the verification section; other results leave it unchanged.
     */
    private fun onVerifyPhotoResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            refreshVerificationStatus()
        }
    }

    companion object {
        /**
         * Takes no arguments; any collaborators are set afterwards, such as through
         * setEditProfileListener.
         */
        fun newInstance(): MeFragment {
            return MeFragment()
        }
    }
}
