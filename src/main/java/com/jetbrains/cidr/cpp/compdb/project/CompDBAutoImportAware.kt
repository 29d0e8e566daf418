/*
 * Ties compilation databases to auto-import: a changed path counts only if it is a non-directory
 * file named compile_commands.json, and it then maps to the first linked project path that
 * contains it, or null. For a given project path, that same file is the one reported for watching,
 * if it exists.
 */
package com.jetbrains.cidr.cpp.compdb.project

import com.intellij.openapi.externalSystem.ExternalSystemAutoImportAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.cidr.cpp.compdb.CompDBUtil
import java.io.File

class CompDBAutoImportAware : ExternalSystemAutoImportAware {
  override fun getAffectedExternalProjectPath(changedFileOrDirPath: String, project: Project): String? {
    val file = File(changedFileOrDirPath)
    return if (file.name == "compile_commands.json" && !file.isDirectory) {
      val externalProjectsPaths = CompDBUtil.linkedProjectSettings(project).mapNotNull { it.externalProjectPath }
      if (externalProjectsPaths.isEmpty()) {
        return null
      }
      // the first linked project that contains the changed database file
      externalProjectsPaths.firstOrNull { FileUtil.isAncestor(File(it), file, false) }
    }
    else null
  }

  override fun getAffectedExternalProjectFiles(projectPath: String?, project: Project): List<File> {
    // A null projectPath makes the name resolve against the working directory.
    val file = File(projectPath, "compile_commands.json")
    return if (file.exists() && !file.isDirectory) listOf(file) else ContainerUtil.emptyList()
  }
}
