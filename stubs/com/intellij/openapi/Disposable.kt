// Stand-in for the host IDE's API.
package com.intellij.openapi

fun interface Disposable {
  fun dispose()
}
