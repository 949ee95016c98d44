/*
 * Immutable session summary; finishedAt is nullable, so a summary may have no finish time.
 */
package com.valrotia.app.data

data class SessionSummary(
    val id: Long,
    val workoutName: String,
    val startedAt: Long,
    val finishedAt: Long?,
    val setCount: Int,
    val volume: Double
)
