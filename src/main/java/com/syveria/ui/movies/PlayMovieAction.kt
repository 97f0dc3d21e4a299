/*
 * Passes this movie and the onPlay callback to the view model's play when invoked.
 */
package com.syveria.ui.movies

import com.syveria.data.model.VodStream
import com.syveria.ui.player.PlayRequest

internal class PlayMovieAction(

    private val vm: MoviesViewModel,
    private val movie: VodStream,
    private val onPlay: (PlayRequest) -> Unit,
) : () -> Unit {
    override fun invoke() = vm.play(movie, onPlay)

}
