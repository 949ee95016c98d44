/*
 * Holds session screen state, with progress counts recomputed from blocks on every read.
 */
package com.valrotia.app.ui.screens

data class SessionUi(
    val loading: Boolean = true,
    val missing: Boolean = false,
    val workoutName: String = "",
    val startedAt: Long = 0,
    val blocks: List<ExerciseBlock> = emptyList(),
    val restEndsAt: Long? = null,
    val restTotal: Int = 0,
) {
    /**
     * For example, blocks with 2 of 3 and 1 of 2 sets logged give doneSets 3 and totalSets 5.
     */
    val doneSets: Int get() = blocks.sumOf { b -> b.sets.count { it.done } }
    val totalSets: Int get() = blocks.sumOf { it.sets.size }
}
