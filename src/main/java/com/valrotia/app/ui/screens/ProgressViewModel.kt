/*
 * Observes one exercise and its progress points, both keyed by the exerciseId given at
 * construction. Each starts as null until its first emission and stays collected for five seconds
 * after the last subscriber leaves, so quick resubscriptions don't restart the queries.
 */
package com.valrotia.app.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valrotia.app.data.Exercise
import com.valrotia.app.data.ValroTiaRepository
import com.valrotia.app.data.ProgressPoint
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

class ProgressViewModel(repo: ValroTiaRepository, exerciseId: Long) : ViewModel() {
    val exercise: StateFlow<Exercise?> =
        repo.dao.observeExercise(exerciseId)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)
    val points: StateFlow<List<ProgressPoint>?> =
        repo.dao.observeProgress(exerciseId)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)
}
