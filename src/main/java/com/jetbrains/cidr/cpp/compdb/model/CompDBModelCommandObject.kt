/*
 * Turns one compilation database entry into a checked command object and back. createFromJson
 * validates the raw entry, drops null arguments, builds a command line, runs it through the parser
 * and maps the outcome to a CompDBModelResult. The json property renders a command object as an
 * entry again, with system-independent paths and the compiler placed first in the argument list.
 */
package com.jetbrains.cidr.cpp.compdb.model

import com.intellij.util.PathUtil
import com.jetbrains.cidr.cpp.external.system.project.command.CPPCommandObject
import com.jetbrains.cidr.cpp.external.system.project.command.CPPCompilationCommandParser
import java.io.File

data class CompDBModelCommandObject(
  val directory: File,
  val file: File,
  val originalFilePath: String,
  val compilerExecutable: File,
  val arguments: List<String>,
  val output: String?
) {
  /**
   * Lazy, so it is built once per instance on first use; command stays null because the compiler
   * plus the arguments already hold the whole command line.
   */
  internal val json by lazy {
    CompDBJsonCommandObject(
      directory = PathUtil.toSystemIndependentName(directory.path),
      file = PathUtil.toSystemIndependentName(file.path),
      command = null,
      arguments = listOf(PathUtil.toSystemIndependentName(compilerExecutable.path)) + arguments,
      output = output
    )
  }

  fun toCPPCommandObject() = CPPCommandObject(directory, file, originalFilePath, compilerExecutable, arguments)

  companion object {
    internal fun createFromJson(
      json: CompDBJsonCommandObject,
      parser: CPPCompilationCommandParser
    ): CompDBModelResult {
      if (!json.validate()) {
        return CompDBModelResult.Failure.MalformedJson()
      }
      // Null items are removed before toCppCommand, while the unmodified json is kept for the
      // output and failure fields used later.
      val myJson = json.copy(arguments = json.arguments?.filterNotNull())

      return try {
        val command = myJson.toCppCommand()
        parser.parse(command).toCompDBResult().let {
          // The parser's command object has no output, so the entry's output is put back here
          if (it is CompDBModelResult.SuccessCommandObject) it.copy(commandObject = it.commandObject.copy(output = json.output)) else it
        }
      }
      catch (iae: IllegalArgumentException) {
        // An IllegalArgumentException thrown by toCppCommand or the parser becomes NoCommand; a
        // missing file or directory becomes an empty string, and when there is no command string
        // the argument list's toString is shown instead.
        CompDBModelResult.Failure.NoCommand(json.file ?: "", json.directory ?: "", json.command ?: json.arguments.toString())
      }
    }
  }
}
