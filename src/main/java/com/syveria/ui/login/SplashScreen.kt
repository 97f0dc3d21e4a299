/*
 * Draws a full-screen splash: a small round accent dot beside the spaced-out wordmark, centred on
 * the background colour.
 */
package com.syveria.ui.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.syveria.ui.theme.bg
import com.syveria.ui.theme.signal
import com.syveria.ui.theme.textPrimary

@Composable
fun SplashScreen() {
    // Filling the screen and centring the content keeps the dot-and-text group in the middle.
    Box(Modifier.fillMaxSize().background(bg), contentAlignment = Alignment.Center) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // Clipping to a circle before the background turns the 12 dp square into a dot.
            Box(Modifier.size(12.dp).clip(CircleShape).background(signal))
            // The gap matches the dot's 12 dp width.
            Spacer(Modifier.width(12.dp))
            // Letter spacing of 3 sp spreads the wordmark's characters apart.
            Text("SGNL", color = textPrimary, fontSize = 22.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 3.sp)
        }
    }
}
