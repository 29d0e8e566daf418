// Stand-in for the host IDE's API: a linked external project.
package com.intellij.openapi.externalSystem.settings

open class ExternalProjectSettings(var externalProjectPath: String)
