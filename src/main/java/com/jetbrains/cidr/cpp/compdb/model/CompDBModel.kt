/*
 * Builds a model from compilation database JSON text. Gson parses the text into raw command
 * objects, and each non-null entry goes through one shared CPPCompilationCommandParser to become
 * either a command object or a failure. The command objects are gathered into one CompDBModel. The
 * work runs in runBlocking on a same-thread executor that expires with the given disposable, so
 * disposing it cancels parsing. The public overloads only load the text and forward it to the
 * private worker.
 */
package com.jetbrains.cidr.cpp.compdb.model

import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ExpirableExecutor
import com.intellij.openapi.application.impl.coroutineDispatchingContext
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.ConcurrencyUtil
import com.jetbrains.cidr.cpp.external.system.project.command.CPPCommandDataContext
import com.jetbrains.cidr.cpp.external.system.project.command.CPPCommandObject
import com.jetbrains.cidr.cpp.external.system.project.command.CPPCompilationCommandParser
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.runBlocking
import org.jetbrains.annotations.TestOnly

/**
 * Holds only the entries that converted successfully; failed entries are reported beside it as
 * results, not kept here.
 */
data class CompDBModel(
    val commandObjects: List<CompDBModelCommandObject>
) {
    /**
     * Writes the json of every command object as one pretty-printed JSON array.
     */
    @TestOnly
    fun save(): String =
        GSON.toJson(commandObjects.map { it.json })

    companion object {
        private val GSON = GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create()

        @JvmStatic
        fun createFromJson(
            file: VirtualFile,
            environment: CPPEnvironment,
            cancellationDisposable: Disposable = Disposable { },
        ): List<CompDBModelResult> =
            createFromJson(
                json = VfsUtil.loadText(file),
                cppEnvironment = environment,
                dataContext = null,
                cancellationDisposable = cancellationDisposable
            )

        @TestOnly
        @JvmStatic
        fun createFromJsonWithMacros(
            file: VirtualFile,
            cppEnvironment: CPPEnvironment,
            dataContext: CPPCommandDataContext? = null,
            cancellationDisposable: Disposable = Disposer.newDisposable(),
        ): List<CompDBModelResult> =
            createFromJson(
                json = VfsUtil.loadText(file),
                cppEnvironment = cppEnvironment,
                dataContext = dataContext,
                cancellationDisposable = cancellationDisposable
            )

        @TestOnly
        @JvmStatic
        fun createFromJsonWithMacros(
            json: String,
            cppEnvironment: CPPEnvironment? = null,
            dataContext: CPPCommandDataContext? = null,
            cancellationDisposable: Disposable = Disposer.newDisposable()
        ): List<CompDBModelResult> =
            createFromJson(
                json = json,
                cppEnvironment = cppEnvironment,
                dataContext = dataContext,
                cancellationDisposable = cancellationDisposable
            )

        // Returns the Failure results first and then exactly one Success as the last element. For
        // example, three entries with one bad one give [Failure, Success(model of 2)]. A malformed
        // document or an unexpected error instead yields a single Failure.
        private fun createFromJson(
            json: String,
            cppEnvironment: CPPEnvironment? = null,
            dataContext: CPPCommandDataContext? = null,
            cancellationDisposable: Disposable = Disposer.newDisposable()
        ): List<CompDBModelResult> {
            return try {
                // Runs on the calling thread and expires once the disposable is disposed
                val executor = ExpirableExecutor.on(ConcurrencyUtil.newSameThreadExecutorService())
                    .expireWith(cancellationDisposable)
                val interceptor = executor.coroutineDispatchingContext()

                runBlocking(interceptor) {
                    // Checks for cancellation before the costly Gson parse starts.
                    ensureActive()
                    val tokenType = object : TypeToken<List<CompDBJsonCommandObject?>>() {}.type
                    // Gson yields null when the text holds no JSON value, for example an empty
                    // file.
                    val jsonModel = GSON.fromJson<List<CompDBJsonCommandObject?>>(json, tokenType)
                        ?: return@runBlocking listOf<CompDBModelResult.Failure>(CompDBModelResult.Failure.MalformedJson())
                    ensureActive()

                    val parser = CPPCompilationCommandParser(
                        cppEnvironment,
                        dataContext,
                        interceptor + coroutineContext[Job]!!
                    )

                    val commandResults = jsonModel
                        .filterNotNull()
                        .map { CompDBModelCommandObject.createFromJson(it, parser) }

                    val model = CompDBModel(
                        commandResults
                            .filterIsInstance<CompDBModelResult.SuccessCommandObject>()
                            .map { it.commandObject }
                    )
                    val failures = commandResults.filterIsInstance<CompDBModelResult.Failure>()
                    // The Success is added even when every entry failed, giving an empty model
                    // after the failures.
                    failures + CompDBModelResult.Success(model)
                }
            } catch (ex: Exception) {
                // This check must come before the when below, or cancellation would be turned into
                // an UnexpectedError result instead of the platform's ProcessCanceledException.
                if (ex is CancellationException) throw ProcessCanceledException(ex)
                when (ex) {
                    is JsonParseException -> listOf(CompDBModelResult.Failure.MalformedGSON(ex))
                    else -> listOf(CompDBModelResult.Failure.UnexpectedError(ex))
                }
            }
        }
    }
}

/**
 * Copies the command fields one to one and sets output to null.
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
