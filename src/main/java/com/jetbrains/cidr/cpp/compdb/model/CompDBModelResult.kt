/*
 * Defines the outcome of loading compilation database data: two success kinds and a sealed family
 * of failures. Each failure has a localized message and an optional cause, and the cause's root
 * message serves as details. toEvents turns any result into a matching start and finish event pair
 * for external system task reporting. toCompDBResult maps each named command parser outcome to the
 * failure class of the same name and wraps any other outcome as UnexpectedError.
 */
package com.jetbrains.cidr.cpp.compdb.model

import com.google.gson.JsonParseException
import com.intellij.openapi.externalSystem.model.task.event.ExternalSystemFinishEvent
import com.intellij.openapi.externalSystem.model.task.event.ExternalSystemStartEvent
import com.intellij.openapi.externalSystem.model.task.event.Failure
import com.intellij.openapi.externalSystem.model.task.event.FailureResult
import com.intellij.openapi.externalSystem.model.task.event.OperationResult
import com.intellij.openapi.externalSystem.model.task.event.SuccessResult
import com.intellij.openapi.externalSystem.model.task.event.TaskOperationDescriptor
import com.intellij.util.ExceptionUtil
import com.jetbrains.cidr.cpp.compdb.CompDBBundle
import com.jetbrains.cidr.cpp.external.system.CLionExternalSystemBundle
import com.jetbrains.cidr.cpp.external.system.project.command.CPPCommandParserResult
import com.jetbrains.cidr.cpp.external.system.project.command.CantFindCompilerExecutable
import com.jetbrains.cidr.cpp.external.system.project.command.FileDoesNotExist
import com.jetbrains.cidr.cpp.external.system.project.command.IncorrectDirectory
import com.jetbrains.cidr.cpp.external.system.project.command.IncorrectFile
import com.jetbrains.cidr.cpp.external.system.project.command.NoCommand
import com.jetbrains.cidr.cpp.external.system.project.command.NoCompilerExecutable
import com.jetbrains.cidr.gson.GsonMalformedJsonError
import java.nio.file.Path
import java.util.UUID
import kotlin.math.max

sealed class CompDBModelResult(val message: String) {

  /**
   * Uses the full JVM class name, so a nested failure prints as, for example,
   * CompDBModelResult$Failure$NoCommand(message).
   */
  override fun toString(): String = "${this.javaClass.name}($message)"

  sealed class Failure(message: String, private val cause: Throwable? = null) : CompDBModelResult(message) {
    /**
     * Null when there is no cause or when the root cause has no message.
     */
    open val details: String? get() = cause?.let { ExceptionUtil.getRootCause(it) }?.message

    /**
     * Adds details after a colon and newline only when they exist; message "M" with details "D"
     * gives "M:\nD".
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

      // Reformats the Gson root-cause message through GsonMalformedJsonError and returns the bare
      // prefix when there is no message or the error is not valid.
      override val details: String
        get() = CompDBBundle.message("model.malformed.gson.prefix").let { prefix ->
          super.details?.let {
            GsonMalformedJsonError(it).let { error ->
              if (!error.isValid()) return@let prefix
              // Negative positions are clamped to 0.
              val line = max(0, error.line)
              val column = max(0, error.column)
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
   * A whole model and a single parsed command object are the two success kinds, and each has a
   * fixed localized message.
   */
  data class Success(val model: CompDBModel) : CompDBModelResult(CompDBBundle.message("model.success.message"))
  data class SuccessCommandObject(val commandObject: CompDBModelCommandObject) :
    CompDBModelResult(CompDBBundle.message("model.command.object.success.message"))
}

fun CompDBModelResult.toEvents(parentEventId: String? = null): Pair<ExternalSystemStartEvent<*>, ExternalSystemFinishEvent<*>> {
  // A fresh random UUID gives each call its own event id.
  val resultEventId = "model-result:${UUID.randomUUID()}"
  // The descriptor is titled with the result's message and stamped with the current time.
  val resultTaskDescriptor = TaskOperationDescriptor(message, System.currentTimeMillis(),"model-result")
  val resultStartEvent = ExternalSystemStartEvent(resultEventId, parentEventId, resultTaskDescriptor)
  // The start and end times both come from the start event, so the reported duration is zero;
  // because the class is sealed, the when needs no else branch.
  val resultEventResult: OperationResult = when (this) {
    is CompDBModelResult.Success, is CompDBModelResult.SuccessCommandObject -> SuccessResult(resultStartEvent.eventTime, resultStartEvent.eventTime, true)
    is CompDBModelResult.Failure -> {
      // The failure shows the short message and the full description, with no nested failures.
      FailureResult(
        resultStartEvent.eventTime,
        resultStartEvent.eventTime,
        listOf(Failure(message, description, emptyList()))
      )
    }
  }
  // The finish event reuses the start event's id and parent, and this is what pairs the two
  // events.
  val resultFinishEvent = ExternalSystemFinishEvent(resultEventId, parentEventId, resultTaskDescriptor, resultEventResult)
  return resultStartEvent to resultFinishEvent
}

/**
 * The success branch converts the command object with toCompDBObject; in the fallback, the
 * wrapping Throwable carries the parser's message, so the resulting failure's details show that
 * message.
 */
fun CPPCommandParserResult.toCompDBResult(): CompDBModelResult = when (this) {
  is CPPCommandParserResult.SuccessCommandObject -> CompDBModelResult.SuccessCommandObject(commandObject.toCompDBObject())
  is NoCommand -> CompDBModelResult.Failure.NoCommand(file, directory, command)
  is NoCompilerExecutable -> CompDBModelResult.Failure.NoCompilerExecutable(file, directory, command)
  is CantFindCompilerExecutable -> CompDBModelResult.Failure.CantFindCompilerExecutable(executable, command)
  is FileDoesNotExist -> CompDBModelResult.Failure.FileDoesNotExist(fileName, directory)
  is IncorrectFile -> CompDBModelResult.Failure.IncorrectFile(file, command)
  is IncorrectDirectory -> CompDBModelResult.Failure.IncorrectDirectory(directory, command)
  else -> CompDBModelResult.Failure.UnexpectedError(Throwable(message))
}
