/*
 * Renders the exercise library in picker mode. The chosen id is handed back to the screen below by
 * writing "picked_exercise" into the previous back stack entry's saved state, and then this entry
 * is popped.
 */
package com.valrotia.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.valrotia.app.ui.screens.ExerciseLibraryScreen

internal class ExercisePickerDestination(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // The id is written before the pop because previousBackStackEntry points at the caller
        // only while this entry is on top.
        val onExercisePicked: (Long) -> Unit = remember(navController) {
            { exerciseId ->
                navController.previousBackStackEntry
                    ?.savedStateHandle
                    ?.set("picked_exercise", exerciseId)
                // The pop still runs when there is no previous entry; in that case the safe calls
                // skip the write.
                navController.popBackStack()
            }
        }
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        // picker mode: the picked id is handed back to the previous entry
        ExerciseLibraryScreen(true, onExercisePicked, onBack)
    }
}
