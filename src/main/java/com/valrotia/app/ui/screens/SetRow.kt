/*
 * One set row, with weight and reps kept as text and done derived from logId.
 */
package com.valrotia.app.ui.screens

data class SetRow(
    val setNumber: Int,
    val weight: String,
    val reps: String,
    /** Non-null when this row is logged into the DB. */
    val logId: Long? = null,
    val previous: String? = null,
) {
    val done: Boolean get() = logId != null
}
