/*
 * Runs DetectorActivity with the extras the main screen sends and checks what it shows and plays.
 * It covers the theme, keep-screen-on, the turning ring, the dot that fades in and beeps after a
 * location fix, rotation from the orientation sensor, location updates and white noise across
 * resume and pause, saving a camera photo, and HoleView's clear circle. setUp pauses frames and
 * runs background tasks inline, so the tests move time by hand through idleFor.
 */
package com.tortavio.ghostdetector.jp.ui.detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tortavio.ghostdetector.jp.R;
import com.tortavio.ghostdetector.jp.ui.MainActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetectorActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The ring restarts itself for ever: frames run only as the tests move the clock.
        ShadowChoreographer.setPaused(true);
        // Background work runs at once on the calling thread, while its results still arrive
        // through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Gives the sensor manager an orientation sensor, which the first test later looks up and
        // drives.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
    }

    /** Starts the detector with the extras that MainFragment.startDetection gives it. */
    private ActivityController<DetectorActivity> start(boolean sound) {
        Intent intent = new Intent(app, DetectorActivity.class);
        intent.putExtra("themeColorId", R.style.StyleThemeBlue);
        intent.putExtra("sound", sound);
        intent.putExtra("npa", false);
        return Robolectric.buildActivity(DetectorActivity.class, intent).setup();
    }

    /**
     * Returns the fragment in fragment_container; the cast fails if a different fragment is there.
     */
    private static DetectorFragment fragment(Activity activity) {
        return (DetectorFragment) ((DetectorActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Moves the clock in 16 ms steps, so work posted at each step runs before time moves on
     * instead of all at once after one long jump. For example, idleFor(40) takes three steps and
     * advances 48 ms.
     */
    private static void idleFor(long millis) {
        for (long t = 0; t < millis; t += 16) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    @Test
    public void dotAppearsAfterAFixTurnsFadesInAndBeepsOnlyWithSound() {
        // Runs the same checks with the beep on and off; only whether the beep played differs
        // between the two passes.
        for (boolean sound : new boolean[]{true, false}) {
            DetectorActivity activity = start(sound).get();
            // The blue style passed in start must show as the blue dark background.
            assertEquals(activity.getColor(R.color.theme_blue_dark), MainActivityTest.background(activity));
            assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
            assertNotNull(activity.findViewById(R.id.ringView).getAnimation());
            ShadowSoundPool soundPool = Shadow.extract(ReflectionHelpers.getField(fragment(activity), "soundPool"));
            // Fires the pool's load-complete callback for the beep, so the fragment can play it
            // and the play can be recorded.
            soundPool.notifyResourceLoaded(R.raw.beep, true);

            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(35.68);
            location.setLongitude(139.69);
            // Pushes the fix to the registered location listeners, which starts the dot.
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
            ImageView dotView = activity.findViewById(R.id.dotView);
            float alpha = 0;
            // Runs for up to 30 s of simulated time and stops at the first beep. With sound off,
            // all 1875 steps run, for t from 0 to 29984.
            for (int t = 0; t < 30000 && !soundPool.wasResourcePlayed(R.raw.beep); t += 16) {
                idleFor(16);
                // Keeps the highest alpha seen, so a dot that fades in and out again still counts.
                alpha = Math.max(alpha, dotView.getAlpha());
            }
            assertEquals(sound, soundPool.wasResourcePlayed(R.raw.beep));
            assertTrue(alpha > 0);
            Bitmap dot = ((BitmapDrawable) dotView.getDrawable()).getBitmap();
            int x = dot.getWidth() / 2;
            boolean drawn = false;
            // Scans the bitmap's middle column for any pixel that is not transparent, so a blank
            // dot image fails.
            for (int y = 0; y < dot.getHeight(); y++) drawn |= Color.alpha(dot.getPixel(x, y)) > 0;
            assertTrue(drawn);

            SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
            // Sends an azimuth of 90 to the orientation listeners; the dot must then carry a
            // RotateAnimation.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION)).setValues(new float[]{90, 0, 0}).build());
            assertTrue(dotView.getAnimation() instanceof RotateAnimation);
        }
    }

    @Test
    public void locationIsAskedOnceWhileResumedAndNoLongerOnPause() {
        ActivityController<DetectorActivity> controller = start(true);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // The detector must hold one network-provider request while resumed, none after pause and
        // exactly one again after resume, so resuming does not register twice.
        assertEquals(1, locations.getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
        controller.pause();
        assertEquals(0, locations.getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
        controller.resume();
        assertEquals(1, locations.getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
    }

    @Test
    public void whiteNoiseLoopsWhileResumedAndStopsOnPause() {
        ActivityController<DetectorActivity> controller = start(true);
        // Lets the prepared callback arrive so that the white-noise track starts.
        shadowOf(Looper.getMainLooper()).idle();
        Object noise = ReflectionHelpers.getField(fragment(controller.get()), "noiseAudioManager");
        AudioTrack track = ReflectionHelpers.getField(noise, "whiteNoiseAudioTrack");
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
        controller.pause();
        // After pause the track may be paused or stopped, but it must no longer be playing.
        assertNotEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
    }

    @Test
    public void cameraPhotoIsSavedAsPngAndAsksForAnInterstitial() throws Exception {
        DetectorActivity activity = start(true).get();
        // The interstitial held before the photo is taken, kept for comparison at the end.
        Object interstitial = ReflectionHelpers.getField(activity.dbdInterAd, "interstitialAd");
        activity.findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI must come from a FileProvider named after the package.
        assertEquals(app.getPackageName() + ".fileprovider", output.getAuthority());

        // The result carries no data intent, so saving the photo must not depend on one.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        File[] saved = new File(app.getFilesDir(), "GhostDetector").listFiles();
        assertEquals(1, saved.length);
        // The file name must be GD_, then eight digits, an underscore, six digits and .png.
        assertTrue(saved[0].getName().matches("GD_\\d{8}_\\d{6}\\.png"));
        assertNotNull(BitmapFactory.decodeFile(saved[0].getPath()));
        // A changed field shows that the held interstitial was taken for display after the save.
        assertNotEquals(interstitial, ReflectionHelpers.getField(activity.dbdInterAd, "interstitialAd"));
    }

    @Test
    public void holeViewClearsACircleOfItsRadiusOr100Px() {
        View layout = View.inflate(start(true).get(), R.layout.fragment_detector, null);
        HoleView fromLayout = layout.findViewById(R.id.holeView);
        HoleView unset = new HoleView(app, Robolectric.buildAttributeSet().build());
        // A black background makes the area outside the cleared circle opaque.
        unset.setBackgroundColor(Color.BLACK);
        for (HoleView view : new HoleView[]{fromLayout, unset}) {
            ((FrameLayout) layout).removeView(view);
            view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 400, 400);
            Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
            view.draw(new android.graphics.Canvas(bitmap));
            // The view from the layout uses radar_radius, while the view built with no attributes
            // falls back to 100 px.
            int radius = view == unset ? 100 : (int) app.getResources().getDimension(R.dimen.radar_radius);
            // A pixel five pixels inside the circle, to the right of the centre (200, 200), must
            // be transparent, and a pixel five pixels outside must be opaque. For the unset view
            // these are (295, 200) and (305, 200).
            assertEquals(0, Color.alpha(bitmap.getPixel(200 + radius - 5, 200)));
            assertEquals(255, Color.alpha(bitmap.getPixel(200 + radius + 5, 200)));
        }
    }
}
