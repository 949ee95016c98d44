/*
 * Query rows of ValroTiaDao: the routine summaries, their muscle groups and the plan items joined
 * with their exercises.
 */
package com.valrotia.app.data

import androidx.room.Embedded

data class WorkoutSummary(
    val id: Long,
    val name: String,
    val exerciseCount: Int,
    val sessionCount: Int,
    val lastFinishedAt: Long?,
)

data class WorkoutMuscleGroup(
    val workoutId: Long,
    val muscleGroup: String,
    val exerciseCount: Int,
    val priorityCount: Int,
)

/** `we.*` plus the aliased exerciseName, muscleGroup and imageKey. */
data class WorkoutExerciseWithExercise(
    @Embedded val item: WorkoutExercise,
    val exerciseName: String,
    val muscleGroup: String,
    val imageKey: String?,
) {
    val exercise: Exercise
        get() = Exercise(id = item.exerciseId, name = exerciseName, muscleGroup = muscleGroup, imageKey = imageKey)
}
