/*
 * Launches MainActivity with an intent built from system properties. It clicks the given texts in
 * order and waits for asynchronous loading. It then prints every text in the semantics tree and
 * saves a PNG of the window. The empty Compose rule attaches to the activity that
 * `ActivityScenario` starts, so the custom intent reaches the app. The steps run in a fixed order:
 * build the intent, launch, click, settle, collect texts, screenshot.
 */
package com.ralsavik.toolbox.launch

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ralsavik.toolbox.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README): launches MainActivity under Robolectric, the app's host here, and
 * prints the texts on the screen and writes a screenshot to target/start-screen.png. Left out of the
 * default test run. System properties:
 *  - start.view: a file path, opened as an ACTION_VIEW intent (through the app's FileProvider);
 *  - start.extra: name=value, put on the launch intent as a string extra;
 *  - start.click: texts to click in turn, separated by "|".
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1400dp")
class StartApp {
    /**
     * The rule creates no activity itself; the scenario below does, so the launch intent can carry
     * the view URI and the extra.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val intent = Intent(context, MainActivity::class.java)
        // A blank value is ignored the same as a missing one.
        System.getProperty("start.view")?.takeIf { it.isNotBlank() }?.let { path ->
            val source = File(path)
            // The source file is copied into the app's cache directory, and the URI is built for
            // that copy. `overwrite = true` replaces a copy of the same name left by an earlier
            // run.
            val copy = File(context.cacheDir, source.name).also { source.copyTo(it, overwrite = true) }
            intent.action = Intent.ACTION_VIEW
            // The URI authority is the package name plus ".fileprovider".
            intent.data = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", copy)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // Only values containing '=' are used, and the split happens at the first '='. For
        // example, "mode=a=b" gives the name "mode" and the value "a=b".
        System.getProperty("start.extra")?.takeIf { it.contains('=') }?.let {
            intent.putExtra(it.substringBefore('='), it.substringAfter('='))
        }
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            compose.waitForIdle()
            // Empty pieces are dropped, so "A||B" clicks A and then B. When several nodes carry
            // the text, the first one is clicked.
            System.getProperty("start.click")?.split('|')?.filter { it.isNotBlank() }?.forEach { text ->
                compose.onAllNodesWithText(text)[0].performClick()
                compose.waitForIdle()
            }
            // Two rounds of 1.5 s sleep, each followed by idling, give about 3 s for background
            // work to settle before the screen is read.
            repeat(2) {
                Thread.sleep(1500)
                compose.waitForIdle()
            }
            // The unmerged tree keeps each child's text separate instead of folding it into its
            // parent.
            val texts = compose.onRoot(useUnmergedTree = true).fetchSemanticsNode().let { root ->
                val out = mutableListOf<String>()
                // Walks depth-first with parents before children, so texts come out in tree order,
                // including the contents of text fields.
                fun walk(node: androidx.compose.ui.semantics.SemanticsNode) {
                    node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
                    node.config.getOrNull(SemanticsProperties.EditableText)?.let { out += it.text }
                    node.children.forEach(::walk)
                }
                walk(root)
                out
            }
            println("=== Screen texts ===")
            texts.forEach { println(it) }
            // This relative path resolves against the test process's working directory.
            val png = File("target/start-screen.png")
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // The bitmap takes the decor view's size, which the 400dp × 1400dp qualifiers set.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("=== Screenshot: ${png.absolutePath} ===")
        }
    }
}
