/*
 * Tests SessionViewModel directly against the app's real repository under Robolectric, with no UI.
 * The helpers insert a workout with its plan and a session in one call, add set logs, and build a
 * view model, then block until it stops loading. The tests cover where each set row's starting
 * values come from, the messages that bad input produces, and what finish and discard leave in the
 * database.
 */
package com.valrotia.app.ui.screens

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.valrotia.app.ValroTiaApp
import com.valrotia.app.data.SetLog
import com.valrotia.app.data.Workout
import com.valrotia.app.data.WorkoutExercise
import com.valrotia.app.data.WorkoutSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SessionViewModelTest {
    private val repo = ApplicationProvider.getApplicationContext<ValroTiaApp>().repository
    private val dao = repo.dao
    /**
     * Seeded exercises, read once per test instance; plan indexes into this list, so it needs at
     * least three entries.
     */
    private val ex = runBlocking { dao.observeExercises().first() }

    private fun await(cond: () -> Boolean) {
        // Up to 500 polls, each draining the main looper and sleeping 10 ms, before failing.
        repeat(500) { if (cond()) return; shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        throw AssertionError("timed out")
    }

    /** A session of a new workout with this plan; returns its id. */
    private fun session(vararg plan: WorkoutExercise, at: Long = 5_000, finishedAt: Long? = null) = runBlocking {
        val w = dao.insertWorkout(Workout(name = "Peito"))
        // Overwrites workoutId and sets position from the vararg order, starting at 0.
        plan.forEachIndexed { i, p -> dao.insertWorkoutExercise(p.copy(workoutId = w, position = i)) }
        dao.insertSession(WorkoutSession(workoutId = w, workoutName = "Peito", startedAt = at, finishedAt = finishedAt))
    }

    private fun log(session: Long, set: Int, kg: Double, reps: Int) = runBlocking {
        dao.insertLog(SetLog(sessionId = session, exerciseId = ex[0].id, exerciseName = "x", setNumber = set, weightKg = kg, reps = reps, completedAt = 0))
    }
    private fun plan(i: Int, sets: Int, reps: String = "8-12", kg: Double? = null) =
        WorkoutExercise(workoutId = 0, exerciseId = ex[i].id, position = 0, sets = sets, reps = reps, weightKg = kg)

    /**
     * Blocks until the first load has finished, so ui.value is settled when tests read it.
     */
    private fun loaded(sessionId: Long) = SessionViewModel(repo, sessionId).also { vm -> await { !vm.ui.value.loading } }

    @Test
    fun rowsPrefillFromLoggedThenPreviousSessionThenPlan() {
        val older = session(finishedAt = 2_000, at = 1_000)
        (1..3).forEach { log(older, it, 30.0, 12) }
        // Finishes later than older, so its logs, not older's 30 × 12, supply the previous values.
        val previous = session(finishedAt = 4_000, at = 3_000)
        log(previous, 1, 40.0, 6); log(previous, 2, 42.5, 5)
        val current = session(plan(0, 3), plan(1, 1, "10-12", 30.0), plan(2, 1, "AMRAP"))
        log(current, 1, 50.0, 3)

        val rows = loaded(current).ui.value.blocks.map { b -> b.sets.map { listOf(it.weight, it.reps, it.previous) } }
        // Set 1 takes the 50 × 3 already logged in this session and hints the previous set 1 of 40
        // × 6. Set 2 takes the previous set 2 of 42.5 × 5. Set 3 has no previous set 3, so it
        // repeats 42.5 × 5 with no hint. Whole weights show without ".0".
        assertEquals(listOf(listOf("50", "3", "40 × 6"), listOf("42.5", "5", "42.5 × 5"), listOf("42.5", "5", null)), rows[0])
        // With no history the row falls back to the plan: reps "10-12" gives "10" and 30.0 kg
        // gives "30".
        assertEquals(listOf(listOf("30", "10", null)), rows[1])
        // A rep target of "AMRAP" and no planned weight both leave the fields empty.
        assertEquals(listOf(listOf("", "", null)), rows[2])
        assertTrue(loaded(999).ui.value.missing)
    }

    @Test
    fun invalidRepsOrWeightSaysSoAndSavesNothing() {
        val id = session(plan(0, 1, "AMRAP"))
        val vm = loaded(id)
        val messages = mutableListOf<String>()
        // An Unconfined collector appends each message as soon as it is emitted.
        CoroutineScope(Dispatchers.Unconfined).launch { vm.messages.collect { messages += it } }

        vm.toggleDone(0, 0)
        await { messages.size == 1 }
        vm.setReps(0, 0, "8")
        vm.setWeight(0, 0, "abc")
        vm.toggleDone(0, 0)
        await { messages.size == 2 }
        assertEquals(listOf("Informe as repetições da série 1", "Carga inválida na série 1"), messages)
        // Neither refused toggle wrote a log.
        assertEquals(0, runBlocking { dao.countLogs(id) })
    }

    @Test
    fun finishKeepsASessionWithSetsAndDropsOneWithoutWhileDiscardDeletesIt() {
        val withSets = session().also { log(it, 1, 20.0, 10) }
        val empty = session()
        val discarded = session().also { log(it, 1, 20.0, 10) }
        val results = mutableMapOf<String, Long?>()

        // finish hands over the session id when logs exist and null when there are none; discard's
        // callback takes no argument, so 0 marks that it ran.
        loaded(withSets).finish { results["sets"] = it }
        loaded(empty).finish { results["empty"] = it }
        loaded(discarded).discard { results["discard"] = 0 }
        await { results.size == 3 }
        assertEquals(mapOf("sets" to withSets, "empty" to null, "discard" to 0L), results)
        runBlocking {
            assertNotNull(dao.getSession(withSets)!!.finishedAt)
            // The session finished without logs is deleted, not kept.
            assertNull(dao.getSession(empty))
            assertNull(dao.getSession(discarded))
            assertEquals(0, dao.countLogs(discarded))
        }
    }
}
