/*
 * Hosts the sequence of intro pages: a ViewPager of IntroPageFragment children, a dot indicator,
 * and skip-all and next controls whose presence depends on app settings. onActivityCreated wires
 * the adapter and page listener, then asks IntroPresenter to load items; the presenter answers
 * through showItems, showPage and finishIntro. Each showPage call updates the dots, next controls
 * and skip-all button for that position. The current position goes through the presenter when
 * state is saved and restored. Finishing sets a result and closes the host only when it is a
 * LoaderIntroActivity.
 */
package com.pritelor.screen.intro;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.core.fragment.MVPAzimovFragmentImpl;
import com.pritelor.core.view.DotIndicatorView;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.model.IntroItem;
import com.selbero.azimov.model.IntroItem.IntroPage;
import com.selbero.azimov.model.IntroItem.IntroType;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.ViewUtils;

import app.callback.CallbackBase;
import app.config.SettingsKt;

import java.io.Serializable;
import java.util.List;

/**
 * Fragment hosting the intro page sequence. Displays a {@link ViewPager}
 * driven by {@link IntroPagerAdapter}, a {@link DotIndicatorView}, and
 * next/skip navigation controls.
 */
public class IntroPagerFragment extends MVPAzimovFragmentImpl<IntroPresenter>
        implements IntroView {

    private TextView skipView;
    private TextView nextButton;
    private ImageView nextIcon;
    private DotIndicatorView dotIndicator;
    private ViewPager pager;
    private IntroPagerAdapter adapter;

    private void hideSkipButton() {
        skipView.setVisibility(View.INVISIBLE);
    }

    /**
     * With the setting off, the button keeps whatever visibility the layout gave it.
     */
    private void showSkipButton() {
        if (SettingsKt.isIntroSkipAllEnabled()) {
            skipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Skip-all is hidden when the given position is the last one, or when the presenter's current
     * item, not the given position, is mandatory. Example: with three visible items, position 2
     * equals getLastPosition and hides it.
     */
    private void updateSkipVisibility(int position) {
        IntroPresenter presenter = presenter();
        boolean showSkip = !(presenter.isLastPage() ||
                position == presenter.getLastPosition());
        if (showSkip) {
            showSkipButton();
        } else {
            hideSkipButton();
        }
    }

    /**
     * Used when the negative-button setting is off or the current item gets no next control.
     */
    private void hideNextControls() {
        nextIcon.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.GONE);
    }

    private void onSkipClicked(View view) {
        presenter().skipToEnd();
    }

    /**
     * The next control counts as finishing the current page, so the presenter moves past it
     * without refiltering.
     */
    private void onNextClicked(View view) {
        presenter().advance();
    }

    private void loadItems() {
        presenter().loadItems();
    }

    /**
     * The page kind goes under ARG_PAGE, the key createPresenter reads.
     */
    public static IntroPagerFragment newInstance(@NonNull IntroPage introPage) {
        Bundle args = new Bundle();
        // store the intro page
        args.putSerializable("ARG_PAGE", introPage);
        IntroPagerFragment fragment = new IntroPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The presenter's position is set before showPage because updateSkipVisibility reads it
     * through isLastPage.
     */
    private void onPageSelected(int index) {
        presenter().setPosition(index);
        showPage(index);
    }

    /**
     * The next control shows only for non-PLAIN, non-mandatory items with the negative-button
     * setting on: as an icon when the item has no skip text, otherwise as a button with that text.
     * A position with no item, such as 0 in an empty list, finishes the intro.
     */
    private void updateNextControls(int position) {
        IntroItem intro = adapter.getIntroItem(position);
        if (intro != null) {
            String nextLabel = intro.getActionSkip();
            if (intro.getType() != IntroType.PLAIN && SettingsKt.isIntroBottomBarNegativeButtonEnabled() && !intro.isMandatory()) {
                if (TextUtils.isEmpty(nextLabel) || IntroType.PLAIN == intro.getType()) {
                    // icon skip
                    nextIcon.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.GONE);
                } else {
                    nextIcon.setVisibility(View.GONE);
                    nextButton.setVisibility(View.VISIBLE);
                    nextButton.setText(nextLabel);
                }
            } else {
                hideNextControls();
            }
        } else {
            finishIntro();
        }
    }

    /**
     * Runs after onViewCreated, which found the widgets used here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View root = getView();
        // set the background color
        ThemeUtils.DrawableBuilder builder = ThemeUtils.DrawableBuilder.of(getContext());
        builder.setColor(StringIds.introBackground);
        ViewUtils.setBackground(root, builder.build());
        // The skip-all listener is set only under the same setting that lets showSkipButton make
        // it visible.
        if (SettingsKt.isIntroSkipAllEnabled()) {
            skipView.setOnClickListener(this::onSkipClicked);
        }
        if (SettingsKt.isIntroBottomBarNegativeButtonEnabled()) {
            View.OnClickListener listener = this::onNextClicked;
            nextButton.setOnClickListener(listener);
            nextIcon.setOnClickListener(listener);
        } else {
            hideNextControls();
        }
        // The child fragment manager makes the page fragments belong to this fragment.
        adapter = new IntroPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        dotIndicator.setViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                IntroPagerFragment.this.onPageSelected(position);
            }
        });
        // Items load on a disk thread and return through showItems, which needs the adapter set
        // above.
        loadItems();
    }

    /**
     * The saved position is restored before any items load, so the first showItems opens on that
     * page.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntroPresenter presenter = presenter();
        presenter.restoreState(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds3.layoutIntroPager, container, false);
    }

    @Override
    public void showPage(int position) {
        dotIndicator.setCurrentItem(position);
        updateNextControls(position);
        updateSkipVisibility(position);
    }

    /**
     * True while the presenter's current item is mandatory; false for an empty list.
     */
    @Override
    public boolean isChecked() {
        return presenter().isLastPage();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        IntroPresenter presenter = presenter();
        presenter.saveState(outState);
    }

    /**
     * Result code 342 is set only under LoaderIntroActivity; under any other activity this does
     * nothing.
     */
    @Override
    public void finishIntro() {
        Activity activity = getActivity();
        if (activity instanceof LoaderIntroActivity) {
            // completed
            activity.setResult(342);
            activity.finish();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        skipView = view.findViewById(ResourceIds2.skipAll);
        nextButton = view.findViewById(ResourceIds2.nextText);
        nextIcon = view.findViewById(ResourceIds2.nextIcon);
        dotIndicator = view.findViewById(ResourceIds2.dotIndicator);
        pager = view.findViewById(ResourceIds2.introPager);
    }

    /**
     * A type check instead of a cast turns a missing or foreign ARG_PAGE into a null page, for
     * which loadItems does nothing; getArguments itself must be non-null.
     */
    @Override
    protected IntroPresenter createPresenter() {
        // get type
        Serializable serializable = getArguments().getSerializable("ARG_PAGE");
        IntroPage introPage = serializable instanceof IntroPage ? (IntroPage) serializable : null;
        return new IntroPresenter(introPage);
    }

    /**
     * getCurrentPosition clamps a restored position that the new list is too short for.
     */
    @Override
    public void showItems(List<IntroItem> items) {
        adapter.setItems(items);
        showPage(presenter().getCurrentPosition());
    }

    @Override
    protected boolean shouldRetainPresenter() {
        return false;
    }

    @Override
    @NonNull
    protected CallbackBase createCallback() {
        return asView();
    }

    protected IntroView asView() {
        return this;
    }
}
