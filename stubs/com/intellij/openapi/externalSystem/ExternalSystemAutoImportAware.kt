// Stand-in for the host IDE's API.
package com.intellij.openapi.externalSystem

import com.intellij.openapi.project.Project
import java.io.File

/**
 * Both members are abstract here; in the platform interface, getAffectedExternalProjectFiles has a
 * default that returns an empty list.
 */
interface ExternalSystemAutoImportAware {
  fun getAffectedExternalProjectPath(changedFileOrDirPath: String, project: Project): String?

  fun getAffectedExternalProjectFiles(projectPath: String?, project: Project): List<File>
}
