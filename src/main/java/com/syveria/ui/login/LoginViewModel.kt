/*
 * Keeps the login form's fields as Compose state and signs in through the repository, then either
 * calls a success callback or shows the error message.
 */
package com.syveria.ui.login

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.syveria.data.repo.SignalRepository
import kotlinx.coroutines.launch

class LoginViewModel(private val repo: SignalRepository) : ViewModel() {
    var code by mutableStateOf("")
    var username by mutableStateOf("")
    var password by mutableStateOf("")
    var loading by mutableStateOf(false)
        private set
    var error by mutableStateOf<String?>(null)
        private set

    fun login(onSuccess: () -> Unit) {
        // Any blank field stops here with a message, so no request is made and loading never
        // starts.
        if (code.isBlank() || username.isBlank() || password.isBlank()) {
            error = "Enter your access code, username and password."
            return
        }
        viewModelScope.launch {
            loading = true
            error = null
            // Success invokes the caller's callback; an error result shows its message.
            when (val result = repo.login(code, username, password)) {
                is SignalRepository.LoginResult.Success -> onSuccess()
                is SignalRepository.LoginResult.Error -> error = result.message
            }
            // Runs after either outcome, so the loading flag also clears after success.
            loading = false
        }
    }
}
