/*
 * Robolectric-run Compose UI tests for the Series screen, driven through helpers inherited from
 * AppTest; each test launches signed in, calls dismissUpdate, opens Series and checks what is
 * displayed afterwards.
 */
package com.syveria.ui.series

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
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
class SeriesScreenTest : AppTest() {
    @Test fun backFromTheCollapsedGridBringsTheCategoriesBack() {
        launch(signedIn = true)
        dismissUpdate()
        click("Series")
        awaitFocus("\u25b6 Continue")
        // Focus is moved onto the grid item with a semantics action rather than key presses, so
        // the Left press starts from that item.
        rule.onNodeWithText("Quiet Harbour").performSemanticsAction(SemanticsActions.RequestFocus)
        // Recomposition settles first, so the key event reaches the newly focused node.
        rule.waitForIdle()
        rule.onRoot().performKeyInput { pressKey(Key.DirectionLeft) }
        rule.waitForIdle()
        back()
        rule.onNodeWithText("Mystery").assertIsDisplayed()
    }

    @Test fun aSlowCategoryAnsweringLateDoesNotReplaceTheSelectedOnesSeries() {
        launch(signedIn = true)
        dismissUpdate()
        click("Series")
        await("Quiet Harbour")
        click("Crime") // the stub answers Crime a second late
        // Selecting Mystery before Crime's delayed reply arrives makes that reply stale.
        click("Mystery")
        // Quiet Harbour must stay on screen and Night Desk must never appear.
        afterSlowReplies(kept = "Quiet Harbour", dropped = "Night Desk")
    }
}
