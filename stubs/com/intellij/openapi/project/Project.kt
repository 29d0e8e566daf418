// Stand-in for the host IDE's API: an open IDE project and its project services.
package com.intellij.openapi.project

class Project(val basePath: String) {
  private val services = HashMap<Class<*>, Any>()

  /** One instance per project, made with a constructor that takes the project or nothing. */
  fun <T : Any> getService(serviceClass: Class<T>): T = synchronized(services) {
    serviceClass.cast(services[serviceClass] ?: run {
      val constructor = serviceClass.declaredConstructors.first { it.parameterTypes.contentEquals(arrayOf(Project::class.java)) || it.parameterCount == 0 }
      constructor.isAccessible = true
      val service = if (constructor.parameterCount == 0) constructor.newInstance() else constructor.newInstance(this)
      service.also { services[serviceClass] = it }
    })
  }
}
