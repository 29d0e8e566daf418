// Stand-in for the host IDE's API: a file of the local file system.
package com.intellij.openapi.vfs

import java.nio.file.Files
import java.nio.file.Path

class VirtualFile(val path: Path)

object VfsUtil {
  @JvmStatic
  fun loadText(file: VirtualFile): String = Files.readString(file.path)
}
