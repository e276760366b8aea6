/*
 * Builds API requests for one endpoint and adds the caller's credentials and optional extras to
 * them. When the endpoint needs a token, the token goes into the request parameters. For POST it
 * also goes into the URI query. A role can be added as a query parameter. On secure endpoints with
 * signing switched on, an id, a content length and a signature are appended. Every request that
 * needs a token shares one static OkHttpClient, built once with an auth header and refresh-token
 * handling. Plain requests use the base client.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.pritelor.core.user.CredentialResolver;
import com.pritelor.core.user.RoleNames;
import com.pritelor.core.user.UserManager;
import com.selbero.azimov.Controller;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.NetworkUtils;
import com.selbero.azimov.agenda.UiUtils;

import app.component.shortcut.AppInfoProvider;
import app.component.shortcut.ProductManager;
import app.net.http.UriExtensionsKt;
import app.net.http.interceptor.ApiHttpClient;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class EbApiRequest extends ApiRequest {

  /**
   * Built lazily by the first token-requiring request and then reused by every later one, across
   * all instances, so it keeps the user session and base URL it was built with.
   */
  protected static OkHttpClient sharedClient;

  private final com.selbero.azimov.api.ApiEndpoint endpoint;

  private final UserManager userSession;

  /**
   * Switched on only by withRole(); when true, buildUri tries to add a "role" query parameter.
   */
  private boolean roleRequired = false;

  /**
   * Takes the app info provider and user manager from ProductManager and uses the endpoint's own
   * URL as the request URI.
   */
  protected EbApiRequest(
    Context context,
    com.selbero.azimov.api.ApiEndpoint endpoint
  ) {
    this(
      context,
      ProductManager.getInstance().getComponent(AppInfoProvider.class),
      ProductManager.getInstance().getComponent(UserManager.class),
      endpoint,
      endpoint.getUrl()
    );
  }

  public static EbApiRequest create(
    com.selbero.azimov.api.ApiEndpoint endpoint
  ) {
    return new EbApiRequest(Controller.getAppContext(), endpoint);
  }

  protected boolean requiresAuthToken() {
    return endpoint.needsAuthToken();
  }

  /**
   * Throws IllegalStateException when the endpoint needs a token and the resolved credential is
   * null or its token is empty. A signed-in user must therefore exist before an authenticated
   * request is built.
   */
  @Override
  protected Map<String, Object> buildParameters() {
    var params = super.buildParameters();
    if (requiresAuthToken()) {
      var credential = CredentialResolver.resolve(userSession);

      var token = credential == null ? null : credential.getToken();
      if (TextUtils.isEmpty(token)) {
        throw new IllegalStateException(
          "Request (" + UriExtensionsKt.toSafeString(uri) + ") needs a token but no token is set"
        );
      }

      params.put("token", token);
    }
    return params;
  }

  @Override
  public Uri buildUri() {
    var uri = super.buildUri();
    Uri.Builder builder = uri.buildUpon();

    // POST requests also carry the token as a query parameter
    if (getHttpMethod().equals("POST") && requiresAuthToken()) {
      var credential = CredentialResolver.resolve(userSession);

      var token = credential == null ? null : credential.getToken();
      if (TextUtils.isEmpty(token)) {
        throw new IllegalStateException(
          "Request (" + UriExtensionsKt.toSafeString(uri) + ") needs a token but no token is set"
        );
      }

      builder.appendQueryParameter("token", token);
    }

    // The role comes from SyncPrefs first; the account is consulted only when that is empty. A
    // role is taken from the account only when it holds exactly one role, so with zero or two
    // roles no "role" parameter is added.
    if (roleRequired) {
      String role = SyncPrefs.getGameRole();
      if (TextUtils.isEmpty(role)) {
        // Check if there's one role in the user account
        var account = userSession.getState();
        if (account != null) {
          List<RoleNames> roleNames = account.getRoles();
          if (roleNames.size() == 1) {
            role = roleNames.get(0).getName();
          }
        }
      }

      if (UiUtils.hasText(role)) {
        builder.appendQueryParameter("role", role);
      }
    }

    // Must stay last, because the signature covers the query built so far; parameters appended
    // after it would not be signed.
    appendSecurityParams(builder);

    return builder.build();
  }

  /**
   * Does nothing unless the endpoint is secure and signing is enabled. Otherwise it appends a
   * fresh random UUID "id", for POST a "cl" length, and finally an "auth" signature. If the URL
   * cannot be parsed, the failure is logged and no "auth" is added.
   */
  private void appendSecurityParams(Uri.Builder builder) {
    if (!(endpoint.isSecure() && NetworkUtils.isSigningEnabled())) {
      return;
    }

    String id = UUID.randomUUID().toString();
    builder.appendQueryParameter("id", id);

    if ("POST".equals(httpMethod)) {
      long contentLength = -1;
      // The body is built here only to measure it; "cl" is -1 when there is no body or
      // contentLength() throws.
      RequestBody requestBody = buildRequestBody();
      if (requestBody != null) {
        try {
          contentLength = requestBody.contentLength();
        } catch (IOException ignore) {}
      }
      builder.appendQueryParameter("cl", String.valueOf(contentLength));
    }

    try {
      // URL.getFile() yields path plus query, so the signature covers id, cl, token and role but
      // not "auth" itself.
      URL url = new URL(builder.toString());
      String authToken = NetworkUtils.sign(url.getFile());
      builder.appendQueryParameter("auth", authToken);
    } catch (MalformedURLException e) {
      LogUtil.logVerbose("EbApiRequest", e.getMessage());
    }
  }

  @Override
  protected OkHttpClient getSharedClient() {
    OkHttpClient client = super.getSharedClient();

    // Requests that need no token keep the base client from the superclass untouched.
    if (requiresAuthToken()) {
      if (sharedClient == null) {
        var builder = new ApiHttpClient.ClientBuilder(client.newBuilder());
        builder.withAuthHeader(userSession);
        builder.withRefreshToken(
          userSession,
          sessionProvider,
          com.selbero.azimov.api.ApiEndpoint.getBaseUrl(),
          new JsonResponseHandler()
        );
        builder.withDefaults();
        sharedClient = builder.build();
      }
      client = sharedClient;
    }

    return client;
  }

  /**
   * Returns this so it can be chained, for example create(endpoint).withRole().
   */
  public EbApiRequest withRole() {
    this.roleRequired = true;

    return this;
  }

  protected EbApiRequest(
    Context context,
    AppInfoProvider appInfoProvider,
    UserManager userSession,
    com.selbero.azimov.api.ApiEndpoint endpoint,
    String uri
  ) {
    super(context, uri, appInfoProvider);

    this.endpoint = endpoint;
    this.userSession = userSession;
  }
}
