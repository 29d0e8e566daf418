// Stand-in for the host IDE's API: its record, per IDE project and external system, of the linked
// projects, the module nodes their last import left, and the projects marked for import again.
package com.intellij.openapi.externalSystem.service.project.manage

import com.intellij.openapi.components.service
import com.intellij.openapi.externalSystem.model.DataNode
import com.intellij.openapi.externalSystem.model.ProjectSystemId
import com.intellij.openapi.externalSystem.settings.ExternalProjectSettings
import com.intellij.openapi.project.Project

class ExternalProjectsManager {
  private val linked = HashMap<ProjectSystemId, MutableList<ExternalProjectSettings>>()
  private val saved = HashMap<ProjectSystemId, MutableList<DataNode<*>>>()
  private val dirty = HashMap<ProjectSystemId, MutableSet<String>>()

  fun linkedProjects(systemId: ProjectSystemId) = linked.getOrPut(systemId) { ArrayList() }

  fun savedModules(systemId: ProjectSystemId) = saved.getOrPut(systemId) { ArrayList() }

  fun dirtyProjects(systemId: ProjectSystemId) = dirty.getOrPut(systemId) { LinkedHashSet() }

  fun markDirty(systemId: ProjectSystemId, externalProjectPath: String) {
    dirtyProjects(systemId).add(externalProjectPath)
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ExternalProjectsManager = project.service()
  }
}
