/*
 * One logged set; id defaults to 0, and exerciseName is kept alongside exerciseId.
 */
package com.valrotia.app.data

data class SetLog(
    val id: Long = 0,
    val sessionId: Long,
    val exerciseId: Long,
    val exerciseName: String,
    val setNumber: Int,
    val weightKg: Double,
    val reps: Int,
    val completedAt: Long
)
