/*
 * Holder for section header rows, the adapter's view type 0, showing the header's title in a
 * single text view.
 */
package com.pritelor.multievent.view.list;

import android.view.View;
import android.widget.TextView;

import com.pritelor.multievent.view.HeaderItem;
import com.selbero.azimov.R;

public class SectionHeaderHolder extends RowHolder {

  private final TextView textView;

  SectionHeaderHolder(View itemView) {
    super(itemView);

    textView = itemView.findViewById(R.id.mg_list_section_header);
  }

  void bind(HeaderItem headerItem) {
    textView.setText(headerItem.getTitle());
  }
}
