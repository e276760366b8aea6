/*
 * A Credential that fills the inherited userId, token, refreshToken and expiresAt fields from its
 * constructor and reports the provider name it was given.
 */
package com.pritelor.core.user;

/**
 * A credential from a social network login.
 */
public class SocialAccount extends Credential {

  private final String provider;

  public SocialAccount(String provider, String userId, String token, String refreshToken, long expiresAt) {
    this.provider = provider;
    this.userId = userId;
    this.token = token;
    this.refreshToken = refreshToken;
    this.expiresAt = expiresAt;
  }

  @Override
  public String getProvider() {
    return provider;
  }
}
