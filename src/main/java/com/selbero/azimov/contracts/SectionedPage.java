package com.selbero.azimov.contracts;

import android.view.Menu;

import androidx.annotation.Nullable;

import java.util.List;

import com.selbero.azimov.section.HeaderSection;
import com.selbero.azimov.model.DataObject;

/**
 * getSections may return null, which callers must treat apart from an empty list. The other
 * getters carry no nullness annotation.
 */
public interface SectionedPage
{
    /**
     * Get the list of sections for this page.
     *
     * @return the list of sections
     */
    @Nullable
    List<CursorItem> getSections();

    /**
     * get the model associated with this page.
     *
     * @return the model.
     */
    DataObject getModel();

    /**
     * get the adapter.
     *
     * @return the adapter.
     */
    HeaderSection getDataAdapter();

    /**
     * Get a page key unique to the sections.
     *
     * @return the page key
     */
    String getSectionKey();

    void refresh();

    void onStart();

    void onStop();

    void prepareMenu(final Menu menu);
}
