// Stand-in for the host IDE's API: an executor that expires once one of its disposables is
// disposed.
package com.intellij.openapi.application

import com.intellij.openapi.Disposable
import java.util.concurrent.Executor

class ExpirableExecutor private constructor(val executor: Executor, val disposables: List<Disposable>) {
  fun expireWith(parentDisposable: Disposable) = ExpirableExecutor(executor, disposables + parentDisposable)

  companion object {
    @JvmStatic
    fun on(executor: Executor) = ExpirableExecutor(executor, emptyList())
  }
}
