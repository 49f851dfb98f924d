package com.example

import androidx.compose.runtime.Composable
import com.example.ui.ShikharApp
import com.example.ui.theme.Shikhar12Theme

/** Root composable set by MainActivity. */
@Composable
fun App() {
    Shikhar12Theme {
        ShikharApp()
    }
}
