package com.jetbrains.cidr.cpp.compdb.project

import com.intellij.openapi.externalSystem.model.Key

/** What an import was made for; a different state on opening the project asks for a new import. */
data class CompDBStateData(val toolchainName: String) {
  companion object {
    @JvmField
    val COMPDB_STATE_DATA_KEY = Key<CompDBStateData>(CompDBStateData::class.java.name)
  }
}
