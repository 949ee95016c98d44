/*
 * Draws the session top bar's trailing actions, which only flip shared MutableState flags. Finish
 * raises confirmFinish, the overflow icon opens the menu through menuOpen, and the menu's one item
 * closes the menu and raises confirmDiscard. Both confirm flags are only ever set to true here, so
 * clearing them is left to whoever holds that state. The rowScope argument is not used.
 */
package com.valrotia.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.valrotia.app.R

// Top bar actions of the session screen: finish button and overflow menu.
internal class SessionTopBarActions(
    private val confirmFinish: MutableState<Boolean>,
    private val ui: State<SessionUi>,
    private val menuOpen: MutableState<Boolean>,
    private val confirmDiscard: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Disabled while ui.value.loading is true; reading ui.value here also recomposes the
        // button when loading changes.
        TextButton(
            onClick = { confirmFinish.value = true },
            enabled = !ui.value.loading,
        ) {
            Text("Finish")
        }
        // The Box anchors the DropdownMenu to the icon button, so the menu opens at the button.
        Box {
            IconButton(onClick = { menuOpen.value = true }) {
                Icon(Icons.Default.MoreVert, contentDescription = null)
            }
            DropdownMenu(
                expanded = menuOpen.value,
                onDismissRequest = { menuOpen.value = false },
            ) {
                // Closes the menu before raising confirmDiscard, so one click never leaves both
                // open.
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.session_discard_workout)) },
                    onClick = {
                        menuOpen.value = false
                        confirmDiscard.value = true
                    },
                )
            }
        }
    }
}
