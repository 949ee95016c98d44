/*
 * Exposes the repository's session summaries. The value stays null until the first emission, so
 * loading can be told apart from an empty history.
 */
package com.valrotia.app.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valrotia.app.data.ValroTiaRepository
import com.valrotia.app.data.SessionSummary
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

class HistoryViewModel(repo: ValroTiaRepository) : ViewModel() {
    val sessions: StateFlow<List<SessionSummary>?> =
        repo.dao.observeSessionSummaries()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)
}
