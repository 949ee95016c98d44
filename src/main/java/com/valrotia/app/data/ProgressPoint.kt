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

/** A row of observeProgress: the heaviest weight and the most reps per finish time. */
data class ProgressBest(val date: Long, val topWeight: Double, val topReps: Int)
