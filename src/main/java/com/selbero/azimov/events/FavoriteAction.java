/*
 * The shared base for favorite toggles on a DataObject. The status field is set at construction
 * from the stored favorite code and is updated by refreshStatus and by bindFavorite. refreshStatus
 * posts a ModelGroup on MainThreadBus with itself as owner, and other actions pick the change up
 * through bindFavorite. getName and getSubtitle query the store again instead of reading the
 * field. Subclasses supply the status change, the click listener, the key and the URL.
 */
package com.selbero.azimov.events;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.selbero.azimov.Controller;
import com.selbero.azimov.contracts.FavoriteItem;
import com.selbero.azimov.favorites.FavoriteStatus;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.model.userdata.CountQuery;
import com.selbero.azimov.pending.PendingTracker;
import com.selbero.azimov.services.RegistrationState;
import com.selbero.azimov.view.FavoriteView;

import app.analytics.AnalyticsComponent;
import app.config.SemanticStrings;
import app.component.shortcut.ProductManager;

import java.util.Locale;

public abstract class FavoriteAction implements FavoriteItem {

    /**
     * The item
     */
    protected final DataObject item;
    /**
     * Save the status
     */
    protected FavoriteStatus status = FavoriteStatus.UNSET;
    /**
     * The label
     */
    private String label;
    /**
     * The change listener
     */
    private Action callback;

    protected FavoriteAction(final DataObject item) {
        this.item = item;
        // This overridable call runs before any subclass constructor body, so fetchStatus must not
        // depend on subclass fields.
        this.status = fetchStatus();
    }

    @Override
    public DataObject getItem() {
        return item;
    }

    @Override
    public void bindFavorite(ModelGroup catalog, FavoriteView target) {

        // The owner is the action that posted the group. The identity check makes an action ignore
        // its own refreshStatus post while other actions for the same item still update.
        final Object sender = catalog.owner.get();
        boolean same = sender != null && sender == this;

        // Check if it is not the sender and if the object exists
        if (!same && catalog.findEntry(item) != null) {

            // The code is mapped by statusFromCode; for example, countRelated 1 gives FAVORITED.
            status = statusFromCode(item.countRelated());

            // Publish the change
            if (callback != null) {
                callback.run();
            }
        }
    }

    @Override
    public String getSubtitle() {
        // The status is read fresh from the store. Statuses with no case here, such as PENDING,
        // fall to the default and give an empty subtitle.
        final FavoriteStatus status = fetchStatus();
        switch (status) {
            case FAVORITED:
                return SemanticStrings.favorited();
            case UNFAVORITED:
                // Fall through
            case UNSET:
                return SemanticStrings.notFavorited();
            case UNFAVORITABLE:
                return SemanticStrings.notFavoritable();
            default:
                return "";

        }
    }

    @Override
    public boolean isFavorite() {
        return true;
    }

    @Override
    public void addChangeListener(final Action action) {
        // Only one listener is kept; a later call replaces the earlier one.
        this.callback = action;
    }

    @Override
    public Drawable getIcon() {
        final int icon = getIconResource();
        // The name joins the label and the status, so the label "star" with FAVORITED gives
        // "star_favorited".
        final String name = getIconName();
        final Context context = Controller.getContext();

        final ThemeUtils.DrawableBuilder builder = ThemeUtils.DrawableBuilder.from(context);
        builder.setName(name);
        builder.setIconResource(icon);
        return builder.build();
    }

    @Override
    public FavoriteStatus getStatus() {
        return status;
    }

    @Override
    public String getName() {
        final FavoriteStatus status = fetchStatus();
        switch (status) {
            case FAVORITED:
                return SemanticStrings.removeFromMyFavorites();
            case UNFAVORITED:
                // Fall through
            case UNSET:
                return SemanticStrings.addToMyFavorites();
            default:
                // UNFAVORITABLE and any other status give no name.
                return null;

        }
    }

    @Override
    public void setUrl(final String url) {
        // The URL is stored as the label, which getIconName uses as its prefix.
        this.label = url;
    }

    @Override
    public boolean isEnabled() {
        // Only an Event whose pending tracker reports PENDING is enabled; every other item gives
        // false.
        boolean status = false;
        if (item instanceof Event) {
            final RegistrationState registrationState = PendingTracker.getInstance().getStatus((Event) item);
            if (registrationState != null && registrationState.equals(RegistrationState.PENDING)) {
                status = true;
            }
        }
        return status;
    }

    public FavoriteStatus refreshStatus() {

        final int code = item.countRelated();
        // The related count goes through getSpanCount before it is mapped, unlike fetchStatus,
        // which reads the stored favorite code.
        status = statusFromCode(item.getSpanCount(Controller.getInstance(), code));

        // Update the UI with this status
        notifyChanged();
        // The listener runs first, then the group is posted with this action as owner.
        MainThreadBus.post(new ModelGroup(status, item, this));

        return status;
    }

    /**
     * Get the label
     *
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Get the status
     *
     * @return the status for the codes
     */
    protected FavoriteStatus fetchStatus() {
        // The code is looked up by the item's type name and serial.
        final int code = CountQuery.getFavoriteCode(Controller.getContext(), item.getTypeName(), item.getSerial());
        return statusFromCode(code);
    }

    /**
     * Convert the code into a status
     *
     * @param ex the status code
     * @return the FavoriteStatus
     */
    public FavoriteStatus statusFromCode(final int ex) {

        // Any code other than 1 or 0, for example 2 or -1, gives UNSET; this method never returns
        // PENDING or UNFAVORITABLE.
        switch (ex) {
            case 1:
                return FavoriteStatus.FAVORITED;
            case 0:
                return FavoriteStatus.UNFAVORITED;
            default:
                return FavoriteStatus.UNSET;
        }
    }

    protected int getIconResource() {
        return ProductManager.getInstance().createDefaultPreferences().rank(status, item);
    }

    protected String getIconName() {
        // Locale.US keeps the lowercasing the same whatever the device locale, so the icon name
        // does not change on devices with other casing rules.
        return label + "_" + status.toString().toLowerCase(Locale.US);
    }

    public void notifyChanged() {
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Publish the change
     *
     * @param item   the data object
     * @param status the status
     */
    protected void publishStatus(final DataObject item, final FavoriteStatus status) {
        if (item != null) {
            // Any status other than FAVORITED is reported as not favorited.
            boolean favorited = status == FavoriteStatus.FAVORITED;

            // The same toggle is tracked twice, as a v1 and a v2 event, each with its own mapper.
            ProductManager productManager = ProductManager.getInstance();
            // publish v1 event
            productManager.getComponent(AnalyticsComponent.class).getAnalyticsTrackUseCase().track(new FavoriteToggleV1Event(item, favorited), ModelMapper.instance);
            // publish v2 event
            productManager.getComponent(AnalyticsComponent.class).getAnalyticsTrackUseCase().track(new FavoriteToggleV2Event(item, favorited), SessionMapper.instance);
        }
    }
}
