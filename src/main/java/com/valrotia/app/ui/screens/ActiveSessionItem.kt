/*
 * Shows an active-session card as a lazy-list item: opening passes the session id to onOpen, and
 * discarding raises a shared flag that asks for confirmation.
 */
package com.valrotia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.valrotia.app.data.WorkoutSession

internal class ActiveSessionItem(
    private val session: WorkoutSession,
    private val onOpen: (Long) -> Unit,
    private val confirmDiscard: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.Render() {
        // The open lambda is built again only when onOpen or session changes.
        ActiveSessionCard(session, remember(onOpen, session) { { onOpen(session.id) } }, remember { { confirmDiscard.value = true } })
    }
}
