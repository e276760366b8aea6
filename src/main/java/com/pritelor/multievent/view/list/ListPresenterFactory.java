/*
 * Builds the list presenter from the "list_type" argument. It falls back to "list_all" when there
 * are no arguments or the key is absent.
 */
package com.pritelor.multievent.view.list;

import android.os.Bundle;

import com.pritelor.multievent.view.ListPresenterProvider;

import app.catalog.CatalogProvider;

public class ListPresenterFactory implements ListPresenterProvider {

  private final CatalogProvider component;

  public ListPresenterFactory(CatalogProvider component) {
    this.component = component;
  }

  @Override
  public TableRecord createPresenter(Bundle args) {
    final String category = args == null ?
        "list_all" :
        args.getString("list_type", "list_all");

    // "list_recent" yields an AllListPresenter; "list_all" and any unknown value yield a
    // RecentListPresenter.
    switch (category) {
      case "list_recent":
        return new AllListPresenter(component);
      case "list_all":
      default:
        return new RecentListPresenter(component);
    }
  }
}
