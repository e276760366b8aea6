/*
 * Shows beacon diagnostic rows as a scrolling list. onCreateView builds a RecyclerView and its
 * adapter in code, and onActivityCreated then asks the presenter to load. The presenter pushes the
 * finished row list back through onNext, which hands it to the adapter. The fragment itself is the
 * presenter's observer, returned as its callback.
 */
package app.beacon.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.fragment.MVPAzimovFragmentImpl;
import com.selbero.azimov.agenda.UiUtils;

import app.callback.CallbackBase;
import app.callback.ResultObserver;

import java.util.List;

public class SettingsFragment extends MVPAzimovFragmentImpl<SettingsPresenter> implements ResultObserver<List<Object>> {

    private SettingsAdapter adapter;

    private RecyclerView recyclerView;

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Loading starts here, after onCreateView has created the adapter that onNext writes to.
        presenter.load();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(getActivity());
        adapter = new SettingsAdapter();

        // 8 dp of padding on the left and right, converted to pixels; top and bottom stay 0.
        int padding = UiUtils.dpToPx(8);
        recyclerView.setPadding(padding, 0, padding, 0);
        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return recyclerView;
    }

    @Override
    protected CallbackBase createCallback() {
        return getViewCallback();
    }

    @Override
    protected SettingsPresenter createPresenter() {
        return new SettingsPresenter();
    }

    protected ResultObserver<List<Object>> getViewCallback() {
        return this;
    }

    @Override
    public void onNext(List<Object> list) {
        adapter.setItems(list);
    }

    @Override
    public void onSubscribe() {
    }

    @Override
    public void onError(Throwable throwable) {
    }

    @Override
    public void onComplete() {
    }
}
