// Stand-in for the host IDE's API: takes apart Gson's "TEXT at line L column C path P" message.
package com.jetbrains.cidr.gson

class GsonMalformedJsonError(message: String) {
  private val match = Regex("""(.*) at line (-?\d+) column (-?\d+)(?: path .*)?""", RegexOption.DOT_MATCHES_ALL).matchEntire(message)

  fun isValid() = match != null

  val text: String? get() = match?.groupValues?.get(1)
  val line: Int get() = match?.groupValues?.get(2)?.toInt() ?: -1
  val column: Int get() = match?.groupValues?.get(3)?.toInt() ?: -1
}
