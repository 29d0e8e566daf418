// Stand-in for the host IDE's API.
package com.intellij.openapi.util

@Target(AnnotationTarget.TYPE, AnnotationTarget.VALUE_PARAMETER)
annotation class NlsSafe
