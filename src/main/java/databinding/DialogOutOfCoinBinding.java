/*
 * Holds the views of the out-of-coin dialog: a cancel image, a LinearLayout for coin packages with
 * a loading ProgressBar, and a free options group. That group has coin texts and buttons for a
 * video, a survey and saying hi, all found by id at construction.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;

public class DialogOutOfCoinBinding extends ViewDataBinding {
    /**
     * An ImageView rather than a Button, unlike btnWatchVideo, btnSurvey and btnSayHi below.
     */
    public final ImageView btnCancel;
    public final LinearLayout layoutCoinPackages;
    public final ProgressBar progressLoading;
    public final LinearLayout layoutFreeOptions;
    public final TextView tvFreeCoins;
    public final Button btnWatchVideo;
    public final TextView tvVideoCoins;
    public final Button btnSurvey;
    public final Button btnSayHi;

    public DialogOutOfCoinBinding(View root) {
        super(root);
        btnCancel = root.findViewById(R.id.btnCancel);
        layoutCoinPackages = root.findViewById(R.id.layoutCoinPackages);
        progressLoading = root.findViewById(R.id.progressLoading);
        layoutFreeOptions = root.findViewById(R.id.layoutFreeOptions);
        tvFreeCoins = root.findViewById(R.id.tvFreeCoins);
        btnWatchVideo = root.findViewById(R.id.btnWatchVideo);
        tvVideoCoins = root.findViewById(R.id.tvVideoCoins);
        btnSurvey = root.findViewById(R.id.btnSurvey);
        btnSayHi = root.findViewById(R.id.btnSayHi);
    }
}
