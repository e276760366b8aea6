/*
 * A favorite action for items that cannot be toggled. Choosing a status only reads the stored one,
 * a tap may show a message bar explaining why, and the icon is always the disabled one. Key and
 * URL are empty strings.
 */
package com.selbero.azimov.events;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.DrawableIds;
import com.selbero.azimov.agenda.MessageBuilder;
import com.selbero.azimov.favorites.FavoriteStatus;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.view.FavoriteView;

import app.config.SemanticStrings;
import app.config.SettingsKt;

/**
 * A favorite view that is invalid and shows a hint on tap
 */
public class HintFavoriteAction extends FavoriteAction {

    /**
     * The favorite code of the item
     */
    private final int categoryId;

    /**
     * Create a new hint action
     *
     * @param item the attached item
     */
    public HintFavoriteAction(final DataObject item) {
        super(item);
        // Read once at construction; a negative value picks the message shown on tap.
        this.categoryId = item.countRelated();

    }

    @Override
    public String getKey() {
        return "";
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public FavoriteStatus createStatusView(final ToggleCallback callback, final Activity activity, final int oldStatus) {
        // Nothing is toggled and the callback is not called; the current stored status is
        // returned.
        return fetchStatus();
    }

    @Override
    public View.OnClickListener createClickListener(final FragmentActivity activity, FavoriteView favoriteView) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String message = "";

                // A negative code shows the message configured for that code. Otherwise a message
                // appears only when the sync validation setting is on.
                if (categoryId < 0) {

                    message = SettingsKt.getFavoritableOnFavoriteMessage(categoryId);

                } else {

                    if (SettingsKt.isFavoriteSyncFavoritableValidationDialogShown()) {
                        message = SemanticStrings.syncFavoritableAlertMessage();
                    }

                }

                // When neither branch produced text, the tap does nothing.
                if (!TextUtils.isEmpty(message)) {
                    final MessageBuilder messageBar = MessageBuilder.make(view);
                    messageBar.setText(message);
                    messageBar.show();
                }

            }
        };
    }

    @Override
    protected int getIconResource() {
        // The icon resource is fixed whatever the status; the icon name still follows the label
        // and the status.
        return DrawableIds.ic_favorite_disabled;
    }
}
