/*
 * Turns a layout resource id into a new binding for a view that is already inflated, with one case
 * per layout, each passing the view to that binding's constructor. The binding classes come from
 * several packages: this one, app.databinding, app.feed.databinding, bindings and kc. Many layout
 * names differ from their class names; for example, activity_login maps to LoginBinding and
 * app_bar_main to ActivityMainBinding, so a class cannot be derived from its layout name. Each
 * call builds a fresh binding, whose views are looked up once in its constructor.
 */
package databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;

import app.databinding.ConfirmSheetBinding;
import app.databinding.FeedMediaBinding;
import app.databinding.FeedMediaItemBinding;
import app.databinding.FragmentMainTabsBinding;
import app.databinding.FragmentMediaPreviewBinding;
import app.databinding.MeBinding;
import app.databinding.MyProfileMediasBinding;
import app.databinding.SpendRuleItemBinding;
import app.feed.databinding.FeedMediaVideoBinding;
import bindings.ConfettiDialogBinding;
import bindings.ConfirmDialogBinding2;
import bindings.DiscountExpiredDialogBinding;
import bindings.FragmentMeetCardBinding;
import bindings.FragmentPlaceSearchBinding;
import bindings.PowerFilterDialogBinding;
import bindings.UserInfoDialogBinding;
import kc.ActivityMainBinding;
import kc.ActivityPlaceSearchBinding;
import kc.ActivityRandomRewardBinding;
import kc.BannedBinding;
import kc.ConfirmDialogBinding;
import kc.FragmentRewardBinding;
import kc.LoginBinding;
import kc.MyProfileBinding;
import kc.NotificationsBinding;
import kc.RemindInfoDialogBinding;

/** The app's map from a layout to its binding class, which DataBindingUtil consults. */
public class DataBinderMapperImpl {
    /** Null for a layout that has no binding class. */
    public static ViewDataBinding getDataBinder(View view, int layoutId) {
        // Switching on R ids works only because they are compile-time constants in an application
        // module; in a library module R fields are not final, and these case labels would not
        // compile.
        switch (layoutId) {
            // Cases run in alphabetical order of layout name. Two cases with the same id value
            // would not compile, so each layout maps to exactly one binding.
            case R.layout.activity_account_settings:
                return new ActivityAccountSettingsBinding(view);
            case R.layout.activity_banned:
                return new BannedBinding(view);
            case R.layout.activity_code_of_conduct:
                return new ActivityCodeOfConductBinding(view);
            case R.layout.activity_forgot_password:
                return new ForgotPasswordBinding(view);
            case R.layout.activity_inbox_blocked_users:
                return new InboxBlockedUsersActivityBinding(view);
            case R.layout.activity_input_location:
                return new InputLocationActivityBinding(view);
            case R.layout.activity_language_setting:
                return new ActivityLanguageSettingBinding(view);
            case R.layout.activity_login:
                return new LoginBinding(view);
            case R.layout.activity_media_viewer:
                return new MediaViewerBinding(view);
            case R.layout.activity_my_fans:
                return new MyFansActivityBinding(view);
            case R.layout.activity_my_profile:
                return new MyProfileBinding(view);
            case R.layout.activity_notifications:
                return new NotificationsBinding(view);
            case R.layout.activity_place_search:
                return new ActivityPlaceSearchBinding(view);
            case R.layout.activity_privacy_policy:
                return new ActivityPrivacyPolicyBinding(view);
            case R.layout.activity_push_notification_config:
                return new PushNotificationConfigBinding(view);
            case R.layout.activity_random_reward:
                return new ActivityRandomRewardBinding(view);
            case R.layout.activity_reset_password:
                return new ResetPasswordBinding(view);
            case R.layout.activity_term_conditions:
                return new ActivityTermConditionsBinding(view);
            case R.layout.activity_tutorial:
                return new ActivityTutorialBinding(view);
            case R.layout.activity_verify_photo:
                return new VerifyPhotoBinding(view);
            case R.layout.activity_who_viewed_me:
                return new WhoViewedMeActivityBinding(view);
            // app_bar_main is bound with kc.ActivityMainBinding rather than with a class named
            // after the layout.
            case R.layout.app_bar_main:
                return new ActivityMainBinding(view);
            case R.layout.coin_package_item:
                return new CoinPackageItemBinding(view);
            case R.layout.confetti_dialog:
                return new ConfettiDialogBinding(view);
            case R.layout.confirm_dialog:
                return new ConfirmDialogBinding(view);
            // confirm_dialog_fragment uses ConfirmDialogBinding2 from the bindings package, which
            // is a separate class from the kc.ConfirmDialogBinding mapped for confirm_dialog just
            // above.
            case R.layout.confirm_dialog_fragment:
                return new ConfirmDialogBinding2(view);
            case R.layout.confirm_sheet:
                return new ConfirmSheetBinding(view);
            case R.layout.dialog_delete_account:
                return new DialogDeleteAccountBinding(view);
            case R.layout.dialog_free_chat_confirm:
                return new DialogFreeChatConfirmBinding(view);
            // The bare name refers to MediaPreviewBinding in this package, which is the class
            // whose own inflate method also uses dialog_media_preview.
            case R.layout.dialog_media_preview:
                return new MediaPreviewBinding(view);
            case R.layout.dialog_out_of_coin:
                return new DialogOutOfCoinBinding(view);
            case R.layout.dialog_random_offer_discount_expired:
                return new DiscountExpiredDialogBinding(view);
            case R.layout.dialog_remind_info:
                return new RemindInfoDialogBinding(view);
            case R.layout.dialog_status:
                return new DialogStatusBinding(view);
            case R.layout.dialog_under_maintenance:
                return new DialogUnderMaintenanceBinding(view);
            case R.layout.dialog_unlock_fan_confirm:
                return new DialogUnlockFanConfirmBinding(view);
            case R.layout.feed_media:
                return new FeedMediaBinding(view);
            case R.layout.feed_media_item:
                return new FeedMediaItemBinding(view);
            case R.layout.feed_media_video:
                return new FeedMediaVideoBinding(view);
            case R.layout.fragment_feed_video:
                return new FragmentFeedVideoBinding(view);
            case R.layout.fragment_main_tabs:
                return new FragmentMainTabsBinding(view);
            case R.layout.fragment_media_preview:
                return new FragmentMediaPreviewBinding(view);
            case R.layout.fragment_meet_card:
                return new FragmentMeetCardBinding(view);
            case R.layout.fragment_place_search:
                return new FragmentPlaceSearchBinding(view);
            case R.layout.fragment_reward:
                return new FragmentRewardBinding(view);
            case R.layout.me:
                return new MeBinding(view);
            case R.layout.media_preview:
                // Written fully qualified to reach the app.databinding class of the same simple
                // name, because the bare name here means this package's MediaPreviewBinding.
                return new app.databinding.MediaPreviewBinding(view);
            case R.layout.my_profile_medias:
                return new MyProfileMediasBinding(view);
            case R.layout.online_users:
                return new OnlineUsersBinding(view);
            case R.layout.photo_fragment:
                return new PhotoFragmentBinding(view);
            case R.layout.power_filter_dialog:
                return new PowerFilterDialogBinding(view);
            case R.layout.spend_rule_item:
                return new SpendRuleItemBinding(view);
            case R.layout.user_info_dialog:
                return new UserInfoDialogBinding(view);
            // A new binding class needs its own case; without one, this method returns null for
            // its layout. LayoutToolbarBinding and LayoutVideosLockedBinding are not created here,
            // because InboxBlockedUsersActivityBinding and FragmentFeedVideoBinding build them
            // around their included views.
            default:
                return null;
        }
    }
}
