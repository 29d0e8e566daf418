@file:JvmName("CompDBModelKt")

package com.jetbrains.cidr.cpp.compdb.model

import com.jetbrains.cidr.cpp.external.system.project.command.CPPCommandObject

/**
 * Output is not carried by CPPCommandObject, so a converted object always has a null output.
 */
fun CPPCommandObject.toCompDBObject() =
  CompDBModelCommandObject(
    directory = directory,
    file = file,
    originalFilePath = originalFilePath,
    compilerExecutable = compilerExecutable,
    arguments = arguments,
    output = null
  )
