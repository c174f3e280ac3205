/*
 * Runs a detector screen in which a dot fades in and out on a repeatedly growing ring, turns with
 * the compass heading and drifts at random, while beeps and noise play on random timers. All
 * timing goes through one main-thread Handler. A location fix, or a 25–34 s wait without one,
 * schedules the dot's first angle 5–14 s later. Only after that do the angle, alpha and audio
 * cycles start. onPause cancels the posted runnables and location listener, and onResume restarts
 * them. A camera button saves a photo into app storage and copies it as a PNG.
 */
package com.tortavio.ghostdetector.jp.ui.detector;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.tortavio.ghostdetector.jp.R;
import com.tortavio.ghostdetector.jp.audio.NoiseAudioManager;
import com.tortavio.ghostdetector.jp.utils.CalcUtils;
import com.tortavio.ghostdetector.jp.utils.GraphicUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Serves as its own sensor, noise-audio and click listener; the host activity must implement
 * DetectorFragmentListener, because onAttach casts the context to it.
 */
public class DetectorFragment extends Fragment implements SensorEventListener,
		NoiseAudioManager.AudioManagerListener, View.OnClickListener {

	/**
	 * Implemented by the host activity; showInter is called after every REQUEST_TAKE_PHOTO result,
	 * whether or not a photo was taken.
	 */
	interface DetectorFragmentListener {
		void showInter();
	}

	private static final String KEY_SOUND = "sound";

	/**
	 * Puts the sound flag into the arguments, which onCreate reads back, so this factory is the
	 * way to create the fragment.
	 */
	public static DetectorFragment getInstance(boolean sound) {
		DetectorFragment fragment = new DetectorFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean(KEY_SOUND, sound);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Built once in createRunnables and posted again by the timer methods; keeping single
	 * instances lets onPause and onDestroy cancel each one by reference.
	 */
	private Runnable distanceRunnable;
	private Runnable angleRunnable;
	private Runnable beepRunnable;
	private Runnable audioRunnable;
	private Runnable alphaRunnable;
	private Runnable noLocationRunnable;
	private Runnable silenceRunnable;
	/**
	 * Replaced on each startShowDotTimer call, so only the latest pending show-dot task can be
	 * cancelled.
	 */
	private ShowDotRunnable showDotRunnable;

	private AudioManager beepAudioManager;
	private SoundPool soundPool;
	/**
	 * volume is the current music-stream volume as a fraction of its maximum, taken once in
	 * setupBeepAudio; e.g. 6 of 15 gives 0.4 on both beep channels.
	 */
	float actVolume, maxVolume, volume;
	/**
	 * Set by the SoundPool load callback; playBeep stays silent until then.
	 */
	boolean loaded = false;

	private Sensor orientationSensor;
	private Sensor magneticSensor;
	private ScaleAnimation ringAnimation;
	private SensorManager sensorManager;

	private HoleView holeView;
	private ImageView ringView;
	private ImageView dotView;
	private NoiseAudioManager noiseAudioManager;
	private List<Dot> dots;
	/**
	 * Peak alpha of the next dot fade-in, kept in 0.4 up to 1 by randomiseAlpha.
	 */
	private float dotAlpha;
	/**
	 * Pixel distance of the dot from the ring centre, from GraphicUtils.getY; it is 0 until the
	 * first positionDot, and while it is 0 startRingAnimation schedules no fade or beep.
	 */
	private float dotDistance;
	private Handler handler;
	/**
	 * Pending bitmap load; positionDot starts a new one only when none exists or the last has
	 * finished.
	 */
	private DotTask dotTask;
	private LocationManager locationManager;
	private LocationListener locationListener;

	private boolean sound;

	private DetectorFragmentListener listener;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		listener = (DetectorFragmentListener) context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	/**
	 * Per-dot state; onCreateView adds one Dot, and onResume and the show-dot task read element 0.
	 */
	private class Dot {

		/**
		 * Last rotation given to dotView, used as the start of the next rotation so the dot turns
		 * from where it stopped.
		 */
		float currentAngle;
		float magneticAngle;
		float percentDistance;
		boolean angleSet;

		Dot() {
			currentAngle = 0;
			// No direction has been assigned yet; only showDot sets the computed angle, which may
			// then drift below zero, and marks angleSet, which onResume checks.
			magneticAngle = -1;
			// Starts at 0, 0.1, 0.2, 0.3 or 0.4 of the ring radius; once distanceRunnable runs,
			// the value is kept in 0.1 to 0.95.
			percentDistance = new Random().nextInt(5) / (float) 10;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sensors are looked up once; onResume registers the listener and onPause unregisters it.
		sensorManager = (SensorManager) getActivity()
				.getSystemService(Context.SENSOR_SERVICE);
		orientationSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		magneticSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED);

		Bundle args = getArguments();
		// sound gates only playBeep; the noise audio plays regardless of it.
		sound = args.getBoolean(KEY_SOUND);
		// Created on the main thread, so every runnable posted below runs there.
		handler = new Handler();
		createRunnables();
	}

	private void createRunnables() {
		beepRunnable = new Runnable() {
			@Override
			public void run() {
				playBeep();
			}
		};

		// Moves each dot's distance up or down by 0.006 to 0.0129, then clamps it; e.g. 0.94 +
		// 0.0100 becomes 0.95. It does not post itself again; startRingAnimation posts it once per
		// ring cycle.
		distanceRunnable = new Runnable() {
			@Override
			public void run() {

				for (Dot dot : dots) {
					Random r = new Random();
					float random = r.nextInt(70) + 60;
					boolean add = r.nextBoolean();
					if (add) {
						dot.percentDistance += random / 10000;
					} else {
						dot.percentDistance -= random / 10000;
					}

					if (dot.percentDistance > 0.95f) {
						dot.percentDistance = 0.95f;
					} else if (dot.percentDistance < 0.1f) {
						dot.percentDistance = 0.1f;
					}
				}
			}
		};

		// Shifts each dot's angle by 0.6 to 0.99 degrees either way, reloads the dot via
		// positionDot and posts itself again after 400–2399 ms, so the dot keeps wandering.
		angleRunnable = new Runnable() {
			@Override
			public void run() {

				for (Dot dot : dots) {
					Random r = new Random();
					float random = r.nextInt(40) + 60;
					boolean add = r.nextBoolean();
					if (add) {
						dot.magneticAngle += random / 100;
					} else {
						dot.magneticAngle -= random / 100;
					}
					positionDot(dot);
				}

				Random r = new Random();
				long time = r.nextInt(2000) + 400;
				startAngleTimer(time);
			}
		};

		// Picks a new peak alpha and posts itself again 60 to 180 s later.
		alphaRunnable = new Runnable() {
			@Override
			public void run() {
				for (Dot dot : dots) {
					randomiseAlpha();
				}

				Random r = new Random();
				long time = r.nextInt(120000) + 60000;
				startAlphaTimer(time);
			}
		};

		// Picks one of three audio flows with equal odds; each flow schedules the next audio step
		// itself.
		audioRunnable = new Runnable() {
			@Override
			public void run() {
				Random r = new Random();
				int index = r.nextInt(3);
				switch (index) {
				case 0:
					startNoiseFlow();
					break;
				case 1:
					startSilenceFlow();
					break;
				case 2:
					startShortWhiteNoiseFlow();
					break;
				}
			}
		};

		// A non-null locationManager means no fix has been used yet, so the angle is computed from
		// a null location and the listeners are removed; after a fix this does nothing.
		noLocationRunnable = new Runnable() {
			@Override
			public void run() {
				if (locationManager != null) {
					startShowDotTimer((float) CalcUtils.getAngleToAdd(null));
					removeGeoUpdates();
				}
			}
		};

		// Ends a silence period by preparing white noise again and scheduling the next audio
		// choice.
		silenceRunnable = new Runnable() {
			@Override
			public void run() {
				if (noiseAudioManager != null) {
					noiseAudioManager.prepareToPlayWhiteNoise(true);
					startAudioTimer();
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View root = inflater.inflate(R.layout.fragment_detector, container,
				false);
		ringView = root.findViewById(R.id.ringView);
		dotView = root.findViewById(R.id.dotView);
		cameraButton = root.findViewById(R.id.camera);
		cameraButton.setOnClickListener(this);
		holeView = root.findViewById(R.id.holeView);

		// A 1 ms alpha animation hides the dot at once; only the ring cycle's fade-in shows it
		// again.
		ObjectAnimator.ofFloat(dotView, View.ALPHA, 1, 0).setDuration(1)
				.start();

		// Exactly one dot is tracked, so the loops over the list run once.
		dots = new ArrayList<Dot>(2);
		dots.add(new Dot());
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The beep pool and ringAnimation must exist before startRingAnimation, which reuses the
		// animation and may post beeps; GraphicUtils is set up before any positionDot uses it.
		setupBeepAudio();
		createRingAnim();

		GraphicUtils.init(getActivity().getResources());
		randomiseAlpha();
		startRingAnimation(ringView);
		trackLocation();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new manager on each resume, since onPause cleans up and nulls the previous one.
		noiseAudioManager = new NoiseAudioManager(this);
		noiseAudioManager.prepareToPlayWhiteNoise(false);

		sensorManager.registerListener(this, orientationSensor,
				SensorManager.SENSOR_DELAY_UI);
		sensorManager.registerListener(this, magneticSensor,
				SensorManager.SENSOR_DELAY_UI);

		// Once a dot angle is set, resuming only restarts the angle, alpha and audio cycles;
		// before that it waits for a location again.
		if (dots.get(0).angleSet) {
			startInitTimers();
		} else { // We dont have the location yet
			trackLocation();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// All listeners and posted runnables are removed so no timer reaches the audio manager
		// released below; onResume rebuilds both.
		sensorManager.unregisterListener(this);
		noiseAudioManager.onPause();
		handler.removeCallbacks(distanceRunnable);
		handler.removeCallbacks(angleRunnable);
		handler.removeCallbacks(alphaRunnable);
		handler.removeCallbacks(beepRunnable);
		handler.removeCallbacks(audioRunnable);
		handler.removeCallbacks(silenceRunnable);
		handler.removeCallbacks(showDotRunnable);
		handler.removeCallbacks(noLocationRunnable);
		removeGeoUpdates();
		noiseAudioManager.cleanUp();
		noiseAudioManager = null;
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onDestroy() {
		// After onPause the manager is already null; the check covers a destroy while one still
		// exists.
		if (noiseAudioManager != null) {
			noiseAudioManager.cleanUp();
		}
		beepAudioManager = null;
		noiseAudioManager = null;
		// The pool is released only here, so it lives from onActivityCreated until destroy.
		soundPool.release();
		soundPool = null;
		magneticSensor = null;
		ringAnimation = null;
		ringView = null;
		cameraButton = null;
		dotView = null;
		holeView = null;
		GraphicUtils.cleanUp();
		// cancel(true) keeps a pending bitmap load from delivering to onPostExecute.
		if (dotTask != null) {
			dotTask.cancel(true);
			dotTask = null;
		}
		handler.removeCallbacks(distanceRunnable);
		handler.removeCallbacks(angleRunnable);
		handler.removeCallbacks(alphaRunnable);
		handler.removeCallbacks(beepRunnable);
		handler.removeCallbacks(audioRunnable);
		handler.removeCallbacks(silenceRunnable);
		handler.removeCallbacks(showDotRunnable);
		handler.removeCallbacks(noLocationRunnable);
		super.onDestroy();
	}

	private void setupBeepAudio() {
		beepAudioManager = (AudioManager) getActivity().getSystemService(
				Context.AUDIO_SERVICE);

		actVolume = beepAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		maxVolume = beepAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		volume = actVolume / maxVolume;
		getActivity()
				.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// One stream, so at most one beep plays at a time.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundPool
				.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					public void onLoadComplete(SoundPool soundPool,
							int sampleId, int status) {
						loaded = true;
					}
				});
		// Loading is asynchronous; loaded turns true in the callback above.
		soundID = soundPool.load(getActivity(), R.raw.beep, 1);

	}

	private int soundID;

	public void playBeep() {
		// Plays only when sound was requested, the sample has loaded and the fragment is still
		// attached.
		if (sound && loaded && isAdded()) {
			soundPool.play(soundID, volume, volume, 1, 0, 1f);
		}
	}

	private void trackLocation() {
		// The listener of an earlier call, as in onActivityCreated before onResume, is removed first.
		removeGeoUpdates();
		locationManager = (LocationManager) getActivity().getSystemService(
				Context.LOCATION_SERVICE);
		locationListener = new LocationListener() {
			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onLocationChanged(Location location) {
				if (locationManager != null) {
					makeUseOfNewLocation(location);
				}
			}
		};
		// A missing provider can throw IllegalArgumentException; the fallback timer below is
		// started either way.
		try {
			requestLocationUpdates();
		} catch (IllegalArgumentException ex) {
			// GPS might not be there... and that's ok.
		}
		startNoLocationTimer();
	}

	private void makeUseOfNewLocation(Location location) {
		// Only the first fix is used: the listeners are removed before the dot timer starts.
		removeGeoUpdates();
		startShowDotTimer(CalcUtils.getAngleToAdd(location));
	}

	private void requestLocationUpdates() {
		// Without either location permission nothing is requested, and the dot waits for the
		// no-location timer instead.
		if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			return;
		}
		locationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 0, 0, locationListener);
		if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			return;
		}
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				0, 0, locationListener);
		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
		locationManager.requestLocationUpdates(
				LocationManager.PASSIVE_PROVIDER, 0, 0, locationListener);
	}

	/**
	 * Takes a random value in 0 to 1 and lifts low ones; e.g. 0.35 gains 0.1 to become 0.45, while
	 * 0.1 becomes 0.2 and is then raised to 0.4.
	 */
	private void randomiseAlpha() {
		Random r = new Random();
		dotAlpha = r.nextFloat();
		if (dotAlpha < 0.4f) {
			dotAlpha += 0.1f;
		}
		if (dotAlpha < 0.4f) {
			dotAlpha = 0.4f;
		}
	}

	private void createRingAnim() {
		// Grows the ring from its centre from zero to full size over 4 s, once; startRingAnimation
		// starts it again at each end.
		ringAnimation = new ScaleAnimation(0, 1, 0, 1,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		ringAnimation.setDuration(4000);
		ringAnimation.setFillAfter(true);
		ringAnimation.setRepeatCount(0);
		ringAnimation.setInterpolator(new LinearInterpolator());
	}

	/**
	 * Runs one ring cycle, in which the dot fades in and beeps when the ring's edge reaches the
	 * dot's distance. beepDuration is that moment: dotDistance over the ring radius times 4000 ms;
	 * e.g. a 400 px ring and a dot 100 px out give 100 / 200 * 4000 = 2000 ms.
	 */
	private void startRingAnimation(final View ring) {

		final int width = ring.getWidth();
		long beepDuration = (long) (dotDistance / (width / 2f) * 4000);

		// The fade-in starts 500 ms after the ring reaches the dot and lasts 500 ms; the fade-out
		// begins as it ends, at 1000 ms, and lasts 400 ms. The beep fires as the fade-in starts.
		final ObjectAnimator alphaIn = ObjectAnimator.ofFloat(dotView,
				View.ALPHA, 0, dotAlpha).setDuration(500);
		alphaIn.setStartDelay(beepDuration + 500);
		final ObjectAnimator alphaOut = ObjectAnimator.ofFloat(dotView,
				View.ALPHA, dotAlpha, 0).setDuration(400);
		alphaOut.setStartDelay(beepDuration + 1000);

		// The listener is replaced each cycle, so each restart recomputes its timings from the
		// latest dotDistance and dotAlpha.
		ringAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// repeat
				startRingAnimation(ring);
			}
		});

		Random rand = new Random();
		// The distance drift runs once per ring cycle, 500–2499 ms after the cycle starts.
		long distanceDelay = rand.nextInt(2000) + 500;
		startDistanceTimer(distanceDelay);

		ring.startAnimation(ringAnimation);

		if (dotDistance > 0) {
			alphaIn.start();
			alphaOut.start();
			// start beep timer.
			long beepTime = 500 + beepDuration;
			startBeepTimer(beepTime);
		}
	}

	private void startDistanceTimer(long delay) {
		handler.postDelayed(distanceRunnable, delay);
	}

	private void startAngleTimer(long delay) {
		handler.postDelayed(angleRunnable, delay);
	}

	private void startAlphaTimer(long delay) {
		handler.postDelayed(alphaRunnable, delay);
	}

	private void startNoLocationTimer() {
		Random rand = new Random();
		// Waits 25 to 34 s for a location fix: nextInt(10) adds 0 to 9 seconds to 25.
		long delay = rand.nextInt(10) + 25;
		delay *= 1000;
		handler.postDelayed(noLocationRunnable, delay);
	}

	private void startShowDotTimer(final double angleToAdd) {
		Random rand = new Random();
		// The first angle appears 5 to 14 s after the location step ends.
		long delay = rand.nextInt(10) + 5;
		delay *= 1000;
		// The run body uses the captured parameter; the instance is stored so onPause and
		// onDestroy can cancel the pending one.
		showDotRunnable = new ShowDotRunnable(angleToAdd) {
			@Override
			public void run() {
				if (dots != null) {
					showDot(dots.get(0), angleToAdd);
				}
			}
		};
		handler.postDelayed(showDotRunnable, delay);
	}

	private abstract static class ShowDotRunnable implements Runnable {

		private final double angleToAdd;

		public ShowDotRunnable(double angleToAdd) {
			this.angleToAdd = angleToAdd;
		}
	}

	private void startBeepTimer(long delay) {
		handler.postDelayed(beepRunnable, delay);
	}

	private void startAudioTimer() {
		Random rand = new Random();
		// The next audio choice comes 90 to 180 s later.
		long delay = rand.nextInt(90000) + 90000;
		handler.postDelayed(audioRunnable, delay);
	}

	private void startSilenceTimer() {
		Random rand = new Random();
		// Silence lasts 30 to 60 s before silenceRunnable brings white noise back.
		long delay = rand.nextInt(30000) + 30000;
		handler.postDelayed(silenceRunnable, delay);
	}

	private void startNoiseFlow() {
		// Each flow touches the audio manager only while one exists, but always schedules the next
		// step; onPause removes those posts.
		if (noiseAudioManager != null) {
			noiseAudioManager.prepareToPlay();
		}
		startAudioTimer();
	}

	private void startSilenceFlow() {
		if (noiseAudioManager != null) {
			noiseAudioManager.pauseWhiteNoise();
		}
		startSilenceTimer();
	}

	private void startShortWhiteNoiseFlow() {
		if (noiseAudioManager != null) {
			noiseAudioManager.prepareToPlayShortWhiteNoise();
		}
		startAudioTimer();
	}

	private void removeGeoUpdates() {
		// A null locationManager marks the location step as finished: onLocationChanged and
		// noLocationRunnable both check it, so whichever comes first wins and the other does
		// nothing.
		if (locationManager != null) {
			if (locationListener != null) {
				locationManager.removeUpdates(locationListener);
			}
			locationListener = null;
			locationManager = null;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Only orientation events are handled; magnetic field events reach this method but are
		// ignored.
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			onOrientationChange(event);
		}
	}

	private void onOrientationChange(SensorEvent event) {
		// values[0] is the azimuth in degrees, rounded to whole degrees.
		float degree = Math.round(event.values[0]);

		for (Dot dot : dots) {
			// The dot's angle is added to the heading and the view turned the other way, so the
			// dot holds a fixed bearing as the device turns; e.g. heading 90 and dot angle 30
			// rotate it to -120 degrees.
			degree += dot.magneticAngle;
			RotateAnimation ra = new RotateAnimation(dot.currentAngle,
					-degree, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			// Each 210 ms rotation starts from the last target, and fill-after holds the view at
			// that angle between events.
			ra.setDuration(210);
			ra.setFillAfter(true);
			dotView.startAnimation(ra);
			dot.currentAngle = -degree;
		}
	}

	private void showDot(Dot dot, double angle) {
		// Gives the dot its first angle and starts the cycles; angleSet also tells later resumes
		// to skip the location wait.
		dot.magneticAngle = (float) angle;
		dot.angleSet = true;
		startInitTimers();
	}

	private void startInitTimers() {
		// Starts the angle walk after 400–2399 ms, the alpha change after 60 to 180 s and the
		// audio cycle after 90 to 180 s.
		Random r = new Random();
		long time = r.nextInt(2000) + 400;
		startAngleTimer(time);
		time = new Random().nextInt(120000) + 60000;
		startAlphaTimer(time);
		startAudioTimer();
	}

	// Loads the dot bitmap in the background unless a previous load is still pending
	private void positionDot(final Dot dot) {
		if (dotTask == null || dotTask.getStatus() == AsyncTask.Status.FINISHED) {
			if (!isAdded()) {
				return;
			}
			int scaleFactor = getResources()
					.getInteger(R.integer.scale_factor);
			// The pixel distance changes before the load starts, so the next ring cycle times its
			// beep and fade to the new position.
			dotDistance = GraphicUtils.getY(dot.percentDistance, scaleFactor);
			dotTask = new DotTask(this.dotView);
			dotTask.execute(dot);
		}
	}

	/**
	 * Static, so it holds no reference to the fragment, only the ImageView whose bitmap it sets on
	 * the main thread.
	 */
	private static class DotTask extends AsyncTask<Dot, Void, Bitmap> {

		private final ImageView dotView;

		DotTask(ImageView dotView) {
			this.dotView = dotView;
		}

		@Override
		protected Bitmap doInBackground(Dot... params) {
			return GraphicUtils.getDotBitmap();
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			dotView.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSoundPrepared() {
		// Playback starts only while the fragment still holds a manager.
		if (noiseAudioManager != null) {
			noiseAudioManager.play();
		}
	}

	@Override
	public void onWhiteNoisePrepared() {
		noiseAudioManager.playWhiteNoise();
	}

	@Override
	public void onShortWhiteNoisePrepared() {
		if (noiseAudioManager != null) {
			noiseAudioManager.play();
		}
	}

	public static String TAG = "MainFragmentTag";
	static final int REQUEST_VIDEO_CAPTURE = 1;
	static final int REQUEST_IMAGE_CAPTURE = 1;

	private void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the photo to a FileProvider Uri of the file that createImageFile
		// makes, and the REQUEST_TAKE_PHOTO result saves it.
		try {
			// The file is created before the camera starts, and its path is kept in
			// mCurrentPhotoPath for getBitmap.
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(requireActivity(),
					requireActivity().getPackageName() + ".fileprovider", createImageFile()));
		} catch (IOException e) {
			// If the file cannot be created, the camera is not launched.
			Log.e("camera", "no image file", e);
			return;
		}
		startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
	}

	private static final String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The camera button is the only view wired to this listener.
		if (id == R.id.camera) {

			dispatchTakePictureIntent();
		}

	}

	/**
	 * Registered as a field so registration happens before the fragment is created, as the
	 * Activity Result API requires; its callback also saves the image.
	 */
	ActivityResultLauncher<Uri> mGetContent = registerForActivityResult(new ActivityResultContracts.TakePicture(),
			new ActivityResultCallback<Boolean>() {
				@Override
				public void onActivityResult(Boolean activityResult) {
					saveImage();
				}
			});

	private Bitmap getBitmap() throws IOException {
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();

		// Get the dimensions of the bitmap
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);

		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = 1;
		bmOptions.inPurgeable = true;

		// Reads back, at full size, the photo the camera wrote to mCurrentPhotoPath, through the
		// content resolver.
		return MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Uri.fromFile(new File(mCurrentPhotoPath)));
	}

	private String mCurrentPhotoPath;

	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "GhostDetector_" + timeStamp;
		File storageDir = requireActivity().getFilesDir();
		// createTempFile adds random characters after the timestamp prefix, so two photos in the
		// same second do not clash.
		File image = File.createTempFile(
				imageFileName,  /* prefix */
				".jpg",         /* suffix */
				storageDir      /* directory */
		);

		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	private static final int REQUEST_TAKE_PHOTO = 666;

	private ImageView cameraButton;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == REQUEST_TAKE_PHOTO) {
			// The photo is copied only on RESULT_OK, but showInter is called for any result of
			// this request.
			if (resultCode == Activity.RESULT_OK) {
				saveImage();
			}
			listener.showInter();
		} else if (requestCode == REQUEST_IMAGE_CAPTURE) {
			if (data != null && data.getExtras() != null) {
				Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
				Log.e("camera", "arrived ok");
			}
		}
	}

	private void saveImage() {
		// Copies the photo off the main thread into the GhostDetector folder, named by the current
		// time; failures are caught inside the task.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				try {
					Bitmap bmp = getBitmap();
					FileOutputStream out = null;
					String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
					File imageFile = new File(getPicsFolder() + "/" + "GD_" + timeStamp + ".png");
					try {
						out = new FileOutputStream(imageFile.getAbsoluteFile());
						// Quality 100 has no effect for PNG, which is lossless.
						bmp.compress(Bitmap.CompressFormat.PNG, 100, out);

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try{
							if (out != null) {
								out.close();
							}
						} catch( IOException e){}
					}
				} catch (Exception ex) {

				}
				return null;
			}
		}.execute();
	}

	public String getPicsFolder() {
		// Creates the GhostDetector folder in app storage on first use and returns its path; it is
		// called from the background task, and requireActivity needs the fragment to be attached.
		String exPath = requireActivity().getFilesDir().getPath();

		File dir = new File(exPath, "GhostDetector");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}


}
