// Stand-in for the host IDE's API.
package com.intellij.openapi.util.io

import java.io.File

object FileUtil {
  @JvmStatic
  fun isAncestor(ancestor: File, file: File, strict: Boolean): Boolean {
    val ancestorPath = ancestor.toPath().toAbsolutePath().normalize()
    val filePath = file.toPath().toAbsolutePath().normalize()
    return filePath.startsWith(ancestorPath) && !(strict && filePath == ancestorPath)
  }
}
