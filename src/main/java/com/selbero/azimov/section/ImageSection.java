/*
 * Shows the map tile image of the venue tied to the item. The URL is resolved in the constructor,
 * so getStatus can report before any view exists and leaves the section detached when there is no
 * URL. The image is loaded when its view is attached, and a tap opens a zoom screen through a
 * navigation request.
 */
package com.selbero.azimov.section;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.agenda.EntityHelper;
import com.selbero.azimov.agenda.ImageUtil;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.model.DataBootstrap;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.events.NavigationRequest;

/**
 * Section that displays an image
 */
public class ImageSection extends DetailsSection {

    /**
     * The image URL
     */
    private String imageUrl;

    /**
     * Default constructor
     *
     * @param c
     * @param host
     * @param item
     */
    public ImageSection(Cursor c, TabHost host, DataObject item) {
        super(c, host, item);

        // Resolved here, not in createContent, because getStatus depends on it.
        loadImageUrl();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected View createContent(ViewGroup container) {

        // create and add on click
        final ImageView imageView = new ImageView(getContext());
        imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                // The load runs on every attach, so a view that is detached and attached again is
                // filled again.
                ImageUtil.ImageLoader.createFromString(imageView, imageUrl).load();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {

            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The zoom screen gets the URL through the request rather than the view.
                final NavigationRequest event = new NavigationRequest("/zoom_image");
                event.setImageUrl(imageUrl);
                ActionDispatcher.post(event);
            }
        });

        return imageView;
    }

    /**
     * Load up the image URL
     */
    public void loadImageUrl() {
        // Items with no venue keep a null URL, which getStatus reports as not attached.
        final DataObject parent = EntityHelper.asVenue(item);
        if (parent != null) {
            imageUrl = DataBootstrap.getTilesUrlForVenue(parent.getSerial());
        }
    }

    /**
     * Return the status of the section
     *
     * @return
     */
    @Override
    public Visibility getStatus() {
        return TextUtils.isEmpty(imageUrl) ? Visibility.NOT_ATTACHED : Visibility.VISIBLE;
    }
}
