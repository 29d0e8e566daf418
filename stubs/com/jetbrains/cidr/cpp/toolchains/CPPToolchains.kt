// Stand-in for the host IDE's API: its toolchain settings (named toolchains, the first is the
// default) and the environment of one toolchain.
package com.jetbrains.cidr.cpp.toolchains

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import com.jetbrains.cidr.toolchains.EnvironmentProblems
import java.io.File

class CPPEnvironment(val toolchain: CPPToolchains.Toolchain) : CidrToolEnvironment {
  override fun toString() = "CPPEnvironment(${toolchain.name})"
}

object CPPToolchains {
  class Toolchain(val name: String)

  val toolchains = ArrayList<Toolchain>()

  @JvmStatic
  fun createCPPEnvironment(project: Project?,
                           projectDir: File,
                           toolchainName: String?,
                           problems: EnvironmentProblems,
                           checkIfFunctional: Boolean,
                           onMissingToolchain: Runnable?): CPPEnvironment? {
    /**
     * This stub ignores project, projectDir and checkIfFunctional; with that flag set, the IDE's
     * version also reports a non-working toolchain.
     */
    val toolchain = if (toolchainName == null) toolchains.firstOrNull() else toolchains.find { it.name == toolchainName }
    if (toolchain == null) {
      problems.add("Toolchain ${toolchainName ?: "(default)"} is not configured")
      onMissingToolchain?.run()
      return null
    }
    return CPPEnvironment(toolchain)
  }
}
