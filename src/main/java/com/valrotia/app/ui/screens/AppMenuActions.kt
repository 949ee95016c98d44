/*
 * Draws an overflow icon button that opens a dropdown with one entry, which runs the supplied
 * update-check callback. The open or closed flag is remembered state local to Render, so it lasts
 * across recompositions and each place that calls Render keeps its own.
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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment

internal class AppMenuActions(private val onCheckUpdates: () -> Unit) {
    @Composable
    fun RowScope.Render() {
        // Starts closed; tapping the icon sets it to true, while dismissing the menu or choosing
        // the entry sets it back to false.
        var menuOpen by remember { mutableStateOf(false) }
        Box(contentAlignment = Alignment.TopStart) {
            IconButton(onClick = { menuOpen = true }) { Icon(Icons.Filled.MoreVert, contentDescription = "Menu") }
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                DropdownMenuItem(
                    text = { Text("Check for updates") },
                    onClick = { menuOpen = false; onCheckUpdates() }
                )
            }
        }
    }
}
