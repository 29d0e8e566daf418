/*
 * Looks up this plugin's message texts by key and formats them with the given parameters.
 */
package com.jetbrains.cidr.cpp.compdb

import com.intellij.DynamicBundle
import org.jetbrains.annotations.PropertyKey

private const val BUNDLE = "messages.CompDBBundle"

object CompDBBundle : DynamicBundle(BUNDLE) {
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = getMessage(key, *params)
}
