package com.jetbrains.cidr.cpp.compdb.model

import com.intellij.openapi.externalSystem.model.task.event.ExternalSystemFinishEvent
import com.intellij.openapi.externalSystem.model.task.event.ExternalSystemStartEvent
import com.intellij.openapi.externalSystem.model.task.event.Failure
import com.intellij.openapi.externalSystem.model.task.event.FailureResult
import com.intellij.openapi.externalSystem.model.task.event.OperationResult
import com.intellij.openapi.externalSystem.model.task.event.SuccessResult
import com.intellij.openapi.externalSystem.model.task.event.TaskOperationDescriptor
import com.jetbrains.cidr.cpp.external.system.project.command.CPPCommandParserResult
import com.jetbrains.cidr.cpp.external.system.project.command.CantFindCompilerExecutable
import com.jetbrains.cidr.cpp.external.system.project.command.FileDoesNotExist
import com.jetbrains.cidr.cpp.external.system.project.command.IncorrectDirectory
import com.jetbrains.cidr.cpp.external.system.project.command.IncorrectFile
import com.jetbrains.cidr.cpp.external.system.project.command.NoCommand
import com.jetbrains.cidr.cpp.external.system.project.command.NoCompilerExecutable
import java.util.UUID

/**
 * Builds a matched start/finish event pair for one model result, so the caller can report it as a
 * finished task under the optional parent event.
 */
fun CompDBModelResult.toEvents(parentEventId: String? = null): Pair<ExternalSystemStartEvent<*>, ExternalSystemFinishEvent<*>> {
  // A fresh random id per call keeps repeated results with the same message from merging into one
  // event.
  val resultEventId = "model-result:${UUID.randomUUID()}"
  val resultTaskDescriptor = TaskOperationDescriptor(message, System.currentTimeMillis(),"model-result")
  val resultStartEvent = ExternalSystemStartEvent(resultEventId, parentEventId, resultTaskDescriptor)
  // Start and end time both take the start event's time, so the reported task has zero duration.
  val resultEventResult: OperationResult = when (this) {
    is CompDBModelResult.Success, is CompDBModelResult.SuccessCommandObject -> SuccessResult(resultStartEvent.eventTime, resultStartEvent.eventTime, true)
    is CompDBModelResult.Failure -> {
      // A failure carries the result's message and description as a single failure with no nested
      // causes.
      FailureResult(
        resultStartEvent.eventTime,
        resultStartEvent.eventTime,
        listOf(Failure(message, description, emptyList()))
      )
    }
  }
  val resultFinishEvent = ExternalSystemFinishEvent(resultEventId, parentEventId, resultTaskDescriptor, resultEventResult)
  return resultStartEvent to resultFinishEvent
}

/**
 * Maps each parser outcome to the matching model result, keeping the fields it carries.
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
