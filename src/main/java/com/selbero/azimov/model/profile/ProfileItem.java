/*
 * Base model for one tile on the profile list: it holds the title, color, badge count, position
 * and icon name, and turns a tap into the route that getRoute gives, posted through
 * ActionDispatcher. Subclasses supply the route and visibility. When setLoginRequired(true) was
 * called, the default click listener first makes sure there is an attendee, then runs the
 * registration step if one is required. After a login started here, ProfileLoginCallback and
 * RetryRunnable resume the same checks and navigate.
 */
package com.selbero.azimov.model.profile;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.ColorIds;
import com.selbero.azimov.Controller;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.contracts.BooleanCallback;
import com.selbero.azimov.contracts.ListItem;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.ViewUtils;
import com.selbero.azimov.services.AttendeeApi;

/**
 * A model for a profile item to be displayed in a list
 */
public abstract class ProfileItem implements ListItem {
    private int badgeCount;
    private String iconName;
    private int position;
    protected int color;
    /**
     * Read by the default click listener; isLoginRequired() does not return this field, so the two
     * can disagree.
     */
    private boolean loginRequired = false;
    protected String title;

    public ProfileItem(String title) {
        this.title = title;
        // Resolved from the theme once at construction; setColor or a subclass constructor can
        // replace it afterwards.
        this.color = ThemeUtils.resolveColor(Controller.getAppContext(), ColorIds.profileColorAttr);
    }

    /**
     * The route to navigate to
     *
     * @return The route to navigate to
     */
    public abstract NavigationRequest getRoute();

    /**
     * Gets the background icon name. This is used to load a drawable using the drawable builder from {@link ThemeUtils.DrawableBuilder}.
     *
     * @return The background icon name
     */
    protected String getBackgroundIconName() {
        return "my_profile_default";
    }

    /**
     * Returns true when registration is required; in that case navigation happens later, on the
     * main thread, only if the callback reports Boolean.TRUE, and a null or false result leaves
     * the user where they are. Callers must not navigate when it returns true, or the route would
     * be posted twice.
     */
    final boolean requireLogin(final FragmentActivity fragmentActivity) {

        final boolean requiresRegistration = AttendeeApi.getInstance().isRegistrationRequired();

        if (requiresRegistration) {
            AttendeeApi.getInstance().onBeforeLogin(fragmentActivity, new BooleanCallback() {
                @Override
                public void onResult(final Boolean result) {
                    if (result != null && result) {
                        UiUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                navigate();
                            }
                        });
                    }
                }
            });
        }

        return requiresRegistration;
    }

    /**
     * If the named drawable cannot be built, the default profile image is tried; the result is
     * still null when that fails too.
     */
    private Drawable loadDrawable(final String resName) {

        final Application application = Controller.getApplication();

        final ThemeUtils.DrawableBuilder builder = ThemeUtils.DrawableBuilder.create(application);
        builder.setName(resName);
        Drawable d = builder.build();

        if (d == null) {
            ThemeUtils.DrawableBuilder criticalBuilder = ThemeUtils.DrawableBuilder.create(application);
            criticalBuilder.setName("my_profile_default");
            d = criticalBuilder.build();
        }

        return d;
    }

    final void navigate() {
        ActionDispatcher.post(getRoute());
    }

    @Override
    public final Drawable getIconDrawable() {

        return loadDrawable(getBackgroundIconName());
    }

    @Override
    public void setLoginRequired(boolean state) {
        this.loginRequired = state;
    }

    @Override
    public int getBadgeCount() {
        return badgeCount;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * No subtitle unless a subclass gives one.
     */
    @Override
    public String getSubtitle(Context context) {
        return null;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    @Override
    public void setColor(int colorId) {
        this.color = colorId;
    }

    /**
     * Returns 0 when no icon name was set; RolesProfileItem treats 0 as "use my own icon".
     */
    @Override
    public int getIconId() {
        if (!TextUtils.isEmpty(iconName)) {
            return ViewUtils.getIdentifier("drawable", iconName);
        }
        return 0;
    }

    @Override
    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    /**
     * With loginRequired off, the tap navigates at once. With it on, a missing attendee starts a
     * login and stops, a required registration starts that flow and stops, and otherwise it
     * navigates.
     */
    @Override
    public View.OnClickListener getClickListener(final FragmentActivity activity) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginRequired) {
                    if (ensureLoggedIn(activity)) {
                        return;
                    } else if (requireLogin(activity)) {
                        return;
                    }
                }
                navigate();
            }
        };
    }

    /**
     * True means a login was just started and the caller must stop; false means an attendee
     * already exists.
     */
    protected boolean ensureLoggedIn(FragmentActivity activity) {
        final boolean hasAttendee = AttendeeApi.getInstance().hasAttendee();
        if (!hasAttendee) {
            AttendeeApi.getInstance().login(activity, new ProfileLoginCallback(this, activity));
            return true;
        }
        return false;
    }

    @Override
    public boolean isLoginRequired() {
        return false;
    }
}
