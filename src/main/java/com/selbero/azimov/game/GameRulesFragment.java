/*
 * Shows the game rules screen, with a stats fragment embedded at the top and rules HTML in a
 * WebView below it. The HTML comes from SemanticStrings.actionsRules. Root-relative links in it
 * are rewritten to the app's URL scheme, and the result is loaded as base64 data.
 */
package com.selbero.azimov.game;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.config.SemanticStrings;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.NavigationFragment2;
import com.selbero.azimov.model.ThemeUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameRulesFragment extends NavigationFragment2 {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.game_fragment_rules, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context app = Controller.getInstance();

        // A new stats fragment replaces the container's content each time the view is created.
        GameStatsFragment f = new GameStatsFragment();
        androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.game_stats_container, f);
        transaction.commit();

        String html = SemanticStrings.actionsRules();
        // When there are no rules, the WebView is left empty and keeps its default background.
        if (html != null) {

            // point root-relative links at the app's own URL scheme
            Matcher matcher = Pattern.compile("\"\\/\\/\\/").matcher(html);
            // For example, href="///img/a.png" becomes href="<url_scheme>:///img/a.png", with the
            // quote kept.
            String baseDir = "\"" + getString(R.string.url_scheme) + ":///";

            html = matcher.replaceAll(baseDir);

            // The HTML is base64 encoded so that characters such as # and % reach the WebView
            // unchanged; the "base64" encoding argument to loadData must match.
            String base64Html = Base64.encodeToString(html.getBytes(), Base64.NO_PADDING);
            WebView descriptionView = (WebView) view.findViewById(R.id.game_rules_web_view);
            descriptionView.loadData(base64Html, "text/html", "base64");
            descriptionView.setBackgroundColor(ThemeUtils.resolveColor(app, "game_rules_bgColor", true));
        }

    }
}
