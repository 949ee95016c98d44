package com.valrotia.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 5: the app opens on the workouts list and the bottom bar reaches the history and the library. */
@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun waitFor(text: String) =
        rule.waitUntil(5_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun bottomBarWalksTheThreeTabs() {
        waitFor("Nenhum treino ainda")
        rule.onNodeWithText("Histórico").performClick()
        waitFor("Você ainda não registrou treinos.")
        rule.onNodeWithText("Exercícios").performClick()
        waitFor("Crossover na polia")
        rule.onNodeWithText("Buscar").assertExists()
        rule.onNodeWithText("Treinos").performClick()
        waitFor("Nenhum treino ainda")
        rule.onNodeWithText("Buscar").assertDoesNotExist()
    }
}
