/*
 * Builds one clickable share row for a single channel. It inflates share_item, applies the
 * optional background and side margins, adds optional detail text, and fills the title, subtitle
 * and channel icon from channel-specific strings. The click listener runs the share for that
 * channel and then reports a player action to GameApi. Only the three channels checked here get an
 * icon and a click action.
 */
package com.selbero.azimov.agenda;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.DrawableIds;
import com.selbero.azimov.LayoutIds;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.ViewIds;
import com.selbero.azimov.game.AnalyticsEvent;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Share;
import com.selbero.azimov.model.ShareMessage;
import com.selbero.azimov.model.ViewUtils;

import app.config.SemanticStrings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Utility class for performing "share" actions
 */
@Deprecated
public class ShareViewFactory 
{
	
	public static View createShareView(final FragmentActivity fragmentActivity, final String linkText, final Share.ShareChannelType channel, final DataObject shareObj, int padding, final Drawable shareBackground) {		
        View shareLinkedinRef = View.inflate(fragmentActivity, LayoutIds.share_item, null);
        View shareLinkedinRepresentation = shareLinkedinRef.findViewById(ViewIds.container);
        if (shareBackground != null) {
            ViewUtils.setBackground(shareLinkedinRepresentation, shareBackground);
        }
        
        // The same horizontal padding is applied as margins to both the container and the inner
        // layout.
        LinearLayout.LayoutParams v1params = (LinearLayout.LayoutParams)shareLinkedinRepresentation.getLayoutParams();
        v1params.setMargins(padding, 0, padding, 0);      
        LinearLayout.LayoutParams v2params = (LinearLayout.LayoutParams)shareLinkedinRef.findViewById(ViewIds.inner_layout).getLayoutParams();
        v2params.setMargins(padding, 0, padding, 0);
        
        LinearLayout detailsLayout = (LinearLayout) shareLinkedinRef.findViewById(ViewIds.details_layout);
        // The details block is added only when linkText is non-empty.
        if (!TextUtils.isEmpty(linkText)) {
            ViewUtil.DialogBuilder builder 
                = ViewUtil.DialogBuilder.create(fragmentActivity, linkText);
            builder.setPrimaryText("details_");
            builder.setSidePadding(padding);
            detailsLayout.addView(builder.build());
        }
        
        TextView titleText = (TextView)shareLinkedinRef.findViewById(ViewIds.title);
        String title = SemanticStrings.detailTitle(shareObj.getTypeName(), channel.toString());
        // An empty type-specific title falls back to the generic event title for the channel.
        titleText.setText(TextUtils.isEmpty(title) ? SemanticStrings.detailEventTitle(channel.toString()) : title);
        
        TextView subTitleText = (TextView)shareLinkedinRef.findViewById(ViewIds.subtitle);
        String subtitle = SemanticStrings.detailSubtitle(shareObj.getTypeName(), channel.toString());
        // The subtitle goes through the same fallback, and if both are empty the view is hidden
        // instead of showing blank text.
        if (TextUtils.isEmpty(subtitle)) subtitle = SemanticStrings.detailEventSubtitle(channel.toString());
        if (TextUtils.isEmpty(subtitle)) {
            subTitleText.setVisibility(View.GONE);
        } else {
            subTitleText.setVisibility(View.VISIBLE);
        	subTitleText.setText(subtitle);
        }
        
        // Stays 0 for any channel other than the three below, and that 0 is still passed to
        // setImageResource.
        int channelIcon = 0;
        if (channel.equals(Share.ShareChannel.SHARE_LINKEDIN)) {
            channelIcon = DrawableIds.ic_share_linkedin;
        } else if (channel.equals(Share.ShareChannel.SHARE_EMAIL)) {
            channelIcon = DrawableIds.ic_share_email;
        } else if (channel.equals(Share.ShareChannel.SHARE_SMS)) {
        	channelIcon = DrawableIds.ic_share_sms;
        }
        
        final ImageView channelIconView =  (ImageView)shareLinkedinRef.findViewById(ViewIds.icon);
        channelIconView.setImageResource(channelIcon);
        channelIconView.setVisibility(View.VISIBLE);
        final Context context = fragmentActivity.getApplicationContext(); 
        shareLinkedinRef.setClickable(true);
        shareLinkedinRef.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
                if (channel.equals(Share.ShareChannel.SHARE_LINKEDIN)) {
        			try {
						// optional integration, loaded by reflection
        				Class helperclass = Class.forName("com.pritelor.integration.linkedin.ShareDataObjectHelper");
        				Object helper = (Object) helperclass.newInstance();
        				Method method = helperclass.getMethod("share",  Activity.class, DataObject.class);
        				method.invoke(helper, fragmentActivity, shareObj);
					} catch (IllegalAccessException | InstantiationException | ClassCastException | NoSuchMethodException | InvocationTargetException | ClassNotFoundException e) {
						  // integration not available; only logged
						  LogUtil.logVerbose("ShareUtil",e.getMessage());
					}
        			// Sent after the try block, so the SHARE_LINKEDIN action is reported even when
        			// the reflective share failed.
        			GameApi.getInstance().sendPlayerAction(AnalyticsEvent.SHARE_LINKEDIN, shareObj);
                } else if (channel.equals(Share.ShareChannel.SHARE_EMAIL)) {
                	// No recipient is set, so the user picks one in the chooser. Subject and body
                	// come from two separate ShareMessage instances.
                	UiUtils.sendEmail(
        					context, 
        					null, 
        					new ShareMessage(context,shareObj).getSubject(), 
        					new ShareMessage(context,shareObj).getBody(), 
        					null, 
        					context.getString(StringIds.share_email_chooser_title)+"...");
                	GameApi.getInstance().sendPlayerAction(AnalyticsEvent.SHARE_EMAIL, shareObj);
                } else if (channel.equals(Share.ShareChannel.SHARE_SMS)) {
                    UiUtils.sendSms(fragmentActivity, null, new ShareMessage(context,shareObj).getSmsText());
                    GameApi.getInstance().sendPlayerAction(AnalyticsEvent.SHARE_SMS, shareObj);
                }
			}
		});
        
        return shareLinkedinRef;
	}
}
