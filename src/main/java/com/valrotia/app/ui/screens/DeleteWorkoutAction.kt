/*
 * Records a workout as pending deletion in shared state instead of deleting it directly.
 */
package com.valrotia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.valrotia.app.data.WorkoutSummary

internal class DeleteWorkoutAction(
    private val workout: WorkoutSummary,
    private val toDelete: MutableState<WorkoutSummary?>,
) : () -> Unit {
    override fun invoke() {
        toDelete.value = workout
    }
}
