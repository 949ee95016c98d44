/*
 * Shows and edits one workout's plan. The screen takes the repository from the application object
 * and builds a view model tied to `workoutId`. It then collects three flows from it: the workout,
 * its ordered items and any active session. Three local flags (`renaming`, `editing`,
 * `confirmStart`) decide which dialog is drawn after the Scaffold, and each dialog's callbacks
 * send the change to the view model and then clear its flag. An exercise picked on another screen
 * arrives as `pickedExerciseId` and is added once. `EditPlanItemDialog` keeps its own editable
 * copies of the fields and returns a modified copy of the `WorkoutExercise` through `onSave`.
 */
package com.valrotia.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.ExpandLess
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material.icons.outlined.Remove
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.valrotia.app.ValroTiaApp
import com.valrotia.app.data.WorkoutExercise
import com.valrotia.app.data.WorkoutExerciseWithExercise
import com.valrotia.app.ui.components.ExerciseImage
import com.valrotia.app.ui.components.ExerciseThumb
import com.valrotia.app.ui.components.MuscleTag
import com.valrotia.app.ui.formatRest
import com.valrotia.app.ui.formatWeight
import com.valrotia.app.ui.parseDecimal

/** Sugestões rápidas de descanso, em segundos. */
private val restOptions = listOf(30, 45, 60, 90, 120, 180)

/** Resumo compacto da prescrição: séries × reps · carga · descanso. */
internal fun planSummary(item: WorkoutExercise): String = buildString {
    // Sets and reps always appear, and reps is free text. For example, sets 3, reps "8-12",
    // weightKg 40.0 and restSeconds 90 give "3 × 8-12", then the formatted load, then the
    // formatted rest, joined by " · ".
    append("${item.sets} × ${item.reps}")
    // A null `weightKg` skips this whole segment, so the summary goes straight from reps to rest
    // with no "kg" part.
    item.weightKg?.let { append(" · ${formatWeight(it)} kg") }
    append(" · ${formatRest(item.restSeconds)}")
}

/**
 * Montagem do plano: a ordem da lista é a ordem de execução, reordenável
 * pelas setas; tocar num item abre o ajuste da prescrição.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WorkoutEditScreen(
    workoutId: Long,
    pickedExerciseId: Long?,
    onPickedConsumed: () -> Unit,
    onBack: () -> Unit,
    onAddExercise: () -> Unit,
    onSessionStarted: (Long) -> Unit,
) {
    // The cast requires the application class to be `ValroTiaApp`. Any other application context
    // throws `ClassCastException` here.
    val repo = (LocalContext.current.applicationContext as ValroTiaApp).repository
    // `viewModel()` returns the existing instance for this owner when there is one, so the
    // factory, and the `workoutId` it captures, is used only on first creation.
    val vm: WorkoutEditViewModel = viewModel(
        factory = viewModelFactory { initializer { WorkoutEditViewModel(repo, workoutId) } },
    )
    // Collection pauses while the lifecycle is below STARTED. `workout` is read with `?.`
    // everywhere because it can be null before the first value arrives.
    val workout by vm.workout.collectAsStateWithLifecycle()
    val items by vm.items.collectAsStateWithLifecycle()
    val activeSession by vm.activeSession.collectAsStateWithLifecycle()

    // Acrescenta o exercício escolhido na tela de seleção; consumir o
    // resultado evita adicioná-lo de novo.
    LaunchedEffect(pickedExerciseId) {
        // The effect restarts each time the key changes. When the caller clears the id, the effect
        // restarts with null and this check makes that run do nothing.
        if (pickedExerciseId != null) {
            vm.addExercise(pickedExerciseId)
            onPickedConsumed()
        }
    }

    // Only the rename flag survives recreation. `editing` holds a `WorkoutExerciseWithExercise`
    // and uses plain `remember`, as does `confirmStart`, so those dialogs close when the screen is
    // recreated.
    var renaming by rememberSaveable { mutableStateOf(false) }
    // This holds the entry as it was when tapped. The edit dialog works from this copy even if
    // `items` emits a newer list while the dialog is open.
    var editing by remember { mutableStateOf<WorkoutExerciseWithExercise?>(null) }
    var confirmStart by remember { mutableStateOf(false) }

    // The play action is disabled while the plan has no items. When a session is already active it
    // only raises the confirmation dialog; otherwise it starts right away through `vm.start`.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(workout?.name.orEmpty()) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Voltar")
                    }
                },
                actions = {
                    IconButton(onClick = { renaming = true }) {
                        Icon(Icons.Outlined.Edit, contentDescription = "Renomear")
                    }
                    IconButton(
                        onClick = {
                            if (activeSession != null) confirmStart = true else vm.start(onSessionStarted)
                        },
                        enabled = items.isNotEmpty(),
                    ) {
                        Icon(Icons.Outlined.PlayArrow, contentDescription = "Começar treino")
                    }
                },
            )
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = onAddExercise,
                icon = { Icon(Icons.Outlined.Add, contentDescription = null) },
                text = { Text("Adicionar exercício") },
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary,
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 96.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The empty-state card is an extra list item. With no items, `itemsIndexed` below adds
            // nothing, so this card is the only content.
            if (items.isEmpty()) {
                item {
                    EmptyState(
                        title = "Plano vazio",
                        message = "Adicione os exercícios: a ordem da lista é a ordem de execução.",
                    )
                }
            }
            // Keying by `item.id` lets Compose keep each card's identity when `move` reorders the
            // list. Two items with the same id would make LazyColumn throw. The `index` given here
            // is the displayed position, and its ends control which arrows are enabled.
            itemsIndexed(items, key = { _, entry -> entry.item.id }) { index, entry ->
                PlanItemCard(
                    index = index,
                    entry = entry,
                    isFirst = index == 0,
                    isLast = index == items.lastIndex,
                    onClick = { editing = entry },
                    onMoveUp = { vm.move(entry, -1) },
                    onMoveDown = { vm.move(entry, +1) },
                )
            }
        }
    }

    // The dialog starts from the name as it is now, or from empty text if the workout has not
    // loaded yet.
    if (renaming) {
        TextInputDialog(
            title = "Renomear treino",
            label = "Nome",
            initial = workout?.name.orEmpty(),
            confirmText = "Salvar",
            onDismiss = { renaming = false },
            onConfirm = { name ->
                vm.rename(name)
                renaming = false
            },
        )
    }

    // A non-null `editing` shows the dialog. Every exit (dismiss, save or remove) sets it back to
    // null, which takes the dialog out of composition and discards its field state.
    editing?.let { entry ->
        EditPlanItemDialog(
            entry = entry,
            onDismiss = { editing = null },
            onSave = { updated ->
                vm.update(updated)
                editing = null
            },
            onRemove = {
                vm.remove(entry.item)
                editing = null
            },
        )
    }

    // Confirming clears the flag before starting the session, so the dialog is gone when
    // `onSessionStarted` later receives its `Long`.
    if (confirmStart) {
        ConfirmDialog(
            title = "Treino em andamento",
            message = "\"${activeSession?.workoutName}\" ainda não foi finalizado. " +
                "Finalizar esse e começar \"${workout?.name}\"?",
            confirmText = "Começar",
            onDismiss = { confirmStart = false },
            onConfirm = {
                confirmStart = false
                vm.start(onSessionStarted)
            },
        )
    }
}

/** Item da montagem do plano: tocando no corpo abre os ajustes da prescrição. */
@Composable
private fun PlanItemCard(
    index: Int,
    entry: WorkoutExerciseWithExercise,
    isFirst: Boolean,
    isLast: Boolean,
    onClick: () -> Unit,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
) {
    // The whole card is clickable. The arrow IconButtons inside handle their own clicks, so
    // tapping an arrow moves the item without opening the editor.
    Card(modifier = Modifier.fillMaxWidth(), onClick = onClick) {
        Row(
            modifier = Modifier.padding(start = 12.dp, top = 12.dp, bottom = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(contentAlignment = Alignment.TopStart) {
                ExerciseThumb(
                    imageKey = entry.exercise.imageKey,
                    muscleGroup = entry.exercise.muscleGroup,
                    size = 64.dp,
                )
                // The badge shows `index + 1`, so the first item reads "1". The negative offset
                // pushes the 24 dp circle partly past the thumbnail's corner. `wrapContentHeight`
                // after `size` centres the text vertically inside the circle.
                Text(
                    text = "${index + 1}",
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .offset(x = (-4).dp, y = (-4).dp)
                        .size(24.dp)
                        .background(MaterialTheme.colorScheme.primary, CircleShape)
                        .wrapContentHeight(),
                    color = MaterialTheme.colorScheme.onPrimary,
                    style = MaterialTheme.typography.labelLarge,
                    textAlign = TextAlign.Center,
                )
            }
            // `weight(1f)` gives the text column all leftover width, which keeps the arrow column
            // fixed at the right edge however long the name is.
            Column(modifier = Modifier.weight(1f).padding(start = 14.dp)) {
                Text(entry.exercise.name, style = MaterialTheme.typography.titleMedium)
                MuscleTag(
                    group = entry.exercise.muscleGroup,
                    modifier = Modifier.padding(vertical = 4.dp),
                )
                Text(
                    text = planSummary(entry.item),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Notes that are empty or only whitespace are hidden.
                if (entry.item.notes.isNotBlank()) {
                    Text(
                        text = entry.item.notes,
                        color = MaterialTheme.colorScheme.tertiary,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            // The up arrow is disabled on the first item and the down arrow on the last, so this
            // card never asks `move` to step past either end of the list.
            Column {
                IconButton(
                    onClick = onMoveUp,
                    enabled = !isFirst,
                    modifier = Modifier.size(36.dp),
                ) {
                    Icon(Icons.Outlined.ExpandLess, contentDescription = "Mover para cima")
                }
                IconButton(
                    onClick = onMoveDown,
                    enabled = !isLast,
                    modifier = Modifier.size(36.dp),
                ) {
                    Icon(Icons.Outlined.ExpandMore, contentDescription = "Mover para baixo")
                }
            }
        }
    }
}

/** Ajuste da prescrição de um item, com a imagem do exercício no topo. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun EditPlanItemDialog(
    entry: WorkoutExerciseWithExercise,
    onDismiss: () -> Unit,
    onSave: (WorkoutExercise) -> Unit,
    onRemove: () -> Unit,
) {
    // The field states use `remember` without keys. They live only while this dialog is in
    // composition, so each opening starts again from the entry's stored values.
    val item = entry.item
    var sets by remember { mutableIntStateOf(item.sets) }
    var reps by remember { mutableStateOf(item.reps) }
    // The load field starts blank when `weightKg` is null. Otherwise it shows the same
    // `formatWeight` text used in the card summary.
    var weight by remember { mutableStateOf(item.weightKg?.let { formatWeight(it) }.orEmpty()) }
    var rest by remember { mutableStateOf(item.restSeconds.toString()) }
    var notes by remember { mutableStateOf(item.notes) }

    // A blank load is valid and means "no suggested load". Non-blank text must parse, so "abc"
    // marks the field as an error and disables Save.
    val weightValid = weight.isBlank() || parseDecimal(weight) != null
    val restValue = rest.toIntOrNull()
    // The rest field accepts only digits, so a negative value cannot be typed. This check catches
    // empty text and overflow: "99999999999" gives null from `toIntOrNull` and is invalid.
    val restValid = restValue != null && restValue >= 0
    // Sets need no check here because only the stepper buttons change them.
    val valid = reps.isNotBlank() && weightValid && restValid

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(entry.exercise.name) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                ExerciseImage(
                    imageKey = entry.exercise.imageKey,
                    muscleGroup = entry.exercise.muscleGroup,
                    modifier = Modifier.fillMaxWidth().height(160.dp),
                )

                // Séries: só número — carga e reps têm linhas de texto abaixo.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "Séries",
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.titleSmall,
                    )
                    // Each step stays within 1 to 20. At 1 the minus button does nothing, and at
                    // 20 the plus button does nothing.
                    IconButton(onClick = { if (sets > 1) sets-- }) {
                        Icon(Icons.Outlined.Remove, contentDescription = "Menos séries")
                    }
                    Text("$sets", style = MaterialTheme.typography.titleLarge)
                    IconButton(onClick = { if (sets < 20) sets++ }) {
                        Icon(Icons.Outlined.Add, contentDescription = "Mais séries")
                    }
                }

                OutlinedTextField(
                    value = reps,
                    onValueChange = { reps = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Repetições") },
                    placeholder = { Text("8-12 ou AMRAP") },
                    singleLine = true,
                )
                OutlinedTextField(
                    value = weight,
                    onValueChange = { weight = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Carga sugerida (kg)") },
                    singleLine = true,
                    isError = !weightValid,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                )

                // Descanso: sugestões de um toque + campo exato.
                Text("Descanso entre séries", style = MaterialTheme.typography.titleSmall)
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Tapping a suggestion replaces the whole field text, for example 90 sets
                    // `rest` to "90", and validity is recomputed on the next composition.
                    restOptions.forEach { seconds ->
                        TextButton(onClick = { rest = seconds.toString() }) {
                            Text(formatRest(seconds))
                        }
                    }
                }
                OutlinedTextField(
                    value = rest,
                    onValueChange = { rest = it.filter { c -> c.isDigit() } },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Descanso em segundos") },
                    singleLine = true,
                    isError = !restValid,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )

                OutlinedTextField(
                    value = notes,
                    onValueChange = { notes = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Observações") },
                    placeholder = { Text("Ex.: pausa de 1s embaixo") },
                )
                // Removal happens at once, with no further confirmation, and the screen's
                // `onRemove` also closes the dialog.
                TextButton(onClick = onRemove) { Text("Remover do treino") }
            }
        },
        confirmButton = {
            TextButton(
                enabled = valid,
                onClick = {
                    onSave(
                        item.copy(
                            sets = sets,
                            reps = reps.trim(),
                            weightKg = weight.takeIf { it.isNotBlank() }?.let(::parseDecimal),
                            restSeconds = rest.toIntOrNull() ?: 0,
                            notes = notes.trim(),
                        ),
                    )
                },
            ) { Text("Salvar") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } },
    )
}
