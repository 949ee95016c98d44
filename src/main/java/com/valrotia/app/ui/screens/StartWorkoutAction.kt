/*
 * Runs when a workout's start action is chosen. With no active session, it starts one through the
 * view model and hands it onOpenSession; otherwise it stores the workout as a pending start
 * request.
 */
package com.valrotia.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.valrotia.app.data.WorkoutSession
import com.valrotia.app.data.WorkoutSummary

internal class StartWorkoutAction(
    private val workout: WorkoutSummary,
    private val vm: WorkoutsViewModel,
    private val onOpenSession: (Long) -> Unit,
    private val active: State<WorkoutSession?>,
    private val startRequest: MutableState<WorkoutSummary?>,
) : () -> Unit {
    override fun invoke() {
        // With a session already running, ask first instead of starting a new one.
        if (active.value != null) { startRequest.value = workout } else vm.startSession(workout.id, onOpenSession)
    }
}
