/*
 * Project-level persisted service that supplies the C++ toolchain environment for
 * compilation-database projects and decides which linked projects need a reload. getEnvironment
 * builds an environment from the toolchain named in local settings and turns recorded problems or
 * a missing result into an ExecutionException. The environment property turns that exception into
 * an empty list. checkInitialState listens for resolve tasks while it compares each module's
 * stored state data with freshly built state, marks stale or unknown projects dirty, and removes
 * the listener on every exit path.
 */
package com.jetbrains.cidr.cpp.compdb

import com.intellij.execution.ExecutionException
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.externalSystem.model.DataNode
import com.intellij.openapi.externalSystem.model.ProjectKeys
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationListener
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskType
import com.intellij.openapi.externalSystem.service.notification.ExternalSystemProgressNotificationManager
import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.jetbrains.cidr.cpp.compdb.CompDBLog.LOG
import com.jetbrains.cidr.cpp.compdb.CompDBUtil.linkedProjectSettings
import com.jetbrains.cidr.cpp.compdb.CompDBUtil.markProjectDirty
import com.jetbrains.cidr.cpp.compdb.project.CompDBProjectResolver
import com.jetbrains.cidr.cpp.compdb.project.CompDBStateData
import com.jetbrains.cidr.cpp.compdb.project.CompDBStateData.Companion.COMPDB_STATE_DATA_KEY
import com.jetbrains.cidr.cpp.compdb.settings.CompDBLocalSettings
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.external.system.model.ExternalModule
import com.jetbrains.cidr.external.system.workspace.ExternalWorkspace
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import com.jetbrains.cidr.project.workspace.WorkspaceWithEnvironment
import com.jetbrains.cidr.toolchains.EnvironmentProblems

@Service(Service.Level.PROJECT)
@State(name = "CompDBWorkspace")
class CompDBWorkspace(project: Project) : ExternalWorkspace(project, ID), WorkspaceWithEnvironment {
  override fun createEnvironment(project: Project?,
                                 toolchainNameOrNullForDefault: @NlsSafe String?,
                                 problems: EnvironmentProblems,
                                 checkIfFunctional: Boolean,
                                 onMissingToolchain: Runnable?): CPPEnvironment? {
    // Delegates to CPPToolchains with the workspace's project path as a file; a null toolchain
    // name selects the default, and problems go into the given EnvironmentProblems.
    return CPPToolchains.createCPPEnvironment(project, projectPath.toFile(), toolchainNameOrNullForDefault, problems, checkIfFunctional, onMissingToolchain)
  }

  @Throws(ExecutionException::class)
  fun getEnvironment(): CPPEnvironment {
    val localSettings = CompDBLocalSettings.getInstance(myProject)
    val environmentProblems = EnvironmentProblems()
    // The functional check is turned off and no callback is given for a missing toolchain.
    val environment = createEnvironment(myProject, localSettings.toolchainName, environmentProblems, false, null)
    // Recorded problems are thrown before the null check, so an environment that was built but has
    // problems still fails.
    environmentProblems.throwAsExecutionException()
    if (environment == null) {
      throw ExecutionException(CompDBBundle.message("error.no.environment"))
    }
    return environment
  }

  fun checkInitialState() {
    // Remembers projects that get refreshed while the check runs, so they are not marked dirty again
    val listener = object : ExternalSystemTaskNotificationListener {
      // Holds the paths of projects whose resolve started during the check, so they are not marked
      // dirty a second time.
      val alreadyRefreshed = HashSet<String>()

      override fun onStart(projectPath: String, id: ExternalSystemTaskId) {
        // Only project-resolve tasks of this external system count; other task types and systems
        // are ignored.
        if (id.projectSystemId == ID && id.type == ExternalSystemTaskType.RESOLVE_PROJECT) {
          alreadyRefreshed.add(projectPath)
        }
      }
    }
    val notificationManager = ExternalSystemProgressNotificationManager.getInstance()
    // The listener is registered before any work, so a refresh that starts during the loop is seen
    // before that path is marked.
    notificationManager?.addNotificationListener(listener)
    try {
      val environment = getEnvironment()
      val modules = findExternalModuleNodes(project)
      for (externalModuleNode in modules) {
        // Yields the linked project path when the module's state is missing or changed, or null
        // when it is current.
        val pathToRefresh = checkInitialState(externalModuleNode as DataNode<ExternalModule>, environment)
        if (pathToRefresh != null && pathToRefresh !in listener.alreadyRefreshed) {
          markProjectDirty(project, pathToRefresh)
        }
      }
    }
    catch (ex: ExecutionException) {
      LOG.debug("Initial state check: can't create environment")
      LOG.debug(ex)
      for (settings in linkedProjectSettings(project)) {
        if (settings.externalProjectPath !in listener.alreadyRefreshed) {
          markProjectDirty(project, settings.externalProjectPath)
        }
      }
    }
    finally {
      // Runs on success and on failure, so the listener never stays registered after the check.
      notificationManager?.removeNotificationListener(listener)
    }
  }

  private fun checkInitialState(externalModuleNode: DataNode<ExternalModule>, environment: CPPEnvironment): String? {
    val ideaModule = ExternalSystemApiUtil.findParent(externalModuleNode, ProjectKeys.MODULE)
    LOG.assertTrue(ideaModule != null)

    val compDBStateNode: DataNode<CompDBStateData>? = ExternalSystemApiUtil.find(externalModuleNode, COMPDB_STATE_DATA_KEY)
    // A module with no stored state has never been resolved with state data, so it needs a
    // refresh.
    if (compDBStateNode == null) {
      LOG.debug("Initial state check: no previously created state")
      return ideaModule!!.data.linkedExternalProjectPath
    }
    val newCompDBStateNode = CompDBProjectResolver.createStateData(environment)
    // Any difference between the stored node and one built from the current environment, such as a
    // changed toolchain, makes the project stale.
    if (newCompDBStateNode != compDBStateNode) {
      // The guard skips building the multi-line message when debug logging is off.
      if (LOG.isDebugEnabled()) {
        LOG.debug("""
          |Initial state check: state changed
          |Old: ${compDBStateNode.data}
          |New: ${newCompDBStateNode.data}""".trimMargin())
      }
      return ideaModule!!.data.linkedExternalProjectPath
    }
    return null
  }

  override val environment: List<CidrToolEnvironment>
    get() = try {
      listOf(getEnvironment())
    }
    catch (ex: ExecutionException) {
      listOf<CidrToolEnvironment>()
    }

  companion object {
      /**
       * Exposed as a static method for Java callers.
       */
      @JvmStatic
      fun getInstance(project: Project): CompDBWorkspace = project.service()

      suspend fun getInstanceAsync(project: Project) = project.serviceAsync<CompDBWorkspace>()
  }
}
