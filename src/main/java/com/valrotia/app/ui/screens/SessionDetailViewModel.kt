/*
 * Exposes one workout session, its set logs and an id-keyed exercise lookup to the screen as
 * StateFlows read from the repository's DAO, and deletes that session on request.
 */
package com.valrotia.app.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valrotia.app.data.Exercise
import com.valrotia.app.data.ValroTiaRepository
import com.valrotia.app.data.SetLog
import com.valrotia.app.data.WorkoutSession
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SessionDetailViewModel(
    private val repo: ValroTiaRepository,
    private val sessionId: Long,
) : ViewModel() {
    /**
     * Session stays null until the DAO first emits; WhileSubscribed(5000) keeps each query running
     * five seconds after the last collector leaves.
     */
    val session: StateFlow<WorkoutSession?> = repo.dao.observeSession(sessionId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    val logs: StateFlow<List<SetLog>> = repo.dao.observeLogs(sessionId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val exercises: StateFlow<Map<Long, Exercise>> = repo.dao.observeExercises()
        .map { it.associateBy { ex -> ex.id } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    fun delete(onDone: () -> Unit) {
        viewModelScope.launch {
            repo.dao.deleteSession(sessionId)
            // onDone runs only after deleteSession completes, and never if the scope is cancelled
            // first.
            onDone()
        }
    }
}
