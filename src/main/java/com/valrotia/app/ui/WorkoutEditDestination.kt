/*
 * Renders the workout editor for the id in the entry's arguments and relays exercise picks. The
 * picker writes the chosen id into this entry's saved state, the editor reads it as picked, and
 * then clears it through onPickedConsumed.
 */
package com.valrotia.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.valrotia.app.ui.screens.WorkoutEditScreen

internal class WorkoutEditDestination(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // The !! throws if the entry has no arguments, and getLong yields 0 when the "id" key is
        // missing.
        val workoutId = entry.arguments!!.getLong("id")
        // Pick result comes back through this entry's savedStateHandle
        val picked by entry.savedStateHandle
            .getStateFlow<Long?>("picked_exercise", null)
            .collectAsStateWithLifecycle()
        // Keyed on entry because it writes to that entry's handle; setting the key back to null
        // makes picked null, so one pick is not applied twice.
        val onClearPick: () -> Unit = remember(entry) {
            { entry.savedStateHandle.set<Long>("picked_exercise", null) }
        }
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        val onPickExercise: () -> Unit = remember(navController) { { navController.navigate(Routes.PICKER) } }
        val onSessionOpen: (Long) -> Unit = remember(navController) {
            { id -> navController.navigate(Routes.session(id)) }
        }
        WorkoutEditScreen(
            workoutId = workoutId,
            pickedExerciseId = picked,
            onPickedConsumed = onClearPick,
            onBack = onBack,
            onAddExercise = onPickExercise,
            onSessionStarted = onSessionOpen)
    }
}
