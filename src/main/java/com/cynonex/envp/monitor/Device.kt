/*
 * Base type that carries only an id, which defaults to empty.
 */
package com.cynonex.envp.monitor

open class Device {
    var id:String=""
}
