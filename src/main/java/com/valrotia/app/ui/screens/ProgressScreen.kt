/*
 * One exercise's progress: a point per finished session, newest first, showing its heaviest weight
 * or its volume.
 */
package com.valrotia.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.valrotia.app.ValroTiaApp
import com.valrotia.app.ui.formatDayMonth
import com.valrotia.app.ui.formatWeight

/**
 * The exercise id is bound when the view model is first created for the current owner. Each
 * progress/{id} back-stack entry has its own owner, so each exercise gets its own view model.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProgressScreen(exerciseId: Long, onBack: () -> Unit) {
    val repo = (LocalContext.current.applicationContext as ValroTiaApp).repository
    val vm: ProgressViewModel = viewModel(factory = viewModelFactory { initializer { ProgressViewModel(repo, exerciseId) } })
    // The title is empty until the exercise has loaded.
    val exercise by vm.exercise.collectAsStateWithLifecycle()
    // A null list means the points have not loaded yet, and an empty list means they loaded with
    // none. The two cases are drawn differently below.
    val points by vm.points.collectAsStateWithLifecycle()
    // The chosen metric survives rotation. MaxWeight is the default, and Metric.entries sets the
    // chip order.
    var metric by rememberSaveable { mutableStateOf(Metric.MaxWeight) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(exercise?.name.orEmpty(), fontWeight = FontWeight.SemiBold) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Voltar")
                    }
                },
            )
        },
    ) { padding ->
        val list = points
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Metric.entries.forEach { m ->
                        FilterChip(selected = metric == m, onClick = { metric = m }, label = { Text(m.label) })
                    }
                }
            }
            // The empty message appears only once loading is done and the list is empty. While
            // loading, only the metric chips show.
            if (list != null && list.isEmpty()) {
                item {
                    EmptyState(
                        title = "Sem dados ainda",
                        message = "Finalize um treino com este exercício para ver a evolução.",
                    )
                }
            }
            // The metric changes only the displayed value, never the rows or their order. A null
            // list gives no rows.
            items(list.orEmpty()) { p ->
                val value = when (metric) {
                    // Both metrics go through formatWeight and are shown in kg. A max weight of
                    // 80.0 shows as "80 kg" and a volume of 1822.5 as "1822.5 kg".
                    Metric.MaxWeight -> "${formatWeight(p.maxWeight)} kg"
                    Metric.Volume -> "${formatWeight(p.volume)} kg"
                }
                Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Only day and month are shown, as dd/MM, so points from different years can
                    // look alike.
                    Text(formatDayMonth(p.date), modifier = Modifier.weight(1f))
                    Text(value, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.primary)
                }
            }
        }
    }
}
