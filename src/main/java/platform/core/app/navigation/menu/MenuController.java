package platform.core.app.navigation.menu;

import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.events.NavigationRequest;

import java.util.List;

import app.navigation.menu.NavMenuItem;
import app.navigation.menu.SectionInfo;
import e.c.i.navigation.NavigationComponent;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import kotlin.Pair;

/**
 * Loads the side menu (its sections and the items of enabled features) from the navigation
 * component's state into the attached view, marking the item of the current navigation.
 */
public class MenuController {

    private final NavigationComponent component;
    private final NavigationRequest navigation;
    private MenuView view;
    private Disposable disposable;

    public MenuController(NavigationComponent component, NavigationRequest navigation) {
        this.component = component;
        this.navigation = navigation;
    }

    public void attach(MenuView view) {
        this.view = view;
    }

    /** Loads the menu, and again each time the navigation state changes. */
    public void load() {
        reset();
        disposable = component.getStateObservable()
                .switchMapSingle(menu -> menu.groupedSections()
                        .concatMapSingle(section -> section.concatMap(items -> items)
                                .filter(item -> component.getSecondaryComponent().isEnabled(item.getUri().getPath()))
                                .toList()
                                .map(items -> new Pair<SectionInfo, List<NavMenuItem>>(section.getKey(), items)))
                        .toList())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sections -> {
                    if (view != null) {
                        view.show(sections, navigation != null ? navigation.getPath() : null);
                    }
                }, error -> LogUtil.logVerbose("MenuController", String.valueOf(error)));
    }

    /** Stops loading; attach and load start again. */
    public void reset() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }
}
