/*
 * A FrameLayout that holds one child view per integer state in a SparseArray and shows only the
 * child registered for the current state. Slot 1 starts with a loading layout, and slot 0 receives
 * views passed to addView. The nested Builder inflates a title, message, icon and optional action
 * into a chosen slot. Changing the state posts a visibility pass to the UI thread, and the
 * Builder's login action switches to the loading state before calling AttendeeApi.
 */
package com.selbero.azimov.view.emptyview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.Controller;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.services.AttendeeApi;

/**
 * Shows one registered view per state and hides the others.
 */
public class EmptyView extends FrameLayout {

    private static final String TAG = EmptyView.class.getName();

    // the state of the empty view
    private int state;

    /**
     * Static class to ease the building of EmptyState Views...
     */
    public static class Builder {
        private FragmentActivity fragment;
        /**
         * Slot 0 unless changed; setFragmentAction moves the built view to slot 2.
         */
        private int slot = 0;
        private boolean hasAction;
        private AttendeeApi.ResultCallback serviceCallback;
        private String title = "";
        private String message = "";
        private String actionLabel;
        private Drawable icon;
        private View.OnClickListener actionListener;
        private int layoutRes = ResourceIds3.emptyState;
        /**
         * May be null, in which case build creates a new EmptyView on the application context.
         */
        private EmptyView emptyView;

        private Builder(EmptyView emptyView) {
            this.emptyView = emptyView;
        }

        private View buildView(EmptyView emptyView) {
            // Inflated with attachToRoot false; the view is attached later by setViewForState in
            // build.
            View emptyState = LayoutInflater.from(emptyView.getContext()).inflate(layoutRes, emptyView, false);
            View emptyStateContainer = emptyState.findViewById(ResourceIds2.emptyStateContainer);

            // The container starts hidden
            emptyStateContainer.setVisibility(View.GONE);

            // The screen title...
            ViewUtil.setTextOrHide((TextView)emptyStateContainer.findViewById(ResourceIds2.emptyStateTitle), title);

            // The message / subtitle ...
            ViewUtil.setTextOrHide((TextView)emptyStateContainer.findViewById(ResourceIds2.emptyStateMessage), message);

            // Configure the icon...
            ImageView icon = emptyStateContainer.findViewById(ResourceIds2.emptyStateIcon);
            if(this.icon != null) {
                icon.setImageDrawable(this.icon);
            } else {
                icon.setVisibility(View.GONE);
            }

            // The action button..
            Button actionView = emptyStateContainer.findViewById(ResourceIds2.emptyStateAction);
            // hasAction follows setAction's listener, but setFragmentAction sets it to true
            // directly.
            if(hasAction) {
                actionView.setVisibility(View.VISIBLE);

                if(actionListener != null) {
                    actionView.setOnClickListener(actionListener);
                }
                actionView.setText(actionLabel);
            } else {
                actionView.setVisibility(View.GONE);
            }

            return emptyState;
        }

        private void onActionClicked(View view) {
            if(emptyView != null){
                // State 1 is the loading view registered by inflateDefaultView, so it shows while
                // login runs.
                emptyView.setState(1);
                emptyView.setVisibility(View.VISIBLE);
            }
            AttendeeApi.getInstance().login(this.fragment, this.serviceCallback);
        }

        public static Builder forView(EmptyView emptyView) {
            return new Builder(emptyView);
        }

        public EmptyView build() {
            // forView keeps the view it was given, so this branch runs only when forView was
            // passed null.
            if(emptyView == null) {
                emptyView = new EmptyView(Controller.getAppContext());
            }

            // Attach the built view for its slot
            emptyView.setViewForState(slot, buildView(emptyView));
            return emptyView;
        }

        //==========================
        // Sugar Bits
        //===========================
        public Builder setDefaultFragmentAction(FragmentActivity fragment) {
            // Uses the localized login label and no result callback.
            return setFragmentAction(
                    fragment,
                    Controller.getAppContext().getString(StringIds2.login),
                    null);
        }

        public Builder setFragmentAction(FragmentActivity fragment, String actionLabel, AttendeeApi.ResultCallback serviceCallback) {
            this.slot = 2;
            this.hasAction = true;
            this.fragment = fragment;
            this.actionLabel = actionLabel;
            this.serviceCallback = serviceCallback;
            // The listener captures this Builder, so the fragment and callback are read at click
            // time.
            this.actionListener = v -> onActionClicked(v);

            return this;
        }

        //===========================
        // Grab sugar..
        //===========================
        /**
         * Set the icon by resource; non-positive resource ids are ignored.
         */
        public Builder setIconRes(int res) {
            if(res > 0) {
                ThemeUtils.DrawableBuilder db = ThemeUtils.DrawableBuilder.from(Controller.getAppContext());
                db.resource(res);
                this.icon = db.build();
            }
            return this;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setSlot(int slot) {
            this.slot = slot;
            return this;
        }

        public Builder setMessageRes(int res) {
            // A non-positive id leaves the previous message in place.
            if(res > 0) {
                this.message = Controller.getAppContext().getString(res);
            }
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitleRes(int res) {
            if(res > 0) {
                this.title = Controller.getAppContext().getString(res);
            }
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }


        public Builder setActionRes(View.OnClickListener listener, int res) {
            // A non-positive id gives an empty label, but the action is still shown when the
            // listener is non-null.
            String label = "";

            if(res > 0) {
                label = Controller.getAppContext().getString(res);
            }

            setAction(listener, label);
            return this;
        }

        public Builder setAction(View.OnClickListener listener, String label) {
            this.actionListener = listener;
            this.actionLabel = label;
            // A null listener turns the action off, even after setFragmentAction turned it on.
            this.hasAction = (listener != null);
            return this;
        }
    }

    /*
     * The views for each state
     */
    public SparseArray<View> views = new SparseArray<>();


    public EmptyView(Context context) {
        super(context);
        inflateDefaultView();
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflateDefaultView();
    }

    private void inflateDefaultView() {
        // Inflated hidden so the loading view does not show before a state is set.
        View view = LayoutInflater.from(getContext()).inflate(ResourceIds3.emptyViewLoading, this, false);
        view.setVisibility(GONE);
        // Slot 1 is reserved for this loading view, and building into slot 1 replaces it.
        setViewForState(1, view);
    }

    /**
     * Show the view registered for the current state and hide all other children.
     */
    private void updateVisibility() {
        // When nothing is registered for the state, selVw is null and every child is hidden.
        View selVw = views.get(state);

        for(int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children added other than through setViewForState are hidden too, since only the
            // selected one is made visible.
            if(child.equals(selVw)) {
                selVw.setVisibility(VISIBLE);
            } else {
                child.setVisibility(GONE);
            }
        }
    }

    public void setViewForState(int stateId, View stateView) {
        // Replacing a slot removes the old view from the layout first, so each slot has at most
        // one attached child.
        View prevView = views.get(stateId);
        if(prevView != null) {
            this.removeView(prevView);
        }

        views.put(stateId, stateView);
        // super.addView bypasses the overridden addView, which would otherwise register the view
        // again in slot 0.
        super.addView(stateView);
    }

    /**
     * Registers the given view for the default slot, replacing any previous one.
     * @param stateView
     */
    @Override
    public void addView(final View stateView) {
        if(stateView == null) {
                LogUtil.logVerbose(TAG, "Ignoring empty view set");
            return;
        }

        final View prevView = views.get(0);
        if(prevView != null) {
            this.removeView(prevView);
        }

        // updateVisibility is not called here, so the new view keeps its own visibility until the
        // next setState.
        setViewForState(0, stateView);
    }

    public View getViewForState(int stateId) {
        return views.get(stateId);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        // The field changes at once on the calling thread, so getState reflects the new value
        // before the visibility pass runs.
        this.state = state;

        final EmptyView selfTask = this;

        // The visibility pass changes views, so it goes through UiUtils.runOnUiThread whatever
        // thread the caller is on.
        UiUtils.runOnUiThread(() -> selfTask.updateVisibility());
    }

}
