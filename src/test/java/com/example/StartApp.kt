package com.example

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start, with Robolectric as the host: launches MainActivity as a tap on the launcher icon
 * would, lets it settle, writes the screen to target/start.png and prints the texts on it.
 * Run with `mvn -q test -Dtest=StartApp` (surefire's default pattern does not pick it up).
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(ApplicationProvider.getApplicationContext(), MainActivity::class.java.name)
        ActivityScenario.launch<MainActivity>(launch).use { scenario ->
            compose.waitForIdle()
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val out = File("target/start.png")
                out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Screen written to ${out.absolutePath}")
            }
            val hasText = SemanticsMatcher("has text") { SemanticsProperties.Text in it.config }
            compose.onAllNodes(hasText, useUnmergedTree = true).fetchSemanticsNodes()
                .flatMap { it.config[SemanticsProperties.Text] }
                .forEach { println(it.text) }
        }
    }
}
