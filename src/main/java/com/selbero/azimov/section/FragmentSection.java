/*
 * Shows one fragment inside a full-size FrameLayout whose id comes from the subclass. loadFragment
 * picks the subclass's own fragment when an attendee is logged in and the attendee database is
 * open, and otherwise shows a login prompt with the subclass's title and picture. The section
 * subscribes to attendee database download and login bus events and reloads the fragment on each.
 * showFragment only replaces the shown fragment when the new one is of a different class.
 */
package com.selbero.azimov.section;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout.LayoutParams;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.pritelor.database.attendee.DatabaseAccessKt;
import com.selbero.azimov.contracts.Lifecycle;
import com.selbero.azimov.contracts.PageIndexListener;
import com.selbero.azimov.contracts.Selectable;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.fragments.LoginPromptFragment;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SessionLiveService;
import com.selbero.azimov.types.CountType;

import com.squareup.otto.Subscribe;

/**
 * A fragment section which loads a fragment
 *
 */
public abstract class FragmentSection extends DetailsSection implements
      Lifecycle, PageIndexListener, Selectable {

   /**
    * The last fragment committed by showFragment; its class decides whether a new fragment
    * replaces it.
    */
   private Fragment currentFragment;
   /**
    * Set by onPageSelected and only applied as the frame's top margin when createContent runs.
    */
   protected int topMargin;

   public FragmentSection(Cursor column, TabHost cb, DataObject item) {
      super(column, cb, item);
   }

   /**
    * Creates a new content fragment
    *
    * @return
    */
   protected abstract Fragment createFragment();

   /**
    * Gets the container view id
    *
    * @return
    */
   protected abstract int getContainerId();

   /**
    * Gets the count type
    *
    * @return
    */
   protected abstract CountType getSectionType();

   protected abstract int getPictureResId();

   protected abstract String getHeaderTitle();

   private void showFragment(Fragment fragment, boolean onDownload) {
      Fragment nf = fragment;
      FragmentActivity activity = getActivity();
      if (activity != null && nf != null) {
         // Comparing class names means that a second fragment of the same class is dropped. A
         // change such as login prompt to content fragment is committed.
         if (currentFragment == null || !nf.getClass().getName().equals(currentFragment.getClass().getName())) {
            // avoid crash, if fragment not active
            if (onDownload && activity.findViewById(getContainerId()) == null) {
               // On bus-driven reloads the container may not be in the activity's layout yet, so
               // the change is skipped and currentFragment stays unchanged.
               return;
            }

            currentFragment = nf;
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.replace(getContainerId(), nf);
            // Allowing state loss lets the replace run even after the activity has saved its
            // state.
            ft.commitAllowingStateLoss();
         }
      }
   }

   @Override
   public void refresh() {
      // A refresh passes false, so the container presence check in showFragment is not made.
      loadFragment(false);
   }

   @Override
   protected View createContent(ViewGroup container) {
      // add a full size frame layout
      FrameLayout fl = new FrameLayout(container.getContext());
      LayoutParams lp = new LayoutParams(
            LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
      lp.setMargins(0, topMargin, 0, 0);
      fl.setLayoutParams(lp);
      // The frame takes the subclass's container id, which is the target of the fragment replace.
      fl.setId(getContainerId());
      return fl;
   }

   @Override
   public boolean isChecked() {
      // True only when a fragment exists, is visible, and implements Selectable reporting checked.
      return (currentFragment != null && currentFragment.isVisible()) &&
            ((currentFragment instanceof Selectable) ? ((Selectable) currentFragment).isChecked() : false);
   }

   @Override
   public boolean isExpanded() {
      return false;
   }

   @Override
   public boolean isSelectable() {
      return false;
   }

   @Override
   public boolean isAvailable() {
      // clickable section
      return true;
   }

   @Override
   public void onResume() {
      // This registration is undone in onStop; onCreateWithState also registers.
      MainThreadBus.register(this);
   }

   @Override
   public void onStop() {
      MainThreadBus.unregister(this);
   }

   /**
    * Load the fragment for proper status
    *
    * @param onDownload
    */
   protected void loadFragment(boolean onDownload) {
      // check log-in status and and db avilability
      boolean logInStatus = AttendeeApi.getInstance().hasAttendee();
      // All three checks must pass before the content fragment is used: a stored attendee, an open
      // database and a non-null attendee object.
      boolean dbAvailable = DatabaseAccessKt.getSqliteDatabase() != null;

      Fragment nf = null;
      Bundle fragArgs = new Bundle();

      // try with attendee info, if it exists
      if (logInStatus && dbAvailable && AttendeeApi.getInstance().getAttendee() != null) {
         nf = createFragment();
         // The content fragment gets the session key derived from the parent item; the login
         // prompt gets the header title and picture resource instead.
         fragArgs.putString("details_session_id", SessionLiveService.sessionKey(item));
      } else {
         nf = new LoginPromptFragment();
         fragArgs.putString("KEY_TITLE", getHeaderTitle());
         fragArgs.putInt("KEY_PICTURE_RES_ID", getPictureResId());
      }

      // set arguments
      nf.setArguments(fragArgs);

      // show fragment
      showFragment(nf, onDownload);
   }

   @Override
   public void onPageSelected(int position) {
      // The page position is stored as the top margin in pixels.
      topMargin = position;
   }

   @Override
   public void onCreateWithState(Bundle savedInstanceState) {
      MainThreadBus.register(this);
   }

   @Subscribe
   protected void onAttendeeDbDownload(AttendeeApi.ChangedEvent event) {
      // Both bus events pass true, so a reload that arrives before the container exists is
      // skipped.
      loadFragment(true);
   }

   @Subscribe
   protected void onAttendeeLogin(AttendeeApi.LoginEvent event) {
      loadFragment(true);
   }

   @Override
   public String getKey() {
      // The count for this section type is shown in parentheses, so 3 gives "(3)" and 0 gives an
      // empty key.
      int hasSchedule = SessionLiveService.getInstance().getCount(item, getSectionType());
      return (hasSchedule > 0) ? ("(" + hasSchedule + ")") : "";
   }
}
