// Stand-in for the host IDE's API: the tree of data that an import leaves.
package com.intellij.openapi.externalSystem.model

import com.intellij.openapi.externalSystem.model.project.ModuleData
import java.util.Objects

data class ProjectSystemId(val id: String)

data class Key<T : Any>(val dataType: String)

object ProjectKeys {
  @JvmField
  val MODULE = Key<ModuleData>(ModuleData::class.java.name)
}

/** Equal when the key, the data and the children are; the parent is not compared. */
class DataNode<T : Any>(val key: Key<T>, val data: T, parent: DataNode<*>?) {
  var parent: DataNode<*>? = parent
    private set
  val children = ArrayList<DataNode<*>>()

  fun <C : Any> addChild(child: DataNode<C>): DataNode<C> {
    child.parent = this
    children.add(child)
    return child
  }

  override fun equals(other: Any?) = other is DataNode<*> && key == other.key && data == other.data && children == other.children

  override fun hashCode() = Objects.hash(key, data, children)
}
