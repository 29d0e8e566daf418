// Stand-in for the host IDE's API.
package com.intellij.openapi.externalSystem.model.project

class ModuleData(val linkedExternalProjectPath: String)
