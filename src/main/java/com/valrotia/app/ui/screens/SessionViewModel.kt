/*
 * Runs one workout session live, loading its planned exercises and any logged sets into exercise
 * blocks of editable set rows. The screen reads everything from the ui StateFlow, and each edit
 * replaces the state with copied blocks and rows. Toggling a row writes or deletes its SetLog
 * through the dao, and a successful write starts a rest countdown that restFinished reports when
 * it ends. Form errors go out through messages, and finish or discard end the session.
 */
package com.valrotia.app.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valrotia.app.data.ValroTiaRepository
import com.valrotia.app.data.SetLog
import com.valrotia.app.data.WorkoutExercise
import com.valrotia.app.ui.firstNumber
import com.valrotia.app.ui.formatWeight
import com.valrotia.app.ui.parseDecimal
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Execução ao vivo de um treino: séries da sessão, descanso e avanço. */
class SessionViewModel(
    private val repo: ValroTiaRepository,
    private val sessionId: Long,
) : ViewModel() {

    private val dao = repo.dao

    private val _ui = MutableStateFlow(SessionUi())
    val ui: StateFlow<SessionUi> = _ui.asStateFlow()

    /**
     * With a buffer of one, tryEmit from non-suspending code can queue a single pending event;
     * since nothing is replayed, an event sent while no one is collecting is lost.
     */
    private val _restFinished = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val restFinished = _restFinished.asSharedFlow()

    private val _messages = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val messages = _messages.asSharedFlow()

    /**
     * Holds the only running countdown; it is cancelled before any new rest starts and when the
     * session ends.
     */
    private var restJob: Job? = null
    /**
     * Holds (block index, row index) pairs whose write or delete is still running, so the same row
     * cannot be toggled twice at once.
     */
    private val saving = mutableSetOf<Pair<Int, Int>>()

    init {
        viewModelScope.launch { load() }
    }

    private suspend fun load() {
        val session = dao.getSession(sessionId)
        if (session == null) {
            _ui.value = SessionUi(loading = false, missing = true)
            return
        }
        // A session with no workoutId has no planned blocks, so only its logged sets are shown.
        val planned = session.workoutId?.let { dao.getWorkoutExercises(it) } ?: emptyList()
        val logs = dao.getLogs(sessionId)

        val seen = mutableSetOf<Long>()
        val blocks = mutableListOf<ExerciseBlock>()

        for (we in planned) {
            val exId = we.exercise.id
            // cada exercício do plano gera um único bloco
            if (!seen.add(exId)) continue
            // Only the most recent earlier session counts as "previous" (the query lists them all).
            val prev = dao.previousLogs(exId, sessionId).let { all -> all.filter { it.sessionId == all.first().sessionId } }
            val logsEx = logs.filter { it.exerciseId == exId }
            val rows = mutableListOf<SetRow>()
            // The row count is the larger of the planned sets and the highest logged set number.
            // For example, 3 planned sets with sets logged up to 5 give 5 rows.
            val n = maxOf(we.item.sets, logsEx.maxOfOrNull { it.setNumber } ?: 0)
            for (i in 1..n) {
                val existing = logsEx.firstOrNull { it.setNumber == i }
                rows += buildRow(i, existing, prev, we.item)
            }
            blocks += ExerciseBlock(
                exerciseId = exId,
                name = we.exercise.name,
                muscleGroup = we.exercise.muscleGroup,
                imageKey = we.exercise.imageKey,
                target = planSummary(we.item),
                restSeconds = we.item.restSeconds,
                notes = we.item.notes,
                sets = rows,
            )
        }

        // séries extras de exercícios que não estavam no plano
        val extraLogs = logs.filter { it.exerciseId !in seen }
        // Sets from exercises outside the plan are grouped per exercise, in the order each
        // exercise first appears in the logs, after the planned blocks.
        for ((exId, group) in extraLogs.groupBy { it.exerciseId }) {
            val ex = dao.getExercise(exId)
            blocks += ExerciseBlock(
                exerciseId = exId,
                name = group.first().exerciseName,
                muscleGroup = ex?.muscleGroup ?: "",
                imageKey = ex?.imageKey,
                target = "",
                restSeconds = 60,
                notes = "",
                sets = group.sortedBy { it.setNumber }.map {
                    // These rows have no plan and no previous-session hint, so only the saved
                    // values are shown.
                    SetRow(it.setNumber, formatWeight(it.weightKg), it.reps.toString(), logId = it.id)
                },
            )
        }

        // Replaces the whole state at once, which also clears the loading flag.
        _ui.value = SessionUi(
            loading = false,
            workoutName = session.workoutName,
            startedAt = session.startedAt,
            blocks = blocks,
        )
    }

    /**
     * A logged set shows its saved values. Otherwise the row is prefilled from the previous
     * session's set with the same number, then from that session's last set, then from the plan.
     * For example, if the previous session had sets 1 and 2, row 3 copies set 2. The
     * previous-session label appears only for a matching set number.
     */
    private fun buildRow(n: Int, log: SetLog?, prev: List<SetLog>, item: WorkoutExercise): SetRow {
        val prevSame = prev.firstOrNull { it.setNumber == n }
        val prevLabel = prevSame?.let { "${formatWeight(it.weightKg)} × ${it.reps}" }
        if (log != null) {
            return SetRow(n, formatWeight(log.weightKg), log.reps.toString(), logId = log.id, previous = prevLabel)
        }
        val ref = prevSame ?: prev.lastOrNull()
        val weight = ref?.weightKg ?: item.weightKg
        val reps = ref?.reps ?: firstNumber(item.reps)
        return SetRow(
            setNumber = n,
            weight = weight?.let { formatWeight(it) }.orEmpty(),
            reps = reps?.toString().orEmpty(),
            logId = null,
            previous = prevLabel,
        )
    }

    // ---- edição de linhas -------------------------------------------------

    private fun updateBlock(b: Int, transform: (ExerciseBlock) -> ExerciseBlock) {
        // update retries the lambda if the state changed meanwhile, so the transform must have no
        // side effects.
        _ui.update { st ->
            st.copy(blocks = st.blocks.mapIndexed { i, block -> if (i == b) transform(block) else block })
        }
    }

    /**
     * An out-of-range index matches nothing and leaves the state as it was.
     */
    private fun updateRow(b: Int, s: Int, transform: (SetRow) -> SetRow) =
        updateBlock(b) { block ->
            block.copy(sets = block.sets.mapIndexed { i, row -> if (i == s) transform(row) else row })
        }

    fun setWeight(b: Int, s: Int, value: String) = updateRow(b, s) { it.copy(weight = value) }
    /**
     * Non-digit characters are removed, so "1a2" becomes "12". Weight is kept as typed and is only
     * checked when the set is saved.
     */
    fun setReps(b: Int, s: Int, value: String) =
        updateRow(b, s) { it.copy(reps = value.filter { ch -> ch.isDigit() }) }

    /** Alterna o estado concluído da série (grava / desfaz grava). */
    fun toggleDone(b: Int, s: Int) {
        // The row is read once here, so the coroutine saves the values as they were at the moment
        // of the tap.
        val block = _ui.value.blocks.getOrNull(b) ?: return
        val row = block.sets.getOrNull(s) ?: return
        val key = b to s
        if (!saving.add(key)) return
        viewModelScope.launch {
            try {
                if (row.logId != null) {
                    dao.deleteLog(row.logId)
                    updateRow(b, s) { it.copy(logId = null) }
                } else {
                    val reps = row.reps.toIntOrNull()
                    if (reps == null || reps <= 0) {
                        _messages.tryEmit("Informe as repetições da série ${row.setNumber}")
                        return@launch
                    }
                    // A blank weight is saved as 0.0. Text that cannot be parsed, or a negative
                    // value, produces a message and nothing is saved.
                    val weight = if (row.weight.isBlank()) 0.0 else parseDecimal(row.weight)
                    if (weight == null || weight < 0) {
                        _messages.tryEmit("Carga inválida na série ${row.setNumber}")
                        return@launch
                    }
                    val id = dao.insertLog(
                        SetLog(
                            sessionId = sessionId,
                            exerciseId = block.exerciseId,
                            exerciseName = block.name,
                            setNumber = row.setNumber,
                            weightKg = weight,
                            reps = reps,
                            completedAt = System.currentTimeMillis(),
                        ),
                    )
                    // The typed weight is rewritten in its formatted form together with the new
                    // log id.
                    updateRow(b, s) { it.copy(logId = id, weight = formatWeight(weight)) }
                    // Rest starts only after a new set is saved, never when a save is undone.
                    if (block.restSeconds > 0) startRest(block.restSeconds)
                }
            } finally {
                // Runs after every path, including the early returns for invalid input, so the row
                // can be toggled again.
                saving.remove(key)
            }
        }
    }

    /**
     * The new row copies the last row's weight and reps text. In an empty block the new row is set
     * 1 with blank fields.
     */
    fun addSet(b: Int) = updateBlock(b) { block ->
        val last = block.sets.lastOrNull()
        val next = SetRow(
            setNumber = (last?.setNumber ?: 0) + 1,
            weight = last?.weight.orEmpty(),
            reps = last?.reps.orEmpty(),
        )
        block.copy(sets = block.sets + next)
    }

    fun removeSet(b: Int) = updateBlock(b) { block ->
        val last = block.sets.lastOrNull()
        // The block is left unchanged when its last row is done or when it is the only row.
        if (last == null || last.done || block.sets.size <= 1) block
        else block.copy(sets = block.sets.dropLast(1))
    }

    // ---- descanso ---------------------------------------------------------

    fun startRest(seconds: Int) {
        // Any earlier countdown is dropped, and restTotal is set to the new length.
        restJob?.cancel()
        _ui.update {
            it.copy(restEndsAt = System.currentTimeMillis() + seconds * 1000L, restTotal = seconds)
        }
        restJob = viewModelScope.launch {
            // restEndsAt is read again on every pass, so addRest extends the wait while it runs.
            // If restEndsAt becomes null, the loop stops without sending restFinished. Each wait
            // lasts at most 250 ms.
            while (true) {
                val end = _ui.value.restEndsAt ?: return@launch
                val remaining = end - System.currentTimeMillis()
                if (remaining <= 0) break
                delay(remaining.coerceAtMost(250L))
            }
            _ui.update { it.copy(restEndsAt = null) }
            _restFinished.tryEmit(Unit)
        }
    }

    fun addRest(seconds: Int) {
        _ui.update {
            val end = it.restEndsAt
            // Does nothing when no rest is running. Adding 30 s moves the end 30 000 ms later and
            // adds 30 to restTotal.
            if (end == null) it else it.copy(restEndsAt = end + seconds * 1000L, restTotal = it.restTotal + seconds)
        }
    }

    fun skipRest() {
        // Skipping a rest never sends restFinished.
        restJob?.cancel()
        _ui.update { it.copy(restEndsAt = null) }
    }

    // ---- encerrar / descartar --------------------------------------------

    fun finish(onDone: (sessionId: Long?) -> Unit) {
        restJob?.cancel()
        viewModelScope.launch {
            val kept = repo.finishSession(sessionId)
            // The callback receives the id only if finishSession reports that the session was
            // kept, and null otherwise.
            onDone(if (kept) sessionId else null)
        }
    }

    fun discard(onDone: () -> Unit) {
        restJob?.cancel()
        viewModelScope.launch {
            // The callback runs only after the delete has completed.
            dao.deleteSession(sessionId)
            onDone()
        }
    }
}
