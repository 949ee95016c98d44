/*
 * The exercise library, searched and filtered by muscle group. In library mode a tapped exercise
 * opens its progress; in pick mode it is handed back to the workout editor. Custom exercises can be
 * added and deleted.
 */
package com.valrotia.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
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
import com.valrotia.app.data.Exercise
import com.valrotia.app.data.MuscleGroups
import com.valrotia.app.ui.components.ExerciseThumb
import com.valrotia.app.ui.components.MuscleTag

/**
 * pickMode changes only the title and whether a newly added exercise is handed straight to
 * onExercise. A tap on any row always calls onExercise with the exercise id. A null onBack hides
 * the back arrow, as when the screen is a tab root.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExerciseLibraryScreen(pickMode: Boolean, onExercise: (Long) -> Unit, onBack: (() -> Unit)?) {
    // The repository is taken from the application object, so the application must be a
    // ValroTiaApp or the cast throws.
    val repo = (LocalContext.current.applicationContext as ValroTiaApp).repository
    // The factory is used only when the current ViewModelStoreOwner has no such view model yet.
    // Otherwise the existing one, with its query and group, is reused across recompositions and
    // configuration changes.
    val vm: ExerciseLibraryViewModel = viewModel(factory = viewModelFactory { initializer { ExerciseLibraryViewModel(repo) } })
    val query by vm.query.collectAsStateWithLifecycle()
    val group by vm.group.collectAsStateWithLifecycle()
    // grouped is a list of pairs, each a group name and its exercises. It is read here after the
    // view model has applied the query and group filter.
    val grouped by vm.grouped.collectAsStateWithLifecycle()
    // This is saveable so that an open add dialog stays open after rotation. The name typed inside
    // the dialog uses plain remember and is not kept.
    var adding by rememberSaveable { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (pickMode) "Escolher exercício" else "Exercícios", fontWeight = FontWeight.SemiBold) },
                navigationIcon = {
                    if (onBack != null) {
                        IconButton(onClick = onBack) {
                            Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Voltar")
                        }
                    }
                },
                actions = {
                    IconButton(onClick = { adding = true }) {
                        Icon(Icons.Outlined.Add, contentDescription = "Novo exercício")
                    }
                },
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // Each keystroke is written straight into the view model's query. The grouped list
            // updates from it, and there is no separate search action.
            OutlinedTextField(
                value = query,
                onValueChange = { vm.query.value = it },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                label = { Text("Buscar") },
                leadingIcon = { Icon(Icons.Outlined.Search, contentDescription = null) },
                singleLine = true,
            )
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                FilterChip(selected = group == null, onClick = { vm.group.value = null }, label = { Text("Todos") })
                MuscleGroups.all.forEach { g ->
                    FilterChip(
                        selected = group == g,
                        onClick = { vm.group.value = if (group == g) null else g },
                        label = { Text(g) },
                    )
                }
            }
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 16.dp),
            ) {
                // Lazy keys must be unique across the whole column. The "group:" prefix keeps
                // header keys apart from the exercise ids used below, so each exercise id must
                // appear under only one group.
                grouped.forEach { (groupName, exercises) ->
                    item(key = "group:$groupName") {
                        Text(
                            groupName,
                            style = MaterialTheme.typography.titleSmall,
                            color = MaterialTheme.colorScheme.primary,
                            modifier = Modifier.padding(top = 12.dp, bottom = 4.dp),
                        )
                    }
                    // Only custom exercises get a delete action. Passing null makes ExerciseRow
                    // leave out the delete button entirely.
                    items(exercises, key = { it.id }) { exercise ->
                        ExerciseRow(
                            exercise = exercise,
                            onClick = { onExercise(exercise.id) },
                            onDelete = if (exercise.isCustom) ({ vm.delete(exercise) }) else null,
                        )
                    }
                }
            }
        }
    }

    // On add, the dialog closes first and then the view model is asked to create the exercise. Its
    // callback receives the new id, which is passed to onExercise only in pick mode, so picking
    // needs no second tap. In library mode the new exercise just appears in the list.
    if (adding) {
        AddExerciseDialog(
            onDismiss = { adding = false },
            onAdd = { name, muscleGroup ->
                adding = false
                vm.addCustom(name, muscleGroup) { id -> if (pickMode) onExercise(id) }
            },
        )
    }
}

/**
 * The whole row is clickable. The delete IconButton handles its own clicks, so deleting does not
 * also fire onClick.
 */
@Composable
private fun ExerciseRow(exercise: Exercise, onClick: () -> Unit, onDelete: (() -> Unit)?) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The thumbnail gets the image key and the muscle group at a fixed 48dp. The image key may
        // be null.
        ExerciseThumb(exercise.imageKey, exercise.muscleGroup, 48.dp)
        Column(Modifier.weight(1f).padding(start = 12.dp)) {
            Text(exercise.name, style = MaterialTheme.typography.bodyLarge)
            MuscleTag(exercise.muscleGroup, Modifier.padding(top = 4.dp))
        }
        // No button is drawn for built-in exercises, so their rows carry only the name and tag.
        if (onDelete != null) {
            IconButton(onClick = onDelete) {
                Icon(Icons.Outlined.Delete, contentDescription = "Excluir exercício")
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
private fun AddExerciseDialog(onDismiss: () -> Unit, onAdd: (String, String) -> Unit) {
    // The dialog's own state lives only while it is shown, so each opening starts with an empty
    // name.
    var name by remember { mutableStateOf("") }
    // The first muscle group is preselected, which needs MuscleGroups.all to be non-empty, since
    // first() throws on an empty list.
    var muscleGroup by remember { mutableStateOf(MuscleGroups.all.first()) }

    // "Adicionar" stays disabled while the name is blank. onAdd receives the name untrimmed,
    // together with the one selected group.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Novo exercício") },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Nome") },
                    singleLine = true,
                )
                // FlowRow wraps the chips onto new lines, so every group fits inside the dialog's
                // width.
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    MuscleGroups.all.forEach { g ->
                        FilterChip(selected = muscleGroup == g, onClick = { muscleGroup = g }, label = { Text(g) })
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { onAdd(name, muscleGroup) }, enabled = name.isNotBlank()) { Text("Adicionar") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } },
    )
}
