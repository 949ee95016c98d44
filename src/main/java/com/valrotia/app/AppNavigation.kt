/*
 * The navigation graph: the three tabs of the bottom bar (workouts, history, exercise library) and
 * the screens they open. It also owns the update flow: a silent check at launch, a manual one from
 * the workouts menu, and its dialogs drawn over everything.
 */
package com.valrotia.app

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FitnessCenter
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.ViewList
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.valrotia.app.data.ValroTiaRepository
import com.valrotia.app.ui.ExerciseLibraryDestination
import com.valrotia.app.ui.ExercisePickerDestination
import com.valrotia.app.ui.HistoryDestination
import com.valrotia.app.ui.Routes
import com.valrotia.app.ui.WorkoutEditDestination
import com.valrotia.app.ui.WorkoutsDestination
import com.valrotia.app.ui.screens.ProgressScreen
import com.valrotia.app.ui.screens.SessionDetailScreen
import com.valrotia.app.ui.screens.SessionScreen
import com.valrotia.app.update.UpdateDialogs
import com.valrotia.app.update.UpdateViewModel

/**
 * Each triple is route, label and icon, and the list order is the order of the bottom bar. The bar
 * is drawn only when the current route equals one of these three routes, so every screen opened
 * from a tab is shown without it.
 */
private val tabs = listOf(
    Triple(Routes.WORKOUTS, "Treinos", Icons.Outlined.FitnessCenter),
    Triple(Routes.HISTORY, "Histórico", Icons.Outlined.History),
    Triple(Routes.LIBRARY, "Exercícios", Icons.Outlined.ViewList),
)

// The screens take the repository from ValroTiaApp themselves.
@Suppress("UNUSED_PARAMETER")
@Composable
fun AppNavigation(repository: ValroTiaRepository) {
    // The controller is remembered here, so every destination, the tab clicks and the screens'
    // callbacks share one back stack.
    val nav = rememberNavController()
    // The view model comes from the ViewModelStoreOwner around AppNavigation, not from a
    // back-stack entry. It therefore outlives tab switches and pops.
    val updates: UpdateViewModel = viewModel()
    // The key is the view model, which stays the same across recompositions, so the start check
    // runs once each time AppNavigation enters composition and not on every recomposition.
    LaunchedEffect(updates) { updates.checkOnStart() }

    // The destination objects are rebuilt only if the controller changes. Only the workouts
    // destination gets an extra callback, which starts a manual update check.
    val workouts = remember(nav) { WorkoutsDestination(nav) { updates.check(manual = true) } }
    val editor = remember(nav) { WorkoutEditDestination(nav) }
    val picker = remember(nav) { ExercisePickerDestination(nav) }
    val history = remember(nav) { HistoryDestination(nav) }
    val library = remember(nav) { ExerciseLibraryDestination(nav) }
    // This declares "id" as a Long so that every screen with an id can read it with getLong("id").
    // A route that takes an id but lacks this list would have nothing under that key.
    val idArg = listOf(navArgument("id") { type = NavType.LongType })

    // The state changes whenever the back stack changes. That recomposes the bottom bar and its
    // selected item.
    val current by nav.currentBackStackEntryAsState()
    // This is the route pattern, such as "history/{id}", and not the filled route "history/5". The
    // comparisons with the Routes constants depend on that, and the pattern is why the session
    // detail, though it starts with "history", shows no bar.
    val route = current?.destination?.route
    Scaffold(
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        bottomBar = {
            if (tabs.any { it.first == route }) NavigationBar {
                tabs.forEach { (tab, label, icon) ->
                    NavigationBarItem(
                        selected = route == tab,
                        onClick = {
                            nav.navigate(tab) {
                                // Each tab switch pops back to the start destination and saves the
                                // popped entries. restoreState brings a tab's own stack back when
                                // the user returns to it, and launchSingleTop stops a second tap
                                // on the current tab from pushing a copy of it.
                                popUpTo(nav.graph.findStartDestination().id) { saveState = true }
                                launchSingleTop = true
                                restoreState = true
                            }
                        },
                        icon = { Icon(icon, contentDescription = null) },
                        label = { Text(label) },
                    )
                }
            }
        },
    ) { padding ->
        NavHost(nav, Routes.WORKOUTS, Modifier.padding(padding).consumeWindowInsets(padding)) {
            // Each destination object draws its screen from the back-stack entry it is given.
            composable(Routes.WORKOUTS) { with(workouts) { invoke(it) } }
            composable(Routes.WORKOUT_EDIT, idArg) { with(editor) { invoke(it) } }
            composable(Routes.PICKER) { with(picker) { invoke(it) } }
            // The "id" argument is there because idArg declares it, which is what the !! relies
            // on. When onFinished gets null, the session screen is simply popped. Given an id, the
            // detail replaces the session: for a stack of workouts then session/7, finishing with
            // id 12 leaves workouts then history/12, so Back skips the ended session.
            composable(Routes.SESSION, idArg) { entry ->
                SessionScreen(
                    sessionId = entry.arguments!!.getLong("id"),
                    onBack = { nav.popBackStack() },
                    onFinished = { id ->
                        if (id == null) nav.popBackStack()
                        else nav.navigate(Routes.sessionDetail(id)) { popUpTo(Routes.SESSION) { inclusive = true } }
                    },
                )
            }
            // The history tab root is drawn by its own destination object, like the workouts tab.
            composable(Routes.HISTORY) { with(history) { invoke(it) } }
            // Detail is reached from history or by replacing a finished session. onOpenProgress
            // pushes the progress screen on top, so Back returns here.
            composable(Routes.SESSION_DETAIL, idArg) { entry ->
                SessionDetailScreen(
                    sessionId = entry.arguments!!.getLong("id"),
                    onBack = { nav.popBackStack() },
                    onOpenProgress = { nav.navigate(Routes.progress(it)) },
                )
            }
            // The library tab root is also drawn by its destination object.
            composable(Routes.LIBRARY) { with(library) { invoke(it) } }
            // The exercise id is read from the same Long argument. Back just pops.
            composable(Routes.PROGRESS, idArg) { entry ->
                ProgressScreen(exerciseId = entry.arguments!!.getLong("id"), onBack = { nav.popBackStack() })
            }
        }
    }
    // The dialogs sit after the Scaffold and outside the NavHost, so they do not depend on which
    // route is current.
    UpdateDialogs(updates)
}
