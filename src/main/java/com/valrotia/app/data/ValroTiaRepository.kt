/*
 * Wraps the DAO with multi-step writes, most of them run atomically through a Room transaction:
 * appending to a routine, reordering it, and opening or closing sessions. Screens read through the
 * exposed dao.
 */
package com.valrotia.app.data

import androidx.room.withTransaction

// Operações atômicas espalhadas entre DAO e entidade ficam aqui, via RoomDatabase.withTransaction.
class ValroTiaRepository(private val db: AppDatabase) {

    val dao: ValroTiaDao = db.dao()

    // Inclui o exercício no fim da rotina.
    suspend fun addExerciseToWorkout(workoutId: Long, exerciseId: Long) {
        db.withTransaction {
            // Reading the max and inserting in one transaction keeps two concurrent adds from
            // getting the same position.
            val position = dao.maxPosition(workoutId) + 1
            dao.insertWorkoutExercise(
                WorkoutExercise(workoutId = workoutId, exerciseId = exerciseId, position = position),
            )
        }
    }

    // Move o item de from para to e regrava a ordem inteira.
    suspend fun moveWorkoutExercise(items: List<WorkoutExercise>, from: Int, to: Int) {
        if (from !in items.indices || to !in items.indices) return
        // For example, A, B, C with from 0 and to 2 become B, C, A, written back with positions 0,
        // 1 and 2.
        val moved = items.toMutableList().apply { add(to, removeAt(from)) }
        dao.updateWorkoutExercises(moved.mapIndexed { index, item -> item.copy(position = index) })
    }

    // Só um treino em andamento por vez: encerra as sessões abertas antes de abrir a nova.
    suspend fun startSession(workoutId: Long): Long = db.withTransaction {
        // finishSession joins this transaction, so if the workout lookup then throws, those
        // finishes roll back too.
        dao.activeSessionIds().forEach { finishSession(it) }
        val workout = requireNotNull(dao.getWorkout(workoutId)) { "Treino $workoutId não existe" }
        dao.insertSession(
            WorkoutSession(
                workoutId = workoutId,
                workoutName = workout.name,
                startedAt = System.currentTimeMillis(),
            ),
        )
    }

    // Finaliza o treino; se nenhuma série foi registrada, descarta a sessão inteira.
    suspend fun finishSession(sessionId: Long): Boolean = db.withTransaction {
        // Returns false when the empty session was deleted and true when it was stamped finished.
        if (dao.countLogs(sessionId) == 0) {
            dao.deleteSession(sessionId)
            false
        } else {
            dao.setFinished(sessionId, System.currentTimeMillis())
            true
        }
    }
}
