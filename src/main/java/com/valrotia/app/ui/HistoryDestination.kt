/*
 * Renders the session history for a back stack entry and navigates to the detail route of
 * whichever session the screen reports.
 */
package com.valrotia.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.valrotia.app.ui.screens.HistoryScreen

internal class HistoryDestination(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // Remembered per navController, so recompositions reuse one lambda and pass the screen a
        // stable callback.
        val onSessionDetail: (Long) -> Unit = remember(navController) {
            { id -> navController.navigate(Routes.sessionDetail(id)) }
        }
        HistoryScreen(onOpenSession = onSessionDetail)
    }
}
