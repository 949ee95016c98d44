/*
 * Runs the workout plan editor through MainActivity. It seeds an active session on another workout
 * and an empty workout, opens the empty one from the list, and works through it by semantics
 * nodes. Each step is checked both on screen and through the DAO's ordered exercise names. The
 * helpers scope lookups to the open dialog or to one exercise card, so buttons with the same text
 * or description on other cards are not matched.
 */
package com.valrotia.app.ui.screens

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.valrotia.app.MainActivity
import com.valrotia.app.ValroTiaApp
import com.valrotia.app.data.Workout
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 8: the plan editor renames, adds through the picker, edits, reorders, removes and starts. */
@RunWith(RobolectricTestRunner::class)
class WorkoutEditScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Searches the unmerged tree, so text inside merged nodes is found; present = false waits for
     * the text to disappear.
     */
    private fun waitFor(text: String, present: Boolean = true) =
        rule.waitUntil(5_000) { rule.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() == present }

    private fun inDialog(m: SemanticsMatcher) = rule.onNode(m and hasAnyAncestor(isDialog()))

    /**
     * Picks the arrow whose ancestor holds the exercise's text; every card has the same arrow
     * descriptions.
     */
    private fun arrow(desc: String, exercise: String) = rule.onNode(hasContentDescription(desc) and hasAnyAncestor(hasText(exercise)))

    /**
     * Waiting for the picker title to disappear and the name to show again ensures the exercise
     * was added to the plan, not just found in the search.
     */
    private fun pick(query: String, name: String) {
        rule.onNodeWithText("Adicionar exercício", useUnmergedTree = true).performClick()
        rule.onNode(hasSetTextAction()).performTextInput(query)
        waitFor(name)
        rule.onNodeWithText(name).performClick()
        waitFor("Escolher exercício", present = false)
        waitFor(name)
    }

    @Test
    fun editsThePlanAndStartsIt() {
        val repo = (rule.activity.application as ValroTiaApp).repository
        val id = runBlocking {
            // An active session on "Outro" makes the later start of this workout ask for
            // confirmation first.
            repo.startSession(repo.dao.insertWorkout(Workout(name = "Outro")))
            repo.dao.insertWorkout(Workout(name = "Treino A"))
        }
        // Returns the plan's exercise names in stored order.
        val exerciseIds = { runBlocking { repo.dao.getWorkoutExercises(id).map { it.exercise.name } } }
        waitFor("Treino A")
        // Scrolls to the clickable card, since the list may extend past the test screen.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Treino A") and hasClickAction())
        rule.onNode(hasText("Treino A") and hasClickAction()).performClick()
        waitFor("Plano vazio")
        // Starting is disabled while the plan is empty.
        rule.onNodeWithContentDescription("Começar treino").assertIsNotEnabled()

        rule.onNodeWithContentDescription("Renomear").performClick()
        inDialog(hasSetTextAction()).performTextReplacement("Peito e costas")
        inDialog(hasText("Salvar")).performClick()
        waitFor("Peito e costas")

        pick("reto com barra", "Supino reto com barra")
        pick("fixa", "Barra fixa")
        assertEquals(listOf("Supino reto com barra", "Barra fixa"), exerciseIds())

        rule.onNodeWithText("Supino reto com barra").performClick()
        // Starting from the 3 sets this exercise shows by default, three taps would reach 0, but
        // the count stops at 1.
        repeat(3) { inDialog(hasContentDescription("Menos séries")).performClick() }
        inDialog(hasText("1")).assertExists()
        // From 1, twenty taps would reach 21, but the count stops at 20.
        repeat(20) { inDialog(hasContentDescription("Mais séries")).performClick() }
        inDialog(hasText("20")).assertExists()
        inDialog(hasText("Repetições")).performTextReplacement("10-12")
        inDialog(hasText("Carga sugerida (kg)")).performTextInput("abc")
        // A non-numeric weight disables saving, while an empty weight is allowed.
        inDialog(hasText("Salvar")).assertIsNotEnabled()
        inDialog(hasText("Carga sugerida (kg)")).performTextClearance()
        inDialog(hasText("Salvar")).assertIsEnabled()
        // The comma decimal is accepted and shown afterwards as 42.5.
        inDialog(hasText("Carga sugerida (kg)")).performTextInput("42,5")
        inDialog(hasText("2min")).performScrollTo().performClick()
        // The 2min preset fills in 120 seconds; typing 75 instead gives the "1min15s" in the
        // summary.
        inDialog(hasText("Descanso em segundos")).assert(hasText("120")).performTextReplacement("75")
        inDialog(hasText("Observações")).performTextInput("pausa embaixo")
        inDialog(hasText("Salvar")).performClick()
        waitFor("20 × 10-12 · 42.5 kg · 1min15s")
        waitFor("pausa embaixo")
        rule.onNodeWithText("3 × 8-12 · 1min30s").assertExists() // no load: no kg part

        // The first card cannot move up and the last cannot move down.
        arrow("Mover para cima", "Supino reto com barra").assertIsNotEnabled()
        arrow("Mover para baixo", "Barra fixa").assertIsNotEnabled()
        // A second tap at once, before the cards are redrawn, must not move the other exercise.
        arrow("Mover para baixo", "Supino reto com barra").performClick().performClick()
        // runCatching turns the failed assertion into false, so waitUntil can poll it.
        rule.waitUntil(5_000) { runCatching { arrow("Mover para cima", "Barra fixa").assertIsNotEnabled() }.isSuccess }
        // Exactly one swap happened despite the two clicks.
        assertEquals(listOf("Barra fixa", "Supino reto com barra"), exerciseIds())

        rule.onNodeWithText("Barra fixa").performClick()
        inDialog(hasText("Remover do treino")).performScrollTo().performClick()
        waitFor("Barra fixa", present = false)
        assertEquals(listOf("Supino reto com barra"), exerciseIds())

        rule.onNodeWithContentDescription("Começar treino").assertIsEnabled().performClick()
        // Confirms in the dialog, which appears because Outro's session is active.
        inDialog(hasText("Começar")).performClick()
        waitFor("Finalizar")
        // The new active session belongs to the edited workout.
        assertEquals(id, runBlocking { repo.dao.observeActiveSession().first()?.workoutId })
    }
}
