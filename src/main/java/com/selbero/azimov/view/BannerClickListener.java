/*
 * Handles taps on a banner. The view's tag, which BannerFlipper sets to the view's index when it
 * creates the view, selects the listing from the flipper's items. A click event is tracked, and
 * only when the listing's description is non-empty is a banner-click action with its serial sent
 * and the description opened as a link in a browser.
 */
package com.selbero.azimov.view;

import android.text.TextUtils;
import android.view.View;

import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.answers.AdBannerClickEvent;
import com.selbero.azimov.game.AnalyticsEvent;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.model.Listing;

import java.util.HashMap;

/**
 * Listener for clicking on a banner
 *
 */
class BannerClickListener implements View.OnClickListener {

    final BannerFlipper flipper;

    BannerClickListener(BannerFlipper flipper) {
        this.flipper = flipper;
    }

    @Override
    public void onClick(View v) {
        // get the index from the sender
        final int index = (int) v.getTag();

        Listing bannerModel = flipper.items.get(index);
        String link = bannerModel.getDescription();

        // track the click event
        final AdBannerClickEvent clickEvent = new AdBannerClickEvent(bannerModel);
        flipper.eventBus.track(clickEvent, event -> event);

        // An empty or null description still counts as a tracked click; only the action and the
        // browser launch are skipped.
        if (TextUtils.isEmpty(link)) {
            return;
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("serial", bannerModel.getSerial());
        GameApi.getInstance().sendActionWithParams(AnalyticsEvent.BANNER_CLICK, map);

        // open the link
        UiUtils.BrowserLauncher.create(flipper.activity, link).launch();
    }

}
