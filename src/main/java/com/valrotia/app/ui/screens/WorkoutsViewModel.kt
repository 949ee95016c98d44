/*
 * Exposes the workout list, the active session and each workout's muscle groups as StateFlows fed
 * by DAO queries, kept alive for five seconds after the last collector leaves. It also runs
 * create, delete, start and discard actions in viewModelScope and passes new ids back through
 * callbacks.
 */
package com.valrotia.app.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valrotia.app.data.ValroTiaRepository
import com.valrotia.app.data.Workout
import com.valrotia.app.data.WorkoutSession
import com.valrotia.app.data.WorkoutSummary
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class WorkoutsViewModel(private val repo: ValroTiaRepository) : ViewModel() {

    /**
     * Starts as null so the screen can tell a list that is still loading from an empty one.
     */
    val workouts: StateFlow<List<WorkoutSummary>?> =
        repo.dao.observeWorkoutSummaries().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    val activeSession: StateFlow<WorkoutSession?> =
        repo.dao.observeActiveSession().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /** Muscle groups per workout (workoutId -> list). */
    val muscleGroups: StateFlow<Map<Long, List<String>>> =
        repo.dao.observeWorkoutMuscleGroups()
            .map { rows -> rows.groupBy({ it.workoutId }, { it.muscleGroup }) }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    fun createWorkout(name: String, onCreated: (Long) -> Unit) {
        viewModelScope.launch {
            // Stores the trimmed name and gives onCreated the id the DAO returns once the insert
            // finishes.
            val id = repo.dao.insertWorkout(Workout(name = name.trim()))
            onCreated(id)
        }
    }

    fun deleteWorkout(id: Long) {
        viewModelScope.launch { repo.dao.deleteWorkout(id) }
    }

    fun startSession(workoutId: Long, onStarted: (Long) -> Unit) {
        // The callback receives the session id that repo.startSession returns.
        viewModelScope.launch { onStarted(repo.startSession(workoutId)) }
    }

    fun discardSession(id: Long) {
        viewModelScope.launch { repo.dao.deleteSession(id) }
    }
}
