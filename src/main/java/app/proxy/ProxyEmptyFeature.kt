/*
 * Placeholder ProxyComponent whose onReady does nothing.
 */
package app.proxy

class ProxyEmptyFeature : ProxyComponent {

    @Override
    override fun onReady() {
    }
}
