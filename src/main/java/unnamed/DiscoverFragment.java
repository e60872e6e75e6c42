/*
 * Shows one category's videos in a paged search list built on the inflated layout, starting from
 * the first entry of the category_urls array. loadCategory can be called before the view exists;
 * it then only stores the address, which onCreateView loads.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zenletra.floatviewer2.R;

/**
 * The Top tab: the videos of the chosen category (a site search address), category 0 at start.
 */
public class DiscoverFragment extends Fragment {
    public PagedList list;
    public String categoryUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_list, container, false);
        list = new SearchVideoList(getActivity(), root);
        if (categoryUrl == null) categoryUrl = getResources().getStringArray(R.array.category_urls)[0];
        loadCategory(categoryUrl, null);
        return root;
    }

    public void loadCategory(String url, String title) {
        categoryUrl = url;
        // Before onCreateView the list is null, so the address waits in categoryUrl.
        if (list == null) return;
        list.url = url;
        list.load();
    }
}
