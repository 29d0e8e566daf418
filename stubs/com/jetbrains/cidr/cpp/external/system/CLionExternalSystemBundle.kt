// Stand-in for the host IDE's API: the command messages of its external-system bundle.
package com.jetbrains.cidr.cpp.external.system

import java.text.MessageFormat

object CLionExternalSystemBundle {
  /**
   * These are fixed English texts held in code; the IDE's bundle loads these keys from a
   * properties resource.
   */
  private val messages = mapOf(
    "command.incorrect.directory.message" to "Directory {0} does not exist; command: {1}",
    "command.incorrect.file.message" to "{0} is not a source file; command: {1}",
    "command.cannot.parse.message" to "Cannot parse the command for {0} in {1}: {2}",
    "command.no.compiler.executable.message" to "No compiler executable in the command for {0} in {1}: {2}",
    "command.cannot.find.compiler.executable.message" to "Cannot find compiler executable {0}; command: {1}",
    "command.file.does.not.exist" to "File {0} does not exist in {1}",
  )

  @JvmStatic
  fun message(key: String, vararg params: Any?): String = MessageFormat.format(messages.getValue(key), *params)
}
