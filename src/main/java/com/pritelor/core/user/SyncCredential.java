/*
 * The sync account credential, built either from a server JSON reply or from stored preference
 * values, and always reporting the fixed provider "eb".
 */
package com.pritelor.core.user;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to store sync account credentials
 */
public class SyncCredential extends Credential {

  public SyncCredential(JSONObject json, long now) throws JSONException {
    this.token = json.getString("token");
    // The reply gives a lifetime in seconds, and adding it in milliseconds to now makes an
    // absolute expiry; for example, now 1000 with seconds 60 gives 61000.
    this.expiresAt = now + TimeUnit.SECONDS.toMillis(json.getInt("seconds"));
    this.refreshToken = json.getString("refresh");
    this.userId = json.getJSONObject("user").getString("id");
  }

  @Override
  public String getToken() {
    return this.token;
  }

  @Override
  public long getExpiresAt() {
    return this.expiresAt;
  }

  @Override
  public String getRefreshToken() {
    return this.refreshToken;
  }

  @Override
  public String getUserId() {
    return this.userId;
  }

  /**
   * Used when restoring from preferences. The numeric id is kept as a string so that getUserId
   * returns the same form as the JSON constructor.
   */
  SyncCredential(long userId, String token, String refreshToken, long expiresAt) {
    this.userId = String.valueOf(userId);
    this.token = token;
    this.refreshToken = refreshToken;
    this.expiresAt = expiresAt;
  }

  @Override
  public String getProvider() {
    return "eb";
  }
}
