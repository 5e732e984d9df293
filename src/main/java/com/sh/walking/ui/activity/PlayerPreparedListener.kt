/*
 * Starts voice-guide playback as soon as asynchronous preparation finishes.
 */
package com.sh.walking.ui.activity

import android.media.MediaPlayer

internal object PlayerPreparedListener : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer) {
        mp.start()
    }
}
