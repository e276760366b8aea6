/*
 * Keeps certificate pins keyed by hostname and seeds three wildcard entries when onReady runs.
 * ClientBuilder.withCertificatePinning copies listPins into an OkHttp CertificatePinner, and
 * findPin picks the pin for a host, preferring an exact hostname over a wildcard.
 */
package app.net.http

import app.component.Payload

class PinRegistry : Payload {
    class Pin(val hostname: String, assetFile: String, vararg sha256: String) {
        /**
         * Hashes without the "sha256/" prefix get it, so "abc=" becomes "sha256/abc=", the form
         * CertificatePinner takes.
         */
        val hashes: Array<String> = sha256.map { h ->
            if (!h.startsWith("sha256/")) "sha256/$h" else h
        }.toTypedArray()

        fun isWildcard() = hostname.startsWith("*")

        fun matches(hostname: String): Boolean {
            if (isWildcard()) {
                //The wildcard covers exactly one leading label
                val i = hostname.indexOf('.')
                // The host's part from its first dot must be as long as the pattern minus the
                // star: "api.appservice.example" has its dot at 3 and length 22, and 22 - 2 equals
                // the pattern's 20, so the region compare runs; "a.b.appservice.example" gives 22
                // and fails.
                return if(hostname.length - (i - 1) == this@Pin.hostname.length) {
                    hostname.regionMatches(i, this@Pin.hostname, 1, this@Pin.hostname.length - 1)
                } else {
                    false
                }
            } else {
                return hostname == this@Pin.hostname
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            return hostname == (other as Pin).hostname
        }

        override fun hashCode(): Int {
            return hostname.hashCode()
        }
    }

    private val pins = mutableSetOf<Pin>()

    fun createPin(hostname: String, vararg hashes: String) = Pin(hostname, "", *hashes)

    fun addPin(pin: Pin) {
        // Pins are equal by hostname alone, so this add fails for a known host; removing and
        // re-adding swaps in the new hashes and moves the entry to the end of the insertion order
        // that mutableSetOf keeps.
        if (!pins.add(pin)) {
            // Remove
            pins.remove(pin)
            //Add
            pins.add(pin)
        }
    }

    override fun onReady() {
        addPin(createPin(
                "*.appservice.example",
                "sha256/Ko8tivDrEjiY90yGasP6ZpBU4jwXvHqVvQI0GS3GNdA=",
                "sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=",
                "sha256/grX4Ta9HpZx6tSHkmCrvpApTQGo67CYDnvprLg5yRME="
        ))

        addPin(createPin(
                "*.appcdn.example",
                "sha256/grX4Ta9HpZx6tSHkmCrvpApTQGo67CYDnvprLg5yRME=",
                "sha256/jQJTbIh0grw0/1TkHSumWb+Fs0Ggogr621gT3PvPKG0=",
                "sha256/C5+lpZ7tcVwmwQIMcRtPbsQtWLABXhQzejna0wHFr8M="
        ))

        addPin(createPin(
                "*.appmirror.example",
                "sha256/Ko8tivDrEjiY90yGasP6ZpBU4jwXvHqVvQI0GS3GNdA=",
                "sha256/jQJTbIh0grw0/1TkHSumWb+Fs0Ggogr621gT3PvPKG0=",
                "sha256/C5+lpZ7tcVwmwQIMcRtPbsQtWLABXhQzejna0wHFr8M="
        ))
    }

    fun listPins() = pins.toList()

    fun findPin(hostname: String): Pin? {
        // Out of all pins (ordered by addition order) we compute a best fit, based on
        // hostname matching, which means it needs to be pure, not a wild card
        var best: Pin? = null
        for(pin in pins) {
            if(pin.matches(hostname)) {
                best = pin
                // A later matching wildcard replaces an earlier one, while the first exact match
                // ends the scan.
                if(!pin.isWildcard()) break
            }
        }
        return best
    }
}
