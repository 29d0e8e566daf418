// Stand-in for the host IDE's API: the build events of a task.
package com.intellij.openapi.externalSystem.model.task.event

open class TaskOperationDescriptor(val displayName: String, val eventTime: Long, val taskName: String)

class ExternalSystemStartEvent<T : TaskOperationDescriptor>(val eventId: String, val parentEventId: String?, val descriptor: T) {
  val eventTime get() = descriptor.eventTime
}

class ExternalSystemFinishEvent<T : TaskOperationDescriptor>(
  val eventId: String,
  val parentEventId: String?,
  val descriptor: T,
  val operationResult: OperationResult,
)

interface OperationResult {
  val startTime: Long
  val endTime: Long
}

class SuccessResult(override val startTime: Long, override val endTime: Long, val isUpToDate: Boolean) : OperationResult

class FailureResult(override val startTime: Long, override val endTime: Long, val failures: List<Failure>) : OperationResult

class Failure(val message: String?, val description: String?, val causes: List<Failure>)
