/*
 * Shows the events related to the section's parent object (an event's group, a venue, or an event
 * type) as a ThresholdListView that can hide past events behind a threshold. createContent builds
 * the list and, when an adapter could be made, starts the loader, whose query onCreateLoader picks
 * by type. onLoadFinished counts past and future rows, hands the cursor to the adapter, then
 * refreshes visibility and notifies dependent sections. Clicks either open a venue or go to the
 * map launcher, depending on type. Registration-change bus events also trigger a visibility
 * refresh while the section is registered.
 */
package com.selbero.azimov.section;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.selbero.azimov.Colors;
import com.selbero.azimov.Controller;
import com.selbero.azimov.Texts;
import com.selbero.azimov.ViewIds;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.EventCursorAdapter;
import com.selbero.azimov.adapter.VenueAdapter;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.agenda.DateUtil;
import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.agenda.MessageBuilder;
import com.selbero.azimov.contracts.CursorItem;
import com.selbero.azimov.contracts.Lifecycle;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.contracts.ViewFactory;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.MapLauncher;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.services.RegistrationStatusHolder;
import com.selbero.azimov.types.ContentType;
import com.selbero.azimov.view.ThresholdListView;

import com.squareup.otto.Subscribe;

import app.component.shortcut.ProductManager;
import app.config.SettingsKt;

import java.util.Date;

public class EventListSection extends DetailsSection implements Lifecycle {
   /**
    * Chosen by createAdapter from the section type; it stays null when no activity is available,
    * and getStatus then reports HIDDEN.
    */
   private EventAdapter adapter;
   
   /**
    * Passed to every adapter so that row clicks all go through onItemClick.
    */
   protected View.OnClickListener clickListener = view -> onItemClick(view);

   /**
    * The item count
    */
   private int itemCount = 0;

   /**
    * The item count, collapsed
    */
   private int collapsedCount = 0;

   /**
    * Ctor
    *
    * @param column
    */
   public EventListSection(Cursor column, TabHost cb, DataObject item) {
      super(column, cb, item);
   }

   /**
    * Creates the event adapters
    */
   private void createAdapter() {
      // create adapter
      FragmentActivity activity = getActivity();
      // Without a live activity no adapter is made, so createContent skips starting the loader.
      if(activity != null) {

         // if this is a venue, create a venue adapter
         if(isType(ContentType.VENUE)) {
            // The EVENT, INDEX and fallback branches get their adapters from ProductManager. INDEX
            // also passes the parent item.
            adapter = new EventCursorAdapter(activity, clickListener);
         }
         // for an event, create a special adapter
         else if(isType(ContentType.EVENT)) {
            adapter = ProductManager.getInstance().createListAdapter(activity, clickListener);
         }
         else if(isType(ContentType.INDEX)) {
            adapter = ProductManager
                  .getInstance().createPageItem(activity, item, clickListener);
         }
         // normal adapter
         else {
            adapter = ProductManager
                  .getInstance().createClickHandler(activity, clickListener);

         }
      }
   }

   /**
    * Handle the click of an item
    *
    * @param v
    */
   private void onItemClick(View v) {
      // only the event adapters need handle this
      if (isType(ContentType.EVENT) || (isType(ContentType.INDEX) && SettingsKt.isIndexScheduleSectionFallthroughToVenue())) {
         // The row tag may be a Long or an Integer. Zero, negatives, a missing tag or any other
         // type all become -1; for example, a tag of Integer 42 gives serial 42.
         long serial = -1;
         Object obj = v.getTag();
         if (obj != null) {
            if (obj instanceof Long) {
               long s = (Long) obj;
               serial = (s > 0) ? s : -1;
            } else if (obj instanceof Integer) {
               int s = (Integer) obj;
               serial = (s > 0) ? s : -1;
            }
         }
         // The tag serial is wrapped as a Venue. If that object reports no serial, a snackbar
         // shows the unavailable text and nothing is dispatched.
         DataObject item = new Venue(serial);
         if(!item.hasSerial())
         {
            MessageBuilder b = MessageBuilder.snackbar(v);
            b.setText(Texts.venueUnavailable);
            b.show();
            return;
         }
         // handles navigation for a single object
         ActionDispatcher.dispatch(item);
      }
      // in case of a regular adapter
      else {
         // This branch covers VENUE, and INDEX when the fallthrough setting is off; the id is read
         // from the view tag by EventAdapter.
         MapLauncher.open(EventAdapter.getIdFromTag(v));
      }

   }

   /**
    * Register the bus for events
    */
   private void registerBus() {
      MainThreadBus.register(this);
   }

   /**
    * Update counts
    * @param cursor
    */
   private void updateCounts(Cursor cursor) {
      // Walks the whole cursor from its current position, so it expects the cursor to start before
      // the first row (onLoadFinished checks this). It leaves the cursor past the last row.
      itemCount = cursor.getCount();

      // get count of future / past
      int pastCount = 0;
      int futureCount = 0;
      long lastId = 0;
      boolean showVenue = false;
      // A row counts as past when its stop time, or its start time if the stop is empty, is before
      // now. A row whose date can't be read counts as future.
      while(cursor.moveToNext()) {
         String timeStop = cursor.getString(Event.getEventColumns().indexOfName("event.time_stop"));
         if(TextUtils.isEmpty(timeStop)) {
            timeStop = cursor.getString(Event.getEventColumns().indexOfName("event.time_start"));
         }

         // count events by status
         Date date = DateUtil.DateValue.ofUtc(timeStop).getDate();
         if(date != null && date.before(DateUtil.now())) {
            pastCount ++;
         }
         else {
            futureCount ++;
         }

         // check if more venues, a single event always shows its venue
         if(cursor.getCount() != 1) {
            if(!showVenue) {
               // Venues are shown once two rows have different venue serials. For serials 7, 7, 9
               // the first is kept, the second matches, and the third sets showVenue. A single-row
               // cursor always shows its venue.
               long serial = cursor.getLong(Event.getEventColumns().indexOfName("venue.serial"));
               if(lastId == 0) {
                  lastId = serial;
               } else if(lastId != serial) {
                  showVenue = true;
               }
            }
         } else {
            showVenue = true;
         }
      }

      // show venue for adapter
      if(adapter instanceof VenueAdapter) {
         ((VenueAdapter) adapter).setShowVenue(showVenue);
      }

      // update collapsed count
      collapsedCount = 0;
      // collapsedCount is how many past rows the list hides; it stays 0 when there are no past
      // rows.
      if(pastCount > 0) {
         ThresholdListView lv = (ThresholdListView) rootView;
         int thresh = lv.getThreshold();

         // all future events visible
         if(futureCount >= thresh) {
            // With at least threshold future rows, every past row is hidden. For example, 6 future
            // rows, 5 past rows and a threshold of 4 give 5.
            collapsedCount = pastCount;
         }
         // check how many are hidden by that
         else {
            // Otherwise only the past rows beyond the free slots are hidden. With 2 future rows, 5
            // past rows and a threshold of 4: max(0, 5 - 4 + 2) = 3.
            collapsedCount = Math.max(0, pastCount - thresh + futureCount);
         }
      }
   }

   /**
    * Populates the content
    */
   private void populateView(ThresholdListView ll) {

      // nothing to do
      if (adapter == null) {
         // Before an adapter exists there is nothing to lay out, so existing children are also
         // left alone.
         return;
      }

      // set count
      if(ll.getChildCount() > 0) {
         // Old rows are cleared before setCounts so the list is rebuilt from the adapter's current
         // cursor.
         ll.removeAllViews();
      }

      // set counts
      ll.setCounts(collapsedCount, itemCount);
   }

   /**
    * Refreshes visibility of the content
    */
   private void refreshVisibility() {
      // nothing to do
      if (rootView == null)
         return;

      // check status
      if (getStatus() != CursorItem.Visibility.VISIBLE) {
         // getStatus is VISIBLE only while the adapter holds at least one row, so an empty result
         // hides the whole section.
         rootView.setVisibility(View.GONE);
      }
      else {
         rootView.setVisibility(View.VISIBLE);
      }

      // populate view and refresh dependent sections
      populateView((ThresholdListView) rootView);
      // Runs after the list is rebuilt so dependent sections see the new visibility and content.
      notifyListener();
   }

   @Override
   public void onLoaderReset(Loader<Cursor> arg0) {
      // clean up
      if (adapter != null) {
         // Drops the adapter's cursor when the loader resets, so the adapter holds no cursor from
         // that loader afterwards.
         adapter.swapCursor(null);
      }
   }

   @Override
   public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
      // The empty loader is kept for any type other than EVENT, VENUE or INDEX. Each case casts
      // the parent item to the class that matches its type.
      SqlCursorLoader loader = SqlCursorLoader.createEmpty(getContext());

      // select loader based on type
      switch(type) {
      case EVENT:
         loader = ((Event) item).loadGroupEvents(getContext());
         break;

      case VENUE:
         loader = ((Venue)item).buildEventsLoader(getContext());
         break;

      case INDEX:
         loader = ((EventType)item).getEventsQuery(getContext());
         break;

      default:
         break;
      }

      return loader;
   }

   @Override
   public View createContent(ViewGroup container) {
      // create view
      ThresholdListView lv = new ThresholdListView(container.getContext());
      // Rows are built on demand by the adapter, and placeholders are 1-pixel divider lines.
      lv.setViewCreator(new ViewFactory() {
         @Override
         public View createView(int position, ViewGroup container) {
            return adapter.getView(position, null, container);
         }

         @Override
         public View getPlaceholderView() {
            Context ctx = Controller.getAppContext();
            View holder = new View(ctx);
            LayoutParams holderParams = new LayoutParams(LayoutParams.FILL_PARENT, 1);
            // The divider gets a 10 dp bottom margin only when a venue adapter is showing venues,
            // as set by updateCounts.
            if(adapter instanceof VenueAdapter && ((VenueAdapter)adapter).getShowVenue()) {
               holderParams.bottomMargin = UiUtils.dpToPx(10);
            }
            holder.setLayoutParams(holderParams);
            holder.setBackgroundColor(ContextCompat.getColor(ctx, Colors.divider));
            return holder;
         }});
      LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
      lv.setLayoutParams(lp);
      lv.setId(ViewIds.eventList);
      lv.setOrientation(LinearLayout.VERTICAL);

      // create adapter
      createAdapter();
      // createAdapter must run before the loader starts, because onLoadFinished hands its cursor
      // to the adapter.
      if (adapter != null) {
         // init loader
         startLoader();
      }

      return lv;
   }

   @Override
   public void onLoadFinished(Loader<Cursor> arg0, Cursor arg1) {
      super.onLoadFinished(arg0, arg1);

      // make sure we have a non closed cursor
      if (arg1 != null) {
         // A closed cursor, or one already moved off its start, is ignored, because updateCounts
         // needs to read it from before the first row.
         if (arg1.isClosed() || !arg1.isBeforeFirst()) {
            return;
         }
      }

      // update counts
      if(arg1 != null) {
         // Counts are taken before the adapter gets the cursor so that refreshVisibility uses
         // fresh collapsed and total counts.
         updateCounts(arg1);
      }

      // update adapter
      adapter.swapCursor(arg1);
      refreshVisibility();
   }

   @Override
   public Visibility getStatus() {
      // Visibility follows the adapter's row count rather than the base class's fixed VISIBLE.
      return (adapter != null && adapter.getCount() > 0)
            ? Visibility.VISIBLE
            : Visibility.HIDDEN;
   }

   @Override
   public void onStart() {
      // Registers with the main thread bus so registration events reach onRegistrationStateChanged
      // until onStop unregisters.
      registerBus();
   }

   @Override
   public void onStop() {
      MainThreadBus.unregister(this);
   }

   /**
    * Registration is posted to the UI thread; onStart registers again on its own.
    */
   @Override
   public void onCreateWithState(Bundle savedInstanceState) {
      // run register bus on UI thread
      UiUtils.runOnUiThread(() -> registerBus());
   }

   /**
    * Hook up to registration changed events
    *
    * @param status
    */
   @Subscribe
   public void onRegistrationStateChanged(RegistrationStatusHolder status) {
      // A registration change only refreshes visibility and redraws the list from the adapter's
      // current data; it does not reload.
      refreshVisibility();
   }
}
