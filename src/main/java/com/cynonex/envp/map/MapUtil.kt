/*
 * Singleton object declared with no members.
 */
package com.cynonex.envp.map

object MapUtil {
}
