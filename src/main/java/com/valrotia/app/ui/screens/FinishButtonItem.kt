/*
 * Full-width, 56dp-tall Finish button shown as a lazy list item. Like the top bar's Finish, it
 * only sets confirmFinish to true.
 */
package com.valrotia.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class FinishButtonItem(
    private val confirmFinish: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Unlike the top bar button, it has no enabled condition, so it raises confirmFinish even
        // while loading.
        Button(
            onClick = { confirmFinish.value = true },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
                .height(56.dp),
        ) {
            Text("Finish")
        }
    }
}
