package com.selbero.azimov.events;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.contracts.FavoriteItem;
import com.selbero.azimov.favorites.FavoriteStatus;
import com.selbero.azimov.listeners.FavoriteClickListener;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.view.FavoriteView;

import app.config.SemanticStrings;
import app.config.SettingsKt;

public class FavoriteRowAction extends FavoriteAction
{
	/**
	 * The rank of this item, from the last code converted; the status constants are shared by all
	 * items, so the rank is kept here. No initializer: the super constructor sets it first.
	 */
	private int rank;

	public FavoriteRowAction(DataObject item)
	{
		super(item);
	}

	// Favorite Degree Protocol ---------------------------------------
	public static int maxFavoriteDegree()
	{
		// Codes above this configured maximum map to UNSET.
		return SettingsKt.getFavoriteDegreeMax();
	}

	/**
	 * 0 is unfavorited, codes above the maximum are unset, and anything else, negatives included,
	 * is favorited. With a maximum of 3, code 2 is FAVORITED with rank 2 and code 5 is UNSET.
	 */
	@Override
	public FavoriteStatus statusFromCode(int code)
	{
		FavoriteStatus status;
		// convert the degree / integer code into a status
		if( code == 0 )
		{
			status = FavoriteStatus.UNFAVORITED;
		}
		else if( code > maxFavoriteDegree() )
		{
			status = FavoriteStatus.UNSET;
		}
		else
		{
			status = FavoriteStatus.FAVORITED;
		}
		// keep the degree for this item
		rank = code;
		// return the new status
		return status;
	}

	@Override
	public String getKey()
	{
		return SemanticStrings.favoriteConflictAlertMessageFavorite();
	}

	@Override
	public FavoriteStatus createStatusView(FavoriteItem.ToggleCallback callback, Activity activity, int index)
	{
		// The callback, activity and index are ignored, and the status is only refreshed.
		return refreshStatus();
	}

	@Override
	public View.OnClickListener createClickListener(FragmentActivity activity, FavoriteView checkbox)
	{
		return new FavoriteClickListener(this, activity, checkbox);
	}

	@Override
	public String getName()
	{
		return SemanticStrings.changeFavoriteRank();
	}

	@Override
	public String getUrl()
	{
		return SemanticStrings.favoriteConflictAlertMessageUnfavorite();
	}

	@Override
	protected int getIconResource()
	{
		// map the favorite status and rank to an icon
		int iconResId;
		// Any status other than FAVORITED gets the unranked icon. For a favorited status, ranks 1
		// to 3 get their own icons and any other rank gives 0.
		switch( status )
		{
			default:
			{
				iconResId = ResourceIds.iconUnranked;
			}
			break;
			case FAVORITED:
			{
				// determine the rank
				int rank = this.rank;
				// determine which icon
				switch( rank )
				{
					case 1:
					{
						iconResId = ResourceIds.iconRankOne;
					}
					break;
					case 2:
					{
						iconResId = ResourceIds.iconRankTwo;
					}
					break;
					case 3:
					{
						iconResId = ResourceIds.iconRankThree;
					}
					break;
					case 0:
					default:
					{
						iconResId = 0;
					}
					break;
				}
			}
			break;
		}
		return iconResId;
	}

	@Override
	public String getSubtitle()
	{
		// check status
		if( status == FavoriteStatus.FAVORITED )
		{
			// get the rank number of this item
			Integer rank = this.rank;
			// A rank of 0 or less falls back to the normal subtitle.
			if( rank.intValue() > 0 )
			{
				return SemanticStrings.favoritedRank(rank);
			}
		}
		// otherwise return the usual subtitle
		return super.getSubtitle();
	}

	@Override
	protected String getIconName()
	{
		String iconName;
		// check if there's config overriding
		if( SettingsKt.isFavoriteIconNameWithRank() )
		{
			// The rank comes from fetchStatus, which reads the stored code again, not from the
			// cached status field. A rank of 2 appends "_2" to the label.
			fetchStatus();
			iconName = getLabel() + "_" + rank;
		}
		else
		{
			iconName = super.getIconName();
		}
		return iconName;
	}
}
