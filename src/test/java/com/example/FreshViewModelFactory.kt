package com.example

import androidx.lifecycle.ViewModelProvider

/**
 * AndroidViewModelFactory keeps the first Application it is given in a static field. Robolectric
 * starts a new Application for every test, so without this reset a later test's ShikharViewModel
 * would read the preferences of the first test run in the JVM. Call it before launching MainActivity.
 */
fun resetViewModelFactory() {
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
        .apply { isAccessible = true }.set(null, null)
}
