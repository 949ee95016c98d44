/*
 * Backs the exercise library screen. The repository's exercise stream is combined with the search
 * text and the muscle-group filter into a filtered, grouped and ordered list. Custom exercises are
 * inserted, and exercises deleted, in coroutines launched in the view model's scope.
 */
package com.valrotia.app.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valrotia.app.data.Exercise
import com.valrotia.app.data.MuscleGroups
import com.valrotia.app.data.ValroTiaRepository
import com.valrotia.app.ui.searchKey
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ExerciseLibraryViewModel(private val repo: ValroTiaRepository) : ViewModel() {
    val query = MutableStateFlow("")
    /** Filtro por grupo muscular (MuscleGroups.all); null = todos. */
    val group = MutableStateFlow<String?>(null)

    /**
     * A blank query or a null group turns that filter off. Names match when their searchKey
     * contains the trimmed query's searchKey. Groups follow MuscleGroups.all order, and a group
     * not in that list gets index -1, which maps to Int.MAX_VALUE so it sorts last.
     */
    val grouped: StateFlow<List<Pair<String, List<Exercise>>>> =
        combine(repo.dao.observeExercises(), query, group) { list, q, g ->
            val key = q.trim().searchKey()
            list.filter {
                (g == null || it.muscleGroup == g) &&
                    (key.isEmpty() || it.name.searchKey().contains(key))
            }
                .groupBy { it.muscleGroup }
                .toList()
                .sortedBy { (g, _) -> MuscleGroups.all.indexOf(g).let { if (it < 0) Int.MAX_VALUE else it } }
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * The name is trimmed before insert. onAdded gets the id returned by insertExercise and runs
     * inside the launched coroutine only after the insert finishes.
     */
    fun addCustom(name: String, muscleGroup: String, onAdded: (Long) -> Unit) {
        viewModelScope.launch {
            val id = repo.dao.insertExercise(
                Exercise(name = name.trim(), muscleGroup = muscleGroup, isCustom = true)
            )
            onAdded(id)
        }
    }

    fun delete(exercise: Exercise) {
        viewModelScope.launch { repo.dao.deleteExercise(exercise) }
    }
}
