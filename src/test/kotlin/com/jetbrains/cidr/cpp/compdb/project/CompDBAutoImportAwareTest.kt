/*
 * Checks which changed paths the auto-import hook ties to a linked compilation database project,
 * and which files it lists as watched for that project. A change maps to the linked folder's path
 * only for an existing file named compile_commands.json directly in that folder. Before the folder
 * is linked, nothing maps.
 */
package com.jetbrains.cidr.cpp.compdb.project

import com.intellij.openapi.externalSystem.service.project.manage.ExternalProjectsManager
import com.intellij.openapi.externalSystem.settings.ExternalProjectSettings
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.compdb.ID
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class CompDBAutoImportAwareTest {
  @get:Rule
  val tmp = TemporaryFolder()

  @Test
  fun compileCommandsInsideALinkedProjectAffectsIt() {
    val linked = tmp.newFolder("linked")
    val database = File(linked, "compile_commands.json")
    val project = Project(tmp.root.path)
    val autoImport = CompDBAutoImportAware()
    // The folder is not linked yet, so even the database file affects no project.
    assertNull(autoImport.getAffectedExternalProjectPath(database.path, project))

    ExternalProjectsManager.getInstance(project).linkedProjects(ID).add(ExternalProjectSettings(linked.path))
    // The folder is linked but the database file does not exist yet, so no file is watched.
    assertEquals(emptyList<File>(), autoImport.getAffectedExternalProjectFiles(linked.path, project))
    database.writeText("[]")
    // Once the file is written, a change to it maps to the linked folder's path, and the file is
    // watched.
    assertEquals(linked.path, autoImport.getAffectedExternalProjectPath(database.path, project))
    assertEquals(listOf(database), autoImport.getAffectedExternalProjectFiles(linked.path, project))

    // A database in the IDE project's base folder, the parent of the linked folder, maps to
    // nothing.
    assertNull(autoImport.getAffectedExternalProjectPath(File(tmp.root, "compile_commands.json").path, project))
    assertNull(autoImport.getAffectedExternalProjectPath(File(linked, "other.txt").path, project))
    val directory = File(linked, "sub/compile_commands.json").apply { mkdirs() }
    // A directory named compile_commands.json in a subfolder does not match either.
    assertNull(autoImport.getAffectedExternalProjectPath(directory.path, project))
  }
}
