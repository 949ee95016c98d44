package com.valrotia.app.ui.screens

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.valrotia.app.MainActivity
import com.valrotia.app.ValroTiaApp
import com.valrotia.app.data.Exercise
import com.valrotia.app.data.SetLog
import com.valrotia.app.data.WorkoutSession
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date

// Tall enough for the header and all three cards.
@Config(qualifiers = "h800dp")
@RunWith(RobolectricTestRunner::class)
class HistoryScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun text(t: String) = rule.onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(cond: () -> Boolean) = rule.waitUntil(5_000, cond)
    private fun date(pattern: String, t: Long) = SimpleDateFormat(pattern).format(Date(t))

    @Test
    fun historyListsFinishedSessionsAndTheDetailShowsStatsOpensProgressAndDeletes() {
        val dao = (rule.activity.application as ValroTiaApp).repository.dao
        val (bench, fly) = runBlocking { dao.observeExercises().first() }
        val now = System.currentTimeMillis()
        val (newest, middle, old) = listOf(now + 60_000, now + 30_000, now - 8 * 86_400_000L)
        fun seed(name: String, at: Long, vararg sets: Triple<Exercise, Double, Int>) = runBlocking {
            dao.insertSession(WorkoutSession(workoutId = 1, workoutName = name, startedAt = at, finishedAt = at + 1)).also { id ->
                sets.forEachIndexed { i, (ex, kg, reps) ->
                    dao.insertLog(SetLog(sessionId = id, exerciseId = ex.id, exerciseName = ex.name, setNumber = i + 1, weightKg = kg, reps = reps, completedAt = at))
                }
            }
        }
        seed("Costas", middle, Triple(bench, 50.0, 5))
        seed("Pernas", old, Triple(bench, 40.0, 8), Triple(bench, 40.0, 8))
        val peito = seed("Peito", newest, Triple(bench, 20.0, 10), Triple(bench, 22.5, 8), Triple(fly, 0.0, 15))

        rule.onNodeWithText("Histórico").performClick()
        waitFor { text("Pernas") }
        val texts = rule.onAllNodes(hasText("", substring = true), useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
        val card = { at: Long, name: String, sets: Int -> listOf(date("dd/MM", at), date("HH:mm", at), name, "$sets séries") }
        val expected = listOf("2 REGISTROS ESTA SEMANA", "3", "TOTAL") + card(newest, "Peito", 3) + card(middle, "Costas", 1) + card(old, "Pernas", 2)
        assertTrue("$texts", Collections.indexOfSubList(texts, expected) >= 0)

        rule.onNodeWithText("Peito").performClick()
        waitFor { text("Registro de treino") }
        rule.onNodeWithText(date("dd/MM/yyyy HH:mm", newest)).assertExists()
        listOf("EXERCÍCIOS" to "2", "SÉRIES" to "3", "VOLUME" to "380")
            .forEach { (label, value) -> rule.onNode(hasText(value) and hasAnySibling(hasText(label))).assertExists() }
        listOf(bench.name, "20 × 10", "22.5 × 8", fly.name, "0 × 15").forEach { rule.onNodeWithText(it).assertExists() }

        rule.onAllNodesWithText("Progresso").onFirst().performClick()
        waitFor { text("Carga máxima") }
        rule.onNodeWithText("22.5 kg").assertExists()
        rule.onNodeWithContentDescription("Voltar").performClick()
        waitFor { text("Registro de treino") }

        rule.onNodeWithContentDescription("Excluir").performClick()
        rule.onNode(hasText("Excluir") and hasAnyAncestor(isDialog())).performClick()
        waitFor { text("1 REGISTROS ESTA SEMANA") }
        assertFalse(text("Peito"))
        runBlocking { assertNull(dao.getSession(peito)); assertEquals(0, dao.countLogs(peito)) }
    }
}
