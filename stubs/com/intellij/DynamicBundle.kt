// Stand-in for the host IDE's API: message bundles read from properties files.
package com.intellij

import java.text.MessageFormat
import java.util.Locale
import java.util.ResourceBundle

open class DynamicBundle(private val pathToBundle: String) {
  fun getMessage(key: String, vararg params: Any?): String =
    MessageFormat.format(ResourceBundle.getBundle(pathToBundle, Locale.ROOT, javaClass.classLoader).getString(key), *params)
}
