package com.pritelor.screen.intro;

/**
 * Posted on the main thread bus to move the intro to the next page.
 */
class IntroNavigationEvent {

    /**
     * True moves past the current page as it is. False re-filters enabled items first, since the
     * completed action may have changed them.
     */
    final boolean skip;

    IntroNavigationEvent(boolean skip) {
        this.skip = skip;
    }
}
