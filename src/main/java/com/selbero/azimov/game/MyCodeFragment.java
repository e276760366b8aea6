/*
 * Shows the player's personal code both as text and as a QR image, for one MyCodeTab passed in
 * through the fragment arguments. When a GameTabEvent arrives for a tab with the same key, the new
 * tab replaces the old one and both views are redrawn. While the view does not exist, such events
 * are dropped.
 */
package com.selbero.azimov.game;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.agenda.ImageUtil;
import com.selbero.azimov.fragments.NavigationFragment2;
import com.selbero.azimov.model.ThemeUtils;

import com.squareup.otto.Subscribe;

public class MyCodeFragment extends NavigationFragment2 {

    /**
     * Set in onCreate and replaced by onGameTabUpdated; the view methods rely on it being
     * non-null.
     */
    private MyCodeTab tab;

    private void showCode(View v) {
        TextView codeView = (TextView) v.findViewById(R.id.my_code_text);
        codeView.setText(tab.getCode());
    }

    private void showQrCode(View v) {
        ImageView qrCodeView = (ImageView) v.findViewById(R.id.my_code_image);

        ThemeUtils.DimenBuilder gb = ThemeUtils.DimenBuilder.from(Controller.getInstance());
        gb.setDimenRes(R.dimen.game_qr_code_size);
        // The QR image is square, with its side taken from the game_qr_code_size dimension in
        // pixels.
        int size = gb.build();

        Drawable qrCode = ImageUtil.createQrDrawable(tab.getCode(), size, size);
        if (qrCode != null) {
            qrCodeView.setImageDrawable(qrCode);
            qrCodeView.setVisibility(View.VISIBLE);
        } else {
            // If no QR drawable could be made, the image is hidden and only the text code remains.
            qrCodeView.setVisibility(View.GONE);
        }
    }

    private void refreshViews(View v) {
        showQrCode(v);
        showCode(v);
    }

    public static MyCodeFragment newInstance(MyCodeTab tab) {
        MyCodeFragment frag = new MyCodeFragment();

        Bundle args = new Bundle();
        // Stored under the same key that onCreate reads back.
        args.putParcelable("ARG_GAME_TAB_MY_CODE", tab);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parcelable arguments are restored through MyCodeTab.CREATOR, so the tab survives the
        // fragment being recreated.
        tab = getArguments().getParcelable("ARG_GAME_TAB_MY_CODE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.game_fragment_my_code, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshViews(view);
    }

    @Override
    public boolean tracksOnCreate() {
        return true;
    }

    @Subscribe
    public void onGameTabUpdated(GameTabEvent e) {

        // When getView() returns null the event is dropped and the tab stays unchanged.
        View v = getView();
        if (v == null) {
            return;
        }

        // Only an event for this tab's key applies, and the new tab is then cast to MyCodeTab.
        if (tab.getKey().equals(e.getTab().getKey())) {
            tab = (MyCodeTab) e.getTab();
            refreshViews(v);
        }
    }
}
