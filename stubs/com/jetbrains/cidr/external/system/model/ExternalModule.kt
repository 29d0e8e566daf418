// Stand-in for the host IDE's API: the data of an imported module's own node.
package com.jetbrains.cidr.external.system.model

import com.intellij.openapi.externalSystem.model.Key

class ExternalModule {
  companion object {
    @JvmField
    val KEY = Key<ExternalModule>(ExternalModule::class.java.name)
  }
}
