/*
 * Immutable value for one session's progress: date, heaviest weight, volume and best reps.
 */
package com.valrotia.app.data

data class ProgressPoint(
    val sessionId: Long,
    val date: Long,
    val maxWeight: Double,
    val volume: Double,
    val bestReps: Int
)
