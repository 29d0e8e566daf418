/*
 * Gives the plugin's code one shared logger, reachable from Java as the static field
 * CompDBLog.LOG.
 */
package com.jetbrains.cidr.cpp.compdb

import com.intellij.openapi.diagnostic.Logger

object CompDBLog {
  @JvmField
  val LOG = Logger.getInstance(CompDBLog::class.java)
}
