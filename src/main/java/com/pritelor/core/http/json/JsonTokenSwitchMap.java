/*
 * Declares a final class with no members, so it holds no state.
 */
package com.pritelor.core.http.json;

public final class JsonTokenSwitchMap {

}
