/*
 * Renders the exercise library in browsing mode for a back stack entry and turns a chosen exercise
 * into navigation to its progress route.
 */
package com.valrotia.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.valrotia.app.ui.screens.ExerciseLibraryScreen

internal class ExerciseLibraryDestination(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // Keyed on navController, so the callback keeps one identity across recompositions while
        // the controller stays the same.
        val onExerciseOpen: (Long) -> Unit = remember(navController) {
            { id -> navController.navigate(Routes.progress(id)) }
        }
        // library mode: opening an exercise shows its progress, no back action
        ExerciseLibraryScreen(false, onExerciseOpen, null)
    }
}
