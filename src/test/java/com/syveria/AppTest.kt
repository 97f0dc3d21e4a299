package com.syveria

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import com.syveria.data.repo.SignalRepository
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.syveria.data.prefs.Session
import com.syveria.data.prefs.SessionStore
import java.net.URI
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule

/**
 * Base for tests that start MainActivity against the stub on the port the build points
 * BuildConfig at (see the README's test command).
 */
abstract class AppTest {
    @get:Rule val rule: ComposeTestRule = createEmptyComposeRule()
    protected val context: Context = ApplicationProvider.getApplicationContext()
    protected lateinit var stub: StubServer
    protected lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun startStub() {
        stub = StubServer(URI(BuildConfig.PANEL_BASE_URL).port)
        runBlocking { SessionStore(context).clear() }
    }

    @After fun stopStub() {
        if (::scenario.isInitialized) scenario.close()
        stub.close()
    }

    protected fun launch(signedIn: Boolean) {
        if (signedIn) runBlocking { SessionStore(context).save(Session("DEMO", "alice", "secret", stub.url, emptyList())) }
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    protected fun await(text: String, substring: Boolean = false) = try {
        rule.waitUntil(15_000) { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
        rule.waitForIdle()
    } catch (e: ComposeTimeoutException) {
        throw AssertionError("\"$text\" never showed", e)
    }

    protected fun click(text: String) {
        await(text)
        rule.onAllNodesWithText(text).onFirst().performClick()
        rule.waitForIdle()
    }

    /** Home opens with the update the stub offers; "Later" puts it away. */
    protected fun dismissUpdate() {
        await("Update available")
        click("Later")
    }

    private fun find(v: View): PlayerView? =
        v as? PlayerView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }

    /** Runs [block] on the main thread with the player on screen, if any. */
    protected fun <T> onPlayer(block: (Player?) -> T): T {
        var out: T? = null
        scenario.onActivity { out = block(find(it.window.decorView)?.player) }
        @Suppress("UNCHECKED_CAST") return out as T
    }

    protected fun repo(): SignalRepository {
        lateinit var repo: SignalRepository
        scenario.onActivity { repo = (it.application as SignalApp).container.repository }
        return repo
    }

    protected fun back() {
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
    }

    /** Waits for a screen's own first focus to land on [text]. */
    protected fun awaitFocus(text: String) = rule.waitUntil(15_000) { rule.onAllNodes(hasText(text) and isFocused()).fetchSemanticsNodes().isNotEmpty() }

    /** Waits out the stub's slow categories (a second late): then [kept] is on screen and [dropped] is not. */
    protected fun afterSlowReplies(kept: String, dropped: String) {
        await(kept)
        Thread.sleep(2_000)
        rule.waitForIdle()
        rule.onNodeWithText(kept).assertIsDisplayed()
        rule.onNodeWithText(dropped).assertDoesNotExist()
    }

    protected fun gone(text: String) = rule.waitUntil(15_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }
}
