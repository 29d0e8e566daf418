package com.jetbrains.cidr.cpp.compdb.model

import com.google.gson.JsonParseException
import com.intellij.util.ExceptionUtil
import com.jetbrains.cidr.cpp.compdb.CompDBBundle
import com.jetbrains.cidr.cpp.external.system.CLionExternalSystemBundle
import com.jetbrains.cidr.gson.GsonMalformedJsonError
import java.nio.file.Path
import kotlin.math.max

sealed class CompDBModelResult(val message: String) {

  override fun toString(): String = "${this.javaClass.name}($message)"

  sealed class Failure(message: String, private val cause: Throwable? = null) : CompDBModelResult(message) {
    /**
     * Reports the message of the innermost cause, not of the wrapper exception; null when there is
     * no cause.
     */
    open val details: String? get() = cause?.let { ExceptionUtil.getRootCause(it) }?.message

    /**
     * Message alone when there are no details, otherwise message, a colon, a newline and the
     * details.
     */
    val description
      get() = message + (details?.let { ":\n$it" } ?: "")

    class IncorrectDirectory(directory: String, command: String) :
      Failure(CLionExternalSystemBundle.message("command.incorrect.directory.message", directory, command), null)

    class IncorrectFile(file: String, command: String) :
      Failure(CLionExternalSystemBundle.message("command.incorrect.file.message", file, command), null)

    class NoCommand(file: String, directory: String, command: String) :
      Failure(CLionExternalSystemBundle.message("command.cannot.parse.message", file, directory, command), null)

    class NoCompilerExecutable(file: String, directory: String, command: String) :
      Failure(CLionExternalSystemBundle.message("command.no.compiler.executable.message", file, directory, command), null)

    class CantFindCompilerExecutable(executable: String, command: String) :
      Failure(CLionExternalSystemBundle.message("command.cannot.find.compiler.executable.message", executable, command), null)

    class MalformedJson(cause: Throwable? = null) :
      Failure(CompDBBundle.message("model.malformed.json.message"), cause)

    class MalformedGSON(cause: JsonParseException) :
      Failure(CompDBBundle.message("model.malformed.json.message"), cause) {

      override val details: String
        get() = CompDBBundle.message("model.malformed.gson.prefix").let { prefix ->
          super.details?.let {
            GsonMalformedJsonError(it).let { error ->
              if (!error.isValid()) return@let prefix
              // Negative line or column values are clamped to 0, so the text never shows a
              // negative position.
              val line = max(0, error.line)
              val column = max(0, error.column)
              // Error text that suggests calling setLenient is dropped, keeping only the position;
              // e.g. a valid error at line 3 column 7 gives "prefix at line 3 column 7".
              val text = error.text?.let { text ->
                if (!text.contains("setLenient(")) text
                else null
              } ?: ""

              prefix + (if (text.isNotEmpty()) ": $text" else "") + " at line $line column $column"
            }
          } ?: prefix
        }
    }

    class FileDoesNotExist(fileName: String, directory: Path) :
      Failure(CLionExternalSystemBundle.message("command.file.does.not.exist", fileName, directory), null)

    class UnexpectedError(cause: Throwable) :
      Failure(CompDBBundle.message("model.unexpected.error.message"), cause)
  }

  /**
   * Success results carry a fixed message; only failures build messages from their arguments.
   */
  data class Success(val model: CompDBModel) : CompDBModelResult(CompDBBundle.message("model.success.message"))
  data class SuccessCommandObject(val commandObject: CompDBModelCommandObject) :
    CompDBModelResult(CompDBBundle.message("model.command.object.success.message"))
}
