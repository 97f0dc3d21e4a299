/*
 * Sets up the UI: the activity takes the repository from the app's container and hands it to a
 * root composable, which picks splash, login or home from a three-state flag that the login and
 * logout callbacks flip.
 */
package com.syveria

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.syveria.data.repo.SignalRepository
import com.syveria.ui.home.HomeScreen
import com.syveria.ui.login.LoginScreen
import com.syveria.ui.login.SplashScreen
import com.syveria.ui.theme.SignalTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast works only if SignalApp is the application class; its onCreate runs before any
        // activity's, so container is already set here.
        val repo = (application as SignalApp).container.repository
        setContent { SignalTheme { SignalRoot(repo) } }
    }
}

/** Splash while the saved session is restored, then Home when signed in, else Login. */
@Composable
private fun SignalRoot(repo: SignalRepository) {
    var signedIn by remember { mutableStateOf<Boolean?>(null) }
    LaunchedEffect(Unit) { signedIn = repo.restore() != null }
    when (signedIn) {
        null -> SplashScreen()
        false -> LoginScreen(repo) { signedIn = true }
        true -> HomeScreen(repo) { signedIn = false }
    }
}
