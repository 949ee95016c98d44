/*
 * The start screen: the routines with their counts and muscle groups, the running session on top,
 * and the create, open, start, delete and discard actions, each delete or replace asking first.
 */
package com.valrotia.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import com.valrotia.app.data.WorkoutSession
import com.valrotia.app.data.WorkoutSummary
import com.valrotia.app.ui.components.MuscleTag
import com.valrotia.app.ui.formatDayMonth
import com.valrotia.app.ui.formatTime

/**
 * The screen turns its callbacks into navigation. onWorkoutEdit opens a routine's plan,
 * onSessionOpen opens a running session, and onCheckUpdates comes from the top-bar menu.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WorkoutsScreen(onWorkoutEdit: (Long) -> Unit, onSessionOpen: (Long) -> Unit, onCheckUpdates: () -> Unit) {
    val repo = (LocalContext.current.applicationContext as ValroTiaApp).repository
    // The factory is used only when the owner has no WorkoutsViewModel yet. After that the same
    // instance and its flows are reused.
    val vm: WorkoutsViewModel = viewModel(factory = viewModelFactory { initializer { WorkoutsViewModel(repo) } })
    val workouts by vm.workouts.collectAsStateWithLifecycle()
    val muscleGroups by vm.muscleGroups.collectAsStateWithLifecycle()
    // The State object is kept, not only its value, because StartWorkoutAction and the discard
    // confirmation read activeState.value at click time. The value captured during composition
    // could be stale by then.
    val activeState = vm.activeSession.collectAsStateWithLifecycle()
    val active = activeState.value

    // Only the create dialog survives rotation. The next three holders use plain remember and are
    // passed into the action objects, which set them to open their dialogs.
    var creating by rememberSaveable { mutableStateOf(false) }
    val startRequest = remember { mutableStateOf<WorkoutSummary?>(null) }
    val toDelete = remember { mutableStateOf<WorkoutSummary?>(null) }
    val confirmDiscard = remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Treinos", fontWeight = FontWeight.SemiBold) },
                actions = { with(AppMenuActions(onCheckUpdates)) { Render() } },
            )
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = { creating = true },
                icon = { Icon(Icons.Outlined.Add, contentDescription = null) },
                text = { Text("Novo treino") },
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary,
            )
        },
    ) { padding ->
        val list = workouts
        // The 96dp bottom padding lets the last card scroll clear of the floating button.
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 96.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The running session comes first. Its String key cannot clash with the Long ids of
            // the workout items.
            if (active != null) {
                item(key = "active") { with(ActiveSessionItem(active, onSessionOpen, confirmDiscard)) { Render() } }
            }
            // A null list means still loading and shows nothing. Only a loaded, empty list shows
            // the message.
            if (list != null && list.isEmpty()) {
                item {
                    EmptyState(
                        title = "Nenhum treino ainda",
                        message = "Crie um treino e monte a lista de exercícios.",
                    )
                }
            }
            // Muscle groups are looked up by routine id, and a routine with no entry gets no tags.
            // Each action object receives only the state its action needs.
            items(list.orEmpty(), key = { it.id }) { workout ->
                WorkoutCard(
                    workout = workout,
                    groups = muscleGroups[workout.id].orEmpty(),
                    onOpen = OpenWorkoutAction(onWorkoutEdit, workout),
                    onStart = StartWorkoutAction(workout, vm, onSessionOpen, activeState, startRequest),
                    onDelete = DeleteWorkoutAction(workout, toDelete),
                )
            }
        }
    }

    // The dialog closes before the view model creates the routine. onWorkoutEdit is handed to the
    // view model rather than called here.
    if (creating) {
        TextInputDialog(
            title = "Novo treino",
            label = "Nome",
            initial = "",
            confirmText = "Criar",
            onDismiss = { creating = false },
            onConfirm = { name ->
                creating = false
                vm.createWorkout(name, onWorkoutEdit)
            },
        )
    }

    // A non-null request means a routine was started while another session runs. The message uses
    // the running session's name as of this composition. Confirming clears the request first and
    // then starts the chosen routine.
    startRequest.value?.let { workout ->
        ConfirmDialog(
            title = "Treino em andamento",
            message = "\"${active?.workoutName.orEmpty()}\" ainda não foi finalizado. " +
                "Finalizar esse e começar \"${workout.name}\"?",
            confirmText = "Começar",
            onDismiss = { startRequest.value = null },
            onConfirm = {
                startRequest.value = null
                vm.startSession(workout.id, onSessionOpen)
            },
        )
    }

    // Deletion happens only through this confirmation, which clears its state before asking the
    // view model to delete by id.
    toDelete.value?.let { workout ->
        ConfirmDialog(
            title = "Excluir treino?",
            message = "\"${workout.name}\" e a sua lista de exercícios serão excluídos.",
            confirmText = "Excluir",
            onDismiss = { toDelete.value = null },
            onConfirm = {
                toDelete.value = null
                vm.deleteWorkout(workout.id)
            },
        )
    }

    // The session to discard is read at confirmation time. If none is running by then, confirming
    // only closes the dialog.
    if (confirmDiscard.value) {
        ConfirmDialog(
            title = "Descartar treino?",
            message = "As séries registradas neste treino serão apagadas.",
            confirmText = "Descartar",
            onDismiss = { confirmDiscard.value = false },
            onConfirm = {
                confirmDiscard.value = false
                activeState.value?.let { vm.discardSession(it.id) }
            },
        )
    }
}

/**
 * The card shows the start time as HH:mm. Both buttons only report back, and the caller decides
 * what "Descartar" and "Continuar" do.
 */
@Composable
fun ActiveSessionCard(session: WorkoutSession, onOpen: () -> Unit, onDiscard: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer),
    ) {
        Column(Modifier.padding(16.dp)) {
            Text("EM ANDAMENTO", style = MaterialTheme.typography.labelSmall)
            Text(session.workoutName, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Text("Início ${formatTime(session.startedAt)}", style = MaterialTheme.typography.bodyMedium)
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
            ) {
                TextButton(onClick = onDiscard) { Text("Descartar") }
                Button(onClick = onOpen) { Text("Continuar") }
            }
        }
    }
}

/**
 * Only exactly 1 takes the singular, so 0 gives "0 exercícios". A routine with 1 exercise, 3
 * sessions and a last finish gives "1 exercício · 3 sessões · último: dd/MM". With no finished
 * session, that last part is left out.
 */
private fun workoutCounts(workout: WorkoutSummary): String = buildString {
    append(if (workout.exerciseCount == 1) "1 exercício" else "${workout.exerciseCount} exercícios")
    append(if (workout.sessionCount == 1) " · 1 sessão" else " · ${workout.sessionCount} sessões")
    workout.lastFinishedAt?.let { append(" · último: ${formatDayMonth(it)}") }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun WorkoutCard(
    workout: WorkoutSummary,
    groups: List<String>,
    onOpen: () -> Unit,
    onStart: () -> Unit,
    onDelete: () -> Unit,
) {
    // Tapping anywhere on the card opens the routine. The two icon buttons consume their own taps,
    // so start and delete do not also open it.
    Card(modifier = Modifier.fillMaxWidth(), onClick = onOpen) {
        Row(
            modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 4.dp, bottom = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(workout.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                Text(
                    workoutCounts(workout),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // The tag row is skipped when there are no groups, so no empty 6dp gap is left
                // under the counts.
                if (groups.isNotEmpty()) {
                    FlowRow(
                        modifier = Modifier.padding(top = 6.dp),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        groups.forEach { MuscleTag(it) }
                    }
                }
            }
            // Starting goes through the action object, which decides between starting at once and
            // asking to replace the running session.
            IconButton(onClick = onStart) { Icon(Icons.Outlined.PlayArrow, contentDescription = "Começar treino") }
            IconButton(onClick = onDelete) { Icon(Icons.Outlined.Delete, contentDescription = "Excluir treino") }
        }
    }
}
