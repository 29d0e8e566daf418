// Stand-in for the host IDE's API: the workspace of one external system in an IDE project.
package com.jetbrains.cidr.external.system.workspace

import com.intellij.openapi.externalSystem.model.DataNode
import com.intellij.openapi.externalSystem.model.ProjectSystemId
import com.intellij.openapi.externalSystem.service.project.manage.ExternalProjectsManager
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.external.system.model.ExternalModule
import java.nio.file.Path

abstract class ExternalWorkspace(val project: Project, private val systemId: ProjectSystemId) {
  protected val myProject: Project = project

  val projectPath: Path get() = Path.of(project.basePath)

  /** The ExternalModule nodes of the data that the last import of this system left. */
  fun findExternalModuleNodes(project: Project): List<DataNode<*>> =
    ExternalProjectsManager.getInstance(project).savedModules(systemId).flatMap { module -> module.children.filter { it.data is ExternalModule } }
}
