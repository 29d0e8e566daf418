package com.jetbrains.cidr.cpp.compdb.settings

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class CompDBLocalSettings {
  /** The toolchain to build the environment with; null means the default toolchain. */
  var toolchainName: String? = null

  companion object {
    @JvmStatic
    fun getInstance(project: Project): CompDBLocalSettings = project.service()
  }
}
