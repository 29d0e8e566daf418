/*
 * Builds the node that records which toolchain an import used, so a later check can compare it
 * with the current choice.
 */
package com.jetbrains.cidr.cpp.compdb.project

import com.intellij.openapi.externalSystem.model.DataNode
import com.jetbrains.cidr.cpp.compdb.project.CompDBStateData.Companion.COMPDB_STATE_DATA_KEY
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment

object CompDBProjectResolver {
  /**
   * The node starts without a parent; the caller attaches it under the external module node, as
   * the example does.
   */
  @JvmStatic
  fun createStateData(environment: CPPEnvironment): DataNode<CompDBStateData> =
    DataNode(COMPDB_STATE_DATA_KEY, CompDBStateData(environment.toolchain.name), null)
}
