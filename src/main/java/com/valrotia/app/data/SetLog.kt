/*
 * One logged set; id defaults to 0, and exerciseName is kept alongside exerciseId.
 */
package com.valrotia.app.data

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

// Deleting a session deletes its sets; deleting an exercise leaves them in the history.
@Entity(
    tableName = "set_logs",
    foreignKeys = [ForeignKey(WorkoutSession::class, ["id"], ["sessionId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("sessionId")],
)
data class SetLog(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val sessionId: Long,
    val exerciseId: Long,
    val exerciseName: String,
    val setNumber: Int,
    val weightKg: Double,
    val reps: Int,
    val completedAt: Long,
    /** A set logged as failed: kept out of the set count and volume. */
    val failed: Boolean = false,
)
