package com.valrotia.app.data

import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import com.valrotia.app.ValroTiaApp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The data layer's rules (issue 3): the 1→2 migration, the repository's writes and the delete rules. */
@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    private val app = ApplicationProvider.getApplicationContext<ValroTiaApp>()
    private val repo get() = app.repository
    private val dao get() = repo.dao

    private suspend fun workout(name: String) = dao.insertWorkout(Workout(name = name))
    private suspend fun log(sessionId: Long, exerciseId: Long = 1, name: String = "Supino reto com barra") =
        dao.insertLog(SetLog(sessionId = sessionId, exerciseId = exerciseId, exerciseName = name,
            setNumber = 1, weightKg = 50.0, reps = 10, completedAt = 1L))

    @Test
    fun version1DatabaseMigratesWithSeedImageKeysOnly() {
        val file = app.getDatabasePath("valrotia.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            listOf(
                "CREATE TABLE `exercises` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `muscleGroup` TEXT NOT NULL, `isCustom` INTEGER NOT NULL)",
                "CREATE TABLE `workouts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `notes` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)",
                "CREATE TABLE `workout_exercises` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `workoutId` INTEGER NOT NULL, `exerciseId` INTEGER NOT NULL, `position` INTEGER NOT NULL, `sets` INTEGER NOT NULL, `reps` TEXT NOT NULL, `weightKg` REAL, `restSeconds` INTEGER NOT NULL, `notes` TEXT NOT NULL, `isPriority` INTEGER NOT NULL, FOREIGN KEY(`workoutId`) REFERENCES `workouts`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`exerciseId`) REFERENCES `exercises`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
                "CREATE INDEX `index_workout_exercises_workoutId` ON `workout_exercises` (`workoutId`)",
                "CREATE INDEX `index_workout_exercises_exerciseId` ON `workout_exercises` (`exerciseId`)",
                "CREATE TABLE `sessions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `workoutId` INTEGER, `workoutName` TEXT NOT NULL, `startedAt` INTEGER NOT NULL, `finishedAt` INTEGER)",
                "CREATE TABLE `set_logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sessionId` INTEGER NOT NULL, `exerciseId` INTEGER NOT NULL, `exerciseName` TEXT NOT NULL, `setNumber` INTEGER NOT NULL, `weightKg` REAL NOT NULL, `reps` INTEGER NOT NULL, `completedAt` INTEGER NOT NULL, `failed` INTEGER NOT NULL, FOREIGN KEY(`sessionId`) REFERENCES `sessions`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
                "CREATE INDEX `index_set_logs_sessionId` ON `set_logs` (`sessionId`)",
                "INSERT INTO exercises (name, muscleGroup, isCustom) VALUES ('Supino reto com barra', 'Peito', 0), ('Supino reto com barra', 'Peito', 1)",
            ).forEach(db::execSQL)
            db.version = 1
        }
        val rows = runBlocking { dao.observeExercises().first() }.sortedBy { it.id }
        assertEquals(2, rows.size)
        assertEquals("Barbell_Bench_Press_-_Medium_Grip", rows[0].imageKey)
        assertNull(rows[1].imageKey)
    }

    @Test
    fun addAppendsAndMoveRewritesTheOrder() = runBlocking {
        val w = workout("A")
        (1L..3L).forEach { repo.addExerciseToWorkout(w, it) }
        val other = workout("B")
        repo.addExerciseToWorkout(other, 4)
        assertEquals(0, dao.maxPosition(other))
        val items = dao.getWorkoutExercises(w).map { it.item }
        assertEquals(listOf(0, 1, 2), items.map { it.position })
        repo.moveWorkoutExercise(items, 0, 3) // out of range: nothing changes
        repo.moveWorkoutExercise(items, 0, 2)
        val moved = dao.getWorkoutExercises(w).map { it.item }
        assertEquals(listOf(2L, 3L, 1L), moved.map { it.exerciseId })
        assertEquals(listOf(0, 1, 2), moved.map { it.position })
    }

    @Test
    fun startClosesTheOpenSessionAndFinishDropsEmptyOnes() = runBlocking {
        val w = workout("A")
        val s1 = repo.startSession(w)
        log(s1)
        val s2 = repo.startSession(w)
        assertNotNull(dao.getSession(s1)!!.finishedAt)
        assertNull(dao.getSession(s2)!!.finishedAt)
        val s3 = repo.startSession(w)
        assertNull(dao.getSession(s2))
        assertEquals(listOf(s3), dao.activeSessionIds())
        log(s3)
        assertTrue(repo.finishSession(s3))
        assertNotNull(dao.getSession(s3)!!.finishedAt)
        val s4 = repo.startSession(w)
        assertFalse(repo.finishSession(s4))
        assertNull(dao.getSession(s4))
    }

    @Test
    fun deletesKeepTheScreensPromises() = runBlocking {
        val w = workout("A")
        repo.addExerciseToWorkout(w, 1)
        val custom = Exercise(id = dao.insertExercise(Exercise(name = "Meu", muscleGroup = "Peito", isCustom = true)),
            name = "Meu", muscleGroup = "Peito", isCustom = true)
        val kept = repo.startSession(w)
        log(kept)
        log(kept, custom.id, custom.name)
        repo.finishSession(kept)
        val dropped = repo.startSession(w)
        log(dropped)
        // Deleting a session deletes its sets.
        dao.deleteSession(dropped)
        assertEquals(0, dao.countLogs(dropped))
        // Deleting a workout deletes its plan items; its finished sessions stay.
        dao.deleteWorkout(w)
        assertEquals(-1, dao.maxPosition(w))
        assertEquals(listOf(kept), dao.observeSessionSummaries().first().map { it.id })
        // Deleting a custom exercise leaves its logged sets and takes it out of the plans.
        val plan = workout("B")
        listOf(1L, custom.id).forEach { repo.addExerciseToWorkout(plan, it) }
        val planCount = suspend { dao.observeWorkoutSummaries().first().single { it.id == plan }.exerciseCount }
        assertEquals(2, planCount())
        dao.deleteExercise(custom)
        assertNull(dao.getExercise(custom.id))
        assertEquals(2, dao.countLogs(kept))
        assertEquals(1, planCount())
    }
}
