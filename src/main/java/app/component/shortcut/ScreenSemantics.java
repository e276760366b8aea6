package app.component.shortcut;

import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.model.DataObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resolves the title and semantics of a screen.
 */
public class ScreenSemantics {

  // prefix of title parts that are resolved through the settings
  private static final CharSequence semanticsPrefix = "SEMANTICS_";

  /**
   * Stored exactly as passed and may be null.
   */
  private JSONArray extras;
  private String title;
  /**
   * getSemantics returns this map itself, so callers can change it.
   */
  private Map<String, String> semantics = new HashMap<>();

  /**
   * Create a screen semantics.
   */
  public ScreenSemantics(NavigationRequest request, Set<String> furiRestricts,
      ScreenItem screenItem) {
    // The title is resolved before the params are parsed. This lets the parse log message include
    // the resolved title.
    this(
        request,
        screenItem.getTitle(),
        screenItem.getUriParams(),
        furiRestricts,
        screenItem.getTabs());
  }

  /**
   * Parse the semantics.
   */
  private void parseSemantics(String uriString, Set<String> furiRestricts) {
    // A null or empty string leaves the semantics map empty.
    if (!TextUtils.isEmpty(uriString)) {
      try {
        // semantics are defined as a JSON object
        JSONObject uriParams = new JSONObject(uriString);
        Iterator<String> uriKeys = uriParams.keys();
        while (uriKeys.hasNext()) {
          String key = uriKeys.next();
          // Only keys in the allowed set are copied; any other key in the JSON is dropped.
          if (furiRestricts.contains(key)) {
            // copy the allowed keys only
            semantics.put(key, uriParams.getString(key));
          }
        }
      } catch (JSONException je) {
        // Keys copied before the parse error are kept.
        LogUtil.logVerbose("Screen", title + ": " + je.getMessage());
      }
    }
  }

  private void resolveTitle(NavigationRequest request, String title) {
    // get the title
    String t = selectTitle(request, title);
    // A null title becomes "", so getTitle never returns null once the constructor finishes.
    this.title = t != null ? t : "";
  }

  /**
   * Select the screen title from current context.
   */
  private String selectTitle(NavigationRequest request, String title) {
    // A null or empty title is returned unchanged.
    if (!TextUtils.isEmpty(title)) {
      DataObject dataObject = request.getDataObject();

      // replace for data object context
      if (dataObject != null) {
        title = dataObject.fillTemplate(Controller.getAppContext(), title, null, false);
      }

      // split the title into its alternatives
      String[] items = title.split("\\|");

      // resolve settings title (if possible)
      for (String i : items) {
        if (i.contains(semanticsPrefix)) {
          i = Settings.getRawString(i);
          if (TextUtils.isEmpty(i)) {
            continue;
          }
        }

        // The first alternative that is usable wins.
        title = i;
        break;
      }

      // drop any unresolved semantics reference
      if (title.contains(semanticsPrefix)) {
        title = "";
      }
    }

    return title;
  }

  /**
   * @return the extracted semantics.
   */
  public Map<String, String> getSemantics() {
    return semantics;
  }

  /**
   * Return the extras JSON array.
   *
   * @return the extras.
   */
  public JSONArray getExtras() {
    return extras;
  }

  /**
   * @return the title.
   */
  public String getTitle() {
    return title;
  }

  /**
   * Create a screen semantics.
   */
  public ScreenSemantics(NavigationRequest request, String title, String uriParams,
      Set<String> furiRestricts, JSONArray extras) {
    // get the title
    resolveTitle(request, title);

    // populate the params
    parseSemantics(uriParams, furiRestricts);

    // store the extras
    this.extras = extras;
  }
}
