// Stand-in for the host IDE's API.
package com.intellij.openapi.externalSystem.model.task

import com.intellij.openapi.externalSystem.model.ProjectSystemId

/**
 * This enum has only RESOLVE_PROJECT; the platform enum has further task types.
 */
enum class ExternalSystemTaskType { RESOLVE_PROJECT }

data class ExternalSystemTaskId(val projectSystemId: ProjectSystemId, val type: ExternalSystemTaskType)

interface ExternalSystemTaskNotificationListener {
  fun onStart(projectPath: String, id: ExternalSystemTaskId) {}
}
