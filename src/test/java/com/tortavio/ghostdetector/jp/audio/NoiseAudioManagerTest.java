/*
 * Checks NoiseAudioManager through its listener callbacks and through its private AudioTrack
 * fields, which are read by reflection. Preparation runs inline through the overridden AsyncTask
 * executor. Each idle of the main looper then delivers the prepared callbacks, whose handlers
 * start playback. The first test follows the white-noise track through play, pause and a second
 * prepare, then the short noise and cleanUp. The second test checks that every tone preparation
 * reports back.
 */
package com.tortavio.ghostdetector.jp.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoiseAudioManagerTest {
    private final List<String> calls = new ArrayList<>();
    private NoiseAudioManager manager;

    /**
     * Reads a private AudioTrack field of the manager by its name, so renaming the field breaks
     * these tests.
     */
    private AudioTrack track(String name) {
        return ReflectionHelpers.getField(manager, name);
    }

    @Test
    public void whiteNoiseIsMadeOnceAndShortNoiseTakesTheSoundTrackUntilCleanUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        manager = new NoiseAudioManager(new NoiseAudioManager.AudioManagerListener() {
            public void onSoundPrepared() {
                calls.add("sound");
            }

            public void onWhiteNoisePrepared() {
                calls.add("white");
                manager.playWhiteNoise();
            }

            public void onShortWhiteNoisePrepared() {
                calls.add("short");
                manager.play();
            }
        });
        manager.prepareToPlayWhiteNoise(false);
        // The prepared callback arrives through the main looper, so playback starts only after
        // this idle.
        shadowOf(Looper.getMainLooper()).idle();
        AudioTrack white = track("whiteNoiseAudioTrack");
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, white.getPlayState());
        manager.pauseWhiteNoise();
        assertEquals(AudioTrack.PLAYSTATE_PAUSED, white.getPlayState());
        // No idle follows, yet calls gets a second "white". With the track already made, the
        // callback comes straight from this call and the same track is reused.
        manager.prepareToPlayWhiteNoise(false);
        assertEquals(white, track("whiteNoiseAudioTrack"));
        assertEquals(List.of("white", "white"), calls);

        manager.prepareToPlayShortWhiteNoise();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("short", calls.get(2));
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track("mAudioTrack").getPlayState());

        // After cleanUp, preparing the short noise gives no callback, so calls stays at the three
        // entries recorded above.
        manager.cleanUp();
        manager.prepareToPlayShortWhiteNoise();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, calls.size());
    }

    @Test
    public void everyRandomToneIsPrepared() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A one-slot array is used because the anonymous listener cannot assign to a local
        // variable.
        int[] prepared = new int[1];
        manager = new NoiseAudioManager(new NoiseAudioManager.AudioManagerListener() {
            public void onSoundPrepared() {
                prepared[0]++;
            }

            public void onWhiteNoisePrepared() {
            }

            public void onShortWhiteNoisePrepared() {
            }
        });
        // One draw in 200 was a zero frequency; 1500 tones miss it with a chance under 1 in 1000.
        for (int i = 0; i < 1500; i++) manager.prepareToPlay();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1500, prepared[0]);
    }
}
