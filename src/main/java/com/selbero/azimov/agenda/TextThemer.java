/*
 * Applies theme styling to a view: the background goes on its container child, or on the view
 * itself when there is none, and the primary and secondary text colors go on the given TextViews.
 * applyTheme is the entry point and accepts null lists, and null TextViews inside a list are
 * skipped.
 */
package com.selbero.azimov.agenda;

import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.ColorIds;
import com.selbero.azimov.Controller;
import com.selbero.azimov.DrawableIds;
import com.selbero.azimov.ViewIds;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers used to theme individual widgets and groups of widgets.
 */
public class TextThemer 
{
    protected static void applyThemeBackground(View view) {
        // findThemeTarget never returns null for a non-null view, so this check only guards a null
        // result from it.
        View charmTarget = findThemeTarget(view);
        if (charmTarget != null) {
        	ViewUtils.setBackground(
              	    charmTarget, 
              	    ThemeUtils.getThemeBackground(Controller.getThemeContext(), DrawableIds.background_theme));
        }
        
    }
    
    private static void applyThemeColors(List<TextView> secondaryTextViews, List<TextView> primaryTextViews) {
    	  applySecondaryTextColors(secondaryTextViews);
    	  applyPrimaryTextColors(primaryTextViews);
    }
    
    public static void applyTheme(final View v, List<TextView> secondaryTextViews, List<TextView> primaryTextViews) {
    	 // ensure that we are never passing null objects in ..
        final List<TextView> secondaryTextViewsGuarded = secondaryTextViews == null ? new ArrayList<TextView>() : secondaryTextViews;
        final List<TextView> primaryTextViewsGuarded = primaryTextViews == null ? new ArrayList<TextView>() : primaryTextViews;
        applyThemeBackground(v);
        applyThemeColors(secondaryTextViewsGuarded, primaryTextViewsGuarded);
    }
    
    protected static View findThemeTarget(final View v) {
    	// The container child is preferred so the background fills the content area; without one,
    	// the whole view is themed.
    	View ret = v.findViewById(ViewIds.container);
    	if (ret == null) ret = v; 
    	return ret;
    }
    
    private static void applyPrimaryTextColor(final TextView tv) {
    	// A new ColorBuilder is created per TextView from the current theme context, so each call
    	// reflects the theme at that moment.
    	ThemeUtils.ColorBuilder builder = ThemeUtils.ColorBuilder.create(Controller.getThemeContext());
        builder.setColorRes(ColorIds.text_primary);
        tv.setTextColor(builder.build());
    }
    
    public static void applyPrimaryTextColors(List<TextView> textViews) {
    	// Null entries in the list are skipped rather than throwing.
    	for(TextView tv : textViews) {
    		if (tv != null) applyPrimaryTextColor(tv);
    	}
    }
    
    public static void applySecondaryTextColor(final TextView tv) {   
        ThemeUtils.ColorBuilder builder = ThemeUtils.ColorBuilder.create(Controller.getThemeContext());
        builder.setColorRes(ColorIds.text_secondary);
        tv.setTextColor(builder.build());
    }
    
    public static void applySecondaryTextColors(List<TextView> textViews) {
    	for(TextView tv : textViews) {
    		if (tv != null) applySecondaryTextColor(tv);
    	}
    }   
}
