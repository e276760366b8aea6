/*
 * Payload type under which ProxyModule registers its placeholder component.
 */
package app.proxy

import app.component.Payload

interface ProxyComponent : Payload
