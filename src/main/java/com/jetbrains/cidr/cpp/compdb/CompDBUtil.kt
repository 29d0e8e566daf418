package com.jetbrains.cidr.cpp.compdb

import com.intellij.openapi.externalSystem.model.ProjectSystemId
import com.intellij.openapi.externalSystem.service.project.manage.ExternalProjectsManager
import com.intellij.openapi.externalSystem.settings.ExternalProjectSettings
import com.intellij.openapi.project.Project

/** The compilation database's external system. */
@JvmField
val ID = ProjectSystemId("CompDB")

object CompDBUtil {
  /** The compilation database projects linked in this IDE project. */
  @JvmStatic
  fun linkedProjectSettings(project: Project): List<ExternalProjectSettings> =
    ExternalProjectsManager.getInstance(project).linkedProjects(ID)

  /** Asks the host to import the linked project again. */
  @JvmStatic
  fun markProjectDirty(project: Project, externalProjectPath: String) =
    ExternalProjectsManager.getInstance(project).markDirty(ID, externalProjectPath)
}
