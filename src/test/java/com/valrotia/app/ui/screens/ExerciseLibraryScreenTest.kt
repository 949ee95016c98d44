package com.valrotia.app.ui.screens

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.valrotia.app.MainActivity
import com.valrotia.app.ValroTiaApp
import com.valrotia.app.data.SetLog
import com.valrotia.app.data.Workout
import com.valrotia.app.data.WorkoutSession
import java.util.Calendar
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Issue 9: the exercise library, the progress of an exercise and the editor's picker. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class ExerciseLibraryScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val dao get() = (rule.activity.application as ValroTiaApp).repository.dao
    private fun exercises() = runBlocking { dao.observeExercises().first() }

    private fun waitFor(text: String) =
        rule.waitUntil(5_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Waits for the exercise names on screen to be [expected], then asserts them. */
    private fun assertShown(expected: Set<String>) {
        fun shown(): Set<String> {
            val names = exercises().map { it.name }.toSet()
            return rule.onAllNodes(hasText("", substring = true), useUnmergedTree = true).fetchSemanticsNodes()
                .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
                .filter { it in names }.toSet()
        }
        runCatching { rule.waitUntil(5_000) { shown() == expected } }
        assertEquals(expected, shown())
    }

    private fun openLibraryAndSearch(query: String) {
        rule.onNodeWithText("Exercícios").performClick()
        waitFor("Buscar")
        rule.onNodeWithText("Buscar").performTextInput(query)
    }

    @Test
    fun librarySearchesFiltersAddsAndDeletes() {
        val all = exercises()
        openLibraryAndSearch("supino")
        assertShown(all.filter { it.name.startsWith("Supino") }.map { it.name }.toSet().also { assertEquals(6, it.size) })
        rule.onNodeWithText("Buscar").performTextReplacement("triceps")
        assertShown(all.filter { it.name.startsWith("Tríceps") }.map { it.name }.toSet().also { assertEquals(5, it.size) })
        rule.onNodeWithText("Buscar").performTextClearance()
        rule.onAllNodesWithText("Panturrilha").onFirst().performScrollTo().performClick()
        assertShown(all.filter { it.muscleGroup == "Panturrilha" }.map { it.name }.toSet())
        rule.onNodeWithText("Todos").performScrollTo().performClick()

        rule.onNodeWithContentDescription("Novo exercício").performClick()
        rule.onNodeWithText("Adicionar").assertIsNotEnabled()
        rule.onNodeWithText("Nome").performTextInput("  ")
        rule.onNodeWithText("Adicionar").assertIsNotEnabled()
        rule.onNodeWithText("Nome").performTextInput("Rosca Teste")
        rule.onNodeWithText("Adicionar").assertIsEnabled().performClick()
        rule.onNodeWithText("Buscar").performTextInput("rosca teste")
        assertShown(setOf("Rosca Teste"))

        rule.onNodeWithContentDescription("Excluir exercício").performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Rosca Teste").fetchSemanticsNodes().isEmpty() }
        assertTrue(exercises().none { it.name.contains("Rosca Teste") })
    }

    @Test
    fun progressListsFinishedSessionsPerMetric() {
        val ex = exercises().first { it.name == "Supino reto com barra" }
        fun march(day: Int) = Calendar.getInstance().apply { set(2024, Calendar.MARCH, day, 12, 0) }.timeInMillis
        runBlocking {
            listOf(march(5) to listOf(60.0 to 10, 70.0 to 8), march(12) to listOf(80.0 to 5, 80.0 to 5)).forEach { (date, sets) ->
                val s = dao.insertSession(WorkoutSession(workoutId = null, workoutName = "A", startedAt = date - 3_600_000, finishedAt = date))
                sets.forEachIndexed { i, (kg, reps) ->
                    dao.insertLog(SetLog(sessionId = s, exerciseId = ex.id, exerciseName = ex.name, setNumber = i + 1, weightKg = kg, reps = reps, completedAt = date))
                }
            }
        }
        openLibraryAndSearch("supino reto com barra")
        waitFor(ex.name)
        rule.onNodeWithText(ex.name).performClick()
        waitFor("Carga máxima")
        waitFor("80 kg")
        rule.onNodeWithText("70 kg").assertExists()
        rule.onNodeWithText(ex.name).assertExists()
        assertTrue(rule.onNodeWithText("12/03").getBoundsInRoot().top < rule.onNodeWithText("05/03").getBoundsInRoot().top)

        rule.onNodeWithText("Volume").performClick()
        waitFor("800 kg")
        rule.onNodeWithText("1160 kg").assertExists()
        rule.onNodeWithText("70 kg").assertDoesNotExist()
    }

    @Test
    fun pickerAddsTheTappedExerciseToThePlan() {
        val workoutId = runBlocking { dao.insertWorkout(Workout(name = "Treino A")) }
        waitFor("Treino A")
        rule.onNodeWithText("Treino A").performClick()
        waitFor("Plano vazio")
        rule.onNodeWithText("Adicionar exercício", useUnmergedTree = true).performClick()
        waitFor("Escolher exercício")
        rule.onNodeWithText("Buscar").performTextInput("corda")
        waitFor("Tríceps corda")
        rule.onNodeWithText("Tríceps corda").performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Escolher exercício").fetchSemanticsNodes().isEmpty() }
        waitFor("Tríceps corda")
        rule.waitForIdle()
        assertEquals(listOf("Tríceps corda"), runBlocking { dao.getWorkoutExercises(workoutId) }.map { it.exerciseName })
    }
}
