/*
 * Checks D-pad focus and selection on the Movies screen: Left from the first poster returns focus
 * to the selected category, a category answered late does not replace the movies of the one
 * focused after it, and pressing OK on a selected category with nothing to show keeps the sidebar
 * on screen.
 */
package com.syveria.ui.movies

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.pressKey
import com.syveria.AppTest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class MoviesScreenTest : AppTest() {
    @Test fun leftFromTheFirstPosterReturnsToTheSelectedCategory() {
        launch(signedIn = true)
        dismissUpdate()
        click("Movies")
        await("The Long Night")
        // Focus is requested rather than a click, which would open the movie.
        rule.onAllNodesWithText("The Long Night").onFirst().performSemanticsAction(SemanticsActions.RequestFocus)
        rule.waitForIdle()
        // Left from the first poster has nowhere to go in the grid, so focus must return to Drama,
        // the selected category.
        rule.onRoot().performKeyInput { pressKey(Key.DirectionLeft) }
        rule.waitForIdle()
        rule.onNodeWithText("Drama").assertIsFocused()
    }

    @Test fun aSlowCategoryAnsweringLateDoesNotReplaceTheSelectedOnesMovies() {
        launch(signedIn = true)
        dismissUpdate()
        click("Movies")
        await("The Long Night")
        // Focusing a row selects it, as the D-pad does; the stub answers Comedy a second late.
        rule.onNodeWithText("Comedy").performSemanticsAction(SemanticsActions.RequestFocus)
        rule.onNodeWithText("Drama").performSemanticsAction(SemanticsActions.RequestFocus)
        afterSlowReplies(kept = "The Long Night", dropped = "Laugh Track")
    }

    @Test fun pressingTheSelectedCategoryWithNothingToFocusKeepsTheSidebar() {
        launch(signedIn = true)
        dismissUpdate()
        click("Movies")
        // The screen's own first focus lands on Drama before the test moves it.
        awaitFocus("Drama")
        rule.onNodeWithText("\u25b6 Continue").performSemanticsAction(SemanticsActions.RequestFocus)
        // Focusing Continue selects it, and with no watch progress it shows only its empty
        // message.
        await("Nothing to continue yet", substring = true)
        // OK on the selected category has nothing in the content to move focus to, so the sidebar
        // must stay.
        rule.onRoot().performKeyInput { pressKey(Key.DirectionCenter) }
        rule.waitForIdle()
        rule.onNodeWithText("\u25b6 Continue").assertIsDisplayed()
    }
}
