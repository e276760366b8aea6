package com.pritelor.screen.intro;

import app.callback.CallbackBase;

/**
 * Contract between {@link IntroActionPresenter} and
 * {@link IntroPageFragment}.
 */
public interface IntroActionView extends CallbackBase {

    /**
     * Called after a login on non-LOGIN pages, so the title can show the user's name.
     */
    void refreshUserName();
}
