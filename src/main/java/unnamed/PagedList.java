/*
 * Drives one RecyclerView list through a single RotationDelayTask slot. load clears the list, in
 * mode 2 may first fetch and ready the search page, then runs fetchFirstPage in the background and
 * shows the result on the main thread. The subclass's fetch methods give the parser this object as
 * callback, and the parser stores results through setPage. The done step then reads page.
 * Scrolling near the end calls loadNextPage, which shows a null loading row until the next page
 * arrives. Every new task cancels the previous one, so only the latest load shows results.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenletra.floatviewer2.R;
import com.zenletra.floatviewer2.model.PlaylistObject;
import com.zenletra.floatviewer2.model.VideoObject;

import java.util.ArrayList;

/**
 * One online list of a tab: the first page, then the next page whenever the list scrolls near its
 * end, in the mode the settings hold (1 = the parser service, 2 = on the device; any other value
 * loads nothing). An empty first page shows "No result". The parser's callbacks land on this
 * object (setPage).
 */
public abstract class PagedList<T> extends RecyclerView.OnScrollListener
        implements YoutubeResultParser.VideoCallback, YoutubeResultParser.PlaylistCallback {
    public final Activity activity;
    public final AppSettings settings;
    public final RowAdapter<T> adapter;
    public final RecyclerView recyclerView;
    public final ProgressBar progressBar;
    public final View emptyView;
    public RotationDelayTask loadTask;
    public ArrayList<T> page = new ArrayList<>();
    /** A search address: in mode 2 its page is fetched and readied before fetchFirstPage parses pageHtml. */
    public String url;
    public String pageHtml;
    public String nextPageUrl;
    /** True while a page loads and once there is no next page; scrolling then requests nothing. */
    public boolean isLoading = true;
    /**
     * Rows from the end that trigger the next page. With 20 items and the last visible row at
     * position 15, 20 <= 15 + 5 holds and loading starts.
     */
    public int loadThreshold = 5;

    public PagedList(Activity activity, View root, RowAdapter<T> adapter) {
        this.activity = activity;
        this.adapter = adapter;
        settings = new AppSettings(activity);
        recyclerView = root.findViewById(R.id.recycle_view);
        // onScrolled casts the layout manager to LinearLayoutManager, so it must stay one.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        // The list registers itself as scroll listener, so the RecyclerView keeps this object
        // alive even when its creator drops the reference.
        recyclerView.addOnScrollListener(this);
        progressBar = root.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        emptyView = root.findViewById(R.id.view_empty);
        emptyView.setVisibility(View.GONE);
        ((TextView) root.findViewById(R.id.txt_empty)).setText("No result");
    }

    /** In the background: asks the parser for the first page in this mode. */
    public abstract void fetchFirstPage(int mode);

    /** In the background: asks the parser for the page at next. */
    public abstract void fetchNextPage(int mode, String next);

    /**
     * The cast is unchecked. Callers must pass items of this list's T, as onVideosLoaded and
     * onPlaylistsLoaded do for the matching subclass.
     */
    public void setPage(ArrayList<?> items, String next) {
        page = (ArrayList<T>) items;
        nextPageUrl = next;
    }

    @Override
    public void onVideosLoaded(ArrayList<VideoObject> videos, String next) {
        setPage(videos, next);
    }

    @Override
    public void onPlaylistsLoaded(ArrayList<PlaylistObject> playlists, String next) {
        setPage(playlists, next);
    }

    /** Empties the list and stops any load. */
    public void clear() {
        // cancel only sets a flag, so a running background step still finishes, but its result is
        // dropped.
        if (loadTask != null) loadTask.cancel();
        loadTask = null;
        // Setting isLoading here stops scrolling from requesting pages until a new first page is
        // shown.
        isLoading = true;
        nextPageUrl = null;
        page = new ArrayList<>();
        adapter.setItems(new ArrayList<T>());
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    public void load() {
        clear();
        progressBar.setVisibility(View.VISIBLE);
        final int mode = settings.getLoadMode();
        // In mode 2 with an address, the page is fetched into pageHtml in the background, then
        // readied by readyPage. Without an address, mode 2 parses at once with whatever pageHtml
        // holds.
        if (mode == 2 && url != null) {
            run(new Runnable() {
                @Override
                public void run() {
                    pageHtml = ContentPacker.fetchPage(activity, url);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // loadTask here is the fetch task itself. It is passed along so readyPage can
                    // tell whether a later load or clear has replaced it.
                    readyPage(loadTask);
                }
            });
        } else {
            loadFirstPage(mode);
        }
    }

    /**
     * Normalizes pageHtml through PageLoader. If task is still the current loadTask, it stores the
     * result and starts the mode-2 first page, which replaces loadTask with a new task.
     */
    public void readyPage(final RotationDelayTask task) {
        new PageLoader(activity).loadPage(pageHtml, new YoutubeResultParser.UrlCallback() {
            @Override
            public void onPageLoaded(final String html) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A newer load or a clear has replaced the task: this page is stale.
                        if (task != loadTask) return;
                        pageHtml = html;
                        loadFirstPage(2);
                    }
                });
            }
        });
    }

    public void loadFirstPage(final int mode) {
        run(new Runnable() {
            @Override
            public void run() {
                fetchFirstPage(mode);
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread once fetchFirstPage returns and shows whatever page
                // holds at that moment. Clearing isLoading here is what lets scrolling request the
                // next page.
                progressBar.setVisibility(View.GONE);
                adapter.setItems(page);
                emptyView.setVisibility(page.size() > 0 ? View.GONE : View.VISIBLE);
                isLoading = false;
            }
        });
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // isLoading is set before loadNextPage so further scroll events cannot start a second
        // load.
        if (!isLoading && layoutManager.getItemCount() <= layoutManager.findLastVisibleItemPosition() + loadThreshold) {
            isLoading = true;
            loadNextPage();
        }
    }

    public void loadNextPage() {
        // With no next page, isLoading stays true, so scrolling never asks again.
        if (TextUtils.isEmpty(nextPageUrl)) return;
        final int mode = settings.getLoadMode();
        final String next = nextPageUrl;
        // items is the adapter's own list, so adding and removing the loading row changes the
        // shown rows directly.
        final ArrayList<T> items = adapter.getItems();
        // the loading row, removed when the page arrives
        items.add(null);
        // The insert notice is posted rather than sent at once, because this runs inside a scroll
        // callback, where RecyclerView rejects adapter changes.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemInserted(items.size() - 1);
            }
        });
        // A fresh page, so the done step appends only what this request delivers.
        page = new ArrayList<>();
        run(new Runnable() {
            @Override
            public void run() {
                fetchNextPage(mode, next);
            }
        }, new Runnable() {
            @Override
            public void run() {
                // The loading row is the last item. With 20 rows plus the loader the size is 21;
                // removing index 20 leaves 20, which is also the index reported as removed.
                items.remove(items.size() - 1);
                adapter.notifyItemRemoved(items.size());
                adapter.appendItems(page);
                isLoading = false;
            }
        });
    }

    public void run(final Runnable background, final Runnable done) {
        // One task per list: starting a new one cancels the last, whose done step then never runs.
        if (loadTask != null) loadTask.cancel();
        loadTask = new RotationDelayTask(activity) {
            @Override
            public void doInBackground() {
                background.run();
            }

            @Override
            public void onPostExecute() {
                // done runs after the base onPostExecute, on the main thread, and only if this
                // task was not cancelled.
                super.onPostExecute();
                done.run();
            }
        };
        loadTask.start();
    }
}
