package com.telnevia.mobile.data.model

/** What a playlist change does to the playing queue: add a song or remove it. */
enum class TrackAction { ADD, REMOVE }
