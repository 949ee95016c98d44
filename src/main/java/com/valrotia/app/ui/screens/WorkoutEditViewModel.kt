/*
 * Exposes one workout's data to its edit screen and forwards edits to the repository. Three
 * StateFlows mirror the observed workout, its exercises and the active session, and each stays
 * live for five seconds after its last collector leaves. Actions read the latest cached values at
 * once, then launch the write in viewModelScope, so the screen changes only when the observed data
 * emits.
 */
package com.valrotia.app.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valrotia.app.data.ValroTiaRepository
import com.valrotia.app.data.Workout
import com.valrotia.app.data.WorkoutExercise
import com.valrotia.app.data.WorkoutExerciseWithExercise
import com.valrotia.app.data.WorkoutSession
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class WorkoutEditViewModel(
    private val repo: ValroTiaRepository,
    private val workoutId: Long
) : ViewModel() {

    val workout: StateFlow<Workout?> = repo.dao.observeWorkout(workoutId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    val items: StateFlow<List<WorkoutExerciseWithExercise>> = repo.dao.observeWorkoutExercises(workoutId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val activeSession: StateFlow<WorkoutSession?> = repo.dao.observeActiveSession()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    fun rename(name: String) {
        // Until the workout flow emits, its value is the initial null and a rename is dropped.
        val w = workout.value ?: return
        viewModelScope.launch { repo.dao.updateWorkout(w.copy(name = name.trim())) }
    }

    fun addExercise(exerciseId: Long) {
        viewModelScope.launch { repo.addExerciseToWorkout(workoutId, exerciseId) }
    }

    fun update(item: WorkoutExercise) {
        viewModelScope.launch { repo.dao.updateWorkoutExercise(item) }
    }

    fun remove(item: WorkoutExercise) {
        viewModelScope.launch { repo.dao.deleteWorkoutExercise(item) }
    }

    fun move(entry: WorkoutExerciseWithExercise, delta: Int) {
        // Snapshots the current order and finds the entry in it by its item id, so a tap on a card
        // drawn before the last move still moves that card. The target is its index plus delta: at
        // index 2, delta -1 moves it to 1.
        val list = items.value.map { it.item }
        val index = list.indexOfFirst { it.id == entry.item.id }
        viewModelScope.launch { repo.moveWorkoutExercise(list, index, index + delta) }
    }

    fun start(onStarted: (Long) -> Unit) {
        // The callback gets the Long that startSession returns, once that suspend call completes.
        viewModelScope.launch { onStarted(repo.startSession(workoutId)) }
    }
}
