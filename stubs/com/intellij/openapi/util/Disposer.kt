// Stand-in for the host IDE's API: a tree of disposables; a child registered with a parent is
// disposed with it, or at once when the parent is already disposed.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.util.Collections
import java.util.WeakHashMap

object Disposer {
  private val children = WeakHashMap<Disposable, MutableList<Disposable>>()
  private val disposed = Collections.newSetFromMap(WeakHashMap<Disposable, Boolean>())

  @JvmStatic
  fun newDisposable(): Disposable = object : Disposable {
    override fun dispose() {}
  }

  @JvmStatic
  fun register(parent: Disposable, child: Disposable) {
    synchronized(this) {
      if (parent !in disposed) {
        children.getOrPut(parent) { ArrayList() }.add(child)
        return
      }
    }
    dispose(child)
  }

  @JvmStatic
  fun dispose(disposable: Disposable) {
    val toDispose = synchronized(this) {
      if (!disposed.add(disposable)) return
      children.values.forEach { it.remove(disposable) }
      children.remove(disposable).orEmpty()
    }
    toDispose.forEach(::dispose)
    disposable.dispose()
  }
}
