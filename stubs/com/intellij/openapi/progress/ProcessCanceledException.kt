// Stand-in for the host IDE's API.
package com.intellij.openapi.progress

class ProcessCanceledException(cause: Throwable) : RuntimeException(cause)
