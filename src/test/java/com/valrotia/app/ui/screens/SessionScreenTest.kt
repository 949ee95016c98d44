/*
 * Drives one live workout session end to end through MainActivity under Robolectric. It first
 * writes a two-exercise plan and one finished earlier session straight through the repository and
 * DAO, then starts the workout from the list. It then checks set logging, refused input, prefill,
 * rest timing, unmarking, the vibrator and finishing against both the screen and the database. The
 * semantics helpers return booleans instead of asserting, so waitFor can poll them. Steps depend
 * on order: the session id exists only after the start click, and each block relies on the state
 * the previous one left.
 */
package com.valrotia.app.ui.screens

import android.os.Vibrator
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.valrotia.app.MainActivity
import com.valrotia.app.ValroTiaApp
import com.valrotia.app.data.SetLog
import com.valrotia.app.data.Workout
import com.valrotia.app.data.WorkoutSession
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SessionScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * True when at least one node matches; unlike an assertion it does not throw, so it can be
     * polled or negated.
     */
    private fun has(m: SemanticsMatcher) = rule.onAllNodes(m).fetchSemanticsNodes().isNotEmpty()
    private fun text(t: String) = has(hasText(t))
    /**
     * Kotlin's Regex.matches needs the whole text to match, so "0:0\\d" accepts "0:07" but not
     * "0:10"; a node without text yields an empty list and never matches.
     */
    private fun clock(r: String) = has(SemanticsMatcher(r) { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { Regex(r).matches(it.text) } })
    /**
     * Each poll advances the shadow main looper by 100 ms before checking, so posted callbacks and
     * timers make progress; it gives up after 5 s.
     */
    private fun waitFor(cond: () -> Boolean) = rule.waitUntil(5_000) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); cond() }
    /**
     * Reads keepScreenOn from the first child of the first child of android.R.id.content; if
     * either level is missing, the cast or the !! throws.
     */
    private fun keepsScreenOn() =
        (rule.activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0).keepScreenOn

    @Test
    fun aLiveSessionLogsSetsRestsAndFinishesIntoItsDetail() {
        val repo = (rule.activity.application as ValroTiaApp).repository
        val dao = repo.dao
        // List destructuring needs at least two seeded exercises, otherwise component2 throws.
        val (bench, fly) = runBlocking { dao.observeExercises().first() }
        runBlocking {
            val w = dao.insertWorkout(Workout(name = "Peito A"))
            repo.addExerciseToWorkout(w, bench.id)
            repo.addExerciseToWorkout(w, fly.id)
            val (b, f) = dao.getWorkoutExercises(w).map { it.item }
            // A one-second rest lets the rest run out within one waitFor, and these values produce
            // the "Meta: 1 × 10 · 20 kg · 1s" line that the test waits for.
            dao.updateWorkoutExercise(b.copy(sets = 1, reps = "10", weightKg = 20.0, restSeconds = 1))
            dao.updateWorkoutExercise(f.copy(sets = 1))
            // A finished session with one logged set of 12.5 × 9 for the second exercise, which
            // that exercise's row is expected to prefill from.
            val old = dao.insertSession(WorkoutSession(workoutId = w, workoutName = "Peito A", startedAt = 1, finishedAt = 2))
            dao.insertLog(SetLog(sessionId = old, exerciseId = fly.id, exerciseName = fly.name, setNumber = 1, weightKg = 12.5, reps = 9, completedAt = 2))
        }
        waitFor { text("Peito A") }
        rule.onNodeWithContentDescription("Começar treino").performClick()
        waitFor { text("Meta: 1 × 10 · 20 kg · 1s") }
        // single() fails unless the start click left exactly one active session.
        val sessionId = runBlocking { dao.activeSessionIds().single() }
        assertTrue(clock("0:0\\d"))
        assertTrue(keepsScreenOn())

        // Planned exercise: plan values; typed weight "abc" is refused, then weight and reps typed.
        rule.onNodeWithText("20").performTextReplacement("abc")
        rule.onAllNodesWithContentDescription("Marcar série como feita").onFirst().performClick()
        waitFor { text("Carga inválida na série 1") }
        rule.onNodeWithText("abc").performTextReplacement("25")
        rule.onNodeWithText("10").performTextReplacement("12")
        // Re-queried on each call because the node list changes after every click; clicking [1]
        // and then [0] adds a set and removes it again, leaving one set.
        val setButtons = { rule.onAllNodes(hasText("Série") and hasClickAction()) }
        setButtons()[1].performClick()
        waitFor { text("2") }
        setButtons()[0].performClick()
        waitFor { !text("2") }

        // Second exercise: prefilled from the previous session; done starts its 90 s rest.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("12.5 × 9"))
        rule.onNodeWithText("12.5").assertExists()
        rule.onNodeWithText("9").assertExists()
        rule.onAllNodesWithContentDescription("Marcar série como feita")[1].performClick()
        waitFor { text("DESCANSO") }
        // A 90 s rest read just after it starts, so 1:25–1:35 tolerates a few seconds either way.
        assertTrue(clock("1:(2[5-9]|3[0-5])"))
        rule.onNodeWithText("+15s").performClick()
        // Advancing the Compose clock lets the +15s take effect; 90 + 15 = 105 s is 1:45, inside
        // the 1:40–1:50 window.
        rule.mainClock.advanceTimeBy(300)
        assertTrue(clock("1:(4[0-9]|50)"))
        rule.onNodeWithText("Pular").performClick()
        waitFor { !text("DESCANSO") }
        rule.onNodeWithContentDescription("Desmarcar série").performClick()
        // Unmarking deletes the saved log, so the session's count falls back to zero.
        waitFor { runBlocking { dao.countLogs(sessionId) } == 0 }

        // Back to the first: done saves the typed values, its 1 s rest runs out and buzzes.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Meta: 1 × 10 · 20 kg · 1s"))
        rule.onAllNodesWithContentDescription("Marcar série como feita").onFirst().performClick()
        waitFor { text("DESCANSO") }
        // The log holds the typed 25 kg × 12, not the plan's 20 × 10, and the unmarked second set
        // adds no row.
        assertEquals(listOf(25.0 to 12), runBlocking { dao.getLogs(sessionId).map { it.weightKg to it.reps } })
        waitFor { !text("DESCANSO") }
        // The shadow vibrator records the duration of the last vibrate call.
        assertEquals(400L, shadowOf(rule.activity.getSystemService(Vibrator::class.java)).milliseconds)

        rule.onNodeWithText("Finalizar").performClick()
        waitFor { text("Ainda há 1 série(s) não marcada(s). Elas não serão salvas.") }
        // Restricted to the dialog because the top bar has a button with the same text.
        rule.onNode(hasText("Finalizar") and hasAnyAncestor(isDialog())).performClick()
        waitFor { text("Registro de treino") }
        assertTrue(runBlocking { dao.getSession(sessionId)!!.finishedAt != null })
        // Once the session has finished, the screen-on flag is cleared again.
        assertFalse(keepsScreenOn())
    }
}
