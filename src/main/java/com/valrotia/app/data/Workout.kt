/*
 * Workout record; id defaults to 0, and createdAt defaults to the construction time in epoch
 * milliseconds.
 */
package com.valrotia.app.data

data class Workout(
    val id: Long = 0,
    val name: String,
    val notes: String = "",
    val createdAt: Long = System.currentTimeMillis()
)
