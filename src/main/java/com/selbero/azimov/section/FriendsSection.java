/*
 * Shows up to three friend avatars, a plural title and an ellipsis for friends linked to an event,
 * and opens the friends screen on click. The section is only active when the legacy friends helper
 * is enabled and the parent item is of type "event". In that case createContent registers for
 * friend changes and starts the loader. Each load result rebuilds the avatars, stores whether any
 * friends exist in shouldShow and updates visibility. shouldShow survives recreation through
 * onSave and onRestore.
 */
package com.selbero.azimov.section;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.content.Loader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Layouts;
import com.selbero.azimov.ViewIds;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.agenda.ImageUtil;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.contracts.Lifecycle;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.database.FriendsDatabase;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.view.AzimovTextView;

import app.base.FeatureCallback;
import app.component.shortcut.ProductManager;
import app.extensions.Strings;

/**
 * Simple section for showing friends for event
 *
 */
public class FriendsSection extends DetailsSection implements Lifecycle {

   /**
    * The should show flag
    */
   private boolean shouldShow = false;

   /**
    * Ctor
    */
   public FriendsSection(Cursor column, TabHost cb, DataObject item) {
      super(column, cb, item);
   }

   @Override
   public void onSave(Bundle savedState) {
      // store state information
      savedState.putBoolean("state_should_show", shouldShow);
   }

   /**
    * Handles notification about change to friends
    */
   private void onFriendsChanged(Boolean save, String key) {
      // The change callback may come from another thread, so the reload is posted to the UI
      // thread.
      UiUtils.runOnUiThread(() -> reloadFriends());
   }

   /**
    * Reloads friends
    */
   private void reloadFriends() {
      // A reload is skipped until createContent has built the view and a context is available.
      if (getContext() == null)
         return;
      if (rootView == null)
         return;

      // apply friends
      startLoader();
   }

   @Override
   public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
      // Friends are queried by the parent item's serial.
      return FriendsDatabase.getInstance().getEventFriendsCursor(getContext(), item.getSerial());
   }

   @Override
   protected View createContent(ViewGroup container) {
      // create root view
      rootView = LayoutInflater.from(getContext()).inflate(
            Layouts.friendsSection, container, false);

      // check if scheduling enabled
      if (isFriendsEnabled() == true) {
         // Registration and the first load happen only when friends are enabled, so a disabled
         // section never loads.
         ProductManager.getInstance().createLegacyHelper().register((x, k) -> onFriendsChanged(x, k));

         // start loader
         startLoader();
      }

      return rootView;
   }

   @Override
   public void onLoadFinished(Loader<Cursor> arg0, Cursor arg1) {
      // show friends
      showFriends(arg1);
      // Visibility is decided by whether the cursor has any rows; getStatus reads this flag.
      shouldShow = arg1.getCount() > 0;

      // update visibility
      updateVisibility();
      notifyListener();
   }

   /**
    * Returns true if friends are enabled
    */
   public boolean isFriendsEnabled() {
      // check if enabled
      if (ProductManager.getInstance().createLegacyHelper().isEnabled() == false) {
         return false;
      }

      // Friends show only for items of type "event"; any other type hides the section.
      return (item.isType("event"));
   }

   @Override
   public Visibility getStatus() {
      if (isFriendsEnabled() == false) {
         return Visibility.HIDDEN;
      }
      // Even when enabled, the section stays hidden until a load (or restored state) finds at
      // least one friend.
      return (shouldShow) ? Visibility.VISIBLE : Visibility.HIDDEN;
   }

   /**
    * The onclick handler for adapter
    */
   private void openFriends(View v) {
      // open friends for event
      NavigationRequest r = new NavigationRequest("/friends");
      // The serial is passed to the route as a string.
      r.setSerial("" + item.getSerial());
      ActionDispatcher.post(r);
   }

   /**
    * Show friends
    */
   private void showFriends(Cursor cursor) {
      // populate friend avatars
      int count = cursor.getCount();
      LinearLayout l = (LinearLayout) rootView
            .findViewById(ViewIds.friendAvatars);
      // Old avatars are removed first so repeated loads don't stack them.
      l.removeAllViews();

      // create max three values
      int i = 0;
      // The cursor is rewound before the loop, so it is read from the first row whatever its
      // current position.
      cursor.moveToPosition(-1);
      while (cursor.moveToNext() == true) {
         // check index
         if (i < 3) {
            // add view
            View img = LayoutInflater.from(context).inflate(Layouts.friendAvatarItem, l, false);
            ImageView iv = (ImageView) img
                  .findViewById(ViewIds.friendAvatar);
            l.addView(img);

            // create an image loader
            FeatureCallback item = new FeatureCallback(
                  cursor.getString(0),
                  cursor.getString(1),
                  cursor.getString(2),
                  cursor.getString(3));

            // load image
            ImageUtil.ImageLoader imgload = ImageUtil.ImageLoader.createFromString(iv,
                  item.pictureUrl);
            // The image loader gets the fourth column's picture URL, and the attendee placeholder
            // shows until it loads.
            imgload.setPlaceholder(ViewUtil.createPlaceholder(context, ViewUtil.PlaceholderType.ATTENDEE));
            imgload.load();
         } else {
            // The loop stops at the fourth row, so at most three avatars are added.
            break;
         }

         // progress loop
         i++;
      }

      // add ellipse
      if (count > 3) {
         // The ellipsis is added only above three friends; for 5 friends the row shows 3 avatars
         // and "...", while the title still uses 5.
         TextView ell = new AzimovTextView(getContext());
         ell.setText("...");
         l.addView(ell);
      }

      // set the text
      TextView tv = (TextView) rootView.findViewById(ViewIds.friendsTitle);
      // The plural form and the number both come from the full cursor count.
      String text = Controller.getAppContext().getResources().getQuantityString(
            Strings.getResourceId("plurals", "friends_title"), count, count);
      tv.setText(text);

      // set the onclick handler
      rootView.setOnClickListener(v -> openFriends(v));
   }

   @Override
   public void onRestore(Bundle savedState) {
      // read state
      if (savedState != null) {
         // With no saved flag, the section defaults to hidden.
         shouldShow = savedState.getBoolean("state_should_show", false);
      }
   }
}
