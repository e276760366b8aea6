/*
 * Refreshes the user's API token on a background network thread. It posts the refresh token, the
 * current token and, when available, a push registration token as JSON, and also sends the current
 * token in a header. The response body is passed to SyncLoginRequest.processUser, and the listener
 * then learns whether the refresh worked.
 */
package com.selbero.azimov.services;

import android.text.TextUtils;

import app.component.shortcut.ProductManager;
import app.notifications.AppComponent;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.contracts.SwitchCallback;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncRefreshTokenRequest extends BaseDownloader {

  private final SwitchCallback listener;

  public static void start(SwitchCallback listener) {
    SyncRefreshTokenRequest request = new SyncRefreshTokenRequest(listener);
    // The request runs on the network executor; start returns before any result arrives.
    AppExecutors.getNetwork().execute(request);
  }

  public SyncRefreshTokenRequest(SwitchCallback listener) {
    this.listener = listener;
  }

  /**
   * Only failure is reported here. Success is reported from onSuccess once the body has been parsed.
   */
  @Override
  protected void onResponse(boolean success) {
    if (!success) {
      notifyListener(false, getResponseCode());
    }
  }

  @Override
  protected void onSuccess(HttpURLConnection con) throws IOException {
    String failed = getResponseBody();
    if (TextUtils.isEmpty(failed)) {
      String data = readResponseBody(con);
      try {
        JSONObject responseMap = new JSONObject(data);
        // Its callbacks do nothing; the outcome reaches the caller only through notifyListener
        // below.
        new SyncLoginRequest(new SyncLoginRequest.SyncLoginCallback() {
          @Override
          public void onResult(boolean success, int errorResId) {
          }

          @Override
          public void onFinished() {
          }
        })
            .processUser(responseMap, userAgent, con);
        notifyListener(true, 0);
      } catch (JSONException e) {
        LogUtil.logVerboseWithError(
            "SyncRefreshTokenRequest",
            "onRead",
            e
        );
        notifyListener(false, 0);
      }
    } else {
      try {
        JSONObject failedMap = new JSONObject(failed);
        LogUtil.logVerbose(
            "SyncRefreshTokenRequest",
            "failed=" + failedMap.getString("message")
        );
      } catch (JSONException e) {
        LogUtil.logVerbose("SyncRefreshTokenRequest", "failed=" + failed);
      }
      notifyListener(false, 0);
    }
  }

  @Override
  protected boolean prepareConnection(HttpURLConnection con)
      throws IOException {
    super.prepareConnection(con);
    // Both tokens are looked up per userAgent, so the header and body carry the same stored token.
    String savedToken = SyncPrefs.getTokenFor(userAgent);
    con.setRequestProperty("Content-Type", "application/json");
    con.setRequestProperty("Authorization-Token", savedToken);
    return false;
  }

  @Override
  protected Object getRequestBody() throws IOException {
    Map<String, Object> params = new HashMap<>(2);
    params.put("refresh", SyncPrefs.getRefreshToken(userAgent));
    params.put("token", SyncPrefs.getTokenFor(userAgent));

    AppComponent di = ProductManager
        .getInstance()
        .getComponent(AppComponent.class);
    // The push token is added only when the component exists and the token is non-null, under
    // the push registration's parameter name.
    if (di != null) {
      String deviceId = di.getPushRegistration().getToken();
      if (deviceId != null) {
        params.put(di.getPushRegistration().getParameterName(), deviceId);
      }
    }

    return params;
  }

  @Override
  public String resolveUrl() {
    return com.selbero.azimov.api.ApiEndpoint.live_authenticate.getUrl();
  }

  /**
   * resId is the HTTP response code for failures seen in onResponse and 0 for success or failures
   * found while reading the body.
   */
  protected void notifyListener(boolean success, int resId) {
    if (listener != null) {
      listener.onChanged(success, resId);
    }
  }
}
