// Stand-in for the host IDE's API: runs coroutine blocks on the executor and cancels a
// coroutine's Job once one of the executor's disposables is disposed, or at once if one already is.
package com.intellij.openapi.application.impl

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ExpirableExecutor
import com.intellij.openapi.util.Disposer
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.Runnable

fun ExpirableExecutor.coroutineDispatchingContext(): CoroutineDispatcher = object : CoroutineDispatcher() {
  override fun dispatch(context: CoroutineContext, block: Runnable) {
    val job = context[Job]
    if (job != null) {
      for (disposable in disposables) {
        val cancel = Disposable { job.cancel() }
        job.invokeOnCompletion { Disposer.dispose(cancel) }
        Disposer.register(disposable, cancel)
      }
    }
    executor.execute(block)
  }
}
