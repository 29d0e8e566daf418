// Stand-in for the host IDE's API: a compilation database entry, the command parsed from it, and
// the outcomes of parsing.
package com.jetbrains.cidr.cpp.external.system.project.command

import java.io.File
import java.nio.file.Path

class CPPCompilationCommand(
  val directory: String,
  val file: String,
  val command: String?,
  val arguments: List<String>,
  val commandLine: String?,
) {
  init {
    require(command != null || arguments.isNotEmpty()) { "Neither a command nor arguments for $file" }
  }
}

/** Macro values: the parser expands `$NAME$` in an entry. */
class CPPCommandDataContext(val macros: Map<String, String>)

data class CPPCommandObject(
  val directory: File,
  val file: File,
  val originalFilePath: String,
  val compilerExecutable: File,
  val arguments: List<String>,
)

abstract class CPPCommandParserResult {
  open val message: String get() = javaClass.simpleName

  class SuccessCommandObject(val commandObject: CPPCommandObject) : CPPCommandParserResult()
}

class NoCommand(val file: String, val directory: String, val command: String) : CPPCommandParserResult()
class NoCompilerExecutable(val file: String, val directory: String, val command: String) : CPPCommandParserResult()
class CantFindCompilerExecutable(val executable: String, val command: String) : CPPCommandParserResult()
class FileDoesNotExist(val fileName: String, val directory: Path) : CPPCommandParserResult()
class IncorrectFile(val file: String, val command: String) : CPPCommandParserResult()
class IncorrectDirectory(val directory: String, val command: String) : CPPCommandParserResult()
