/*
 * Loads the intro items for one page kind, tracks which are visible and where the user is, and
 * decides when the intro ends. loadItems reads the items on the disk executor, filters them and
 * posts both lists back to the main thread for the view. Navigation events from
 * IntroActionPresenter arrive on MainThreadBus while a view is attached; each moves past the
 * current item by sort order, either to another visible item or to finishIntro once the end is
 * passed.
 */
package com.pritelor.screen.intro;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.model.IntroItem;
import com.selbero.azimov.model.IntroItem.IntroPage;
import com.selbero.azimov.services.AppExecutors;

import com.squareup.otto.Subscribe;
import com.platform.core.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the lifecycle of introduction pages.
 */
class IntroPresenter extends BasePresenter<IntroView> {

    private final IntroPage introType;

    /**
     * allItems keeps the unfiltered list so enabled states can be checked again later;
     * visibleItems is what the pager shows.
     */
    private List<IntroItem> allItems = new ArrayList<>();
    private List<IntroItem> visibleItems = new ArrayList<>();
    private int currentPosition = 0;

    IntroPresenter(IntroPage introType) {
        this.introType = introType;
    }

    @NonNull
    private List<IntroItem> filterEnabled(@NonNull List<IntroItem> items) {
        List<IntroItem> result = new ArrayList<>();
        for (int i = 0; i < items.size(); ++i) {
            IntroItem item = items.get(i);
            if (item.getType().isEnabled()) {
                result.add(item);
                if (item.isMandatory()) {
                    // the last item was mandatory, do not include any further items
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Runs on the disk executor, so the fields are set by deliverItems on the main thread, not
     * here.
     */
    private void fetchItems() {
        List<IntroItem> allItems = IntroItem.loadForPage(introType);
        List<IntroItem> items = filterEnabled(allItems);
        UiUtils.runOnMainThread(() -> deliverItems(allItems, items));
    }

    /**
     * A result arriving after the view detached is dropped, leaving the fields unchanged.
     */
    private void deliverItems(
            @NonNull List<IntroItem> allItems,
            @NonNull List<IntroItem> items
    ) {
        IntroView view = getView();
        if (view != null) {
            this.allItems = allItems;
            this.visibleItems = items;
            view.showItems(items);
        }
    }

    /**
     * Marks the current item shown, then takes the index after the first new item with the same
     * sort order, or the index of the first one with a higher order. Example: current order 20
     * with new orders 10, 20, 30 gives 2; with 10, 30 it gives 1; if all new orders are lower it
     * stays 0. Past the last index, every item is marked shown and the intro finishes.
     */
    private void reconcilePosition(@NonNull List<IntroItem> newItems) {
        IntroView view = getView();
        if (view == null) {
            return;
        }
        int newPosition = 0;
        if (visibleItems != null && newItems != null) {
            // we need to match the current item by sort order
            IntroItem currentItem = visibleItems.get(getCurrentPosition());
            currentItem.markShown();
            int startSort = currentItem.getSortOrder();
            for (int i = 0; i < newItems.size(); ++i) {
                IntroItem item = newItems.get(i);
                int itemSort = item.getSortOrder();
                if (startSort == itemSort) {
                    newPosition = i + 1;
                    // compute new position
                    // this automatically handles skipping over the item that was just viewed
                    break;
                } else if (itemSort > startSort) {
                    newPosition = i;
                    break;
                }
            }
        }
        visibleItems = newItems;
        if (newPosition > getLastPosition()) { // exceeded the end
            for (IntroItem item : visibleItems) {
                item.markShown();
            }
            view.finishIntro();
        } else {
            currentPosition = newPosition;
            view.showPage(newPosition);
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        MainThreadBus.unregister(this);
    }

    @Override
    public void attachView(IntroView view) {
        super.attachView(view);
        MainThreadBus.register(this);
    }

    /**
     * Clamps a stale position into the list: 5 with three items becomes 2, and any position with
     * no items becomes 0.
     */
    int getCurrentPosition() {
        if (currentPosition >= visibleItems.size()) {
            currentPosition = Math.max(visibleItems.size() - 1, 0);
        }
        return currentPosition;
    }

    /**
     * Is -1 for an empty list, so reconcilePosition treats any position there as past the end.
     */
    int getLastPosition() {
        return visibleItems != null ? visibleItems.size() - 1 : 0;
    }

    boolean isLastPage() {
        if (visibleItems.isEmpty()) {
            return false;
        }
        return visibleItems.get(getCurrentPosition()).isMandatory();
    }

    /**
     * skip true advances over the current list; skip false first refilters allItems, since the
     * finished action may have changed which types are enabled, then reconciles against that list.
     */
    @Subscribe
    public void onNextIntroPage(IntroNavigationEvent event) {
        IntroView view = getView();
        if (view != null) {
            if (event.skip) {
                advance();
            } else {
                // the enabled state may have changed
                List<IntroItem> items = filterEnabled(allItems);
                // need to refresh the item list as the 'enabled' state may have changed
                view.showItems(items);
                reconcilePosition(items);
            }
        }
    }

    void loadItems() {
        if (introType != null) {
            AppExecutors.getDisk().execute(this::fetchItems);
        }
    }

    /**
     * Saves the raw field, not the clamped getter value.
     */
    public void saveState(@Nullable Bundle outState) {
        if (outState != null) {
            // save the current position
            outState.putSerializable("ARG_POSITION", currentPosition);
        }
    }

    void restoreState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("ARG_POSITION", 0);
        }
    }

    void setPosition(int position) {
        this.currentPosition = position;
    }

    void skipToEnd() {
        IntroView view = getView();
        if (view == null) {
            return;
        }
        if (visibleItems != null) {
            view.showPage(getLastPosition());
        }
    }

    /**
     * Reconciling the list with itself finds the current item again, so with distinct sort orders
     * the position moves by one, or the intro finishes after the last item.
     */
    void advance() {
        // 'advance' is reported when the current page is complete
        reconcilePosition(visibleItems);
    }
}
