package common.core.layout;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the layout of a root view and reports when the soft keyboard shows or hides (the visible
 * part of the window shrinks by more than a quarter of the window).
 */
public class LayoutObserver implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface Callback {
        void onVisibilityChanged(boolean visible);
    }

    private final View rootView;
    private final Activity activity;
    private final Callback callback;
    private Boolean visible;

    public LayoutObserver(View rootView, Activity activity, Callback callback) {
        this.rootView = rootView;
        this.activity = activity;
        this.callback = callback;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect frame = new Rect();
        rootView.getWindowVisibleDisplayFrame(frame);
        int height = activity.getWindow().getDecorView().getHeight();
        boolean shown = height > 0 && height - frame.height() > height / 4;
        if (visible == null || visible != shown) {
            visible = shown;
            callback.onVisibilityChanged(shown);
        }
    }

    public void detach() {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
