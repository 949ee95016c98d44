/*
 * Immutable session summary; finishedAt is nullable, so a summary may have no finish time.
 */
package com.valrotia.app.data

data class SessionSummary(
    val id: Long,
    val workoutId: Long?,
    val workoutName: String,
    val startedAt: Long,
    val finishedAt: Long?,
    val setCount: Int,
    val exerciseCount: Int,
    val volume: Double
) {
    val finished: Boolean get() = finishedAt != null

    /** The routine's name; null when the session has no plan. */
    val planName: String? get() = workoutName.takeIf { workoutId != null }

    val label: String get() = "Treino livre · $exerciseCount exercício(s)"
}
