/*
 * Checks two workspace behaviours against host records built by hand. The first is which toolchain
 * getEnvironment picks from the project's local settings. The second is which linked projects
 * checkInitialState marks for import, given each saved module's recorded toolchain and the current
 * choice. JUnit makes a new instance per test, so project, workspace and manager start empty each
 * time. The toolchain list is global, so it is reset before every test. linkModule must run before
 * checkInitialState, because the check reads the linked projects and saved modules that linkModule
 * fills.
 */
package com.jetbrains.cidr.cpp.compdb

import com.intellij.execution.ExecutionException
import com.intellij.openapi.externalSystem.model.DataNode
import com.intellij.openapi.externalSystem.model.ProjectKeys
import com.intellij.openapi.externalSystem.model.project.ModuleData
import com.intellij.openapi.externalSystem.service.project.manage.ExternalProjectsManager
import com.intellij.openapi.externalSystem.settings.ExternalProjectSettings
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.compdb.project.CompDBStateData
import com.jetbrains.cidr.cpp.compdb.settings.CompDBLocalSettings
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.external.system.model.ExternalModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class CompDBWorkspaceTest {
  private val project = Project("/work")
  private val workspace = CompDBWorkspace.getInstance(project)
  private val manager = ExternalProjectsManager.getInstance(project)

  @Before
  fun configureToolchains() {
    // The toolchain list outlives test instances; without clearing, each test would add Default
    // and Other again.
    CPPToolchains.toolchains.clear()
    CPPToolchains.toolchains += listOf(CPPToolchains.Toolchain("Default"), CPPToolchains.Toolchain("Other"))
  }

  /** Links a project and restores the module node its last import left, with the state saved then. */
  private fun linkModule(path: String, savedToolchain: String?) {
    manager.linkedProjects(ID).add(ExternalProjectSettings(path))
    val module = DataNode(ProjectKeys.MODULE, ModuleData(path), null)
    val externalModule = module.addChild(DataNode(ExternalModule.KEY, ExternalModule(), null))
    // A null savedToolchain adds no state node, the never-imported case; otherwise the state sits
    // under the ExternalModule node, where the example puts the node from createStateData.
    savedToolchain?.let { externalModule.addChild(DataNode(CompDBStateData.COMPDB_STATE_DATA_KEY, CompDBStateData(it), null)) }
    manager.savedModules(ID).add(module)
  }

  @Test
  fun environmentUsesTheChosenToolchain() {
    // With no name set in the local settings, the toolchain named Default is used.
    assertEquals("Default", workspace.getEnvironment().toolchain.name)
    CompDBLocalSettings.getInstance(project).toolchainName = "Other"
    assertEquals("Other", workspace.getEnvironment().toolchain.name)

    // A name matching no registered toolchain does not fall back to the default: getEnvironment
    // throws, and the message names the toolchain.
    CompDBLocalSettings.getInstance(project).toolchainName = "Unknown"
    val error = assertThrows(ExecutionException::class.java) { workspace.getEnvironment() }
    assertTrue(error.message!!, "Unknown" in error.message!!)
    // After the failed lookup, the workspace's environment property is still an empty list.
    assertEquals(emptyList<Any>(), workspace.environment)
  }

  @Test
  fun initialStateMarksProjectsWithMissingOrStaleState() {
    // Three projects: one never imported, one recorded with Default and one with Other.
    linkModule("/none", null)
    linkModule("/same", "Default")
    linkModule("/other", "Other")
    workspace.checkInitialState()
    // With the default choice, /same matches and stays unmarked, while /none has no state and
    // /other recorded a different toolchain; set equality ignores marking order.
    assertEquals(setOf("/none", "/other"), manager.dirtyProjects(ID))

    // Marks are cleared so the next check's result is seen on its own.
    manager.dirtyProjects(ID).clear()
    CompDBLocalSettings.getInstance(project).toolchainName = "Unknown"
    workspace.checkInitialState()
    // Once the chosen toolchain cannot be found, every linked project is marked, /same included.
    assertEquals(setOf("/none", "/same", "/other"), manager.dirtyProjects(ID))
  }
}
