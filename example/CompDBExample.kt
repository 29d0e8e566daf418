// The start: plays the host IDE's part on a folder with a compile_commands.json.
// Run: mvn -B -q compile exec:java -Dexec.args="FOLDER [TOOLCHAIN]"
import com.intellij.execution.ExecutionException
import com.intellij.openapi.externalSystem.model.DataNode
import com.intellij.openapi.externalSystem.model.ProjectKeys
import com.intellij.openapi.externalSystem.model.project.ModuleData
import com.intellij.openapi.externalSystem.model.task.event.FailureResult
import com.intellij.openapi.externalSystem.service.project.manage.ExternalProjectsManager
import com.intellij.openapi.externalSystem.settings.ExternalProjectSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.cpp.compdb.CompDBWorkspace
import com.jetbrains.cidr.cpp.compdb.ID
import com.jetbrains.cidr.cpp.compdb.model.CompDBModel
import com.jetbrains.cidr.cpp.compdb.model.CompDBModelResult
import com.jetbrains.cidr.cpp.compdb.model.toEvents
import com.jetbrains.cidr.cpp.compdb.project.CompDBAutoImportAware
import com.jetbrains.cidr.cpp.compdb.project.CompDBProjectResolver
import com.jetbrains.cidr.cpp.compdb.settings.CompDBLocalSettings
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.external.system.model.ExternalModule
import java.io.File

fun main(args: Array<String>) {
  val folder = File(args.firstOrNull() ?: error("Usage: FOLDER [TOOLCHAIN]")).absoluteFile
  val path = folder.path

  // The host's toolchains, the project, its linked compilation database and the data a previous session left
  CPPToolchains.toolchains += listOf(CPPToolchains.Toolchain("Default"), CPPToolchains.Toolchain("Other"))
  val project = Project(path)
  val manager = ExternalProjectsManager.getInstance(project)
  manager.linkedProjects(ID).add(ExternalProjectSettings(path))
  val module = DataNode(ProjectKeys.MODULE, ModuleData(path), null)
  val externalModule = module.addChild(DataNode(ExternalModule.KEY, ExternalModule(), null))
  manager.savedModules(ID).add(module)
  CompDBLocalSettings.getInstance(project).toolchainName = args.getOrNull(1)
  println("Toolchains: ${CPPToolchains.toolchains.joinToString { it.name }}; chosen: ${args.getOrNull(1) ?: "default"}")
  println("Opened $path and linked it; saved module without import state")

  // The check when the project opens
  val workspace = CompDBWorkspace.getInstance(project)
  workspace.checkInitialState()
  println("Marked for import: ${manager.dirtyProjects(ID)}")

  // The environment
  println("Workspace environment: ${workspace.environment}")
  val environment = try {
    workspace.getEnvironment()
  }
  catch (e: ExecutionException) {
    println("No environment: ${e.message}")
    null
  }

  if (environment != null) {
    // The import
    val results = CompDBModel.createFromJson(VirtualFile(File(folder, "compile_commands.json").toPath()), environment)
    for (result in results) {
      // A failure's description is its message, with the details after it when there are any
      println("- ${if (result is CompDBModelResult.Failure) result.description.replace("\n", "\n  ") else result.message}")
      val (start, finish) = result.toEvents()
      val outcome = finish.operationResult
      println("  event ${start.eventId}: ${if (outcome is FailureResult) "failed" else "succeeded"}")
      if (result is CompDBModelResult.Success) {
        println("  ${result.model.commandObjects.size} commands")
        result.model.commandObjects.forEach { println("  ${it.file} <- ${it.compilerExecutable}") }
      }
    }

    // The host records the import's state and clears the marks; the check finds nothing to do now
    externalModule.addChild(CompDBProjectResolver.createStateData(environment))
    manager.dirtyProjects(ID).clear()
    workspace.checkInitialState()
    println("Import recorded; marked for import: ${manager.dirtyProjects(ID)}")
  }

  // Auto-import
  val autoImport = CompDBAutoImportAware()
  for (name in listOf("compile_commands.json", "other.txt")) {
    println("Change of $name affects: ${autoImport.getAffectedExternalProjectPath(File(folder, name).path, project)}")
  }
  println("Watched files: ${autoImport.getAffectedExternalProjectFiles(path, project)}")
}
