/*
 * Drives the whole app through MainActivity against the stub panel: the login screen, a refused
 * empty form, signing in, the update offer, each tab and signing out. Each test calls launch
 * first, with or without a saved session, and signed-in tests dismiss the update dialog before
 * looking at home. The helpers type into a field by selecting it, typing into the one editable
 * node and pressing Done, and sign out from Settings, then wait for the login hint to return.
 */
package com.syveria

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.hasSetTextAction
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class AppFlowTest : AppTest() {

    private fun type(field: String, value: String) {
        click(field)
        // onNode needs exactly one match, so only one node with a set-text action may be on screen
        // once the field is selected.
        rule.onNode(hasSetTextAction()).performTextInput(value)
        click("Done")
    }

    /**
     * Waiting for "alice" confirms Settings has shown the signed-in user before "Sign out" is
     * pressed.
     */
    private fun signOutFromSettings() {
        click("Settings")
        await("alice")
        click("Sign out")
        await("Select a box, press OK, then type")
    }

    @Test fun firstStartShowsLoginAndAnEmptyFormIsRefused() {
        launch(signedIn = false)
        await("Select a box, press OK, then type")
        // More than one node reads "Sign in", so the last of them is pressed.
        rule.onAllNodesWithText("Sign in").onLast().performClick()
        await("Enter your access code, username and password.")
    }

    @Test fun signingInWithAGoodCodeReachesHome() {
        launch(signedIn = false)
        type("Enter access code", "demo")
        type("Enter username", "alice")
        type("Enter password", "secret")
        rule.onAllNodesWithText("Sign in").onLast().performClick()
        // Signing in lands on home, which first offers the stub's update, so the dialog is put
        // away before home is checked.
        dismissUpdate()
        await("Signal News")
    }

    @Test fun aSavedSessionOpensHomeWithTheUpdateOffered() {
        launch(signedIn = true)
        await("Update available")
        rule.onNodeWithText("SGNL 2.1.0 is ready to install.", substring = true).assertExists()
        click("Later")
        await("Live TV")
    }

    @Test fun eachTabShowsItsContentAndSignOutReturnsToLogin() {
        launch(signedIn = true)
        dismissUpdate()
        await("Signal News")
        await("Morning Briefing")
        click("Movies")
        await("The Long Night")
        click("Series")
        click("Quiet Harbour")
        await("Arrival")
        click("Search")
        // The Search tab types straight into its editable node, without the select-and-Done steps
        // of type.
        rule.onNode(hasSetTextAction()).performTextInput("harbour")
        await("Harbour Lights")
        await("Quiet Harbour")
        click("Downloads")
        await("No downloads yet.", substring = true)
        signOutFromSettings()
    }

    /** Robolectric measures text narrow and tall: at 240 dp the six tabs overflow as they do on a real phone. */
    @Config(qualifiers = "w240dp-h800dp-port")
    @Test fun onANarrowPortraitPhoneSettingsIsReachableAndSignsOut() {
        launch(signedIn = true)
        dismissUpdate()
        signOutFromSettings()
    }
}
