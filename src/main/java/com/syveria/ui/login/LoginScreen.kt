/*
 * Renders a sign-in form with code, username and password boxes and a sign-in button, all backed
 * by LoginViewModel, which holds the field values, the error text and the loading flag. The boxes
 * are not edited inline. Selecting a FieldCard stores its Field in the local editing state, and
 * that opens EditDialog. The dialog keeps its own draft and writes it to the view model only when
 * confirmed with Done or the keyboard's Done action. Cancel and the back key close it without
 * changing the model, and the sign-in button hands onLoggedIn to model.login.
 */
package com.syveria.ui.login

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.syveria.data.repo.SignalRepository
import com.syveria.ui.components.FocusCard
import com.syveria.ui.theme.bg
import com.syveria.ui.theme.onSignal
import com.syveria.ui.theme.danger
import com.syveria.ui.theme.line
import com.syveria.ui.theme.signal
import com.syveria.ui.theme.surface
import com.syveria.ui.theme.textFaint
import com.syveria.ui.theme.textMuted
import com.syveria.ui.theme.textPrimary

/** Credentials login. Select a field, press OK to open the dialog, type, done. */
@Composable
fun LoginScreen(repo: SignalRepository, onLoggedIn: () -> Unit) {
    // The factory builds the view model with the given repo, but viewModel() returns any existing
    // instance for the current owner, so repo is only used on first creation.
    val model: LoginViewModel = viewModel(
        factory = viewModelFactory { initializer { LoginViewModel(repo) } },
    )
    // Holds which field's dialog is open, with null meaning none. It is remembered but not saved,
    // so it starts as null whenever this composable enters composition.
    var editing by remember { mutableStateOf<Field?>(null) }
    val firstFocus = remember { FocusRequester() }
    // Focuses the code card once on entry so directional navigation starts at the first box.
    // runCatching swallows the exception requestFocus throws if the requester is not attached yet.
    LaunchedEffect(Unit) { runCatching { firstFocus.requestFocus() } }

    Box(
        modifier = Modifier.fillMaxSize().background(bg),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier
                .widthIn(max = 440.dp)
                .fillMaxWidth()
                .padding(24.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(modifier = Modifier.size(9.dp).clip(CircleShape).background(signal))
                Spacer(Modifier.width(9.dp))
                Text(
                    "SGNL",
                    color = textPrimary,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 2.sp,
                )
            }
            Spacer(Modifier.height(18.dp))
            Text("Sign in", color = textPrimary, fontSize = 26.sp, fontWeight = FontWeight.SemiBold)
            Text("Select a box, press OK, then type", color = textMuted, fontSize = 14.sp)
            Spacer(Modifier.height(24.dp))

            // Only the code card receives the initial focus requester. Each card's click just
            // records which field to edit.
            FieldCard(Field.Code, model.code, focusRequester = firstFocus) { editing = Field.Code }
            Spacer(Modifier.height(14.dp))
            FieldCard(Field.Username, model.username) { editing = Field.Username }
            Spacer(Modifier.height(14.dp))
            FieldCard(Field.Password, model.password, isPassword = true) { editing = Field.Password }

            // Shown only while the model reports a non-null error. The spacer sits inside let, so
            // no gap is left when there is no error.
            model.error?.let { err ->
                Spacer(Modifier.height(12.dp))
                Text(err, color = danger, fontSize = 13.sp)
            }
            Spacer(Modifier.height(22.dp))

            // The whole card is the button. login receives the callback instead of this screen
            // invoking it, so the model decides whether and when it fires.
            FocusCard(onClick = { model.login(onLoggedIn) }, shape = RoundedCornerShape(10.dp)) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(signal),
                    contentAlignment = Alignment.Center,
                ) {
                    // While a login is in progress, the spinner replaces the label. Both use
                    // onSignal so they contrast with the signal background.
                    if (model.loading) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(22.dp),
                            color = onSignal,
                            strokeWidth = 2.dp,
                        )
                    } else {
                        Text("Sign in", color = onSignal, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        }
    }

    // The dialog is emitted after the form and only while a field is selected. The model's current
    // value for that field seeds the dialog's draft.
    editing?.let { field ->
        EditDialog(
            field = field,
            value = when (field) {
                Field.Code -> model.code
                Field.Username -> model.username
                Field.Password -> model.password
            },
            onValueChange = { new ->
                val value = if (field == Field.Code) new.uppercase() else new
                when (field) {
                    // Code is uppercased here as well as in the dialog, so a draft such as "ab12"
                    // is stored as "AB12". Clearing editing after the write closes the dialog.
                    Field.Code -> model.code = value
                    Field.Username -> model.username = value
                    Field.Password -> model.password = value
                }
                editing = null
            },
            onDismiss = { editing = null },
        )
    }
}

/**
 * Draws a labelled, focusable box that shows one field's current value. Clicking it only calls
 * onClick and never changes the value itself.
 */
@Composable
private fun FieldCard(
    field: Field,
    value: String,
    isPassword: Boolean = false,
    focusRequester: FocusRequester? = null,
    onClick: () -> Unit,
) {
    Column {
        Text(
            text = field.label.uppercase(),
            color = textMuted,
            fontSize = 11.sp,
            letterSpacing = 1.5.sp,
            modifier = Modifier.padding(bottom = 7.dp),
        )
        // The focus requester modifier is added only when a requester is passed; otherwise the
        // plain Modifier is used.
        FocusCard(
            onClick = onClick,
            modifier = focusRequester?.let { Modifier.focusRequester(it) } ?: Modifier,
            shape = RoundedCornerShape(10.dp),
            focusedScale = 1f,
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(surface)
                    .padding(horizontal = 16.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                // Chooses between a placeholder, a mask and the raw text. An empty value shows
                // "Enter " plus the lowercased label, drawn in the faint colour.
                val text = when {
                    value.isEmpty() -> "Enter ${field.label.lowercase()}"
                    // Passwords show one dot per character, capped at 20. An 8-character password
                    // shows 8 dots, while a 30-character one shows 20, so lengths above 20 are not
                    // revealed.
                    isPassword -> "•".repeat(value.length.coerceAtMost(20))
                    else -> value
                }
                Text(
                    text = text,
                    color = if (value.isEmpty()) textFaint else textPrimary,
                    fontSize = 18.sp,
                )
            }
        }
    }
}

/**
 * A full-screen modal editor for one field that keeps a draft apart from the model until it is
 * confirmed.
 */
@Composable
private fun EditDialog(
    field: Field,
    value: String,
    onValueChange: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // The draft is seeded from value when the dialog enters composition. LoginScreen removes the
    // dialog on close, so each opening starts from the model's current value.
    var text by remember { mutableStateOf(value) }
    val focus = remember { FocusRequester() }
    // Moves focus into the text field on open so typing can start at once. A failed focus request
    // is ignored.
    LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }
    // Back acts like Cancel and closes the dialog without passing the draft on.
    BackHandler(onBack = onDismiss)
    val isPassword = field == Field.Password

    // Fills the available space with a black scrim at 80% opacity behind the dialog card.
    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.8f)),
        contentAlignment = Alignment.Center,
    ) {
        // Modifier order matters here: the first 24dp padding is a margin outside the rounded
        // surface, and the second is inner padding inside it.
        Column(
            modifier = Modifier
                .widthIn(max = 460.dp)
                .fillMaxWidth()
                .padding(24.dp)
                .background(surface, RoundedCornerShape(16.dp))
                .padding(24.dp),
        ) {
            Text(field.label, color = textPrimary, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(14.dp))
            // Code is uppercased on every change, so its draft never holds lowercase letters.
            // Passwords are masked and request a password keyboard. The IME Done action submits
            // the draft exactly as the Done button does.
            OutlinedTextField(
                value = text,
                onValueChange = {
                    text = if (field == Field.Code) it.uppercase() else it
                },
                modifier = Modifier.fillMaxWidth().focusRequester(focus),
                textStyle = TextStyle(fontSize = 18.sp),
                visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
                keyboardOptions = KeyboardOptions(
                    keyboardType = if (isPassword) KeyboardType.Password else KeyboardType.Text,
                    imeAction = ImeAction.Done,
                ),
                keyboardActions = KeyboardActions(onDone = { onValueChange(text) }),
                singleLine = true,
                shape = RoundedCornerShape(10.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = textPrimary,
                    unfocusedTextColor = textPrimary,
                    focusedContainerColor = bg,
                    unfocusedContainerColor = bg,
                    cursorColor = signal,
                    focusedBorderColor = signal,
                    unfocusedBorderColor = line,
                ),
            )
            Spacer(Modifier.height(18.dp))
            // The buttons are right-aligned, with Cancel before Done.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
                FocusCard(onClick = onDismiss, shape = RoundedCornerShape(10.dp)) {
                    Box(modifier = Modifier.clip(RoundedCornerShape(10.dp)).background(bg).padding(horizontal = 18.dp, vertical = 10.dp)) {
                        Text("Cancel", color = textPrimary, fontSize = 14.sp)
                    }
                }
                Spacer(Modifier.width(12.dp))
                // Passes the draft to onValueChange, which in LoginScreen stores it in the model
                // and closes the dialog.
                FocusCard(onClick = { onValueChange(text) }, shape = RoundedCornerShape(10.dp)) {
                    Box(modifier = Modifier.clip(RoundedCornerShape(10.dp)).background(signal).padding(horizontal = 18.dp, vertical = 10.dp)) {
                        Text("Done", color = onSignal, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        }
    }
}
