/*
 * Renders the workouts screen for a back stack entry and turns its edit and session requests into
 * navigation to routes built by Routes; the update check is passed through unchanged from the
 * constructor.
 */
package com.valrotia.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.valrotia.app.ui.screens.WorkoutsScreen

internal class WorkoutsDestination(
    private val navController: NavHostController,
    private val onCheckUpdates: () -> Unit
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // Remembered with navController as key, so the screen gets the same lambda instance on
        // every recomposition until the controller changes.
        val onWorkoutEdit: (Long) -> Unit = remember(navController) {
            { id -> navController.navigate(Routes.workoutEdit(id)) }
        }
        val onSessionOpen: (Long) -> Unit = remember(navController) {
            { id -> navController.navigate(Routes.session(id)) }
        }
        WorkoutsScreen(
            onWorkoutEdit = onWorkoutEdit,
            onSessionOpen = onSessionOpen,
            onCheckUpdates = onCheckUpdates)
    }
}
