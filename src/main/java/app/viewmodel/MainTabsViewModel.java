package app.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mingle.twine.models.eventbus.FeedUserFilterChanged;
import com.uber.autodispose.AutoDispose;

import org.greenrobot.eventbus.EventBus;

import app.base.AutoDisposeViewModel;
import app.storage.DataAccess;
import io.reactivex.Completable;
import rx.RxUtils;

/**
 * The home tabs' state: the selected tab, kept across view recreation, and the people search,
 * which drops the stored Meet deck so that the deck is built again from the server under the
 * user's current filters.
 */
public class MainTabsViewModel extends AutoDisposeViewModel {
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
    private final MutableLiveData<Throwable> errors = new MutableLiveData<>();
    private int selectedTab;

    public MainTabsViewModel(@NonNull Application application) {
        super(application);
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public LiveData<Throwable> getErrors() {
        return errors;
    }

    public void onSearchClicked() {
        loading.setValue(true);
        Completable.fromAction(DataAccess::clearFeedUsers)
                .compose(RxUtils.applySchedulers())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(() -> {
                    loading.setValue(false);
                    EventBus.getDefault().post(new FeedUserFilterChanged());
                }, e -> {
                    loading.setValue(false);
                    errors.setValue(e);
                });
    }
}
