/*
 * Renders a live workout session from the state that SessionViewModel exposes, and sends every
 * user edit back to that view model by exercise and set index. SessionScreen owns the scaffold. It
 * holds a shared clock value that drives both the elapsed-time title and the rest countdown bar.
 * It also collects one-off view model events to sound the rest alarm and show snackbars.
 * ExerciseBlockCard lays out one exercise and its column header. SetRowView draws each set row, so
 * the header widths and the row widths must stay in step. Finishing and discarding both go through
 * a confirmation dialog first, and the view model is then given the onFinished callback to call.
 */
package com.valrotia.app.ui.screens

import androidx.compose.animation.AnimatedVisibility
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
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledIconToggleButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.valrotia.app.ValroTiaApp
import com.valrotia.app.ui.components.ExerciseImage
import com.valrotia.app.ui.components.ExerciseThumb
import com.valrotia.app.ui.formatClock
import com.valrotia.app.ui.formatRest
import com.valrotia.app.ui.rememberNow

/**
 * Tela de sessão de treino ao vivo.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SessionScreen(
    sessionId: Long,
    onBack: () -> Unit,
    onFinished: (sessionId: Long?) -> Unit,
) {
    val context = LocalContext.current
    // The application object must be a ValroTiaApp, or this cast throws; the repository it exposes is
    // handed to the view model factory.
    val repository = (context.applicationContext as ValroTiaApp).repository
    // viewModel() reuses an existing instance from the current ViewModelStoreOwner, so the
    // initializer runs only on the first composition and captures that first sessionId.
    val vm: SessionViewModel = viewModel(
        factory = viewModelFactory {
            initializer { SessionViewModel(repository, sessionId) }
        },
    )
    val uiState = vm.ui.collectAsStateWithLifecycle()
    val ui by uiState
    val snackbars = remember { SnackbarHostState() }
    // These dialog and menu flags use plain remember, so an open dialog or menu closes if the
    // activity is recreated.
    val confirmFinishState = remember { mutableStateOf(false) }
    var confirmFinish by confirmFinishState
    var confirmDiscard by remember { mutableStateOf(false) }
    var menuOpen by remember { mutableStateOf(false) }

    // Mantém a tela ligada enquanto o treino está ao vivo.
    val view = LocalView.current
    // Keyed on the view so the flag is set on the right view; onDispose clears it when the screen
    // leaves composition.
    DisposableEffect(view) {
        view.keepScreenOn = true
        onDispose { view.keepScreenOn = false }
    }

    // Both collectors live as long as this composable stays in composition and are cancelled when
    // it leaves; each restFinished emission calls RestAlarm.buzz once.
    LaunchedEffect(vm) { vm.restFinished.collect { RestAlarm.buzz(context) } }
    // showSnackbar suspends until the snackbar is dismissed, so messages from this flow are shown
    // one at a time, in order.
    LaunchedEffect(vm) { vm.messages.collect { snackbars.showSnackbar(it) } }

    // nowMillis is the single time source for the elapsed clock and the rest countdown, so both
    // recompute together whenever it changes.
    val nowMillis = rememberNow(250)

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        // Elapsed time is always derived from the start timestamp and the current
                        // time rather than counted, so it stays correct across recomposition and
                        // recreation.
                        Text(formatClock((nowMillis - ui.startedAt) / 1000), style = MaterialTheme.typography.titleMedium)
                        Text(
                            if (ui.workoutName.isBlank()) "Treino livre" else ui.workoutName,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar")
                    }
                },
                actions = {
                    Button(onClick = { confirmFinish = true }) {
                        Text("Finalizar")
                    }
                    IconButton(onClick = { menuOpen = true }) {
                        Icon(Icons.Filled.MoreVert, contentDescription = "Mais opções")
                    }
                    DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                        DropdownMenuItem(
                            text = { Text("Descartar treino") },
                            leadingIcon = { Icon(Icons.Filled.Delete, contentDescription = null) },
                            onClick = {
                                menuOpen = false
                                confirmDiscard = true
                            },
                        )
                    }
                },
            )
        },
        bottomBar = {
            val endsAt = ui.restEndsAt
            if (endsAt != null) {
                // Rounds the remaining milliseconds up to whole seconds, so the bar never shows 0
                // while time is left. For example, 1001 ms gives 2, 1000 ms gives 1 and 1 ms gives
                // 1. Once the end time has passed the result is 0 or negative, and coerceAtLeast
                // holds it at 0 for as long as restEndsAt stays non-null.
                val remaining = ((endsAt - nowMillis + 999) / 1000).coerceAtLeast(0)
                // The bar is present only while restEndsAt is non-null, and its +15 and skip
                // buttons forward straight to the view model.
                RestBar(
                    remainingSeconds = remaining,
                    totalSeconds = ui.restTotal,
                    onAdd = { vm.addRest(15) },
                    onSkip = vm::skipRest,
                )
            }
        },
        snackbarHost = { SnackbarHost(snackbars) },
    ) { padding ->
        when {
            // The loading check comes first, so a spinner covers the screen before missing or the
            // block list is looked at.
            ui.loading -> Box(
                Modifier
                    .fillMaxSize()
                    .padding(padding),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator()
            }

            ui.missing -> EmptyState(
                title = "Treino não encontrado",
                message = "Ele pode ter sido descartado.",
                modifier = Modifier.padding(padding),
            )

            else -> LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
                contentPadding = PaddingValues(start = 12.dp, top = 8.dp, end = 12.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The fixed key keeps the progress header distinct from the exercise keys, which
                // are exerciseId values.
                item(key = "progress") { SessionProgressItem(uiState)(this) }
                // LazyColumn requires unique keys, so two blocks with the same exerciseId would
                // fail here. exerciseIndex is the block's position in ui.blocks, and every
                // callback below sends that index to the view model together with the set index.
                itemsIndexed(ui.blocks, key = { _, block -> block.exerciseId }) { exerciseIndex, block ->
                    ExerciseBlockCard(
                        block = block,
                        onWeight = { setIndex, value -> vm.setWeight(exerciseIndex, setIndex, value) },
                        onReps = { setIndex, value -> vm.setReps(exerciseIndex, setIndex, value) },
                        onToggle = { setIndex -> vm.toggleDone(exerciseIndex, setIndex) },
                        onAddSet = { vm.addSet(exerciseIndex) },
                        onRemoveSet = { vm.removeSet(exerciseIndex) },
                    )
                }
                // The footer's finish button opens the same confirmation dialog as the top bar
                // action.
                item { FinishButtonItem(confirmFinishState)(this) }
            }
        }
    }

    if (confirmFinish) {
        // The message is chosen in order, and the zero-done case wins even when sets remain. For
        // example, 0 of 8 done gives the not-saved message, 5 of 8 gives "3 série(s)", and 8 of 8
        // gives the completion message. With no sets at all, doneSets is 0, so the first message
        // is shown.
        val unfinished = ui.totalSets - ui.doneSets
        val message = when {
            ui.doneSets == 0 -> "Nenhuma série foi marcada como feita, então o treino não será salvo."
            unfinished > 0 -> "Ainda há $unfinished série(s) não marcada(s). Elas não serão salvas."
            else -> "Todas as séries foram concluídas. Bom treino!"
        }
        // The flag is cleared before vm.finish runs, so the dialog is gone by the time the view
        // model calls onFinished.
        ConfirmDialog(
            title = "Finalizar treino?",
            message = message,
            confirmText = "Finalizar",
            onDismiss = { confirmFinish = false },
            onConfirm = {
                confirmFinish = false
                vm.finish(onFinished)
            },
        )
    }
    if (confirmDiscard) {
        // Discarding reports a null session id through the same onFinished callback that finishing
        // uses.
        ConfirmDialog(
            title = "Descartar treino?",
            message = "As séries registradas neste treino serão apagadas.",
            confirmText = "Descartar",
            onDismiss = { confirmDiscard = false },
            onConfirm = {
                confirmDiscard = false
                vm.discard { onFinished(null) }
            },
        )
    }
}

/** Um bloco de exercício na sessão ao vivo. */
@Composable
private fun ExerciseBlockCard(
    block: ExerciseBlock,
    onWeight: (Int, String) -> Unit,
    onReps: (Int, String) -> Unit,
    onToggle: (Int) -> Unit,
    onAddSet: () -> Unit,
    onRemoveSet: () -> Unit,
) {
    // The isNotEmpty check matters because all() returns true on an empty list, which would
    // otherwise mark a block with no sets as complete.
    val allDone = block.sets.isNotEmpty() && block.sets.all { it.done }
    // Keyed by exerciseId, so the expanded image state belongs to that exercise and resets if the
    // block at this slot has a different id; rememberSaveable also keeps it across recreation.
    var showImage by rememberSaveable(block.exerciseId) { mutableStateOf(false) }
    Card(
        modifier = Modifier.fillMaxWidth(),
        border = if (allDone) BorderStroke(2.dp, MaterialTheme.colorScheme.primary) else null,
    ) {
        Column(Modifier.padding(12.dp)) {
            // The whole header row toggles the image. This still works once the block is complete,
            // even though the arrow is then replaced by the check icon.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .clickable { showImage = !showImage },
            ) {
                ExerciseThumb(imageKey = block.imageKey, muscleGroup = block.muscleGroup, size = 56.dp)
                Column(Modifier.weight(1f).padding(start = 12.dp)) {
                    Text(block.name, style = MaterialTheme.typography.titleMedium)
                    if (block.target.isNotEmpty()) {
                        Text(
                            "Meta: ${block.target}",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                if (allDone) {
                    Icon(
                        imageVector = Icons.Filled.CheckCircle,
                        contentDescription = "Concluído",
                        tint = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.size(28.dp),
                    )
                } else {
                    Icon(
                        imageVector = if (showImage) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                        contentDescription = if (showImage) "Esconder imagem" else "Ver imagem do exercício",
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            AnimatedVisibility(visible = showImage) {
                ExerciseImage(block.imageKey, block.muscleGroup, Modifier.fillMaxWidth().height(180.dp), animate = true)
            }
            if (block.notes.isNotEmpty()) {
                Text(
                    block.notes,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.tertiary,
                )
            }
            Spacer(Modifier.height(8.dp))

            // Cabeçalho das colunas.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // These widths (40, weighted, 76, 6 spacer, 64, 48 for the toggle) mirror the
                // cells in SetRowView so the columns line up; change both together.
                HeaderCell("Série", Modifier.width(40.dp))
                HeaderCell("Anterior", Modifier.weight(1f))
                HeaderCell("kg", Modifier.width(76.dp))
                Spacer(Modifier.width(6.dp))
                HeaderCell("Reps", Modifier.width(64.dp))
                Spacer(Modifier.width(48.dp))
            }
            // Each row's callbacks add its setIndex, and the card's callbacks then add the
            // exercise index.
            block.sets.forEachIndexed { setIndex, row ->
                SetRowView(
                    row = row,
                    onWeight = { onWeight(setIndex, it) },
                    onReps = { onReps(setIndex, it) },
                    onToggle = { onToggle(setIndex) },
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                // A set can be removed only when more than one remains and the last set is not
                // done. For example, sets [done, open] allow removal, while [open] or [open, done]
                // do not. A null last set gives false.
                val canRemove = block.sets.size > 1 && block.sets.lastOrNull()?.done == false
                TextButton(onClick = onRemoveSet, enabled = canRemove) {
                    Icon(Icons.Filled.Remove, contentDescription = null)
                    Spacer(Modifier.width(4.dp))
                    Text("Série")
                }
                // Adding a set is always enabled, with no upper limit enforced here.
                TextButton(onClick = onAddSet) {
                    Icon(Icons.Filled.Add, contentDescription = null)
                    Spacer(Modifier.width(4.dp))
                    Text("Série")
                }
            }
        }
    }
}

/**
 * Column title aligned to the same fixed widths that SetRowView uses.
 */
@Composable
private fun HeaderCell(text: String, modifier: Modifier) {
    Text(
        text,
        modifier = modifier,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/**
 * One editable set row. The tint, the field colors and the enabled state all follow row.done, so a
 * completed set is shown read-only and highlighted.
 */
@Composable
private fun SetRowView(
    row: SetRow,
    onWeight: (String) -> Unit,
    onReps: (String) -> Unit,
    onToggle: () -> Unit,
) {
    val background = if (row.done) MaterialTheme.colorScheme.primaryContainer else Color.Transparent
    val cellStyle = TextStyle(fontSize = 17.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
    // The weight and reps fields are disabled on done rows, so the disabled colors are what a
    // completed set shows: primary-colored text with no border and no container.
    val fieldColors = OutlinedTextFieldDefaults.colors(
        disabledTextColor = MaterialTheme.colorScheme.primary,
        unfocusedBorderColor = Color.Transparent,
        disabledBorderColor = Color.Transparent,
        focusedContainerColor = MaterialTheme.colorScheme.surfaceBright,
        unfocusedContainerColor = MaterialTheme.colorScheme.surfaceBright,
        disabledContainerColor = Color.Transparent,
    )
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp)
            .background(background, RoundedCornerShape(12.dp)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            row.setNumber.toString(),
            modifier = Modifier.width(40.dp),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium,
            color = if (row.done) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
        )
        // A null previous value is shown as a dash.
        Text(
            row.previous ?: "—",
            modifier = Modifier.weight(1f),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Raw text is forwarded on every keystroke without filtering; the decimal keyboard type is
        // only an input hint, and any parsing happens in the view model.
        OutlinedTextField(
            value = row.weight,
            onValueChange = onWeight,
            modifier = Modifier.width(76.dp),
            enabled = !row.done,
            textStyle = cellStyle,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Decimal,
                imeAction = ImeAction.Next,
            ),
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            colors = fieldColors,
        )
        Spacer(Modifier.width(6.dp))
        OutlinedTextField(
            value = row.reps,
            onValueChange = onReps,
            modifier = Modifier.width(64.dp),
            enabled = !row.done,
            textStyle = cellStyle,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Done,
            ),
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            colors = fieldColors,
        )
        // The new checked value is ignored; onToggle lets the view model flip done, and the button
        // then reflects row.done on the next state update.
        FilledIconToggleButton(
            checked = row.done,
            onCheckedChange = { onToggle() },
            modifier = Modifier.padding(start = 4.dp),
            colors = IconButtonDefaults.filledIconToggleButtonColors(
                containerColor = MaterialTheme.colorScheme.surfaceBright,
                contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
            ),
        ) {
            Icon(
                Icons.Filled.Check,
                contentDescription = if (row.done) "Desmarcar série" else "Marcar série como feita",
            )
        }
    }
}

/** Barra de descanso: aparece embaixo enquanto o descanso regressivo está ativo. */
@Composable
private fun RestBar(
    remainingSeconds: Long,
    totalSeconds: Int,
    onAdd: () -> Unit,
    onSkip: () -> Unit,
) {
    // Only the top corners are rounded, so the bar sits flush against the bottom edge as a sheet.
    Surface(
        shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
        color = MaterialTheme.colorScheme.surfaceContainerHigh,
    ) {
        // navigationBarsPadding keeps the controls above the system navigation bar.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = 20.dp, vertical = 14.dp),
        ) {
            // The bar drains as rest runs out; for example, 45 seconds left of 90 gives 0.5. A
            // total of 0 gives 0f instead of dividing by zero.
            val progress = if (totalSeconds > 0) remainingSeconds.toFloat() / totalSeconds else 0f
            LinearProgressIndicator(
                progress = { progress },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(8.dp),
                strokeCap = StrokeCap.Round,
                trackColor = MaterialTheme.colorScheme.surfaceBright,
            )
            Row(
                modifier = Modifier.padding(top = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(
                        "DESCANSO",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Text(
                        formatClock(remainingSeconds),
                        style = MaterialTheme.typography.displaySmall,
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
                TextButton(onClick = onAdd) {
                    Text("+15s")
                }
                Button(onClick = onSkip) {
                    Text("Pular")
                }
            }
            // The full rest length is shown below the countdown so the remaining time can be
            // compared against it.
            Text(
                "Total: ${formatRest(totalSeconds)}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
