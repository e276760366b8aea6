/*
 * Supplies a new ProxyMeetingsPTParser with the default ProxyConfig each time getParser is called.
 */
package com.pritelor.proxy.welrotia

import app.proxy3.MeetingProxyFactory
import com.selbero.azimov.contracts.ResultParser

open class WelroTiaParserFactory : MeetingProxyFactory() {
    override fun getParser(): ResultParser {
        return ProxyMeetingsPTParser()
    }
}
