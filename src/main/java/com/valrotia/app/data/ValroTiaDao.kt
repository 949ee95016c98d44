/*
 * Declares the Room queries behind the exercise library, the routines with their ordered
 * exercises, the workout sessions and their logged sets. Flow-returning methods re-emit whenever
 * the tables they read change. Suspend variants give one-shot reads, several of which the
 * repository runs inside its transactions. Aggregate queries build summary rows directly in SQL,
 * so callers never total sets themselves.
 */
package com.valrotia.app.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface ValroTiaDao {
    // --- Exercícios (biblioteca) ---
    @Query("SELECT * FROM exercises ORDER BY muscleGroup, name")
    fun observeExercises(): Flow<List<Exercise>>

    @Query("SELECT * FROM exercises WHERE id = :id")
    fun observeExercise(id: Long): Flow<Exercise?>

    @Query("SELECT * FROM exercises WHERE id = :id")
    suspend fun getExercise(id: Long): Exercise?

    @Insert
    suspend fun insertExercise(exercise: Exercise): Long

    @Delete
    suspend fun deleteExercise(exercise: Exercise)

    // --- Treinos (rotinas) e sua composição ordenada ---
    @Query("SELECT * FROM workouts WHERE id = :id")
    fun observeWorkout(id: Long): Flow<Workout?>

    @Query("SELECT * FROM workouts WHERE id = :id")
    suspend fun getWorkout(id: Long): Workout?

    @Query(
        """
        SELECT w.id, w.name,
               (SELECT COUNT(*) FROM workout_exercises we WHERE we.workoutId = w.id) AS exerciseCount,
               (SELECT COUNT(*) FROM sessions s WHERE s.workoutId = w.id) AS sessionCount,
               (SELECT MAX(s.finishedAt) FROM sessions s WHERE s.workoutId = w.id) AS lastFinishedAt
        FROM workouts w
        ORDER BY w.name
        """,
    )
    /**
     * Correlated subqueries keep the three figures independent, since joining both tables would
     * multiply rows. lastFinishedAt is null when no session has finished, and sessionCount also
     * includes a session still running.
     */
    fun observeWorkoutSummaries(): Flow<List<WorkoutSummary>>

    @Query(
        """
        SELECT we.workoutId, e.muscleGroup,
               COUNT(*) AS exerciseCount, SUM(we.isPriority) AS priorityCount
        FROM workout_exercises we
        JOIN exercises e ON e.id = we.exerciseId
        GROUP BY we.workoutId, e.muscleGroup
        ORDER BY we.workoutId, MIN(we.position)
        """,
    )
    /**
     * Returns one row per routine and muscle group, ordered by the group's first position in the
     * routine. For example, chest(0), back(1), chest(2) yields chest first with exerciseCount 2,
     * then back. priorityCount sums the stored 0/1 flag.
     */
    fun observeWorkoutMuscleGroups(): Flow<List<WorkoutMuscleGroup>>

    @Insert
    suspend fun insertWorkout(workout: Workout): Long

    @Update
    suspend fun updateWorkout(workout: Workout)

    @Query("DELETE FROM workouts WHERE id = :id")
    suspend fun deleteWorkout(id: Long)

    @Query(
        """
        SELECT we.*, e.name AS exerciseName, e.muscleGroup AS muscleGroup, e.imageKey AS imageKey
        FROM workout_exercises we
        JOIN exercises e ON e.id = we.exerciseId
        WHERE we.workoutId = :workoutId
        ORDER BY we.position
        """,
    )
    /**
     * The aliases give the joined exercise columns the names the result type reads.
     */
    fun observeWorkoutExercises(workoutId: Long): Flow<List<WorkoutExerciseWithExercise>>

    @Query(
        """
        SELECT we.*, e.name AS exerciseName, e.muscleGroup AS muscleGroup, e.imageKey AS imageKey
        FROM workout_exercises we
        JOIN exercises e ON e.id = we.exerciseId
        WHERE we.workoutId = :workoutId
        ORDER BY we.position
        """,
    )
    suspend fun getWorkoutExercises(workoutId: Long): List<WorkoutExerciseWithExercise>

    /**
     * Returns -1 for an empty routine, so the next appended item gets position 0.
     */
    @Query("SELECT COALESCE(MAX(position), -1) FROM workout_exercises WHERE workoutId = :workoutId")
    suspend fun maxPosition(workoutId: Long): Int

    @Insert
    suspend fun insertWorkoutExercise(item: WorkoutExercise): Long

    @Update
    suspend fun updateWorkoutExercise(item: WorkoutExercise)

    @Update
    suspend fun updateWorkoutExercises(items: List<WorkoutExercise>)

    @Delete
    suspend fun deleteWorkoutExercise(item: WorkoutExercise)

    // --- Sessões ---
    @Query("SELECT * FROM sessions WHERE finishedAt IS NULL ORDER BY startedAt DESC")
    fun observeActiveSession(): Flow<WorkoutSession?>

    @Query("SELECT * FROM sessions WHERE id = :id")
    fun observeSession(id: Long): Flow<WorkoutSession?>

    @Query("SELECT * FROM sessions WHERE id = :id")
    suspend fun getSession(id: Long): WorkoutSession?

    @Query("SELECT id FROM sessions WHERE finishedAt IS NULL")
    suspend fun activeSessionIds(): List<Long>

    /**
     * Only finished sessions appear. The LEFT JOIN keeps sessions with no sets, where COUNT(l.id)
     * is 0 and volume falls back to 0. Three sets of 50 kg × 10 give setCount 3 and volume 1500.
     */
    @Query(
        """
        SELECT s.id, s.workoutId, s.workoutName, s.startedAt, s.finishedAt,
               COUNT(l.id) AS setCount, COUNT(DISTINCT l.exerciseId) AS exerciseCount,
               COALESCE(SUM(l.weightKg * l.reps), 0) AS volume
        FROM sessions s
        LEFT JOIN set_logs l ON l.sessionId = s.id
        WHERE s.finishedAt IS NOT NULL
        GROUP BY s.id
        ORDER BY s.startedAt DESC
        """,
    )
    fun observeSessionSummaries(): Flow<List<SessionSummary>>

    @Insert
    suspend fun insertSession(session: WorkoutSession): Long

    /**
     * A non-null finishedAt is what every finished-only query here filters on.
     */
    @Query("UPDATE sessions SET finishedAt = :finishedAt WHERE id = :id")
    suspend fun setFinished(id: Long, finishedAt: Long)

    @Query("DELETE FROM sessions WHERE id = :id")
    suspend fun deleteSession(id: Long)

    // --- Logs de séries ---
    @Query("SELECT * FROM set_logs WHERE sessionId = :sessionId ORDER BY id")
    fun observeLogs(sessionId: Long): Flow<List<SetLog>>

    @Query("SELECT * FROM set_logs WHERE sessionId = :sessionId ORDER BY id")
    suspend fun getLogs(sessionId: Long): List<SetLog>

    /**
     * The repository uses this count to decide whether finishing keeps or discards a session.
     */
    @Query("SELECT COUNT(*) FROM set_logs WHERE sessionId = :sessionId")
    suspend fun countLogs(sessionId: Long): Int

    @Insert
    suspend fun insertLog(log: SetLog): Long

    @Query("DELETE FROM set_logs WHERE id = :id")
    suspend fun deleteLog(id: Long)

    // --- Consultas derivadas ---
    // "Anterior": séries de sessões finalizadas (mais recente primeiro) em que o exercício apareceu.
    @Query(
        """
        SELECT l.*
        FROM set_logs l
        JOIN sessions s ON s.id = l.sessionId
        WHERE l.exerciseId = :exerciseId AND s.finishedAt IS NOT NULL AND l.sessionId <> :excludeSessionId
        ORDER BY s.finishedAt DESC, l.id
        """,
    )
    /**
     * Excludes the given session so a running one never lists its own sets. Within each earlier
     * session, sets keep id order.
     */
    suspend fun previousLogs(exerciseId: Long, excludeSessionId: Long): List<SetLog>

    // Progressão: melhor feito (peso/reps) por data de treino, mais recente primeiro.
    @Query(
        """
        SELECT s.id AS sessionId, s.finishedAt AS date, MAX(l.weightKg) AS maxWeight,
               SUM(l.weightKg * l.reps) AS volume, MAX(l.reps) AS bestReps
        FROM set_logs l
        JOIN sessions s ON s.id = l.sessionId
        WHERE l.exerciseId = :exerciseId AND s.finishedAt IS NOT NULL
        GROUP BY s.id
        ORDER BY s.finishedAt DESC
        """,
    )
    /**
     * One point per finished session. maxWeight and bestReps are taken separately, so they can come
     * from different sets: 100 kg × 5 and 80 kg × 10 give 100 and 10. volume sums weight × reps.
     */
    fun observeProgress(exerciseId: Long): Flow<List<ProgressPoint>>
}
