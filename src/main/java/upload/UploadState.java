/*
 * A fragment whose view is a bare ListView of the session user's blocked users. They are fetched
 * from ApiClient on an io thread and added to an ArrayAdapter on the main thread. Tapping a row
 * opens a confirm dialog, and confirming calls the repository's unblockUser. On success the row is
 * removed and a toast is shown. Every subscription goes into one CompositeDisposable, which is
 * cleared when the view is destroyed.
 */
package upload;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;

import app.user.ApiClient;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import session.SessionManager;

/** The blocked-users list of the session user, by name, as the server has it; a tap asks, then unblocks. */
public class UploadState extends Fragment {
    public ViewModelProvider viewModelProvider;

    private final CompositeDisposable disposables = new CompositeDisposable();

    public static UploadState newInstance() {
        return new UploadState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ListView(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView is overridden so rows show getName() instead of the FeedUser string the default
        // adapter would show.
        ArrayAdapter<FeedUser> adapter = new ArrayAdapter<FeedUser>(view.getContext(), android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The cast holds because simple_list_item_1 is a single TextView.
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(getItem(position).getName());
                return row;
            }
        };
        User user = SessionManager.getInstance().getCurrentUser();
        // With no session user nothing is fetched and the list stays empty.
        if (user != null) {
            disposables.add(ApiClient.getInstance().getBlockedUsers(user.getId())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(adapter::addAll, Throwable::printStackTrace));
        }
        ListView list = (ListView) view;
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, item, position, id) -> {
            // The tapped user is captured here, so the later remove acts on that object even if
            // rows have shifted by then.
            FeedUser blocked = adapter.getItem(position);
            new AlertDialog.Builder(requireContext()).setMessage(R.string.tw_confirm_unblock_user)
                    .setPositiveButton(R.string.tw_unblock, (d, w) -> disposables.add(TwineApplication.getInstance()
                            .getAppComponent().getRepository().unblockUser(blocked.getId())
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(() -> {
                                adapter.remove(blocked);
                                Toast.makeText(getContext(), R.string.tw_unblock_successful, Toast.LENGTH_SHORT).show();
                            }, Throwable::printStackTrace)))
                    .setNegativeButton(android.R.string.cancel, null).show();
        });
    }

    @Override
    public void onDestroyView() {
        // clear disposes pending fetches and unblocks so their callbacks never touch the adapter
        // of a destroyed view. Unlike dispose, it leaves the composite usable when the view is
        // created again.
        disposables.clear();
        super.onDestroyView();
    }
}
