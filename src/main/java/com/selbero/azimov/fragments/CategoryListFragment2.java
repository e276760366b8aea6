package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Dimens;
import com.selbero.azimov.Fonts;
import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.adapter.CategoryCursorAdapter;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.agenda.CustomFontManager;
import com.selbero.azimov.agenda.ImageUtil;
import com.selbero.azimov.agenda.ParseUtils;
import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.answers.AdController;
import com.selbero.azimov.contracts.TimeChangeListener;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.model.Category;
import com.selbero.azimov.model.CategoryPrefs;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.view.AzimovAdListView;
import com.selbero.azimov.view.FilterTabStrip;
import app.config.SemanticStrings;
import app.config.SettingsKt;
import com.commonsware.cwac.merge.MergeAdapter;

/**
 * Base list fragment for categories.
 */
public abstract class CategoryListFragment2 extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, TimeChangeListener {

	/**
	 * Reference to filter view strip
	 */
	private FilterTabStrip filterTabs;
	/**
	 * List view in category
	 */
	private AzimovAdListView listView;
	
	/**
	 * Cursor adapter
	 */
	protected CategoryCursorAdapter cursorAdapter;
	
	/**
	 * The concat adapter
	 */
	protected MergeAdapter concatAdapter;
	
	/**
	 * Listener callback
	 */
	protected TimeChangeListener categoryListener;

	/**
	 * Header row for either "all categories" or the current category. It stays null when settings
	 * hide both headers. It is attached only while no filter tab is selected.
	 */
	private View emptyHeaderView;

	/**
	 * The current category
	 */
	protected Category category;

	/**
	 * Click listener for category
	 */
	protected View.OnClickListener categoryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (categoryListener != null) {
				// The row's tag must hold the category id as a Long. Any other type fails the
				// cast, and a null tag fails when it is unboxed for onTimeChanged.
				Long clickedCategoryId = (Long) v.getTag();
				// When this setting is true, onTimeChanged always opens the category view in
				// filter-only mode and skips the child-list check.
				categoryListener.onTimeChanged(clickedCategoryId, SettingsKt.isCategoryClickFilterOnly());
			}
		}

	};

	/**
	 * filter category id
	 */
	private long filterCategoryId = -1;
	
	/**
	 * Holds the filter index.
	 */
	private int filterIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Does nothing when there is no root view. The empty message key is the navigation request's
	 * screen key, normalized by AdController.
	 */
	private void initListView(final View view) {
		
		if (view == null)
			return;
			
		// get access to the list view
		listView = view.findViewById(ResourceIds2.list);
		listView.setEmptyMessage( AdController.normalizeKey( getNavigationRequest().getParam("page") ));
		listView.startEmptyHelper();
	}
	
	private void setupAdapter() {
		listView.setAdapter(concatAdapter);
		listView.setEmptyView(createEmptyView());
	}

	/**
     * Updates the visibility of this fragment's view header
     * so that it only shows when necessary
     */
    private void updateHeaderVisibility() {
    	
    	if (emptyHeaderView != null) {
	        // -1 means no filter tab is selected. Only then does the header sit on the list;
	        // picking a filter category removes it.
	        if (filterCategoryId == -1) {
	        	listView.addHeaderView(emptyHeaderView);
	        } else {
	        	listView.removeHeaderView(emptyHeaderView);
	        }
    	}
    }
	
	/**
	 * style the header
	 * @param headerText
	 */
	private void applyHeaderStyle(TextView headerText) {
		Context c = getAppContext();
		CustomFontManager fontManager = CustomFontManager.getInstance(c);
		fontManager.applyFont(headerText, ThemeUtils.resolveStyle(c, "category_list_all_textStyle", Fonts.category_all_text_style));
	}

	/**
	 * Creates an empty view
	 * 
	 * @return View
	 */
	private View createEmptyView() {
		
		LayoutInflater inflater = LayoutInflater.from(getAppContext());
		View emptyView = inflater.inflate(ResourceIds3.v_empty_list, null, false);
		
		// Starts hidden, because the list shows it only as its empty view.
		emptyView.setVisibility(View.GONE);
		
		// get messages
		String contentSubtitle = getEmptySubtitle();
		
		// set the subtitle
		ViewUtil.setTextOrHide((TextView) emptyView.findViewById(ResourceIds2.content_subtitle), contentSubtitle);
		
		// get resources for the title
		String contentTitle = getEmptyTitle();
		
		// set the title
		ViewUtil.setTextOrHide((TextView)emptyView.findViewById(ResourceIds2.content_title), contentTitle);
		
		// choose the icon
		Drawable icon = getAllCategoriesIcon();
		
		// apply icon
		ImageView iconView = (ImageView) emptyView.findViewById(ResourceIds2.content_icon);
		
		// A null icon hides the image view instead of leaving a blank slot.
		if (icon != null) {
			iconView.setImageDrawable(icon);
		} else {
			iconView.setVisibility(View.GONE);
		}
		
		return emptyView;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

		// clear the adapter
		if (cursorAdapter != null) {
			// Drops the adapter's hold on the cursor that the loader is releasing.
			cursorAdapter.setCursor(null);
		}

	}

	/**
	 * Order matters. The concat adapter is created, the title section is added, and then the
	 * cursor rows follow. Only after that is everything attached to the list, followed by the
	 * filter tabs and the first load.
	 */
	public void initContent() {

		// get root view
		View view = getView();
		
		concatAdapter = new MergeAdapter();

		initListView(view);
		
		// set category id
		long categoryId = -1;
		if (getNavigationRequest() != null) {
			NavigationRequest req = getNavigationRequest(); 
			String id = req.getTargetId();
			// The target id takes priority; the query id is read only when the target id is empty.
			if (TextUtils.isEmpty(id)) {
				// try url query parameter
				id = req.getQueryId();
			}
			if (!TextUtils.isEmpty(id)) {
				// parse category
				Long categoryIdStr = ParseUtils.parseLong(id, null);
				if (categoryIdStr != null) {
					categoryId = categoryIdStr;
					// The category is created only for a parsable id. An unparsable id leaves this
					// pass in "all categories" mode.
					category = new Category(getCategoryType(), categoryId);
				}
			}
		}

		// show header
		if (category == null) {
			showAllCategoriesHeader();
			// -1 is the "all categories" marker that configureAdapter and the header checks test
			// for.
			categoryId = -1;
		}

		// The title section must be added before the cursor adapter so that it sits above the
		// category rows.
		configureAdapter(concatAdapter, categoryId, category);
		// show header
		if (categoryId != -1) {
			showCategoryHeader(category);
		}

		addCursorAdapter(concatAdapter);
		
		setupAdapter();

		// Tabs appear only when this category type allows filtering and the user has not hidden
		// the filter.
		if (SettingsKt.isCategoryFilterEnabled(getCategoryType())
				&& !CategoryPrefs.isFilterHidden()) {
			setupFilterTabs(view);
		}
		reloadData();
	}

	/**
	 * Shows the header for all categories
	 */
	protected void showAllCategoriesHeader() {
		
		// When this setting hides the header, nothing is inflated and emptyHeaderView keeps its
		// previous value.
		if (SettingsKt.isCategoryListAllCellHidden(  ) == false) {
			// get the layout inflater
			emptyHeaderView = getActivity().getLayoutInflater().inflate(ResourceIds3.v_category_item_all, null, false);
	
			// parts
			final TextView name = (TextView) emptyHeaderView.findViewById(ResourceIds2.name);
			final ImageView imageView = (ImageView) emptyHeaderView.findViewById(ResourceIds2.image);
			
			if (SettingsKt.isCategoryImageEnabled(  ) && SettingsKt.isCategoryHeaderImageEnabled(  )) {
		        // show image view
		        imageView.setVisibility( View.VISIBLE );
		        imageView.setImageDrawable( getHeaderIcon() );
			} else {
				imageView.setVisibility( View.GONE );
			}
	
			//
			// resize container to match
			//
			View container = emptyHeaderView.findViewById(ResourceIds2.container);		
			ViewGroup.LayoutParams layout = container.getLayoutParams();
			// The container height comes from the theme dimension, overriding the height in the
			// layout.
			ThemeUtils.DimenBuilder builder = ThemeUtils.DimenBuilder.from( Controller.getAppContext() );
			builder.setDimen(Dimens.category_header_height);
			layout.height = builder.build();
	
			// update the text
			name.setText(getAllCategoriesTitle());
	
			// style the title
			applyHeaderStyle(name);
	
			// apply the listener
			emptyHeaderView.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
	
					if (categoryListener != null) {
						// -1 stands for all categories. False lets onTimeChanged choose between
						// the child list and the category view.
						categoryListener.onTimeChanged(-1L, false);
					}
				}
			});
			
			// apply header
			updateHeaderVisibility();
		}
	}

	/**
	 * Showns the header for the current category
	 * 
	 * @param category
	 */
	protected void showCategoryHeader(final Category category) {

		if (SettingsKt.isCategoryHeaderHidden(  ) == false) {
			
			// get the layout inflater
			emptyHeaderView = getActivity().getLayoutInflater().inflate(
					ResourceIds3.v_category_item_all, null, false);
	
			// parts
			final TextView name = (TextView) emptyHeaderView.findViewById(ResourceIds2.name);
	
			final ImageView imageView = (ImageView) emptyHeaderView.findViewById(ResourceIds2.image);
			
			if (SettingsKt.isCategoryImageEnabled(  ) && SettingsKt.isCategoryHeaderImageEnabled(  )) {
		        // show image view
				imageView.setVisibility( View.VISIBLE );
	
		        // try to load an image
		        ImageUtil.ImageLoader loader = ImageUtil.ImageLoader.createFromString(imageView, category.getDescription2());
		        // The header icon shows until the category image loads, and stays if it never
		        // does.
		        loader.setPlaceholder(getHeaderIcon());
		        loader.load();
	
			} else {
		        imageView.setVisibility( View.GONE );
			}
			
	
	
	
			// update the text
			String currentText = getString(StringIds2.category_header_prefix);
	
			String title = category.name();
	
			if (!TextUtils.isEmpty(title)) {
				// For example, a prefix of "In" and the name "Jazz" give "In Jazz". An empty name
				// leaves only the prefix.
				currentText += " " + title;
			}
	
			name.setText(currentText);
	
			// style the title
			applyHeaderStyle(name);
	
			// apply the listener
			emptyHeaderView.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
	
					if (categoryListener != null) {
						// True opens this category in filter-only mode regardless of children.
						categoryListener.onTimeChanged(category.getSerial(), true);
					}
				}
			});
			
			// apply header
			updateHeaderVisibility();
		}
	}

	/**
	 * Adds the cursor adapter
	 * 
	 * @param concatAdapter
	 */
	protected void addCursorAdapter(final MergeAdapter concatAdapter) {

		// Created with no cursor; rows arrive through setCursor in onLoadFinished.
		cursorAdapter = new CategoryCursorAdapter(getActivity(), null, categoryClickListener, getCategoryType());
		concatAdapter.addAdapter(cursorAdapter);

	}

	/**
	 * Configures the adapter if required
	 * 
	 * @param concatAdapter
	 *            the current adapter
	 * @param categoryId
	 *            the category id
	 * @param category
	 *            the current category
	 */
	protected void configureAdapter(final MergeAdapter concatAdapter,
			final long categoryId, final Category category) {
		//
		// update the title of this page to show the current category
		//
		if (SettingsKt.isCategoryTitleShown(  )) {
			
	        //
	        // check if this category is nested underneath another category
	        //
	        if (categoryId == -1) {
				// With no category, the generic categories title is shown.
				View configuredView = ViewUtil.DialogBuilder.create(getActivity(), SemanticStrings.categoriesTitle()).build(  );
	
				concatAdapter.addView(configuredView);
	        } else {
	            String title = category.name(  );
		        
		        if (SettingsKt.isParentCategoryShown(  )) {
		        	// find the parent
		        	long parentRefSerial = Category.getParentRefBySerial( getCategoryType(), categoryId);
	        	
		        	String subTitle = null;
		        	// A parent serial of 0 means no parent, so the subtitle stays null.
		        	if (parentRefSerial != 0) {
		        		subTitle = Category.getNameBySerial( getCategoryType(), parentRefSerial);
		        	}
		            View configuredView = ViewUtil.inflateTitleSubtitle( getActivity(), title, subTitle);
		            concatAdapter.addView(configuredView);
		        } else {
					View configuredView = ViewUtil.DialogBuilder.create(getActivity(), title).build(  );
		
		            concatAdapter.addView(configuredView);
		        }
	        }
	    }
		

	}

	/**
	 * Reloads the data
	 */
	protected void reloadData() {

		// show as loading until we clear this below
		listView.setEmptyState(1);

		// do final setup
		// init
		LoaderManager.getInstance(this).restartLoader(0, null, this);

	}

	/**
	 * Creates the cursor loader in order to perform the data load
	 * 
	 * @param filterCategoryId
	 *            the id of a category to filter on
	 * @param categoryId
	 *            the current category id
	 * @param order
	 *            the overridden order for the list
	 * @param searchOnly
	 *            filter items ot populate search
	 * @return
	 */
	protected abstract SqlCursorLoader createCursorLoader(
			final long filterCategoryId, final long categoryId,
			final String order, final boolean searchOnly);

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// Only loader id 0 is served; any other id gets null.
		if (id == 0) {

			//
			// work out the category id
			//
			long categoryId = -1;

			if (getNavigationRequest() != null) {
				String id_str = getNavigationRequest().getTargetId();

				if (TextUtils.isEmpty(id_str)) {
					id_str = getNavigationRequest().getQueryId();
				}

				if (!TextUtils.isEmpty(id_str)) {
					// The id is resolved again here, independently of initContent. A non-numeric
					// id leaves "all categories" (-1).
					Long parsedId = ParseUtils.parseLong(id_str, null);
					if (parsedId != null) {
						categoryId = parsedId;
					}
				}
			}

			// filterCategoryId is -1 until a filter tab is chosen. Order is null and searchOnly is
			// false.
			SqlCursorLoader loader = createCursorLoader(filterCategoryId,
					categoryId, null, false);
			return loader;
		}

		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		// Only loader 0 updates the list.
		if (loader.getId() == 0) {

			// disable the loading state
			if (data.moveToFirst()) {
				// moveToFirst is true only when there is at least one row. An empty result swaps
				// in a blank concat adapter, so no title or header rows show. The next non-empty
				// load restores the full adapter.
				listView.setAdapter(concatAdapter);
			} else {
				listView.setAdapter(new MergeAdapter());
			}

			// set the cursor
			cursorAdapter.setCursor(data);

			// disable loading
			listView.setEmptyState(0);

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(ResourceIds3.f_list, container, false);
	}

	@Override
	public void onTimeChanged(long startTime, boolean rangeUpdated) {
		// A parent category opens its child list unless rangeUpdated is set; everything else opens
		// the category view.
		Class navType;
		// For example, 42 becomes "42".
		String categoryId = "" + startTime;

		// is the category a parent category?
		if (createCategory(startTime).hasChildren2(getAppContext())
				&& !rangeUpdated) {
			// yup - need to show a list of all children
			navType = getFilterClass();
		} else {
			// no - show the category
			navType = getCategoryClass();
		}

		NavigationRequest request = NavigationRequest
				.forClass(navType);

		request.setTargetId(categoryId);

		// if rangeupdate is true, show only the filter
		if (rangeUpdated) {
			request.setShowFilterOnly(true);
		}

		ActionDispatcher.post(request);
	}

	@Override
	public void onStart() {
		super.onStart();

		// start helper
		if (listView != null)
			listView.startEmptyHelper();
	}

	@Override
	public void onStop() {
		super.onStop();

		// stop helper
		if (listView != null)
			listView.stopEmptyHelper();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initContent();

		// initialize the listener so that we can
		// be notified when a category is clicked
		try {
			// This is set after initContent, so clicks before this point are ignored by the null
			// checks.
			categoryListener = this;
		} catch (Exception ex) {
			throw new ClassCastException(getParentFragment().toString()
					+ " must implement OnCategorySelectedListener");
		}

	}

	/**
	 * Sets up the filter tabs
	 */
	protected void setupFilterTabs(View mainView) {
		
		// verify main container
		if (mainView == null) {
			// With no root view, filterTabs stays null.
			return;
		}

		// make visible the filter tabs
		filterTabs = (FilterTabStrip) mainView.findViewById(ResourceIds2.category_filters);
		filterTabs.setVisibility(View.VISIBLE);

		// default to the first
		filterIndex = 0;

		// find our current category
		int currentFilter = ParseUtils.parseInt(getNavigationRequest().getFilterSerial(), -1);
		long[] filterIds = CategoryPrefs.getFilterIds(true);

		// The last matching id wins. With no match, the first tab stays selected.
		for (int i = 0; i < filterIds.length; i++) {
			if (filterIds[i] == currentFilter) {
				filterIndex = i;
			}
		}
		
		filterTabs.setOnFilterChangeListener(new FilterTabStrip.OnFilterChangeListener() {
			@Override
			public void onFilterChanged(long categoryId, int index) {
				// Stores the new filter, toggles the header to match, and reloads with that filter
				// id.
				filterCategoryId = categoryId;
				filterIndex = index;
				updateHeaderVisibility();
				reloadData();
		
			}
		});

		// Posted, so it runs later on the UI thread with whatever filterIndex holds at that time.
		filterTabs.post(new Runnable() {
			@Override
			public void run() {
				filterTabs.setCurrentItem(filterIndex);
			}
		});
	}

    /**
     * @return the all category text
     */
    protected String getAllCategoriesTitle(  ) {
        return SemanticStrings.categoryAllCellText(  );
    }

    /**
     * @return a category to show
     */
    protected Category createCategory(final long categoryId ) {
        return new Category( getCategoryType( ), categoryId );
    }

    /**
     * @return the type of category
     */
    protected abstract Class getCategoryClass();

    /**
     * @return the type of category filter
     */
    protected abstract Class getFilterClass();

    /**
     * @return the empty title
     */
    public String getEmptyTitle() {
		return getString(StringIds2.empty_title);
	}

	/**
	 * @return a category type to discover
	 */
	protected abstract String getCategoryType();

	/**
     * @return the icon for the header
     */
    protected abstract Drawable getHeaderIcon();

    /**
     * @return the all category icon
     */
    public Drawable getAllCategoriesIcon() {
        ThemeUtils.DrawableBuilder builder = ThemeUtils.DrawableBuilder.from(getAppContext( ));
        builder.setDrawable( ResourceIds.empty_icon );

        Drawable icon = builder.build();
        return icon;
    }

    /**
	 * @return the empty subtitle
	 */
	public String getEmptySubtitle() {
		return getString(StringIds2.empty_subtitle);
	}
	
	
}
