/*
 * Navigation routes. The destinations with an id read it as the Long argument "id".
 */
package com.valrotia.app.ui

object Routes {
    const val WORKOUTS = "workouts"
    const val HISTORY = "history"
    const val LIBRARY = "library"
    const val PICKER = "picker"
    const val WORKOUT_EDIT = "workout/{id}"
    const val SESSION = "session/{id}"
    const val SESSION_DETAIL = "history/{id}"
    const val PROGRESS = "progress/{id}"

    fun workoutEdit(id: Long) = "workout/$id"
    fun session(id: Long) = "session/$id"
    fun sessionDetail(id: Long) = "history/$id"
    fun progress(id: Long) = "progress/$id"
}
