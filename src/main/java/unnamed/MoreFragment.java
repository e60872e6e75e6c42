/*
 * A tab that stacks two child fragments, history and favorites, in two containers and shows one at
 * a time by switching visibility, so both keep their state while hidden. The two text buttons
 * switch between them and are colored to mark the active one; any other clicked view opens the
 * playlists screen. canExit lets the host use one Back press to go from favorites to history.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenletra.floatviewer2.R;
import com.zenletra.floatviewer2.ui.MyPlaylistActivity;

/**
 * The More tab: watch history (shown first) and favorites as child fragments, and a way into
 * MyPlaylistActivity. Back leaves the favorites for the history before the app may exit.
 */
public class MoreFragment extends Fragment implements View.OnClickListener {
    public View historyView;
    public View favoritesView;
    public TextView historyButton;
    public TextView favoritesButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_more, container, false);
        historyView = rootView.findViewById(R.id.more_history);
        favoritesView = rootView.findViewById(R.id.more_favorites);
        historyButton = rootView.findViewById(R.id.btn_more_history);
        favoritesButton = rootView.findViewById(R.id.btn_more_favorites);
        historyButton.setOnClickListener(this);
        favoritesButton.setOnClickListener(this);
        rootView.findViewById(R.id.btn_more_playlists).setOnClickListener(this);
        // Children are added only on first creation; after a restore the child fragment manager
        // brings them back itself, and adding again would stack duplicates.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.more_history, new HistoryFragment())
                    .add(R.id.more_favorites, new FavoritesFragment())
                    .commit();
        }
        // Every created view starts on the history, including after a restore.
        showFavorites(false);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_more_history) {
            showFavorites(false);
        } else if (id == R.id.btn_more_favorites) {
            showFavorites(true);
        } else {
            // Every clicked view other than the two tab buttons lands here, and the only other one
            // given this listener is the playlists button.
            startActivity(new Intent(getActivity(), MyPlaylistActivity.class));
        }
    }

    public void showFavorites(boolean show) {
        // The color style is read on every switch, so a changed style shows at the next tab
        // change.
        int color = new AppSettings(getActivity()).getColorStyle().getPrimaryColor();
        favoritesView.setVisibility(show ? View.VISIBLE : View.GONE);
        historyView.setVisibility(show ? View.GONE : View.VISIBLE);
        favoritesButton.setTextColor(show ? color : 0xFF757575);
        historyButton.setTextColor(show ? 0xFF757575 : color);
    }

    /**
     * True when Back may offer to exit; while the favorites are shown, Back returns to the
     * history instead.
     */
    public boolean canExit() {
        // Before the view exists favoritesView is null, and exiting is then allowed.
        if (favoritesView != null && favoritesView.getVisibility() == View.VISIBLE) {
            showFavorites(false);
            return false;
        }
        return true;
    }
}
