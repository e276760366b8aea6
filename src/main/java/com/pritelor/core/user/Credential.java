/*
 * An abstract login credential holding a token, its expiry time, a refresh token and a user id.
 * Subclasses fill these fields and name a provider string, which is the only value used for
 * equality and hashing.
 */
package com.pritelor.core.user;

/**
 * Used to store user credentials{@link SyncCredential} {@link SocialAccount}
 */
public abstract class Credential {

  protected String token;
  protected long expiresAt;
  protected String refreshToken;
  protected String userId;

  public String getToken() { return this.token; }

  public long getExpiresAt() {
    return this.expiresAt;
  }

  public String getRefreshToken() {
    return this.refreshToken;
  }

  public String getUserId() {
    return this.userId;
  }

  public abstract String getProvider();

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    Credential that = (Credential) o;
    // Two credentials of the same concrete class are equal when their providers match, whatever
    // their tokens or user ids, so a HashSet holds at most one credential per class and provider.
    return this.getProvider().equals(that.getProvider());
  }

  @Override
  public int hashCode() {
    int result = this.getProvider() != null ? this.getProvider().hashCode() : 0;

    // Multiplying by 31 keeps the hash a function of the provider alone, which matches equals.
    result = 31 * result;
    return result;
  }
}
