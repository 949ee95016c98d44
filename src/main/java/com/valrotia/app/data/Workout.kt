/*
 * Workout record; id defaults to 0, and createdAt defaults to the construction time in epoch
 * milliseconds.
 */
package com.valrotia.app.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "workouts")
data class Workout(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val notes: String = "",
    val createdAt: Long = System.currentTimeMillis()
)
