/*
 * Resolves a ViewModel against the current ViewModelStoreOwner, calling the supplied lambda only
 * when that owner's store has no instance of the class yet.
 */
package com.syveria.ui

import androidx.compose.runtime.Composable
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

/** Scoped-per-screen ViewModel factory: builds the ViewModel with
 *  [create] through an initializer factory, resolved against the
 *  current ViewModelStoreOwner and its CreationExtras.
 */
@Composable
inline fun <reified VM : ViewModel> screenViewModel(
    noinline create: () -> VM
): VM {
    val factory = viewModelFactory {
        initializer<VM> { create() }
    }
    // Throws IllegalStateException when no owner is provided in this composition.
    val owner = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    }
    val extras = if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras
            else CreationExtras.Empty
    // A null key stores the instance under the class's default key, giving one instance per class
    // per owner.
    return viewModel(VM::class, owner, null, factory, extras)
}
