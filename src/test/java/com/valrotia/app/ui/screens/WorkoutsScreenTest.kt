/*
 * Runs the workouts list through MainActivity. Two workouts are created through the dialog and
 * editor, then one exercise is added to one of them directly through the repository. The test then
 * checks the card counts, starts a session, starts a second over it, discards and deletes, each
 * time reading the DAO as well. Each waitFor waits for the screen to catch up with the database,
 * so later steps rely on earlier ones having landed.
 */
package com.valrotia.app.ui.screens

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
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
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import com.valrotia.app.MainActivity
import com.valrotia.app.ValroTiaApp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 6: the workouts list creates, counts, starts, asks before a second start, discards and deletes. */
@RunWith(RobolectricTestRunner::class)
class WorkoutsScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Searches the unmerged tree; present = false waits until no node has the text.
     */
    private fun waitFor(text: String, present: Boolean = true) =
        rule.waitUntil(5_000) { rule.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() == present }

    private fun inDialog(m: SemanticsMatcher) = rule.onNode(m and hasAnyAncestor(isDialog()))

    // by semantics action: on the small test screen the FAB covers the cards' right edge
    private fun onCard(desc: String, workout: String) {
        // Scrolls first so that the card exists in the tree before its button is looked up.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(workout) and hasClickAction())
        rule.onNode(hasContentDescription(desc) and hasAnyAncestor(hasText(workout)))
            .performSemanticsAction(SemanticsActions.OnClick)
    }

    private fun create(name: String) {
        // the extended FAB clears its text from the merged tree
        rule.onNodeWithText("Novo treino", useUnmergedTree = true).performClick()
        // Both an empty name and one of only spaces keep Criar disabled.
        inDialog(hasText("Criar")).assertIsNotEnabled()
        inDialog(hasSetTextAction()).performTextInput("  ")
        inDialog(hasText("Criar")).assertIsNotEnabled()
        // Appends after the two spaces; the exact-text check below shows the name without them.
        inDialog(hasSetTextAction()).performTextInput(name)
        inDialog(hasText("Criar")).assertIsEnabled().performClick()
        waitFor("Adicionar exercício") // the new workout's editor
        rule.onNodeWithText(name).assertExists()
        // Goes back to the list, since creating a workout lands in its editor.
        rule.onNodeWithContentDescription("Voltar").performClick()
        waitFor("Novo treino")
    }

    @Test
    fun createsStartsDiscardsAndDeletesWorkouts() {
        val repo = (rule.activity.application as ValroTiaApp).repository
        create("Treino A")
        create("Treino B")
        runBlocking {
            val a = repo.dao.observeWorkoutSummaries().first().first { it.name == "Treino A" }
            val bench = repo.dao.observeExercises().first().first { it.name == "Supino reto com barra" }
            // Added straight through the repository, bypassing the editor.
            repo.addExerciseToWorkout(a.id, bench.id)
        }
        waitFor("1 exercício · 0 sessões")
        // A PEITO label appears once the bench exercise is in the plan.
        rule.onNodeWithText("PEITO").assertExists()
        rule.onNodeWithText("0 exercícios · 0 sessões").assertExists()

        onCard("Começar treino", "Treino A")
        // Starting Treino A opens its session screen.
        waitFor("Finalizar")
        rule.onNodeWithContentDescription("Voltar").performClick()
        // Back on the list, a banner marks the running session and the card counts one session.
        waitFor("EM ANDAMENTO")
        waitFor("1 exercício · 1 sessão")

        onCard("Começar treino", "Treino B")
        // Treino A is still running, so a second start must be confirmed.
        inDialog(hasText("Treino em andamento")).assertExists()
        inDialog(hasText("Começar")).performClick()
        waitFor("Finalizar")
        rule.onNodeWithContentDescription("Voltar").performClick()
        // Treino B now counts its new session.
        waitFor("0 exercícios · 1 sessão")
        // the empty session of Treino A was finished, which drops it
        waitFor("1 exercício · 0 sessões")
        assertEquals("Treino B", runBlocking { repo.dao.observeActiveSession().first()?.workoutName })

        // Discarding from the banner removes the running session, so none is active afterwards.
        rule.onNodeWithText("Descartar").performClick()
        inDialog(hasText("Descartar")).performClick()
        waitFor("EM ANDAMENTO", present = false)
        assertEquals(null, runBlocking { repo.dao.observeActiveSession().first() })

        onCard("Excluir treino", "Treino A")
        inDialog(hasText("Excluir")).performClick()
        // Deleting Treino A leaves only Treino B in the summaries.
        waitFor("Treino A", present = false)
        assertEquals(listOf("Treino B"), runBlocking { repo.dao.observeWorkoutSummaries().first().map { it.name } })
    }
}
