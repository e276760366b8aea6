/*
 * Places the catalog list fragment made by the CatalogProvider component into the activity's
 * content view.
 */
package com.pritelor.multievent.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.catalog.CatalogProvider;
import app.component.shortcut.ProductManager;

/**
 * The multi-event picker: shows the catalog's event list fragment.
 */
public class MEGActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the old fragment, and replacing it again would discard its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content,
                            ProductManager.getInstance().getComponent(CatalogProvider.class).createListFragment())
                    .commit();
        }
    }
}
