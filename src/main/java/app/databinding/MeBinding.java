/*
 * Holds the views of the me layout: a media pager with placeholder and indicator, name, age,
 * verification and location texts, switches for online status and feed-search visibility, and
 * buttons for profile editing, liked people, the power account, coins and account settings. Each
 * view is found once by id in the constructor. Nothing is filled in here; the screen's own code
 * sets text, visibility and listeners.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.views.LockableScrollView;

public class MeBinding extends ViewDataBinding {
    /**
     * The scroller is the app's LockableScrollView type, not a plain scroll view.
     */
    public final LockableScrollView scrollContainer;
    /**
     * The pager, the placeholder image and the text indicator are separate views, so the screen
     * can show one in place of another.
     */
    public final ViewPager2 vpMedia;
    public final ImageView ivAvatarPlaceholder;
    public final TextView tvMediaIndicator;
    public final TextView tvName;
    public final TextView tvAge;
    public final ImageView ivVerified;
    public final TextView tvLocation;
    public final TextView tvOnlineStatus;
    public final LinearLayout layoutVerifiedAccount;
    /**
     * These two SwitchCompat toggles need their change listeners set by whoever holds the binding.
     */
    public final SwitchCompat swOnlineStatus;
    public final LinearLayout layoutVerifyPhoto;
    public final TextView tvVerifyPhotoStatus;
    public final SwitchCompat swShowInFeedSearch;
    public final Button btnEditProfile;
    public final Button btnEditProfileInfo;
    public final Button btnMyProfile;
    public final Button btnPeopleILiked;
    public final Button btnPowerAccount;
    /**
     * These four status texts stand beside the buttons and are set separately from them.
     */
    public final TextView tvPlusStatus;
    public final TextView tvDiscountReward;
    public final TextView tvSaleOffer;
    public final Button btnGetCoins;
    public final TextView tvEarnBadge;
    public final Button btnAccountSettings;
    /**
     * Version name and version code have separate text views.
     */
    public final TextView tvVersionName;
    public final TextView tvVersionCode;

    /**
     * Runs one independent findViewById per field against root, so their order does not matter.
     * Any id the me layout lacks leaves that field null instead of failing here.
     */
    public MeBinding(View root) {
        super(root);
        scrollContainer = root.findViewById(R.id.scrollContainer);
        vpMedia = root.findViewById(R.id.vpMedia);
        ivAvatarPlaceholder = root.findViewById(R.id.ivAvatarPlaceholder);
        tvMediaIndicator = root.findViewById(R.id.tvMediaIndicator);
        tvName = root.findViewById(R.id.tvName);
        tvAge = root.findViewById(R.id.tvAge);
        ivVerified = root.findViewById(R.id.ivVerified);
        tvLocation = root.findViewById(R.id.tvLocation);
        tvOnlineStatus = root.findViewById(R.id.tvOnlineStatus);
        layoutVerifiedAccount = root.findViewById(R.id.layoutVerifiedAccount);
        swOnlineStatus = root.findViewById(R.id.swOnlineStatus);
        layoutVerifyPhoto = root.findViewById(R.id.layoutVerifyPhoto);
        tvVerifyPhotoStatus = root.findViewById(R.id.tvVerifyPhotoStatus);
        swShowInFeedSearch = root.findViewById(R.id.swShowInFeedSearch);
        btnEditProfile = root.findViewById(R.id.btnEditProfile);
        btnEditProfileInfo = root.findViewById(R.id.btnEditProfileInfo);
        btnMyProfile = root.findViewById(R.id.btnMyProfile);
        btnPeopleILiked = root.findViewById(R.id.btnPeopleILiked);
        btnPowerAccount = root.findViewById(R.id.btnPowerAccount);
        tvPlusStatus = root.findViewById(R.id.tvPlusStatus);
        tvDiscountReward = root.findViewById(R.id.tvDiscountReward);
        tvSaleOffer = root.findViewById(R.id.tvSaleOffer);
        btnGetCoins = root.findViewById(R.id.btnGetCoins);
        tvEarnBadge = root.findViewById(R.id.tvEarnBadge);
        btnAccountSettings = root.findViewById(R.id.btnAccountSettings);
        tvVersionName = root.findViewById(R.id.tvVersionName);
        tvVersionCode = root.findViewById(R.id.tvVersionCode);
    }

    public static MeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates the me layout through DataBindingUtil; attachToParent decides whether the new
        // view is added to parent.
        return DataBindingUtil.inflate(inflater, R.layout.me, parent, attachToParent);
    }
}
