/*
 * Defines the app's dark color palette and type scale, and installs them through Material 3 so
 * composables can read them from MaterialTheme. The raw Color tokens are used two ways: screens
 * import them directly, and the darkColorScheme maps them onto Material roles. SignalTheme wraps
 * content once so every descendant gets the same scheme and typography.
 */
package com.syveria.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// SGNL color tokens
val Bg = Color(0xFF0E1116)
val Surface = Color(0xFF161B22)
val Surface2 = Color(0xFF1B222C)
val Line = Color(0xFF262D38)
val TextPrimary = Color(0xFFE6EDF3)
val TextMuted = Color(0xFF8B949E)
val TextFaint = Color(0xFF5B6573)
/**
 * Signal is the primary color, and OnSignal is the color for text and icons drawn on top of it.
 */
val Signal = Color(0xFF3FB950)
val SignalDim = Color(0xFF1F6F33)
val OnSignal = Color(0xFF06210D)
val Amber = Color(0xFFD29922)
val Danger = Color(0xFFF85149)

// The same tokens under the lower-case names most screens import; JvmName keeps their getters apart.
@get:JvmName("bgToken") val bg = Bg
@get:JvmName("surfaceToken") val surface = Surface
@get:JvmName("surface2Token") val surface2 = Surface2
@get:JvmName("lineToken") val line = Line
@get:JvmName("textPrimaryToken") val textPrimary = TextPrimary
@get:JvmName("textMutedToken") val textMuted = TextMuted
@get:JvmName("textFaintToken") val textFaint = TextFaint
@get:JvmName("signalToken") val signal = Signal
@get:JvmName("onSignalToken") val onSignal = OnSignal
@get:JvmName("amberToken") val amber = Amber
@get:JvmName("dangerToken") val danger = Danger

/**
 * Material roles not set here, such as secondary or tertiary, keep darkColorScheme's defaults, so
 * components that use them will not show these tokens.
 */
private val SignalColors = darkColorScheme(
    primary = Signal,
    onPrimary = OnSignal,
    background = Bg,
    onBackground = TextPrimary,
    surface = Surface,
    onSurface = TextPrimary,
    surfaceVariant = Surface2,
    onSurfaceVariant = TextMuted,
    error = Danger,
    outline = Line,
)

/**
 * Only these six slots are overridden, and the other Typography styles keep Material 3 defaults;
 * the given styles set only size and weight.
 */
private val SignalType = Typography(
    headlineMedium = TextStyle(fontSize = 26.sp, fontWeight = FontWeight.SemiBold),
    titleLarge = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.SemiBold),
    titleMedium = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium),
    bodyLarge = TextStyle(fontSize = 15.sp),
    bodyMedium = TextStyle(fontSize = 14.sp),
    labelSmall = TextStyle(fontSize = 11.sp, fontWeight = FontWeight.Medium),
)

@Composable
fun SignalTheme(content: @Composable () -> Unit) {
    // Pass this composable the whole screen tree, since colors and text styles apply only to
    // content nested inside it.
    MaterialTheme(colorScheme = SignalColors, typography = SignalType, content = content)
}
