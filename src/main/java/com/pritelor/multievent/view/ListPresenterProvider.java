package com.pritelor.multievent.view;

import android.os.Bundle;

import com.pritelor.multievent.view.list.TableRecord;

/** Makes the catalog list's presenter for the list type in the fragment's arguments. */
public interface ListPresenterProvider {
    TableRecord createPresenter(Bundle args);
}
