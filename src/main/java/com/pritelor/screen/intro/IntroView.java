/*
 * Callbacks IntroPresenter makes on the pager screen: show a filtered item list, show one
 * position, or end the intro.
 */
package com.pritelor.screen.intro;

import androidx.annotation.NonNull;

import com.selbero.azimov.model.IntroItem;

import app.callback.CallbackBase;

import java.util.List;

/**
 * Contract between {@link IntroPresenter} and
 * {@link IntroPagerFragment}.
 */
public interface IntroView extends CallbackBase {

    void showItems(@NonNull List<IntroItem> items);

    void showPage(int position);

    void finishIntro();
}
