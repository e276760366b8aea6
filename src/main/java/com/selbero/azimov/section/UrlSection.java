/*
 * A list section whose rows come either from the parent item's data extensions for the section key
 * or, when the style options contain "url" or "feedback_set", from a single built row. With either
 * option present, startLoader does nothing and createAdapter feeds the adapter a one-row
 * MatrixCursor. Otherwise the loader queries the extensions. collapse restarts the loader under
 * the same rule.
 */
package com.selbero.azimov.section;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.selbero.azimov.adapter.CursorAdapter2;
import com.selbero.azimov.adapter.DetailCursorAdapter;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.model.DataObject;

public class UrlSection extends ListSection {
   /**
    * The section key
    */
   protected String sectionKey = "";

   /**
    * Ctor
    *
    * @param column
    */
   public UrlSection(Cursor column, TabHost cb, DataObject item) {
      super(column, cb, item);
      // The section key is read from column 3 of the section's cursor, after the base constructor
      // has stored that cursor.
      sectionKey = cursor.getString(3);
   }

   /**
    * Check if we have no link
    *
    * @return
    */
   private boolean hasNoLinks() {
      // True only when the style options have neither a "url" nor a "feedback_set" entry.
      return (!(styleOptions.has("url") || styleOptions.has("feedback_set")));
   }

   @Override
   public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
      return item.openDataExtensions(sectionKey);
   }

   @Override
   public void onLoadFinished(Loader<Cursor> arg0, Cursor arg1) {
      super.onLoadFinished(arg0, arg1);
   }

   @Override
   protected void startLoader() {
      // only start loader if not url or feedback set
      if(hasNoLinks()) {
         // Runs the query only when there are no links, so link-based sections keep the single row
         // from createAdapter.
         super.startLoader();
      }
   }

   @Override
   protected CursorAdapter2 createAdapter() {
      // create an adapter
      CursorAdapter2 ds = createDataSource();
      
      if(ds != null) {
         // The adapter is cleared before any built cursor is handed to it.
         ds.clear();
         
         // has url or a feedback adapter, does not need data query
         if(styleOptions.has("url")) {
            // The single row carries the URL as its value and the parent serial as serial_ref; its
            // _id is -1 and the other columns are empty.
            MatrixCursor mc = new MatrixCursor(new String[] {"_id", "value", 
                  "title", "subtitle", 
                     "link", "picture_url", "table_name", 
                        "serial_ref"}, 1);
            mc.addRow(new Object[] {-1, styleOptions.optString("url", ""), "", "", "", "", "", item.getSerial()});
            ds.swapCursor(mc);
         } 
         else if(styleOptions.has("feedback_set")) {
            MatrixCursor mc = new MatrixCursor(new String[] {"_id", "value", 
                  "title", "subtitle", 
                     "link", "picture_url", "table_name", 
                        "serial_ref"}, 1);
            // This branch is reached only without a "url" entry, so "url" wins when both are set.
            mc.addRow(new Object[] {-1, styleOptions.optString("feedback_set", ""), "", "", "", "", "", item.getSerial()});
            ds.swapCursor(mc);
         }
      }
      // Returns null when no activity is available, and the adapter is then left unbuilt.
      return ds;
   }

   /**
    * Create the appropriate data source
    *
    * @return
    */
   protected DetailCursorAdapter createDataSource() {
      FragmentActivity activity = getActivity();
      if(activity == null)
         return null;

      // The adapter starts with no cursor and uses the section's title, header style, key and
      // style options.
      return new DetailCursorAdapter(activity, null, title, header, 
            false, sectionKey, styleOptions, item);
   }

   public String getSectionKey() {
      return sectionKey;
   }
   
   @Override
   public void collapse() {
      // init loader
      startLoader();
   }
}
