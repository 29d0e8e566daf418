// Stand-in for the host IDE's API: tells its listeners when a task starts.
package com.intellij.openapi.externalSystem.service.notification

import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationListener
import java.util.concurrent.CopyOnWriteArrayList

class ExternalSystemProgressNotificationManager private constructor() {
  private val listeners = CopyOnWriteArrayList<ExternalSystemTaskNotificationListener>()

  fun addNotificationListener(listener: ExternalSystemTaskNotificationListener) = listeners.add(listener)

  fun removeNotificationListener(listener: ExternalSystemTaskNotificationListener) = listeners.remove(listener)

  fun onStart(projectPath: String, id: ExternalSystemTaskId) = listeners.forEach { it.onStart(projectPath, id) }

  companion object {
    private val instance = ExternalSystemProgressNotificationManager()

    @JvmStatic
    fun getInstance(): ExternalSystemProgressNotificationManager = instance
  }
}
