// Stand-in for the host IDE's API.
package com.intellij.openapi.externalSystem.model.settings

open class ExternalSystemExecutionSettings
