package com.syveria.ui.movies

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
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
        rule.onAllNodesWithText("The Long Night").onFirst().performSemanticsAction(SemanticsActions.RequestFocus)
        rule.waitForIdle()
        rule.onRoot().performKeyInput { pressKey(Key.DirectionLeft) }
        rule.waitForIdle()
        rule.onNodeWithText("Drama").assertIsFocused()
    }
}
