/*
 * Abstract list fragment that shows its content through a MergeAdapter, with an optional rotating
 * ad banner and an empty-state view. setupContent creates the adapter, builds the banner flipper
 * when any banners load, then attaches the adapter to the list. A blank list header is kept as
 * tall as the banner, and scrolling fades the banner out or back in while stopping or restarting
 * its rotation. The empty view is configured in onViewCreated and then switched by setListShown
 * and updateEmptyState. Subclasses can override the empty title, subtitle, icon and action hooks.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import androidx.loader.content.Loader;

import com.selbero.azimov.AttrIds;
import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.model.AdBanner;
import com.selbero.azimov.model.Listing;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.view.BannerFlipper;
import com.selbero.azimov.view.emptyview.EmptyView;
import app.config.SettingsKt;
import com.commonsware.cwac.merge.MergeAdapter;

import java.util.ArrayList;

public abstract class AdListFragment2 extends BaseDataFragment {

	/**
	 * adapter
	 */
	protected MergeAdapter adapter;
	
	/**
	 * Container for the ad banners
	 */
	private FrameLayout adContainer;
	
	/**
	 * Empty state view
	 */
	private EmptyView emptyView;
	
	/**
	 * List view
	 */
	private View listView;
	
	/**
	 * Ad flipper
	 */
	private BannerFlipper adFlipper;
	
	/**
	 * Header
	 */
	private View headerView;
	
	/**
	 * Last first visible position seen while scrolling
	 */
	private double lastScrollY;
	
	/**
	 * Sets up the rotating ad banners
	 */
	private void setupAdFlipper() {
		
		// get the ads
		ArrayList<Listing> ads = AdBanner.loadBannersForFragment(getAppContext(), this);
		// Everything here runs only when at least one banner loads; with none, adFlipper stays
		// null, so the header, scroll listener and lifecycle timer calls are all skipped.
		if (ads.size() > 0) {
						
	        // The duration setting is in seconds and is turned into milliseconds, so 4.5 gives
	        // 4500; the int cast drops any fraction of a millisecond. Each banner shown triggers a
	        // header resize.
	        adFlipper = new BannerFlipper(
	                                this,
	                                ads,
	                                (int) ( SettingsKt.getWhatsonBannerDurationSec(  ) * 1000.0 ),
	                                new BannerFlipper.BannerListener() {
				
	                                    @Override
	                                    public void onBannerShown(final View v) {
	                                        updateAdHeaderHeight(  );
	                                    }
				});
			
			// whenever we change something we update our header
			if (headerView == null) {
				// The header is created only once per view; onDestroyView clears it, so a
				// recreated view gets a new one. setupContent calls this before setAdapter, which
				// older ListView versions require for addHeaderView.
				headerView = new View(getActivity());
				getListView().addHeaderView(headerView);
			}
			
			// update the header
			adFlipper.addOnLayoutChangeListener( new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // For example, 320 to 320 wide and 50 to 90
                    // tall gives deltas of 0 and 40, which triggers a resize.
                    int widthDelta = ( right - left ) - (oldRight - oldLeft);
                    int heightDelta = ( bottom - top ) - (oldBottom - oldTop);
                    
                    // A move that keeps the same size is ignored, so the header is only resized
                    // when the banner's size really changes.
                    if ((widthDelta != 0) || (heightDelta != 0)) {
                        updateAdHeaderHeight(  );
                    }
                }
            });
			
			adFlipper.setVisibility(View.VISIBLE);
			adContainer.addView(adFlipper);
			adContainer.setVisibility(View.VISIBLE);
			
			// One fade-out animation is reused for every hide. The container is hidden only when
			// the animation ends, so the fade itself stays visible.
			final Animation fadeOut = AnimationUtils.loadAnimation(getAppContext(), AttrIds.fade_out);
			fadeOut.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					adContainer.setVisibility(View.INVISIBLE);
				}
			});
						
			getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
				
				// Tracks whether the banner is showing, so each fade runs once per change of
				// direction and not on every scroll callback.
				boolean visible = true;
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {	
					
					// Compares the first visible row with the previous one. Going from row 5 to
					// row 3 gives -2, which shows the banner again, while going from 3 to 5 gives
					// +2, which hides it. An equal row does nothing. lastScrollY starts at 0.
					if ((firstVisibleItem - lastScrollY) < 0) {
						if (visible == false) {
							Animation fadeIn = AnimationUtils.loadAnimation(getAppContext(), AttrIds.fade_in);
							adContainer.startAnimation(fadeIn);
							adContainer.setVisibility(View.VISIBLE);
							// Restarts the rotation that dispose stopped when the banner was
							// hidden.
							adFlipper.scheduleTimer();
							visible = true;
						}
					} else if ((firstVisibleItem - lastScrollY) > 0) {
						if (visible) {
							visible = false;
							adContainer.startAnimation(fadeOut);
							adFlipper.dispose();
						}
					}
					
					// Stored on every callback, so direction is measured between consecutive
					// calls.
					lastScrollY = firstVisibleItem;
				}
			});			
		}
	}
	
	/**
	 * @return the empty title
	 */
	public String getEmptyTitle() {
		return getString(StringIds2.empty_title);
	}
	
	/**
	 * @return the empty subtitle
	 */
	public String getEmptySubtitle() {
		return getString(StringIds2.empty_subtitle);
	}
	
	/**
	 * @return the default empty view
	 */
	public EmptyView getEmptyView() {
	    return emptyView;
	}
	
	/**
	 * Show the empty state
	 * @param root
	 */
	protected void showEmptyState(final View root) {
				
		// emptyView is null when the inflated layout has no empty_view, and then nothing is
		// configured.
		if (emptyView != null) {
			
			// hide the empty view
			emptyView.setVisibility(View.GONE);
			
			final EmptyView.Builder emptyViewBuilder = EmptyView.Builder.forView(emptyView);
	        emptyViewBuilder.setTitle(getEmptyTitle());
	        emptyViewBuilder.setMessage(getEmptySubtitle());
	        emptyViewBuilder.setIcon(getEmptyIcon());
			// The action is added only if a subclass overrides hasEmptyAction, which returns false
			// here.
			if (hasEmptyAction()) {
	            emptyViewBuilder.setAction(
	                   getEmptyAction(),
	                   getEmptyActionLabel()
			    );
			}
	        emptyViewBuilder.build();
		}
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// A null cursor counts as having no items.
		final boolean hasItems = (cursor != null) && (cursor.getCount() > 0);		
		updateEmptyState( hasItems );
	}
	
	public void setContentShown(boolean shown) {
		setListShown(shown);
	}
	
	/**
	 * Hides the current empty state
	 */
	protected void hideEmptyState() {
		updateEmptyState( false );
	}
	
	/**
	 * Update empty state
	 * @param showItems
	 */
	protected void updateEmptyState(final boolean showItems) {
		
		// sanity
		if (emptyView == null) {
			return;			
		}
		
		if (showItems) {
			emptyView.setVisibility( View.GONE );
		} else {
			emptyView.setState( 0 );
			emptyView.setVisibility( View.VISIBLE );
		}
	}

	/**
	 * Update the ad header
	 */
	protected void updateAdHeaderHeight() {
		
		// get the size of the ad flipper
		if (adFlipper == null) {
		    return;
		}
		
		// Posting defers the measurement until after layout, so getHeight reflects the new banner.
		// A height of 0 leaves the header unchanged.
		adFlipper.post( new Runnable() {

            @Override
            public void run() {

                // sanity
                if (headerView == null) {
                    // The view may have been destroyed before this runnable runs, which leaves
                    // headerView null.
                    return;
                }
                
                int adHeight =  adFlipper.getHeight(  );
                if (adHeight > 0) {
                    headerView.setLayoutParams(new AbsListView.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,  adHeight ) );
                }
            }
            
        });
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(ResourceIds3.f_data_list, container, false);
	}
	
	@Override
	public void onDestroyView() {
		// The adapter is detached before the view goes away. headerView is cleared so the next
		// setupAdFlipper adds a fresh header.
		getListView().setAdapter(null);
		super.onDestroyView();
        headerView = null;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// check for adflipper
		if (adFlipper != null) {
			// Resumes banner rotation that onStop disposed.
			adFlipper.scheduleTimer();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();	

		// stop loading banners
		if (adFlipper != null) {
			// Stops rotation while the fragment is not visible.
			adFlipper.dispose();
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// load the ad container
		adContainer = (FrameLayout) view.findViewById(ResourceIds2.ad_container);
		emptyView = (EmptyView) view.findViewById(ResourceIds2.empty_view);
		listView = view.findViewById(android.R.id.list);
		
		// Builds the empty view's content but leaves it hidden until a load result or list state
		// shows it.
		showEmptyState(view);

	}
	
	@Override
	public void setListShown(boolean shown) {
		
		// Before onViewCreated these fields are null, so early calls do nothing.
		if ((emptyView == null) || (listView == null)) {
			return;			
		}
		
        // A hidden list shows the empty view in state 1. A shown list hides the empty view.
        if (!shown) {
        	listView.setVisibility(View.GONE);        	
            emptyView.setState(1);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
	}

	@Override
	public void setListShownNoAnimation(boolean shown) {
		setListShown(shown);
	}

	@Override
    protected void setupContent() {
		
        // A new adapter is created on each call. The flipper and its header are set up before the
        // adapter is attached.
        adapter = new MergeAdapter();

		setupAdFlipper();
		
		getListView().setAdapter(adapter);		
	}
	
	/**
	 * @return the action to run on an empty action
	 */
	protected View.OnClickListener getEmptyAction() {
	    return new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Default empty action starts attendee login from the hosting activity. It is used
                // only when hasEmptyAction returns true.
                AttendeeApi.getInstance(  ).login(getActivity(), null);
            }
        };
	}
	
	/**
	 * @return the empty action prompt
	 */
	protected String getEmptyActionLabel() {
	    return getString( StringIds2.empty_action_label );
	}
	
	/**
	 * If clicking on this empty state results in an event
	 * @return true if there's an empty action
	 */
	protected boolean hasEmptyAction() {
	    return false;
	}
	
	/**
     * @return the default icon for the empty list
     */
    public Drawable getEmptyIcon() {    
       // The icon is resolved through the theme-aware DrawableBuilder from the application
       // context.
       ThemeUtils.DrawableBuilder builder = ThemeUtils.DrawableBuilder.from(getAppContext( ));
       builder.setDrawable( ResourceIds.empty_icon );
       return builder.build();
    }

}
