/*
 * Opens a workout by passing its summary's id to the supplied handler.
 */
package com.valrotia.app.ui.screens

import com.valrotia.app.data.WorkoutSummary

internal class OpenWorkoutAction(
    private val onOpenWorkout: (Long) -> Unit,
    private val workout: WorkoutSummary,
) : () -> Unit {
    override fun invoke() {
        onOpenWorkout(workout.id)
    }
}
