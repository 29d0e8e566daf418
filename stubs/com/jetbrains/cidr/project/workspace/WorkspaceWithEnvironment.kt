// Stand-in for the host IDE's API.
package com.jetbrains.cidr.project.workspace

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import com.jetbrains.cidr.toolchains.EnvironmentProblems

interface WorkspaceWithEnvironment {
  fun createEnvironment(project: Project?,
                        toolchainNameOrNullForDefault: String?,
                        problems: EnvironmentProblems,
                        checkIfFunctional: Boolean,
                        onMissingToolchain: Runnable?): CidrToolEnvironment?

  val environment: List<CidrToolEnvironment>
}
