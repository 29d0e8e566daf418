// Stand-in for the host IDE's API.
package com.intellij.openapi.externalSystem.util

import com.intellij.openapi.externalSystem.model.DataNode
import com.intellij.openapi.externalSystem.model.Key

@Suppress("UNCHECKED_CAST")
object ExternalSystemApiUtil {
  @JvmStatic
  fun <T : Any> find(node: DataNode<*>, key: Key<T>): DataNode<T>? = node.children.firstOrNull { it.key == key } as DataNode<T>?

  @JvmStatic
  fun <T : Any> findParent(node: DataNode<*>, key: Key<T>): DataNode<T>? =
    generateSequence(node.parent) { it.parent }.firstOrNull { it.key == key } as DataNode<T>?
}
