// Stand-in for the host IDE's API: hands on to java.util.logging.
package com.intellij.openapi.diagnostic

import java.util.logging.Level

class Logger private constructor(private val logger: java.util.logging.Logger) {
  fun isDebugEnabled(): Boolean = logger.isLoggable(Level.FINE)

  fun debug(message: String) = logger.fine(message)

  fun debug(t: Throwable) = logger.log(Level.FINE, t.message, t)

  /**
   * Only logs a SEVERE line here, while the platform's version passes the failure to its error
   * logging.
   */
  fun assertTrue(value: Boolean): Boolean {
    if (!value) logger.severe("Assertion failed")
    return value
  }

  companion object {
    @JvmStatic
    fun getInstance(category: Class<*>) = Logger(java.util.logging.Logger.getLogger(category.name))
  }
}
