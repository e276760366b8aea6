/*
 * Thin wrapper over SettingsKt values for the favorite-sync account links and two feature flags.
 * Each getter reads its setting again on every call.
 */
package com.selbero.azimov.services;

import android.text.TextUtils;

import app.config.SettingsKt;

public class AppConfig {

	public AppConfig(){
		
	}

	public String getPasswordResetUrl(String id){
		String url=SettingsKt.getFavoriteSyncForgotPassword();
		// When no setting is configured, a built-in template is used instead, and id is put in
		// place of its %s placeholder by String.format.
		if(url==null){
			url = "https://passwordreset.example/?pid=%s";
		}
		return String.format(url, id);
	}

	public String getWebUrl(){
		return SettingsKt.getFavoriteSyncNewAccount();
	}

	public String getApiUrl(){
		return SettingsKt.getFavoriteSyncEmailSupport();
	}

	public boolean isDebugMode() {
		return SettingsKt.isPasswordRecoveryEnabled();
	}

	public boolean isTestMode() {
		return SettingsKt.isPasswordlessLoginEnabled();
	}

	public boolean hasWebUrl(){
		return !TextUtils.isEmpty(getWebUrl());
	}

	/**
	 * Unlike hasWebUrl, an empty string counts as present here.
	 */
	public boolean hasApiUrl(){
		return getApiUrl() != null;
	}
}
