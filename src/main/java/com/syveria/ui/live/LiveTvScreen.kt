/*
 * Builds a live TV screen: a category sidebar on the left and, on the right, a loading box, error
 * or empty message, or the programme guide, all read from a LiveViewModel built on the given
 * repository. Two focus requesters link the panes: categoryFocus points into the sidebar and
 * listFocus into the guide. Entering the guide collapses the sidebar; back while collapsed, or
 * leaving the guide, sends focus back to the categories. Initial focus is requested only after
 * categories have loaded.
 */
package com.syveria.ui.live

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.viewModelFactory
import com.syveria.data.repo.SignalRepository
import com.syveria.ui.components.LoadingBox
import com.syveria.ui.components.MessageBox
import com.syveria.ui.player.PlayRequest
import com.syveria.ui.theme.surface
import kotlinx.coroutines.delay

@Composable
fun LiveTvScreen(
    repo: SignalRepository,
    onPlay: (PlayRequest) -> Unit,
    fullscreen: Boolean = false,
    returnToChannelId: Int? = null,
    onClose: () -> Unit = {},
    onCategoryChange: (Int) -> Unit = {},
) {
    // The factory runs only when no LiveViewModel exists yet for the current ViewModelStoreOwner,
    // so an existing instance keeps the repository it was first built with.
    val vm: LiveViewModel = viewModel(
        factory = viewModelFactory {
            addInitializer(LiveViewModel::class) { LiveViewModel(repo) }
        },
    )

    val categoryFocus = remember { FocusRequester() }
    val listFocus = remember { FocusRequester() }
    // When collapsed, the category sidebar animates to zero width.
    var sidebarCollapsed by remember { mutableStateOf(false) }
    // Animates between 204.dp and 0.dp. The clipToBounds below keeps the category items from
    // drawing outside the shrinking box.
    val sidebarWidth by animateDpAsState(if (sidebarCollapsed) 0.dp else 204.dp, label = "sidebar")

    // Initial focus goes to the categories unless returning to a specific channel.
    LaunchedEffect(vm.categories.size) {
        // Keyed on the category count, so this runs again when categories arrive. With no
        // categories there is nothing to focus, and when a return channel is given, the guide
        // handles entry through entryChannelId instead.
        if (returnToChannelId != null || vm.categories.isEmpty()) return@LaunchedEffect
        // Gives the sidebar items a moment to compose and attach categoryFocus. runCatching
        // absorbs the exception requestFocus throws if no node is attached yet.
        delay(100)
        runCatching { categoryFocus.requestFocus() }
    }

    // Intercepts back only while collapsed. When the sidebar is expanded, back passes on to outer
    // handlers.
    BackHandler(enabled = sidebarCollapsed) { runCatching { categoryFocus.requestFocus() } }

    Row(modifier = Modifier.fillMaxSize()) {
        Box(
            modifier = Modifier
                .width(sidebarWidth)
                .fillMaxHeight()
                .clipToBounds()
                .background(surface),
        ) {
            LazyColumn(contentPadding = PaddingValues(vertical = 8.dp)) {
                // Every item receives the same two requesters and the callback that expands the
                // sidebar.
                items(vm.categories) { category ->
                    CategoryItem(
                        category = category,
                        vm = vm,
                        categoryFocus = categoryFocus,
                        onExpandSidebar = { sidebarCollapsed = false },
                        listFocus = listFocus,
                    )
                }
            }
        }

        // weight(1f) gives this pane whatever width the sidebar leaves, so it widens as the
        // sidebar animates to zero.
        Box(modifier = Modifier.weight(1f).fillMaxHeight()) {
            // Branch order matters: loading wins over error, error wins over the empty states, and
            // an empty favourites category gets its own hint. The guide receives fullscreen as
            // isTv, onClose as onEntryConsumed and onCategoryChange as onChannelFocused.
            when {
                vm.loading -> LoadingBox()
                vm.error != null -> MessageBox(vm.error!!)
                vm.channels.isEmpty() && vm.selectedCategoryId == LiveViewModel.FAV_ID ->
                    MessageBox("No favourites yet.\nLong-press a programme in the guide (or press ▶ on the remote) to favourite its channel.")
                vm.channels.isEmpty() -> MessageBox("No channels in this category.")
                else -> EpgGuidePane(
                    vm = vm,
                    repo = repo,
                    onPlay = onPlay,
                    entryFocus = listFocus,
                    onEnterGuide = { sidebarCollapsed = true },
                    onExitToCategories = { runCatching { categoryFocus.requestFocus() } },
                    isTv = fullscreen,
                    entryChannelId = returnToChannelId,
                    onEntryConsumed = onClose,
                    onChannelFocused = onCategoryChange,
                )
            }
        }
    }
}
