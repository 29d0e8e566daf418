/*
 * Carries the toolchain name and an optional command data context into a compilation-database
 * import; default() sets neither.
 */
package com.jetbrains.cidr.cpp.compdb.settings

import com.intellij.openapi.externalSystem.model.settings.ExternalSystemExecutionSettings
import com.jetbrains.cidr.cpp.external.system.project.command.CPPCommandDataContext

data class CompDBExecutionSettings(val toolchainName: String?, val dataContext: CPPCommandDataContext? = null) : ExternalSystemExecutionSettings() {
  companion object {
    @JvmStatic
    fun default() = CompDBExecutionSettings(null)
  }
}
