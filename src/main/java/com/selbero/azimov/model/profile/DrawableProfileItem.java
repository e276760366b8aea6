package com.selbero.azimov.model.profile;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.selbero.azimov.Controller;
import com.selbero.azimov.ResourceIds;

/**
 * A version of the profile item that loads a drawable directly from the
 * resources
 */
public abstract class DrawableProfileItem extends ProfileItem implements DrawableProvider {

    public DrawableProfileItem(String title) {
        super(title);
    }

    /**
     * The name of the circle icon to load
     *
     * @return The name of the circle icon to load
     */
    protected abstract String getCircleIconName();

    /**
     * Resolves the circle icon by name in the app package. An id of 0 means not found, and then
     * ic_profile_default is used.
     */
    @Override
    public final Drawable getIcon() {
        final Context ctx = Controller.getApplication();
        final int resId = ctx.getResources().getIdentifier(getCircleIconName(), "drawable", ctx.getPackageName());
        Drawable icon = null;
        if (resId > 0) {
            icon = ctx.getDrawable(resId);
        }
        return icon != null ? icon : ctx.getDrawable(ResourceIds.ic_profile_default);
    }

    /**
     * ProfileItem's click listener reads the loginRequired field set by setLoginRequired(), not
     * this method.
     */
    @Override
    public boolean isLoginRequired() {
        return true;
    }
}
