/*
 * Synthesizes three kinds of 16-bit audio on AsyncTask background threads and loads each into a
 * static-mode AudioTrack. The first is a randomized tone passed through stretch, pulse, flange,
 * phaser sweep, distortion and envelope in that order. The second is a ten-second faded-in noise
 * that loops, and the third is a four-to-seven-second noise burst. Each preparation task builds
 * samples, converts them to bytes and swaps in a new track, then notifies the listener on the main
 * thread, after which callers use play or playWhiteNoise. The tone and the burst share
 * mAudioTrack, and phaser filter state lives in instance fields that carry over between tones.
 */
package com.tortavio.ghostdetector.jp.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.Random;

public class NoiseAudioManager {

    /**
     * Callbacks come from AsyncTask.onPostExecute on the main thread; onWhiteNoisePrepared can
     * also come synchronously from prepareToPlayWhiteNoise when a track already exists.
     */
    public interface AudioManagerListener {
        void onSoundPrepared();

        void onWhiteNoisePrepared();

        void onShortWhiteNoisePrepared();
    }

    private static final int SAMPLE_RATE = 44100;
    /**
     * Set only by the constructor and cleared by cleanUp and onPause; nothing here sets it again,
     * so after either call every finished preparation releases the tracks instead of reporting.
     */
    private AudioManagerListener listener;
    /**
     * Holds either the randomized tone or the short noise burst, whichever preparation finished
     * last, so play sounds that one.
     */
    private AudioTrack mAudioTrack;
    private AudioTrack whiteNoiseAudioTrack;
    /**
     * Byte length of the looping noise buffer, divided by 4 in playWhiteNoise to get stereo 16-bit
     * frames.
     */
    private int whiteNoiseLength;

    public NoiseAudioManager(AudioManagerListener listener) {
        this.listener = listener;
    }

    public void prepareToPlay() {
        new AsyncTask<Void, Void, Exception>() {

            @Override
            protected Exception doInBackground(Void... params) {
                try {
                    Random rand = new Random();
                    //Generate and write a tone to the AudioTrack
                    int soundLength = rand.nextInt(11025) + 11025;
                    // soundLength is 11025..22049, so the copy below keeps only that prefix of the
                    // one-second tone.
                    short[] samples = new short[soundLength];

                    short[] toneSamples = new short[SAMPLE_RATE];

                    int freq1 = rand.nextInt(199) + 1;
                    // Array elements per sine cycle; for example freq1=100 gives 441+20=461, so a
                    // lower freq1 means a longer cycle.
                    int numSamples = SAMPLE_RATE / freq1 + 20;

                    for (int i = 0; i < SAMPLE_RATE; i++) {
                        double sample = Math.sin(2 * Math.PI * i / (numSamples));
                        short val = (short) (sample * Short.MAX_VALUE);
                        toneSamples[i] = val;
                    }

                    System.arraycopy(toneSamples, 0, samples, 0, samples.length);

                    // Each nextInt(n)+k lies in k..n+k-1, for example upCount 1..850 and
                    // distortionLevel 21..100.
                    int upCount = rand.nextInt(850) + 1;
                    int downCount = rand.nextInt(550) + 1;
                    int stretchPercent = rand.nextInt(50) + 1;
                    int flangeFrequency = rand.nextInt(10) + 1;
                    int flangeAmount = rand.nextInt(100) + 1;
                    float phaserRate = rand.nextInt(50) + 1;
                    int phaserDepth = rand.nextInt(10) + 1;
                    int phaserFeedback = rand.nextInt(80) + 1;
                    int phaserMix = rand.nextInt(80) + 1;
                    // Short.MAX_VALUE divided by 6..10 gives 3276..5461; clipThreshold is an
                    // independent draw from the same range.
                    int maxClip = (Short.MAX_VALUE / (rand.nextInt(5) + 6));
                    int clipThreshold = (Short.MAX_VALUE / (rand.nextInt(5) + 6));
                    int distortionLevel = rand.nextInt(80) + 21;
                    int distortionWet = rand.nextInt(80) + 21;
                    int envelopeTime = rand.nextInt(5) + 6;

                    // stretchPercent is 1..50, so the factor is 2 - stretchPercent/100, which is
                    // 1.5..1.99. For example, stretchPercent=30 gives 1.7.
                    short[] distortedSound = stretch(samples, stretchFactor(stretchPercent));
                    // Each stage takes the previous result; pulse, sweep, distortion and envelope
                    // rewrite their argument in place, while stretch and flange return new arrays.
                    distortedSound = pulse(distortedSound, upCount, downCount);
                    distortedSound = flange(distortedSound, flangeFrequency, flangeAmount);
                    distortedSound = sweep(distortedSound, phaserRate, phaserDepth, phaserFeedback, phaserMix);
                    // With hardClip true, every sample inside ±clipThreshold becomes maxClip in
                    // magnitude, and its sign is then taken from the wet sample.
                    distortedSound = distortion(distortedSound, true, maxClip, clipThreshold, distortionLevel, distortionWet);
                    // envelopeTime 6..10 makes each fade cover one sixth to one tenth of the
                    // buffer.
                    distortedSound = envelope(distortedSound, envelopeTime);

                    // Runs on the background thread, so mAudioTrack is already replaced when
                    // onPostExecute fires.
                    prepareAudio(distortedSound);
                    return null;
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Exception e) {
                // Failures are dropped without a callback. The listener is skipped if cleanUp or
                // onPause has cleared it meanwhile, and the track made after that is released.
                if (e == null && listener != null) {
                    listener.onSoundPrepared();
                } else if (listener == null) {
                    // releaseAudioTracks frees both tracks, including a looping noise track this
                    // task never touched.
                    releaseAudioTracks();
                }
            }
        }.execute();
    }

    public void play() {
        // A null track means nothing is prepared yet, so the call does nothing.
        if (mAudioTrack != null) {
            try {
                mAudioTrack.play();
            } catch (IllegalStateException e) {
                // A track that cannot play is replaced by a new randomized tone rather than
                // retried; the caller gets onSoundPrepared and must call play again, even if the
                // failing track held the noise burst.
                prepareToPlay();
            }
        }
    }

    private void prepareAudio(short[] distortedSound) throws IOException, InterruptedException {
        byte[] generatedSound = shortToByte(distortedSound);
        if (mAudioTrack != null) {
            mAudioTrack.release();
        }
        //Create an AudioTrack instance with the right settings for playback of generated sound
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, generatedSound.length,
                AudioTrack.MODE_STATIC);

        // In MODE_STATIC the buffer size given above caps the data, so it equals the byte count
        // and the whole array is written once; the stereo setting pairs consecutive samples into
        // one frame.
        mAudioTrack.write(generatedSound, 0, generatedSound.length);
    }

    public void cleanUp() {
        // A task still running creates its track after this release and, seeing the null listener,
        // then releases both tracks itself.
        releaseAudioTracks();
        listener = null;
    }

    /**
     * Pauses before release. Any exception is swallowed, and that track is then left unreleased,
     * but the other one is still released.
     */
    private void releaseAudioTracks() {
        try {
            if (mAudioTrack != null) {
                mAudioTrack.pause();
                mAudioTrack.release();
                mAudioTrack = null;
            }
        } catch (Exception e) {
        }
        try {
            if (whiteNoiseAudioTrack != null) {
                whiteNoiseAudioTrack.pause();
                whiteNoiseAudioTrack.release();
                whiteNoiseAudioTrack = null;
            }
        } catch (Exception e) {
        }
    }

    private byte[] shortToByte(short[] samples) {
        int out_index = 0;
        byte[] generatedSound = new byte[2 * samples.length];
        for (int index = 0; index < samples.length; ++index) {
            // One sample, occupies two bytes
            generatedSound[out_index++] = (byte) (samples[index] & 0x00ff);
            generatedSound[out_index++] = (byte) ((samples[index] & 0xff00) >>> 8);
        }
        return generatedSound;
    }

    public void prepareToPlayWhiteNoise(boolean forcePrepare) {
        // An existing track is reused unless forcePrepare is set, and the listener is then told at
        // once on the caller's thread with no new noise made.
        if (whiteNoiseAudioTrack != null && !forcePrepare) {
            if (listener != null) {
                listener.onWhiteNoisePrepared();
            }
        } else {
            new AsyncTask<Void, Void, Exception>() {

                @Override
                protected Exception doInBackground(Void... params) {
                    try {
                        // Ten seconds at volume 0.7, faded in over its first 90%, which is where
                        // playWhiteNoise's loop begins.
                        prepareWhiteNoiseAudio(fadeIn(getWhiteNoise(10, 0.7f)));
                        return null;
                    } catch (Exception e) {
                        return e;
                    }
                }

                @Override
                protected void onPostExecute(Exception e) {
                    if (e == null && listener != null) {
                        listener.onWhiteNoisePrepared();
                    } else if (listener == null) {
                        // Same dispatch as prepareToPlay's task; a null listener here releases the
                        // tone track as well.
                        releaseAudioTracks();
                    }
                }
            }.execute();
        }
    }

    public void playWhiteNoise() {
        if (whiteNoiseAudioTrack != null) {
            // Loop points are in frames, bytes/4, since each stereo frame is two 2-byte samples.
            // For 10 s of noise, 882000 bytes give 220500 frames and a loop from about frame
            // 198450 to the end, repeated forever (-1); that start matches sample 396900, where
            // fadeIn stops, so only the full-level tail repeats.
            whiteNoiseAudioTrack.setLoopPoints((int) (0.9f * (whiteNoiseLength / 4)), (whiteNoiseLength / 4), -1);
            try {
                whiteNoiseAudioTrack.play();
            } catch (IllegalStateException e) {
            }
        }
    }

    public void onPause() {
        listener = null;
        // Only the looping noise is paused; the other track keeps playing state and nothing is
        // released.
        pauseWhiteNoise();
    }

    public void pauseWhiteNoise() {
        if (whiteNoiseAudioTrack != null) {
            try {
                whiteNoiseAudioTrack.pause();
            } catch (IllegalStateException e) {
            }
        }
    }

    private void prepareWhiteNoiseAudio(short[] distortedSound) throws IOException, InterruptedException {
        byte[] generatedSound = shortToByte(distortedSound);
        // Recorded before the swap so playWhiteNoise can turn it into frame loop points.
        whiteNoiseLength = generatedSound.length;
        if (whiteNoiseAudioTrack != null) {
            whiteNoiseAudioTrack.release();
        }
        //Create an AudioTrack instance with the right settings for playback of generated sound
        whiteNoiseAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, generatedSound.length,
                AudioTrack.MODE_STATIC);

        whiteNoiseAudioTrack.write(generatedSound, 0, generatedSound.length);
    }

    private short[] getWhiteNoise(int lengthInSeconds, float volume) {
        // For example 10 s gives 441000 samples, later paired into stereo frames.
        int sampleCount = SAMPLE_RATE * lengthInSeconds;

        // The spread grows with the square root of volume·MAX_VALUE: 0.7 gives about 151, and the
        // burst's volume 1000 about 5724, so the burst is far louder.
        double amplitude = volume * Short.MAX_VALUE;
        double mean = 0.0;
        short[] retval = new short[sampleCount];

        Random rand = new Random();

        for (int idx = 0; idx < retval.length; ++idx) {
            // Gaussian noise with standard deviation sqrt(amplitude)
            retval[idx] = (short) ((rand.nextGaussian() * Math.sqrt(amplitude) + mean));
        }

        return retval;
    }

    public void prepareToPlayShortWhiteNoise() {
        new AsyncTask<Void, Void, Exception>() {

            @Override
            protected Exception doInBackground(Void... params) {
                try {
                    Random rand = new Random();

                    // A coin flip picks a gated burst or a faded-in burst, each 4..7 s long, that
                    // is 176400..308700 samples.
                    boolean isPulse = rand.nextBoolean();

                    if (isPulse) {
                        short[] noise = getWhiteNoise(4 + rand.nextInt(4), 1000);
                        int upCount = rand.nextInt(850) + 1;
                        int downCount = rand.nextInt(550) + 1;

                        short[] distortedSound = pulse(noise, upCount, downCount);
                        // This replaces mAudioTrack, so a tone prepared earlier is released and
                        // play will sound this burst.
                        prepareShortWhiteNoiseAudio(distortedSound);
                    } else {
                        prepareShortWhiteNoiseAudio(fadeIn(getWhiteNoise(4 + rand.nextInt(4), 1000)));
                    }
                    return null;
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Exception e) {
                if (e == null && listener != null) {
                    listener.onShortWhiteNoisePrepared();
                } else if (listener == null) {
                    releaseAudioTracks();
                }
            }
        }.execute();
    }

    private void prepareShortWhiteNoiseAudio(short[] distortedSound) throws IOException, InterruptedException {
        byte[] generatedSound = shortToByte(distortedSound);
        if (mAudioTrack != null) {
            mAudioTrack.release();
        }
        //Create an AudioTrack instance with the right settings for playback of generated sound
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, generatedSound.length,
                AudioTrack.MODE_STATIC);

        mAudioTrack.write(generatedSound, 0, generatedSound.length);
    }

    private short[] fadeIn(short[] input) {

        // The ramp spans the first 90% of samples and scales in place, leaving the last 10%
        // untouched; for 441000 samples, index 198450 is halved.
        int upTo = (int) (0.9f * input.length);

        for (int i = 0; i < upTo; i++) {
            // Compound assignment casts back to short, truncating toward zero; index 0 becomes
            // silent.
            input[i] *= ((float) i / upTo);
        }

        return input;
    }

    private short[] envelope(short[] buffer, int time) {
        int gain;

        int start = 0;
        int end = buffer.length;

        // Ramp length in samples; 30000 samples with time 6 gives 5000. If time exceeds the length
        // this is 0 and both loops do nothing.
        int increments = (end - start) / time;

        gain = 0;

        for (int i = start; i < (start + increments); i++) {
            // Forward ramp from 0 toward 1 over the first increments samples, cast back to short
            // on each store.
            buffer[i] *= ((float) i / increments);
        }

        // Walks backward from the last sample with gain starting at 0, so the final sample is
        // silenced; it covers increments-1 samples, stopping just above end-increments.
        for (int i = buffer.length - 1; i > (end - increments); i--) {
            buffer[i] *= ((float) gain / increments);
            gain++;
        }

        return buffer;
    }

    private float stretchFactor(int percentage) {
        // Both branches reduce to 2 - percentage/100: 10 gives 1.9 through the first, 150 gives
        // 0.5 through the second, and 100 gives 1.
        float preStretchFactor = ((float) percentage - 100) / 100;
        if (preStretchFactor < 0) {
            return Math.abs(preStretchFactor) + 1;
        } else {
            return (1 - preStretchFactor);
        }
    }

    private short[] distortion(short[] input, boolean hardClip, int maxClip, int actualThreshold, int actualLevel, int actualWet) {
        double wetSample;
        double outputSample;
        for (int x = 0; x < input.length; x++) {
//            adjust gain
            wetSample = input[x] * actualWet / 100.0;
            outputSample = input[x];
//            hard or soft clipping...
            if (outputSample >= actualThreshold && !hardClip) {
                outputSample = maxClip;
            }
            if (outputSample <= -actualThreshold && !hardClip) {
                outputSample = -maxClip;
            }
            if ((outputSample <= actualThreshold) && (outputSample >= -actualThreshold) && hardClip) {
                outputSample = maxClip;
            }
//            distortion follows the sign of the wet sample
            if (wetSample < 0) {
                outputSample = -outputSample;
            }

//            mix in distortion samples...
            input[x] = (short) (wetSample + actualLevel * outputSample / 100.0);
        }
        return input;
    }

    private short[] stretch(short[] input, float stretchFactor) {
        // Treats the input as groups of four, elements 0,1 going left and 2,3 right, so each
        // channel is half the length; groups starting at length-4 or later are skipped and their
        // slots stay zero.
        short[] leftChannel = new short[input.length / 2];
        short[] rightChannel = new short[input.length / 2];

        int counter = 0;

        for (int index = 0; index < (input.length - 4); index += 4) {
            leftChannel[counter] = input[index];
            leftChannel[counter + 1] = input[index + 1];
            rightChannel[counter] = input[index + 2];
            rightChannel[counter + 1] = input[index + 3];
            counter += 2;
        }

        // Each channel grows by the factor, truncated; 10000 samples at 1.7 become 17000.
        short[] stretchedLeft = new short[(int) (leftChannel.length * stretchFactor)];
        short[] stretchedRight = new short[(int) (rightChannel.length * stretchFactor)];

        float samplePos = 0;
        int rndSample = 0;

        // samplePos advances by 1/factor, so at 1.7 (step about 0.588) each source sample is taken
        // once or twice, slowing the sound; past the end the last sample repeats.
        for (int index = 0; index < stretchedLeft.length; index++) {
            if (Math.floor(samplePos) < leftChannel.length) {
                rndSample = (int) (samplePos);
            } else {
                rndSample = leftChannel.length - 1;
            }
            stretchedLeft[index] = leftChannel[rndSample];
            stretchedRight[index] = rightChannel[rndSample];

            samplePos += (1f / stretchFactor);
        }

        short[] output = new short[stretchedLeft.length + stretchedRight.length];
        counter = 0;

        // Re-interleaves in the same left,left,right,right order; the last group of four is not
        // written and stays zero. For 17000 per channel the output has 34000 elements.
        for (int index = 0; index < (output.length - 4); index += 4) {
            if (counter + 1 >= stretchedLeft.length) {
                counter = stretchedLeft.length - 2; //this is the last index
            }
            output[index] = stretchedLeft[counter];
            output[index + 1] = stretchedLeft[counter + 1];
            output[index + 2] = stretchedRight[counter];
            output[index + 3] = stretchedRight[counter + 1];
            counter += 2;
        }
        return output;
    }

    private short[] pulse(short[] input, int upCount, int downCount) {
        boolean down = false;
        int timeCount = 0;

        // Gating starts up at index 1, so index 0 is never touched; each cycle keeps upCount+1
        // samples and zeroes downCount+1. With upCount 3 and downCount 1, indices 1-4 stay, 5-6
        // become 0, 7-10 stay.
        for (int i = 1; i < input.length; i++) {
//	if down and time count has reached down count, then start up, reset timeCount.
            if (down && timeCount > downCount) {
                down = false;
                timeCount = 0;
            } else if (!down && timeCount > upCount) {
//	if down is false and time count is greater than up count, go down, reset time count.
                timeCount = 0;
                down = true;
            }
            if (down) {
                input[i] = 0;
            }
            timeCount++;
        }

        return input;
    }

    private short[] sweep(short[] input, float rate, int depth, int feedback, int dryWetMix) {
        // dryWetMix 0 skips the effect and leaves the filter state untouched; prepareToPlay passes
        // 1..80.
        if (dryWetMix == 0) {
            return input;
        }
        // Order matters: setSweepRate and setSweepRangeInOctaves each call initializePhaser, and
        // only the second sees both new values. That reset restarts wp at minWp, but the filter
        // history keeps its values from the previous sound.
        setDryWetMixPercent(dryWetMix);
        setSweepRate(rate);
        setSweepRangeInOctaves(depth);
        setFeedbackPercent(feedback);

        for (int i = 0; i < input.length; i++) {
            input[i] = processPhaseEffectSample(input[i]);
        }
        return input;
    }

    /**
     * Clamp bounds for the setters; prepareToPlay draws rates of 1..50, so every rate of 5 or more
     * becomes 5 Hz.
     */
    private static final double PHASER_DRY_WET_MIX_PERCENT_MAX = 100.0;
    private static final double PHASER_DRY_WET_MIX_PERCENT_MIN = 0.0;
    private static final double PHASER_SWEEP_RATE_MAX_HZ = 5.0;
    private static final double PHASER_SWEEP_RATE_MIN_HZ = 0.1;
    private static final double PHASER_BASE_FREQUENCY = 100.0;
    private static final int PHASER_SWEEP_RANGE_MIN = 1;
    private static final int PHASER_SWEEP_RANGE_MAX = 10;
    private static final double PHASER_FEEDBACK_PERCENT_MIN = 0.0;
    private static final double PHASER_FEEDBACK_PERCENT_MAX = 100.0;
    /**
     * Per-stage filter history: prevIn holds each stage's last input and thisOut its last output;
     * nothing here resets them.
     */
    private double prevIn1, prevIn2, prevIn3, prevIn4;
    private double thisOut1, thisOut2, thisOut3, thisOut4;
    private double feedbackPercent;
    private double sweepRate;
    private int sweepRangeInOctaves;    /* 1 -> 10 */
    private double dryWetMixPercent;
    /**
     * wp moves multiplicatively between minWp and maxWp by currentStep each sample; step is the
     * upward factor and its reciprocal is used going down.
     */
    private double maxWp;
    private double minWp;
    private double step;
    private double currentStep;
    private double wp;

    private void setDryWetMixPercent(double valuePercent) {
        if (valuePercent < PHASER_DRY_WET_MIX_PERCENT_MIN) {
            valuePercent = PHASER_DRY_WET_MIX_PERCENT_MIN;
        }

        if (valuePercent > PHASER_DRY_WET_MIX_PERCENT_MAX) {
            valuePercent = PHASER_DRY_WET_MIX_PERCENT_MAX;
        }

        dryWetMixPercent = valuePercent;
    }

    private void setSweepRate(double valueHz) {
        if (valueHz < PHASER_SWEEP_RATE_MIN_HZ) {
            valueHz = PHASER_SWEEP_RATE_MIN_HZ;
        }

        if (valueHz > PHASER_SWEEP_RATE_MAX_HZ) {
            valueHz = PHASER_SWEEP_RATE_MAX_HZ;
        }

        sweepRate = valueHz;
        initializePhaser();
    }

    private void setSweepRangeInOctaves(int numOctaves) {
        if (numOctaves < PHASER_SWEEP_RANGE_MIN) {
            numOctaves = PHASER_SWEEP_RANGE_MIN;
        }

        if (numOctaves > PHASER_SWEEP_RANGE_MAX) {
            numOctaves = PHASER_SWEEP_RANGE_MAX;
        }

        sweepRangeInOctaves = numOctaves;
        initializePhaser();
    }

    private void setFeedbackPercent(double valuePercent) {
        if (valuePercent < PHASER_FEEDBACK_PERCENT_MIN) {
            valuePercent = PHASER_FEEDBACK_PERCENT_MIN;
        }

        if (valuePercent > PHASER_FEEDBACK_PERCENT_MAX) {
            valuePercent = PHASER_FEEDBACK_PERCENT_MAX;
        }

        feedbackPercent = valuePercent;
    }

    private void initializePhaser() {
        // normalized angular frequency of the phaser base frequency
        minWp = 2 * Math.PI * PHASER_BASE_FREQUENCY / SAMPLE_RATE;
        wp = minWp;

        // For example minWp is about 0.01425, and 3 octaves multiply it by 8, so maxWp is about
        // 0.114.
        double sweepRange = Math.pow(2.0, sweepRangeInOctaves);
        maxWp = minWp * sweepRange;

        double sampleRateOver2 = SAMPLE_RATE / 2.0;
        // step = range^(rate/22050), so one climb from minWp to maxWp takes 22050/rate samples
        // whatever the range: 2 Hz gives 11025 samples per leg, 5 Hz gives 4410.
        step = Math.pow(sweepRange, sweepRate / sampleRateOver2);
        currentStep = step;
    }

    private short processPhaseEffectSample(double sampleIn) {
        double out = 0.0;
        // Uses wp before this sample's update below; wp=minWp gives about 0.972.
        double becoef = (1.0 - wp) / (wp + 1.0);
        double fbOut = 0.0;

        sampleIn /= Short.MAX_VALUE;
        // Feedback takes the previous sample's fourth-stage output, scaled by feedbackPercent,
        // into the first stage's input.
        fbOut = thisOut4 * feedbackPercent;
        fbOut /= 100.0;

        double filterIn = sampleIn + fbOut;
        // Four cascaded first-order stages share becoef, each keeping its own last input and
        // output, so samples must arrive in order.
        thisOut1 = becoef * (filterIn + thisOut1) - prevIn1;
        prevIn1 = filterIn;
        thisOut2 = becoef * (thisOut1 + thisOut2) - prevIn2;
        prevIn2 = thisOut1;
        thisOut3 = becoef * (thisOut2 + thisOut3) - prevIn3;
        prevIn3 = thisOut2;
        thisOut4 = becoef * (thisOut3 + thisOut4) - prevIn4;
        prevIn4 = thisOut3;

        // dryWetMixPercent of the filtered signal plus the rest of the dry input, both on the
        // -1..1 scale.
        out = dryWetMixPercent * thisOut4;
        out /= 100.0;

        out += ((100.0 - dryWetMixPercent) * sampleIn) / 100.0;

        // clamp to [-1, 1]
        if (out > 1.0)
            out = 1.0;
        else if (out < -1.0)
            out = -1.0;

        out *= Short.MAX_VALUE;

        // When wp passes maxWp the step flips to shrinking, and below minWp to growing, so the
        // sweep rises and falls on a log scale.
        wp *= currentStep;
        if (wp > maxWp) {
            currentStep = 1.0 / step;
        } else if (wp < minWp) {
            currentStep = step;
        }

        // The clamp keeps the product within ±Short.MAX_VALUE, so this cast does not wrap.
        return (short) out;
    }

    /**
     * Returns a new array and leaves input unchanged. The delay is amount*cos(...), truncated to
     * short, up to ±100 samples for prepareToPlay's amounts, and it reads ahead when the cosine is
     * negative.
     */
    private short[] flange(short[] input, float frequency, float amount) {
        // lfoTemp is just under 1 here: frequency 10 gives about 0.998576, so the delayed copy is
        // added at almost full level.
        float tempValue = (float) (Math.PI * frequency / SAMPLE_RATE);
        float lfoTemp = (1 - tempValue) / (1 + tempValue);

        short[] modulationBuffer = new short[input.length];
        short[] flanger = new short[input.length];
        short[] output = new short[input.length];

        for (int i = 0; i < output.length; i++) {
            // The cosine completes a cycle every SAMPLE_RATE/frequency samples, 11025 at frequency
            // 4; this buffer is filled even when the guard below returns input itself.
            modulationBuffer[i] = (short) (amount * Math.cos(2 * Math.PI * frequency / SAMPLE_RATE * i));
        }
        if (frequency <= 0 || amount <= 0) {
            return input;
        }
        int dlTime = 0;
        for (int i = 0; i < input.length; i++) {
            dlTime = (i - modulationBuffer[(i)]);
            // Near the start a positive offset reaches below 0, and near the end a negative one
            // reads past the last sample; those samples pass through dry. For amount 50, index 0
            // has offset 50 and stays dry.
            if (dlTime < 0 || dlTime >= input.length) {
                flanger[i] = 0;
                output[i] = input[i];
            } else {
                flanger[i] = input[dlTime];
                output[i] = (short) (input[i] + (flanger[i] * lfoTemp));
            }
        }
        return output;
    }

}
