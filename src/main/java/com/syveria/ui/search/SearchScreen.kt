/*
 * Shows a search field bound to a SearchViewModel and, below it, exactly one state: a spinner, an
 * error, a prompt, a no-results message, or horizontal rows of movie, series and live results. The
 * view model holds the query, loading flag, error and result lists. The screen only reads them and
 * forwards typing and clicks. Movie and live clicks go through the view model together with the
 * onPlay callback, while series clicks go straight to onOpenSeries. Two private helpers draw the
 * section headings and the live-channel tiles.
 */
package com.syveria.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.syveria.data.model.LiveStream
import com.syveria.data.model.SeriesStream
import com.syveria.data.repo.SignalRepository
import com.syveria.ui.components.FocusCard
import com.syveria.ui.components.LoadingBox
import com.syveria.ui.components.MessageBox
import com.syveria.ui.components.PosterCard
import com.syveria.ui.player.PlayRequest
import com.syveria.ui.theme.line
import com.syveria.ui.theme.signal
import com.syveria.ui.theme.surface
import com.syveria.ui.theme.surface2
import com.syveria.ui.theme.textFaint
import com.syveria.ui.theme.textMuted
import com.syveria.ui.theme.textPrimary

/** Cross-catalog search: movies, series and live channels. */
@Composable
fun SearchScreen(
    repo: SignalRepository,
    onPlay: (PlayRequest) -> Unit,
    onOpenSeries: (SeriesStream) -> Unit,
) {
    // The factory hands repo to the view model, but viewModel() keeps one instance per owner, so
    // the initializer runs only when no instance exists yet; a different repo passed on a later
    // recomposition is not picked up.
    val vm: SearchViewModel = viewModel(factory = viewModelFactory { initializer { SearchViewModel(repo) } })

    Column(Modifier.fillMaxSize().padding(horizontal = 24.dp, vertical = 18.dp)) {
        OutlinedTextField(
            value = vm.query,
            onValueChange = vm::onQueryChange,
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("Search") },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            singleLine = true,
            colors = TextFieldDefaults.colors(
                focusedTextColor = textPrimary, unfocusedTextColor = textPrimary,
                focusedContainerColor = surface2, unfocusedContainerColor = surface, cursorColor = signal,
                focusedIndicatorColor = signal, unfocusedIndicatorColor = line,
            ),
        )

        Spacer(Modifier.height(16.dp))

        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Branch order decides what wins: loading hides everything, and an error shows even
            // for a short query. The length test uses the trimmed query, so " ab " counts as "ab"
            // (2 letters) and passes, while "a" shows the prompt even if older results are still
            // held.
            when {
                vm.loading -> LoadingBox()
                // The !! is needed because Kotlin cannot smart-cast a property read from another
                // object, even right after the null check.
                vm.error != null -> MessageBox(vm.error!!)
                vm.query.trim().length < 2 -> MessageBox("Type at least two letters to search across movies, series and live channels.")
                !vm.hasAnyResults -> MessageBox("No results for \"${vm.query.trim()}\".")
                else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(20.dp)) {
                    // Each category is one LazyColumn item holding its own LazyRow, so an empty
                    // category adds neither a header nor an empty row.
                    if (vm.movieResults.isNotEmpty()) item {
                        ResultSection("Movies") {
                            LazyRow(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                                // Items are built by index with no key, so each card is identified
                                // only by its position in the list.
                                items(vm.movieResults.size) { i ->
                                    val m = vm.movieResults[i]
                                    // The view model receives onPlay along with the movie and
                                    // decides when to invoke it.
                                    PosterCard(title = m.name, imageUrl = m.streamIcon, onClick = { vm.playMovie(m, onPlay) })
                                }
                            }
                        }
                    }
                    if (vm.seriesResults.isNotEmpty()) item {
                        ResultSection("Series") {
                            LazyRow(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                                items(vm.seriesResults.size) { i ->
                                    val s = vm.seriesResults[i]
                                    // Series do not start playback here; the chosen series is
                                    // passed up to the caller to open.
                                    PosterCard(title = s.name, imageUrl = s.cover, onClick = { onOpenSeries(s) })
                                }
                            }
                        }
                    }
                    if (vm.liveResults.isNotEmpty()) item {
                        ResultSection("Live TV") {
                            LazyRow(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                                items(vm.liveResults.size) { i ->
                                    val ch = vm.liveResults[i]
                                    // The trailing lambda is the card's onClick, routed like
                                    // movies through the view model.
                                    LiveResultCard(ch) { vm.playLive(ch, onPlay) }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun ResultSection(title: String, content: @Composable () -> Unit) {
    Column {
        // The title is shown upper-cased, so "Live TV" renders as "LIVE TV".
        Text(title.uppercase(), color = textFaint, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 1.sp)
        Spacer(Modifier.height(10.dp))
        content()
    }
}

@Composable
private fun LiveResultCard(channel: LiveStream, onClick: () -> Unit) {
    // FocusCard passes in whether the card is focused, and both the background and the name colour
    // switch on that flag.
    com.syveria.ui.components.FocusCard(onClick = onClick, shape = RoundedCornerShape(10.dp)) { focused ->
        Column(
            modifier = Modifier
                .width(160.dp)
                .height(96.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(if (focused) surface2 else surface)
                .padding(14.dp),
            verticalArrangement = Arrangement.Center,
        ) {
            // The channel number is prefixed with "CH", e.g. num 7 shows as "CH 7".
            Text("CH ${channel.num}", color = textFaint, fontSize = 11.sp)
            Spacer(Modifier.height(6.dp))
            // Two lines with an ellipsis keep long channel names inside the fixed 160 by 96 dp
            // tile.
            Text(channel.name, color = if (focused) textPrimary else textMuted, fontSize = 14.sp, maxLines = 2,
                 overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis)
        }
    }
}
