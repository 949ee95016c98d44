/*
 * Renders a workout history list and a single-session detail view as Compose screens, each reading
 * from the application's repository through a view model built from that repository. The history
 * list turns the observed session list into an optional weekly/total counter header and one
 * clickable card per session, and tapping a card hands the session id to the caller. The detail
 * screen collects three separate streams (the session, its set logs and an exercise lookup) and
 * derives its statistics and per-exercise cards from the logs alone. Deleting goes through a
 * confirmation dialog whose state lives only in this composable. Pill and StatCard are small
 * shared visual pieces used by both screens.
 */
package com.valrotia.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Timeline
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.valrotia.app.ValroTiaApp
import com.valrotia.app.ui.Danger
import com.valrotia.app.ui.formatDateTime
import com.valrotia.app.ui.formatDayMonth
import com.valrotia.app.ui.formatTime
import com.valrotia.app.ui.formatWeight
import java.util.Calendar

// ---------- Histórico ----------

// Monday 00:00:00.000 of the current week, in millis.
private fun startOfWeek(): Long = Calendar.getInstance().apply {
    // Setting the first day of the week before setting DAY_OF_WEEK keeps the result inside a
    // Monday-to-Sunday week, so on a Sunday it moves back six days to the preceding Monday instead
    // of forward one day as a Sunday-first locale would; it uses the default time zone.
    firstDayOfWeek = Calendar.MONDAY
    set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}.timeInMillis

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HistoryScreen(onOpenSession: (Long) -> Unit) {
    // The cast requires the application object to be ValroTiaApp; any other Application type throws
    // here.
    val repo = (LocalContext.current.applicationContext as ValroTiaApp).repository
    // The factory lambda runs only when no HistoryViewModel exists yet for the current owner, so
    // the repository is captured once and later recompositions reuse the same instance.
    val vm: HistoryViewModel = viewModel(factory = viewModelFactory { initializer { HistoryViewModel(repo) } })
    val sessions by vm.sessions.collectAsStateWithLifecycle()

    Scaffold(topBar = { TopAppBar(title = { Text("Histórico", fontWeight = FontWeight.SemiBold) }) }) { p ->
        val list = sessions
        LazyColumn(
            Modifier.fillMaxSize().padding(p),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // While the collected list is null, neither the empty message, the header nor any card
            // is emitted, so only a non-null empty list shows this message.
            if (list != null && list.isEmpty()) {
                item {
                    Text(
                        "Você ainda não registrou treinos.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(vertical = 32.dp),
                    )
                }
            }
            if (list != null && list.isNotEmpty()) {
                item {
                    // Computed inside the item, so the week boundary is re-read each time the
                    // header recomposes rather than once per screen.
                    val weekStart = startOfWeek()
                    // Any session starting at or after this week's Monday counts, including later
                    // timestamps; for example, with sessions on last Friday, this Monday and this
                    // Wednesday the header reads 2 this week and 3 in total.
                    val weekCount = list.count { it.startedAt >= weekStart }
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.aligned(Alignment.CenterHorizontally),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            "${weekCount} REGISTROS ESTA SEMANA",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        Spacer(Modifier.width(8.dp))
                        Box(
                            Modifier
                                .size(4.dp)
                                .background(MaterialTheme.colorScheme.onSurfaceVariant, CircleShape)
                        )
                        Spacer(Modifier.width(8.dp))
                        Text(
                            "${list.size}",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.primary,
                        )
                        Spacer(Modifier.width(4.dp))
                        Text(
                            "TOTAL",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
            // Using the id as the key means session ids must be unique in the list, because
            // LazyColumn rejects duplicate keys at runtime; a null list falls back to an empty one
            // so no cards appear.
            items(list ?: emptyList(), key = { it.id }) { s ->
                Card(
                    Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.surfaceContainerHigh, RoundedCornerShape(16.dp))
                        .clickable { onOpenSession(s.id) },
                    border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
                ) {
                    Column(Modifier.fillMaxWidth().padding(16.dp)) {
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Text(formatDayMonth(s.startedAt), fontWeight = FontWeight.SemiBold)
                            Spacer(Modifier.width(8.dp))
                            Pill(formatTime(s.startedAt))
                            // The "in progress" pill is shown only for sessions whose finished
                            // flag is false.
                            if (!s.finished) {
                                Spacer(Modifier.width(8.dp))
                                Pill("Em andamento")
                            }
                            Spacer(Modifier.weight(1f))
                            Icon(Icons.Outlined.ChevronRight, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                        Spacer(Modifier.height(4.dp))
                        // The plan name wins when present and is then drawn in medium weight;
                        // otherwise the label is shown in normal weight, cut to one line with an
                        // ellipsis.
                        Text(
                            s.planName ?: s.label,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontWeight = if (s.planName != null) FontWeight.Medium else FontWeight.Normal,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Spacer(Modifier.height(4.dp))
                        Text("${s.setCount} séries", color = MaterialTheme.colorScheme.primary)
                    }
                }
            }
        }
    }
}

@Composable
fun Pill(text: String, modifier: Modifier = Modifier) {
    // Background is applied before padding, so the coloured pill shape includes the padding;
    // RoundedCornerShape(50) is a 50 percent corner, giving fully rounded ends at any size.
    Text(
        text, style = MaterialTheme.typography.labelMedium,
        modifier = modifier
            .background(MaterialTheme.colorScheme.surfaceBright, RoundedCornerShape(50))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        color = MaterialTheme.colorScheme.onSurface,
    )
}

@Composable
fun StatCard(label: String, value: String, modifier: Modifier = Modifier) {
    // Both lines are limited to one line with no overflow setting, so long labels or values are
    // clipped rather than wrapped or ellipsised.
    Card(
        modifier,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerHighest),
    ) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 16.dp)) {
            Text(
                label.uppercase(),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
            )
            Text(
                value,
                style = MaterialTheme.typography.headlineMedium,
                color = MaterialTheme.colorScheme.primary,
                maxLines = 1,
                modifier = Modifier.padding(top = 4.dp),
            )
        }
    }
}

// ---------- Detalhe da sessão ----------

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SessionDetailScreen(sessionId: Long, onBack: () -> Unit, onOpenProgress: (Long) -> Unit) {
    val repo = (LocalContext.current.applicationContext as ValroTiaApp).repository
    // The session id is baked into the view model only when it is first created for this owner.
    val vm: SessionDetailViewModel = viewModel(factory = viewModelFactory { initializer { SessionDetailViewModel(repo, sessionId) } })
    val session by vm.session.collectAsStateWithLifecycle()
    val logs by vm.logs.collectAsStateWithLifecycle()
    val exercises by vm.exercises.collectAsStateWithLifecycle()
    // Held with remember rather than a saveable state, so an open confirmation dialog closes if
    // the activity is recreated.
    var confirmDelete by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text("Registro de treino", fontWeight = FontWeight.SemiBold)
                        // The date subtitle appears only once the session value is non-null; until
                        // then the bar shows just the title.
                        session?.let {
                            Text(formatDateTime(it.startedAt), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
                        }
                    }
                },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Outlined.ArrowBack, "Voltar") } },
                actions = { IconButton(onClick = { confirmDelete = true }) { Icon(Icons.Outlined.Delete, "Excluir", tint = Danger) } },
            )
        }
    ) { p ->
        val s = session
        LazyColumn(
            Modifier.fillMaxSize().padding(p),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The statistics row depends on the session being loaded, while the exercise cards
            // below are built from logs alone and can render before it.
            if (s != null) {
                item {
                    // Failed sets are excluded from the set count but still appear in the
                    // per-exercise rows below.
                    val doneSets = logs.count { !it.failed }
                    // Volume is the sum of reps times weight over non-failed sets; for example 10
                    // × 20.0 plus 8 × 22.5 plus a failed 6 × 25.0 gives 200 + 180 + 0 = 380.
                    val totalVolume = logs.sumOf { log -> if (log.failed) 0.0 else (log.reps * log.weightKg) }
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Counts distinct exercise ids across all logs, so an exercise whose every
                        // set failed still counts as one exercise.
                        StatCard("EXERCÍCIOS", "${logs.map { it.exerciseId }.toSet().size}", Modifier.weight(1f))
                        StatCard("SÉRIES", "$doneSets", Modifier.weight(1f))
                        StatCard("VOLUME", formatWeight(totalVolume), Modifier.weight(1f))
                    }
                }
            }
            // groupBy keeps keys in order of first appearance, so cards follow the order in which
            // each exercise first shows up in the logs, and each exercise id appears once, which
            // keeps the item keys unique.
            val groups = logs.groupBy { it.exerciseId }.entries
            items(groups.toList(), key = { it.key }) { (exerciseId, rows) ->
                Card(
                    Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.surfaceContainerHigh, RoundedCornerShape(16.dp)),
                    border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
                ) {
                    Column(Modifier.padding(16.dp)) {
                        // A log whose exercise id is absent from the lookup map still gets a card,
                        // labelled as a removed exercise, and its progress button still passes
                        // that id on.
                        val name = exercises[exerciseId]?.name ?: "Exercício removido"
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Text(name, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                            FilledTonalButton(
                                onClick = { onOpenProgress(exerciseId) },
                                shape = RoundedCornerShape(50),
                                colors = ButtonDefaults.filledTonalButtonColors(containerColor = MaterialTheme.colorScheme.surfaceBright),
                                contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp),
                            ) { Icon(Icons.Outlined.Timeline, null, Modifier.size(14.dp)); Spacer(Modifier.width(4.dp)); Text("Progresso", style = MaterialTheme.typography.labelMedium) }
                        }
                        Spacer(Modifier.height(12.dp))
                        // Within a card the rows are ordered by setNumber, and the number shown is
                        // the stored index as is, with no renumbering.
                        rows.sortedBy { it.setNumber }.forEach { log ->
                            Row(
                                Modifier.fillMaxWidth().padding(vertical = 3.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Box(Modifier.width(28.dp), contentAlignment = Alignment.Center) {
                                    Text("${log.setNumber}", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                }
                                // Failed sets keep their weight and reps text but are drawn in the
                                // muted colour to set them apart from completed ones.
                                Text(
                                    "${formatWeight(log.weightKg)} × ${log.reps}",
                                    color = if (log.failed) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface,
                                    modifier = Modifier.weight(1f),
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // The dialog sits outside the Scaffold so it overlays the whole screen; confirming clears the
    // flag first and then hands onBack to the view model's delete, leaving it to the view model
    // when to navigate back.
    if (confirmDelete) ConfirmDialog(
        title = "Excluir este registro?", message = "O treino e todas as séries dele serão apagados do histórico.",
        confirmText = "Excluir", onDismiss = { confirmDelete = false },
        onConfirm = { confirmDelete = false; vm.delete(onBack) },
    )
}
