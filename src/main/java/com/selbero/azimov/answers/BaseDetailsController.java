package com.selbero.azimov.answers;

import android.content.Context;
import android.database.Cursor;
import android.view.Menu;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.agenda.EventUtil;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.contracts.CursorItem;
import com.selbero.azimov.contracts.Lifecycle;
import com.selbero.azimov.contracts.SectionedPage;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.section.HeaderSection;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Share;
import com.selbero.azimov.rows.RowFactory;
import com.selbero.azimov.services.AuxAttendeeSyncApi;

import app.detail.DetailFeatureApi;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Controls the details page when sections are present
 */
public class BaseDetailsController implements SectionedPage {

    protected final Context appContext;
    protected final TabHost host;
    protected final DataObject item;
    protected final DetailFeatureApi factory;
    protected HeaderSection headerSection;
    protected volatile List<CursorItem> sections = new Vector<CursorItem>();
    private final Object sectionsLock = new Object();

    public BaseDetailsController(TabHost tabHost, DetailFeatureApi factory) {
        this.host = tabHost;
        this.factory = factory;
        this.appContext = tabHost.getHostActivity().getApplicationContext();
        // item is null when the host has no presenter. Here, only the attendee-view log is guarded
        // against that.
        this.item = findItem();

        // if the item is valid, log the attendee viewed
        if (item != null) {
            logAttendeeView();
        }
    }

    /**
     * Logs the attendee view
     */
    private void logAttendeeView() {
        // if this is attendee and we have aux
        if (item.isType("attendee")
                && AuxAttendeeSyncApi.isAvailable()) {
            // The serial is passed as a decimal string.
            AuxAttendeeSyncApi api = new AuxAttendeeSyncApi("" + item.getSerial());
            api.sync();
        }
    }

    /**
     * Returns the DataObject of the host's presenter
     *
     * @return item or null
     */
    private DataObject findItem() {
        NavigationRequest presenter = host.getPresenter();
        return presenter == null ? null : presenter.getItem();
    }

    /**
     * Queries the sections of the item
     *
     * @return Cursor
     */
    private Cursor queryCursor() {
        return Share.query(item, null);
    }

    /**
     * Adds the section to the view
     *
     * @param section the section to add
     */
    private void addSection(CursorItem section) {
        showWidget((Lifecycle) section);
    }

    @Override
    public DataObject getModel() {
        return item;
    }

    @Override
    public HeaderSection getDataAdapter() {
        return headerSection;
    }

    @Override
    public void refresh() {
        // clear the views, all views are self-managed
        synchronized (sectionsLock) {
            // The lock is shared with onStop, which assigns a new list only while holding it.
            for (int i = 0; i < sections.size(); i++) {
                sections.get(i).expand();
            }
            sections.clear();
        }
    }

    protected void showWidget(Lifecycle section) {
        host.addLifecycle(section);
    }

    @Override
    public void onStart() {
        synchronized (sectionsLock) {
            for (int i = 0; i < sections.size(); i++) {
                sections.get(i).collapse();
            }
        }

        if (headerSection != null) {
            headerSection.collapse();
        }
    }

    @Override
    public void onStop() {

        try {
            Cursor cursor = queryCursor();

            try {
                List<CursorItem> backgroundSections = new Vector<>();
                RowFactory factory = createFactory();

                // Sections are collected into a new list and assigned to the field only after the
                // cursor is fully read. A failure part way through leaves the previous sections in
                // place.
                while (cursor.moveToNext()) {

                    CursorItem section = factory.createSection(cursor);

                    if (section == null) {
                        continue;
                    }

                    // keep the header separately
                    if (section instanceof HeaderSection) {
                        // Header sections are kept apart from the list; if several come back, the
                        // last one wins.
                        headerSection = (HeaderSection) section;
                        continue;
                    }

                    // add the section only if it should be shown
                    if (EventUtil.isVisible(section)) {
                        // add to the view if this is possible
                        if (section instanceof Lifecycle) {
                            // Only visible sections are kept, and those that are Lifecycle are
                            // also registered with the host on the UI thread.
                            final CursorItem finalSection = section;
                            UiUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    addSection(finalSection);
                                }
                            });
                        }
                        backgroundSections.add(section);
                    }
                }

                // store the sections
                synchronized (sectionsLock) {
                    this.sections = backgroundSections;
                }

            } catch (Throwable t) {
                // On failure the cursor is closed, any close error is attached as suppressed, and
                // the original is rethrown. The outer catch logs Exceptions, while Errors
                // propagate.
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable ti) {
                        t.addSuppressed(ti);
                    }
                }
                throw t;
            }

            if (cursor == null) {
                return;
            }

            // close the cursor if possible
            cursor.close();

        } catch (Exception e) {
            LogUtil.logVerboseWithError("DetailsControllerImpl", "createSections ", e);
        }
    }

    @Override
    public String getSectionKey() {
        return item == null ? null : item.getSerialString();
    }

    @Override
    public List<CursorItem> getSections() {
        // Returns a read-only view of the list current at call time. A later onStop assigns a new
        // list, so an earlier view keeps the old one.
        return Collections.unmodifiableList(this.sections);
    }

    @Override
    public void prepareMenu(Menu menu) {

    }

    public FragmentActivity getActivity() {
        return host.getHostActivity();
    }

    /**
     * Returns the detail presenter
     *
     * @return the detail presenter
     */
    protected RowFactory createFactory() {
        // Subclasses override this to supply their own row factory.
        return this.factory.createDataPresenter(item, this.host);
    }
}
