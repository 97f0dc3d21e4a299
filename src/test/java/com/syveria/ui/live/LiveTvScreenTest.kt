/*
 * Checks the Live TV screen: a long press marks a channel as a favourite and the Favourites
 * category then lists only it, and a category the stub answers a second late does not replace the
 * channels of the one selected after it.
 */
package com.syveria.ui.live

import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTouchInput
import com.syveria.AppTest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveTvScreenTest : AppTest() {
    @Test fun aLongPressFavouritesAChannelAndFavouritesListsOnlyIt() {
        launch(signedIn = true)
        dismissUpdate()
        await("City Live")
        rule.onAllNodesWithText("Signal News").onFirst().performTouchInput { longClick() }
        // The star appears once the long press has saved the favourite.
        await("★")
        click("★ Favourites")
        gone("City Live")
        await("Signal News")
    }

    @Test fun aSlowCategoryAnsweringLateDoesNotReplaceTheSelectedOnesChannels() {
        launch(signedIn = true)
        dismissUpdate()
        await("City Live")
        // Sport is selected first, then News; Sport's late reply must be dropped.
        click("Sport") // the stub answers Sport a second late
        click("News")
        afterSlowReplies(kept = "City Live", dropped = "Sport Arena")
    }
}
