package app.recommendations.cell;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.emptyview.EmptyView;

/**
 * The recommendation list screen's presenter as its fragment drives it: list adapter, header,
 * empty view, bottom bar, and the fragment's lifecycle.
 */
public interface ListScreen {

    /** Told once whether a requested load succeeded. */
    interface LoadCallback {
        void onResult(boolean success);
    }

    boolean isLoading();

    BaseAdapter getAdapter();

    void onViewCreated(Bundle savedInstanceState);

    void addToGroup(ViewGroup headerPlaceholder);

    EmptyView createEmptyView();

    void setBottomBar(BottomBarView barView);

    void refresh();

    void onDestroyView();

    void onDestroy();

    void onSaveState(Bundle state);

    void onRestoreState(Bundle state);

    void onStart();

    void onPause();

    void onStop();
}
