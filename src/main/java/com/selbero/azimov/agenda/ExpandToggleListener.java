/*
 * Flips a description TextView between a collapsed line limit and unlimited lines, and swaps the
 * toggle's icon and label to match. The current state lives in the TextView's tag as a Boolean,
 * which setupExpandableText sets to true, meaning the next click expands. Each flip is reported to
 * analytics when a data object was supplied.
 */
package com.selbero.azimov.agenda;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.model.DataObject;

import app.component.shortcut.ProductManager;
import app.detail.analytics.DescriptionToggleEvent;
import app.analytics.AnalyticsComponent;

final class ExpandToggleListener implements View.OnClickListener {
    final View toggleView;
    final TextView textView;

    final int collapsedMaxLines;
    final DataObject dataObject;

    ExpandToggleListener(View toggleView, TextView textView, int collapsedMaxLines, DataObject dataObject) {
        this.toggleView = toggleView;
        this.textView = textView;
        this.collapsedMaxLines = collapsedMaxLines;
        this.dataObject = dataObject;
    }

    @Override
    public void onClick(View v) {
        ImageView showMoreImageView = (ImageView) toggleView.findViewById(ResourceIds2.showMoreImage);
        TextView showMoreTextView = (TextView) toggleView.findViewById(ResourceIds2.showMoreText);
        // The tag must already hold a Boolean before the first click.
        final Boolean toggle = (Boolean) textView.getTag();
        if (toggle) {
            textView.setMaxLines(Integer.MAX_VALUE);
            showMoreImageView.setImageResource(ResourceIds.showLessIcon);
            showMoreTextView.setText(StringIds2.showLessLabel);
        } else {
            textView.setMaxLines(collapsedMaxLines);
            showMoreImageView.setImageResource(ResourceIds.showMoreIcon);
            showMoreTextView.setText(StringIds2.showMoreLabel);
        }
        // Storing the inverse makes the next click take the other branch.
        textView.setTag(!toggle);

        if (dataObject != null) {
            // The event gets the state from before the flip, so true means the text was collapsed
            // and is now expanding.
            ProductManager.getInstance().getComponent(AnalyticsComponent.class).getAnalyticsTrackUseCase().track(new DescriptionToggleEvent(toggle, dataObject), event -> event);
        }
    }
}
