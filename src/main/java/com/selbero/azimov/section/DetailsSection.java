package com.selbero.azimov.section;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.agenda.EntityHelper;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.agenda.TextThemer;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.contracts.CursorItem;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.listeners.DataChangeListener;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Share;
import com.selbero.azimov.types.ContentType;
import com.selbero.azimov.events.NavigationRequest;

import app.component.shortcut.ProductManager;
import app.detail.DetailFeatureApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An abstract section definition used to render details
 */
public abstract class DetailsSection implements CursorItem {

   /**
    * Section view container
    */
   protected View rootView;

   /**
    * The context object
    */
   protected Context context;

   /**
    * The activity reference
    */
   protected final WeakReference<FragmentActivity> activityRef;

   /**
    * The options extracted from the style
    */
   protected JSONObject styleOptions = new JSONObject();

   /**
    * Title
    */
   protected final String title;

   /**
    * The section type
    */
   protected ContentType type;

   /**
    * The header style
    */
   protected final Share.ShareChannel header;

   /**
    * The current 'parent' object
    */
   protected final DataObject item;

   /**
    * The interaction listener
    */
   protected final NavigationRequest route;

   /**
    * The item cursor
    */
   protected final Cursor cursor;

   /**
    * Dependent update listener
    */
   protected DataChangeListener updateListener = change -> { };

   /**
    * An id generator
    */
   private static final AtomicInteger idCounter = new AtomicInteger(999);

   /**
    * The section id
    */
   protected long serial;

   /**
    * The list of label items
    */
   private final List<TextView> labelViews = new ArrayList<TextView>();

   /**
    * The list of value items
    */
   private final List<TextView> valueViews = new ArrayList<TextView>();

   /**
    * The loader id
    */
   private final int loaderId;

   /**
    * Ctor
    */
   public DetailsSection(Cursor column, TabHost cb, DataObject item) {

      // Each section takes its own loader id from a shared counter starting at 999, so two
      // sections never share a LoaderManager slot.
      loaderId = idCounter.getAndIncrement();
      cursor = column;

      // get activity
      Activity a = cb.getHostActivity();
      // The activity is held weakly and context is the application context. getActivity can
      // therefore return null once the activity is gone.
      activityRef = new WeakReference<FragmentActivity>(cb.getHostActivity());
      if(a != null) {
         context = a.getApplicationContext();
      }

      // create based on source
      this.item = item;
      route = cb.getPresenter();

      // Section row columns read here: 1 is the title (empty when null), 2 the header style, 4 the
      // style JSON and 6 the serial.
      String t = column.getString(1);
      title = (TextUtils.isEmpty(t)) ? "" : t;
      t = column.getString(2);
      header = ProductManager.getInstance().getProvider(DetailFeatureApi.class).createDetailStyle(t)
            .build();

      // parse out info
      parseStyle(column.getString(4));

      // get info from source
      serial = column.getLong(6);

      // resolve type
      resolveType();
   }

   /**
    * Creates a style object from the attribute string
    */
   private void parseStyle(String attribute) {
      // nothing
      if (!TextUtils.isEmpty(attribute)) {
         try {
            // Empty or malformed style text leaves styleOptions as an empty object, so has and opt
            // calls on it still work.
            styleOptions = new JSONObject(attribute);
         } catch (JSONException e) {
            LogUtil.logDebugWithError("DetailsSectionImpl", "createStyleOptions",
                  e);
         }
      }
   }

   /**
    * Sets the change listener to be notified once the content changes
    *
    * @param listener
    */
   @Override
   public void bindTo(DataChangeListener listener) {
      updateListener = listener;
   }

   /**
    * Gets the activity
    *
    * @return
    */
   protected FragmentActivity getActivity() {
      // May be null, so callers check before use.
      return activityRef.get();
   }

   public Context getContext() {
      return context;
   }

   @Override
   public View createView(ViewGroup container) {
      // Must be assigned before updateVisibility, which reads rootView.
      rootView = createContent(container);

      // init view state
      updateVisibility();

      // decorate content
      if (shouldDecorate()) {
         TextThemer.applyTheme(rootView, labelViews, valueViews);
      }

      return rootView;
   }

   @Override
   public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
      return SqlCursorLoader.createEmpty(getContext());
   }

   /**
    * Creates a view based on the given container
    * @param container
    * @return
    */
   protected abstract View createContent(ViewGroup container);

   /**
    * Gets the parent
    *
    * @return
    */
   public DataObject getItem() {
      return item;
   }

   /**
    * Gets the internal identifier
    *
    * @return
    */
   @Override
   public final long getId() {
      return serial;
   }

   /**
    * Checks the type
    *
    * @param other
    * @return
    */
   protected final boolean isType(ContentType other) {
      // Relies on resolveType having matched the item.
      return type.equals(other);
   }

   /**
    * Notifies the dependency listener of a change in data on this section
    */
   protected void notifyListener() {
      updateListener.onChanged(this);
   }

   /**
    * Starts the loader
    */
   protected void startLoader() {
      FragmentActivity activity = getActivity();
      if (activity != null) {
        try {
          // A failure here is only logged, and the section is left without data.
          LoaderManager.getInstance(activity).restartLoader(loaderId, null, this);
        } catch (Exception e) {
          LogUtil.logVerbose("DetailsSectionImpl", "Error: " + e.getMessage());
        }
      }
   }

   /**
    * Initializes the type
    */
   protected void resolveType() {
      // The first matching check wins. Meetings also map to EVENT and share the event handling.
      if (EntityHelper.isEvent(item)) {
         type = ContentType.EVENT;
      }
      else if (EntityHelper.isEventType(item)) {
         type = ContentType.INDEX;
      }
      else if (EntityHelper.isVenue(item)) {
         type = ContentType.VENUE;
      }
      else if (EntityHelper.isAttendee(item)) {
         type = ContentType.ATTENDEE;
      }
      else if (EntityHelper.isMeeting(item)) {
         type = ContentType.EVENT;
      }
   }

   /**
    * Updates visibility
    */
   protected void updateVisibility() {
      boolean show = getStatus() == Visibility.VISIBLE;
      // Needs rootView, so call this only after createView.
      rootView.setVisibility(ViewUtil.toVisibility(show));
   }

   @Override
   public Visibility getStatus() {
      return Visibility.VISIBLE;
   }

   @Override
   public String getLabel() {
      return title;
   }

   @Override
   public void expand() {
      FragmentActivity activity = getActivity();
      if (activity != null) {
         LoaderManager.getInstance(activity).destroyLoader(loaderId);
      }
   }

   @Override
   public void collapse() {
      // nothing to do
      if (rootView == null)
         return;

      // update visibility
      updateVisibility();
   }

   @Override
   public String getKey() {
      // no sub section by default
      return "";
   }

   /**
    * Add a label
    */
   protected final void addLabel(TextView tv) {
      labelViews.add(tv);
   }

   @Override
   public JSONObject getExtras() {
      return styleOptions;
   }

   @Override
   public boolean isExpanded() {
      // expand by default
      return true;
   }

   @Override
   public boolean isSelectable() {
      return true;
   }

   @Override
   public void refresh() {
      // nothing to do
   }

   @Override
   public boolean isAvailable() {
      // cannot be clicked
      return false;
   }

   /**
    * Indicates if the section should get themed
    * @return
    */
   protected boolean shouldDecorate() {
      return true;
   }

   @Override
   public void onLoaderReset(Loader<Cursor> arg0) {
      // nothing to do
   }

   @Override
   public void onLoadFinished(Loader<Cursor> arg0, Cursor arg1) {
      // nothing to do
   }
}
