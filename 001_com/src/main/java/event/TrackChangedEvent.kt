package event

/** The playing-track event under the name PlaylistFragment uses. */
typealias TrackChangedEvent = state.PlayingTrack
