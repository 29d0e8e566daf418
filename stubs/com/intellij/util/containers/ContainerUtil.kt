// Stand-in for the host IDE's API.
package com.intellij.util.containers

object ContainerUtil {
  @JvmStatic
  fun <T> emptyList(): List<T> = kotlin.collections.emptyList()
}
