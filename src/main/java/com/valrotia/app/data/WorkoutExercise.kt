/*
 * One exercise in a routine, at its position, with the prescription the plan editor edits.
 */
package com.valrotia.app.data

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

// Deleting a routine or an exercise deletes its plan items; sessions and sets stay in the history.
@Entity(
    tableName = "workout_exercises",
    foreignKeys = [
        ForeignKey(Workout::class, ["id"], ["workoutId"], onDelete = ForeignKey.CASCADE),
        ForeignKey(Exercise::class, ["id"], ["exerciseId"], onDelete = ForeignKey.CASCADE),
    ],
    indices = [Index("workoutId"), Index("exerciseId")],
)
data class WorkoutExercise(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val workoutId: Long,
    val exerciseId: Long,
    val position: Int,
    val sets: Int = 3,
    /** Free text such as "8-12" or "AMRAP". */
    val reps: String = "8-12",
    /** Suggested load; null = none. */
    val weightKg: Double? = null,
    val restSeconds: Int = 90,
    val notes: String = "",
    /** 0/1 flag, summed by observeWorkoutMuscleGroups. */
    val isPriority: Int = 0,
)
