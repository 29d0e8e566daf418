/*
 * Exercises loading a compilation database into CompDBModel. Unusable entries become Failure
 * results in input order, and one Success with the good entries comes last. Malformed text gives
 * one failure carrying GSON's position, and a disposed disposable cancels the load. $NAME$ macros
 * are expanded from a data context, and a saved model loads back equal. Each result converts to a
 * start and finish event pair. Each test gets a fresh temporary folder holding two sources and an
 * executable script; the JSON entries name these relative to that folder.
 */
package com.jetbrains.cidr.cpp.compdb.model

import com.google.gson.JsonSyntaxException
import com.google.gson.stream.MalformedJsonException
import com.intellij.openapi.externalSystem.model.task.event.FailureResult
import com.intellij.openapi.externalSystem.model.task.event.SuccessResult
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.cpp.external.system.project.command.CPPCommandDataContext
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class CompDBModelTest {
  @get:Rule
  val tmp = TemporaryFolder()
  /**
   * Built directly from a toolchain named Default, without a workspace or the toolchain registry.
   */
  private val environment = CPPEnvironment(CPPToolchains.Toolchain("Default"))
  private lateinit var dir: File
  private lateinit var compiler: File

  @Before
  fun createSources() {
    dir = tmp.root
    File(dir, "src").mkdir()
    File(dir, "src/main.c").writeText("int main() {}")
    File(dir, "src/util.c").writeText("int util() {}")
    // The entries call the compiler ./cc.sh from dir, so the compiler expected in the results is
    // this file.
    compiler = File(dir, "cc.sh").apply { writeText("#!/bin/sh\n"); setExecutable(true) }
  }

  private fun load(json: String): List<CompDBModelResult> {
    // Every load overwrites the same compile_commands.json in dir.
    val file = File(dir, "compile_commands.json").apply { writeText(json) }
    return CompDBModel.createFromJson(VirtualFile(file.toPath()), environment)
  }

  /**
   * The Success is expected last; if the last result is a failure, the cast throws and the test
   * fails.
   */
  private fun model(results: List<CompDBModelResult>) = (results.last() as CompDBModelResult.Success).model

  @Test
  fun loadReturnsAFailurePerBadEntryThenTheModel() {
    // The raw string passes each backslash-quote pair to the JSON unchanged, so the first command
    // holds -DNAME=a b inside double quotes.
    val results = load("""[
      {"directory": "$dir", "file": "src/main.c", "command": "./cc.sh -c \"-DNAME=a b\" src/main.c"},
      {"directory": "$dir", "file": "src/util.c", "arguments": ["./cc.sh", "-c", "src/util.c"], "output": "util.o"},
      {"directory": "$dir", "file": "src/missing.c", "command": "./cc.sh -c src/missing.c"},
      {"directory": "$dir/missing", "file": "src/main.c", "command": "./cc.sh -c src/main.c"},
      {"directory": "$dir", "file": "src/main.c", "command": "./missing.sh -c src/main.c"},
      {"directory": "$dir", "file": "src/main.c", "command": "-c src/main.c"},
      {"directory": "$dir", "file": "src/main.c", "arguments": []},
      {"file": "src/main.c", "command": "./cc.sh -c src/main.c"},
      null
    ]""")

    // Nine entries give seven results. The five middle bad entries each give one failure, in entry
    // order. The last two, one without a directory and a null, give a single MalformedJson between
    // them. The Success comes after all failures.
    assertEquals(listOf(CompDBModelResult.Failure.FileDoesNotExist::class, CompDBModelResult.Failure.IncorrectDirectory::class,
                        CompDBModelResult.Failure.CantFindCompilerExecutable::class, CompDBModelResult.Failure.NoCompilerExecutable::class,
                        CompDBModelResult.Failure.NoCommand::class, CompDBModelResult.Failure.MalformedJson::class,
                        CompDBModelResult.Success::class),
                 results.map { it::class })
    // The quoted token stays one argument with its quotes removed, ./cc.sh is resolved against the
    // directory and dropped from the arguments, the file is kept both resolved and as written, and
    // output is null when the entry has none.
    assertEquals(listOf(CompDBModelCommandObject(dir, File(dir, "src/main.c"), "src/main.c", compiler, listOf("-c", "-DNAME=a b", "src/main.c"), null),
                        CompDBModelCommandObject(dir, File(dir, "src/util.c"), "src/util.c", compiler, listOf("-c", "src/util.c"), "util.o")),
                 model(results).commandObjects)
  }

  @Test
  fun malformedInputGivesOneFailureWithItsPosition() {
    // A missing comma gives exactly one result, a MalformedGSON, and no Success; its description
    // is a heading line, a newline, then the details.
    val unterminated = load("[{\"directory\": \"a\" \"file\": \"b\"}]").single() as CompDBModelResult.Failure.MalformedGSON
    assertEquals("Malformed compilation database:\nMalformed JSON: Unterminated object at line 1 column 21", unterminated.description)
    // JSON that parses as null rather than an array gives a MalformedJson, not a MalformedGSON.
    assertEquals(CompDBModelResult.Failure.MalformedJson::class, load("null").single()::class)

    val lenient = MalformedJsonException("Use JsonReader.setLenient(true) to accept malformed JSON at line 1 column 5 path $")
    assertEquals("Malformed JSON at line 1 column 5", CompDBModelResult.Failure.MalformedGSON(JsonSyntaxException(lenient)).details)
  }

  @Test
  fun disposedDisposableCancelsTheLoad() {
    val file = File(dir, "compile_commands.json").apply { writeText("[]") }
    val disposable = Disposer.newDisposable()
    // The disposable is disposed before the load starts, so even an empty database must throw
    // ProcessCanceledException instead of returning results.
    Disposer.dispose(disposable)
    assertThrows(ProcessCanceledException::class.java) {
      CompDBModel.createFromJson(VirtualFile(file.toPath()), environment, disposable)
    }
  }

  @Test
  fun macrosAreExpanded() {
    // ${'$'} puts a literal dollar sign into the Kotlin string, so the JSON holds $ROOT$ and
    // $SRC$.
    val json = """[{"directory": "${'$'}ROOT${'$'}", "file": "${'$'}SRC${'$'}", "command": "./cc.sh -c ${'$'}SRC${'$'}"}]"""
    val dataContext = CPPCommandDataContext(mapOf("ROOT" to dir.path, "SRC" to "src/main.c"))
    // Expansion happens on the text before parsing: ROOT becomes dir and SRC becomes src/main.c,
    // so the command equals a plain entry written with those values.
    val command = model(CompDBModel.createFromJsonWithMacros(json, environment, dataContext)).commandObjects.single()
    assertEquals(CompDBModelCommandObject(dir, File(dir, "src/main.c"), "src/main.c", compiler, listOf("-c", "src/main.c"), null), command)
  }

  @Test
  fun savedModelLoadsAgainToTheSameCommands() {
    val model = model(load("""[{"directory": "$dir", "file": "$dir/src/util.c", "arguments": ["./cc.sh", "-c", "<a=b>"], "output": "util.o"}]"""))
    // The saved text, loaded again without a data context, gives an equal model; the absolute file
    // path, the output and the <a=b> argument survive.
    assertEquals(model, model(CompDBModel.createFromJsonWithMacros(model.save(), environment)))

    val command = model.commandObjects.single()
    // A conversion to the CPP command object and back keeps every field except the output, which
    // comes back null.
    assertEquals(command.copy(output = null), command.toCPPCommandObject().toCompDBObject())
  }

  @Test
  fun eventsCarryTheResult() {
    // The optional argument becomes the parent id of both events.
    val (start, finish) = CompDBModelResult.Success(CompDBModel(emptyList())).toEvents("parent")
    assertEquals("parent", start.parentEventId)
    assertEquals("parent", finish.parentEventId)
    val success = finish.operationResult as SuccessResult
    // A success is reported with equal start and end times.
    assertEquals(success.startTime, success.endTime)

    val failure = CompDBModelResult.Failure.UnexpectedError(RuntimeException("boom"))
    val (failureStart, failureFinish) = failure.toEvents()
    val reported = (failureFinish.operationResult as FailureResult).failures.single()
    // The failure's message and description are copied into the one reported failure.
    assertEquals(failure.message, reported.message)
    assertEquals(failure.description, reported.description)
    // Each toEvents call makes a new event id, so converting the same result twice gives distinct
    // events.
    assertNotEquals(failureStart.eventId, failure.toEvents().first.eventId)
  }
}
