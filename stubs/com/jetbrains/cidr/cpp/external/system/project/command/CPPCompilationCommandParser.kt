// Stand-in for the host IDE's API: parses one compilation database entry into a command object.
package com.jetbrains.cidr.cpp.external.system.project.command

import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ensureActive

private val MACRO = Regex("""\$(\w+)\$""")

class CPPCompilationCommandParser(
  private val environment: CPPEnvironment?,
  private val dataContext: CPPCommandDataContext?,
  private val context: CoroutineContext,
) {
  fun parse(command: CPPCompilationCommand): CPPCommandParserResult {
    context.ensureActive()
    val commandLine = expand(command.commandLine ?: "")
    val directory = File(expand(command.directory))
    if (!directory.isDirectory) return IncorrectDirectory(directory.path, commandLine)
    val filePath = expand(command.file)
    val file = directory.toPath().resolve(filePath).normalize().toFile()
    if (!file.exists()) return FileDoesNotExist(filePath, directory.toPath())
    if (file.isDirectory) return IncorrectFile(filePath, commandLine)

    val tokens = command.arguments.ifEmpty { splitCommand(command.command ?: "") }.map(::expand)
    if (tokens.isEmpty()) return NoCommand(filePath, directory.path, commandLine)
    val executable = tokens.first()
    if (executable.startsWith("-")) return NoCompilerExecutable(filePath, directory.path, commandLine)
    val compiler = findCompiler(executable, directory) ?: return CantFindCompilerExecutable(executable, commandLine)
    return CPPCommandParserResult.SuccessCommandObject(CPPCommandObject(directory, file, filePath, compiler, tokens.drop(1)))
  }

  private fun expand(text: String): String {
    val macros = dataContext?.macros ?: return text
    return MACRO.replace(text) { macros[it.groupValues[1]] ?: it.value }
  }

  /** An absolute path, a path relative to the directory, or a name looked up on PATH. */
  private fun findCompiler(executable: String, directory: File): File? {
    val candidates = if ('/' in executable || File.separatorChar in executable) listOf(directory.toPath().resolve(executable).toFile())
    else System.getenv("PATH").orEmpty().split(File.pathSeparatorChar).filter { it.isNotEmpty() }.map { File(it, executable) }
    return candidates.firstOrNull { it.isFile && it.canExecute() }?.toPath()?.normalize()?.toFile()
  }

  /** Splits a command line as a POSIX shell does: whitespace, quotes and backslash escapes. */
  private fun splitCommand(command: String): List<String> {
    val tokens = ArrayList<String>()
    val current = StringBuilder()
    var inToken = false
    var quote: Char? = null
    var i = 0
    while (i < command.length) {
      val c = command[i]
      when {
        quote == '\'' -> if (c == '\'') quote = null else current.append(c)
        c == '\\' && i + 1 < command.length && (quote == null || command[i + 1] in "\"\\$`") -> current.append(command[++i])
        quote == '"' -> if (c == '"') quote = null else current.append(c)
        c == '\'' || c == '"' -> quote = c
        c.isWhitespace() -> {
          if (inToken) tokens.add(current.toString())
          current.setLength(0)
          inToken = false
          i++
          continue
        }
        else -> current.append(c)
      }
      inToken = true
      i++
    }
    if (inToken) tokens.add(current.toString())
    return tokens
  }
}
