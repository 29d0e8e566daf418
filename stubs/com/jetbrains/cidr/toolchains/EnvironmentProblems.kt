// Stand-in for the host IDE's API: the problems found while building a toolchain environment.
package com.jetbrains.cidr.toolchains

import com.intellij.execution.ExecutionException

class EnvironmentProblems {
  val problems = ArrayList<String>()

  fun add(problem: String) = problems.add(problem)

  fun throwAsExecutionException() {
    if (problems.isNotEmpty()) throw ExecutionException(problems.joinToString("\n"))
  }
}
