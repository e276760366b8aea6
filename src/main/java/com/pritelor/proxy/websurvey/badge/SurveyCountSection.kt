package com.pritelor.proxy.websurvey.badge

import e.c.i.navigation.NavigationComponent

/**
 * The navigation component of proxy products (ProxyModule registers it in place of the core one);
 * the drawer menu it builds is the core one.
 */
open class SurveyCountSection : NavigationComponent()
