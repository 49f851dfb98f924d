package com.example

import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.example.data.QuestionBankRepository

/**
 * Repository is initialized before setContent, so it is set up before App() first composes.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Initialize the local repository
        QuestionBankRepository.initialize(applicationContext)
        
        // Draw edge-to-edge with light, transparent system bars
        enableEdgeToEdge(SystemBarStyle.light(0, 0), SystemBarStyle.light(0, 0))
        
        // SECURITY: Block tapjacking and overlay attacks by ignoring
        // touches while the window is obscured.
        window.decorView.filterTouchesWhenObscured = true

        // SECURITY: Prevent screenshots, screen recording, and Recents screen visibility
        // in release builds.
        if (!BuildConfig.DEBUG) {
            // Debug builds skip FLAG_SECURE so screenshots and screen recordings still work during
            // development.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }

        // Content is attached only after the window flags are set.
        setContent {
            App()
        }
    }
}
