/*
 * Thin progress bar for a lazy list item showing the share of the session's sets that are done.
 * Because ui is read inside the progress lambda, progress updates redraw the bar without
 * rebuilding the item. The itemScope argument is unused.
 */
package com.valrotia.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp

internal class SessionProgressItem(
    private val ui: State<SessionUi>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // For example, 3 done out of 12 total gives 0.25, and a total of zero or less yields 0.
        LinearProgressIndicator(
            // Share of finished sets; zero while the session has no sets.
            progress = {
                if (ui.value.totalSets > 0) ui.value.doneSets.toFloat() / ui.value.totalSets else 0.0f
            },
            modifier = Modifier.fillMaxWidth().height(6.dp),
            trackColor = MaterialTheme.colorScheme.surfaceBright,
            strokeCap = StrokeCap.Round,
        )
    }
}
