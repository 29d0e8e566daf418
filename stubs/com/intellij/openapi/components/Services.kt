// Stand-in for the host IDE's API.
package com.intellij.openapi.components

import com.intellij.openapi.project.Project

annotation class Service(vararg val value: Level) {
  enum class Level { APP, PROJECT }
}

annotation class State(val name: String)

inline fun <reified T : Any> Project.service(): T = getService(T::class.java)

/**
 * Never suspends here, unlike the platform's version, which can suspend while the service is
 * created.
 */
suspend inline fun <reified T : Any> Project.serviceAsync(): T = getService(T::class.java)
