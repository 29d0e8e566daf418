// Stand-in for the host IDE's API.
package com.intellij.util

import java.util.concurrent.Executor

object ExceptionUtil {
  @JvmStatic
  fun getRootCause(e: Throwable): Throwable = generateSequence(e) { it.cause?.takeIf { cause -> cause !== it } }.last()
}

object PathUtil {
  @JvmStatic
  fun toSystemIndependentName(path: String): String = path.replace('\\', '/')
}

object ConcurrencyUtil {
  /** Runs each task on the caller's thread. */
  @JvmStatic
  fun newSameThreadExecutorService(): Executor = Executor { it.run() }
}
