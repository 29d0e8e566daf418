/*
 * Holds one entry of a JSON compilation database with every field nullable, checks that an entry
 * is usable and converts it into a CPPCompilationCommand.
 */
package com.jetbrains.cidr.cpp.compdb.model

import com.jetbrains.cidr.cpp.external.system.project.command.CPPCompilationCommand

data class CompDBJsonCommandObject(
  val directory: String?,
  val file: String?,
  val command: String?,
  val arguments: List<String?>?,
  val output: String?,
) {
  fun validate(): Boolean {
    // An entry is valid with both directory and file and at least one of command or arguments.
    return directory != null
           && file != null
           && (command != null || arguments != null)
  }

  @Throws(IllegalArgumentException::class)
  fun toCppCommand(): CPPCompilationCommand {
    // Call only after validate() returns true, because directory and file are forced non-null.
    // Without command, the text falls back to the arguments joined by spaces, for example
    // ["cc","-c","a.c"] becomes "cc -c a.c".
    return CPPCompilationCommand(directory!!,
                                 file!!,
                                 this.command,
                                 arguments?.filterNotNull() ?: emptyList(),
                                 command ?: arguments?.joinToString(" "))
  }
}
