package com.pritelor.core.view.list;

import android.widget.SectionIndexer;

/** A section indexer over a list that is set whole or appended to page by page. */
public interface ListSectionIndexer<T> extends SectionIndexer {
    void setItems(T items);

    void addItems(T items);
}
