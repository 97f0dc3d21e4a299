/*
 * Renders the settings page: account details from the repository's session, a subscription expiry
 * fetched once from the provider, and three buttons that refresh the connection, clear caches or
 * sign out. Three remembered values drive it: a status message, a busy flag and the expiry text.
 * The busy flag disables every button while a connection check runs. Work runs on the
 * composition's coroutine scope, so it is cancelled when the screen leaves composition. Private
 * helpers draw the rows and buttons and turn raw host and timestamp strings into display text.
 */
package com.syveria.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.Coil

import com.syveria.data.repo.SignalRepository
import com.syveria.ui.components.FocusCard
import com.syveria.ui.theme.amber
import com.syveria.ui.theme.bg
import com.syveria.ui.theme.onSignal
import com.syveria.ui.theme.danger
import com.syveria.ui.theme.signal
import com.syveria.ui.theme.surface
import com.syveria.ui.theme.surface2
import com.syveria.ui.theme.textFaint
import com.syveria.ui.theme.textMuted
import com.syveria.ui.theme.textPrimary

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.launch

@Composable
fun SettingsScreen(
    repo: SignalRepository,
    onLoggedOut: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val session = repo.session

    // Null hides the message line; otherwise its text prefix also decides its colour below.
    var status by remember { mutableStateOf<String?>(null) }
    // True only while a connection check is running; every action button is disabled meanwhile.
    var busy by remember { mutableStateOf(false) }
    // Shown until the account info has loaded.
    var expiry by remember { mutableStateOf("Checking…") }

    // Fetch account / expiry details from the provider so the user sees
    // when their subscription runs out.
    LaunchedEffect(Unit) {
        // Keyed on Unit, this runs once each time the screen enters composition, not on every
        // recomposition. A null result passes null on, which formatExpiry shows as "No expiry".
        val info = repo.accountInfo()
        expiry = formatExpiry(info?.expDate)
    }

    fun checkConnection() {
        // Guards against a second tap landing before the button disables. Clearing status hides
        // the previous result while the check runs.
        if (busy) return
        busy = true
        status = null
        scope.launch {
            // Clear the content cache so this re-fetches fresh from
            // the provider — the whole point of "Refresh connection".
            repo.clearContentCache()
            val resolved = repo.refreshDns()
            status = if (resolved) "Connected — your server is reachable."
                     else "Couldn't reach your server. Contact your provider."
            // The flag is reset only after the result text is set, so the buttons re-enable
            // together with the new message.
            busy = false
        }
    }

    // This does not set busy, so it can only start when no connection check is running, because
    // its button is disabled then.
    fun clearCache() {
        scope.launch {
            // Image cache (Coil — poster/channel logos) + content cache.
            try {
                val loader = Coil.imageLoader(context)
                loader.memoryCache?.clear()
                loader.diskCache?.clear()
            } catch (_: Throwable) { }
            // Any failure while clearing the image caches is swallowed, so the content cache is
            // still cleared and the message still appears.
            repo.clearContentCache()
            // This text does not start with "Connected", so it renders in amber.
            status = "Cache cleared. Images and lists will reload fresh."
        }
    }

    // Caps the content at 560dp and centres it horizontally on wide screens.
    Box(Modifier.fillMaxSize().background(bg), contentAlignment = Alignment.TopCenter) {
        Column(
            Modifier
                .widthIn(max = 560.dp)
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 28.dp)
        ) {
            Text("Settings", color = textPrimary, fontSize = 22.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(4.dp))
            Text("Your account and connection details.", color = textMuted, fontSize = 13.sp)
            Spacer(Modifier.height(24.dp))

            // Account card
            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(surface)
                    .padding(20.dp)
            ) {
                Text("ACCOUNT", color = textFaint, fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold, letterSpacing = 1.5.sp)
                Spacer(Modifier.height(14.dp))
                InfoRow("Reseller code", session?.code ?: "—")
                Spacer(Modifier.height(12.dp))
                InfoRow("Username", session?.username ?: "—")
                Spacer(Modifier.height(12.dp))
                // Subscription expiry, formatted from the provider's Unix timestamp.
                InfoRow("Subscription", expiry)
                Spacer(Modifier.height(12.dp))
                // A missing or blank dns gives a red dot and "Not connected"; otherwise only the
                // host part is shown with a signal-coloured dot.
                val hasDns = !session?.dns.isNullOrBlank()
                val dnsHost = session?.dns?.takeIf { it.isNotBlank() }?.let { hostOf(it) } ?: "Not connected"
                ConnectionRow(hasDns, dnsHost)
            }

            Spacer(Modifier.height(16.dp))

            // Only messages starting with "Connected" are shown in signal colour; failures and the
            // cache notice use amber.
            status?.let {
                Text(
                    it,
                    color = if (it.startsWith("Connected")) signal else amber,
                    fontSize = 13.sp,
                )
                Spacer(Modifier.height(12.dp))
            }

            ActionButton(
                label = if (busy) "Checking…" else "Refresh connection",
                primary = false,
                onClick = { checkConnection() },
                enabled = !busy,
            )

            Spacer(Modifier.height(12.dp))

            ActionButton(
                label = "Clear cache",
                primary = false,
                onClick = { clearCache() },
                enabled = !busy,
            )

            Spacer(Modifier.height(12.dp))

            ActionButton(
                label = "Sign out",
                primary = false,
                danger = true,
                onClick = { scope.launch { repo.clearSession(); onLoggedOut() } },
                enabled = !busy,
            )

            Spacer(Modifier.height(28.dp))
            Text("SGNL · v2.0.3", color = textFaint, fontSize = 11.sp)
        }
    }
}

@Composable
private fun InfoRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The fixed 140dp label width keeps values aligned in one column across rows.
        Text(label, color = textMuted, fontSize = 13.sp, modifier = Modifier.width(140.dp))
        Text(value, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium)
    }
}

@Composable
private fun ConnectionRow(connected: Boolean, host: String) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // Uses the same 140dp label width as InfoRow so the host lines up with the other values.
        Text("Server", color = textMuted, fontSize = 13.sp, modifier = Modifier.width(140.dp))
        Box(
            Modifier
                .size(8.dp)
                .clip(CircleShape)
                .background(if (connected) signal else danger)
        )
        Spacer(Modifier.width(8.dp))
        Text(host, color = if (connected) textPrimary else textMuted, fontSize = 14.sp)
    }
}

/** Reusable wide action button. */
@Composable
private fun ActionButton(
    label: String,
    primary: Boolean,
    danger: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(10.dp)
    // A disabled button still takes focus and scales, but its click is dropped here.
    FocusCard(onClick = { if (enabled) onClick() }, shape = shape, focusedScale = 1.02f) { isFocused ->
        // Danger buttons fill red with textPrimary when focused, and show
        // red text on surface2 otherwise.
        val bgColor = if (danger && isFocused) com.syveria.ui.theme.danger
                      else if (danger) surface2
                      else if (primary) signal
                      else if (isFocused) surface2
                      else surface
        // For buttons that are not danger buttons, primary ones fill signal with onSignal text
        // whatever the focus. Others switch from surface to surface2 on focus, with textPrimary
        // text. The theme colour is written fully qualified because the danger parameter shadows
        // the imported name.
        val txtColor = if (danger && isFocused) textPrimary
                       else if (danger) com.syveria.ui.theme.danger
                       else if (primary) onSignal
                       else textPrimary
        Box(
            Modifier
                .fillMaxWidth()
                .clip(shape)
                .background(bgColor)
                .padding(vertical = 14.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(label, color = txtColor, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/** Pull just the hostname out of a full DNS URL for display. */
private fun hostOf(url: String): String = try {
    url.substringAfter("://", url).substringBefore("/").substringBefore(":")
} catch (_: Exception) { url }

/**
 * Format a provider Unix-timestamp into a human-readable expiry line.
 *
 * Handles:
 * - null/blank/"0"/"null" → "No expiry"
 * - valid timestamp in future → "1 May 2026 (31 days)"
 * - valid timestamp in past → "Expired (1 May 2026)"
 * - anything else → the raw value
 */
private fun formatExpiry(raw: String?): String {
    // The strings "0" and "null" are treated like a missing value.
    if (raw.isNullOrBlank() || raw == "0" || raw == "null") return "No expiry"
    // Non-numeric input is returned unchanged for display.
    val ts = raw.toLongOrNull() ?: return raw
    return try {
        // The provider value is in seconds; Date expects milliseconds.
        val date = Date(ts * 1000)
        val fmt = SimpleDateFormat("d MMM yyyy", Locale.getDefault())
        // Dividing by the milliseconds in a day truncates toward zero. A timestamp 3 days and 5
        // hours ahead gives 3. Any gap under 24 hours in either direction gives 0.
        val days = (ts * 1000 - System.currentTimeMillis()) / 86_400_000
        // Negative counts show as expired and zero as today; only positive counts show the date
        // with a day count.
        when {
            days < 0 -> "Expired (${fmt.format(date)})"
            days == 0L -> "Expires today"
            else -> "${fmt.format(date)} ($days days)"
        }
    } catch (_: Exception) { raw }
}
