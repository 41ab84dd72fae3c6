/*
 * Base for Robolectric tests. Once per test class it calls BackendStub.start(), which does nothing
 * after the first successful call in a JVM. Before each test it makes AsyncTask work run inline
 * and gives the device one fixed GPS fix. Tests then step the paused main looper with idle or
 * idleFor to get posted results, use uniqueEmail so that data left in the shared backend by
 * earlier tests cannot clash, and use get to set up backend state directly over HTTP.
 */
package com.telridex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import backend.BackendStub;

/**
 * Base of the app's tests: the backend stand-in runs on this machine, every AsyncTask runs its
 * background work at once on the calling thread, and the device has a location.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {

	/**
	 * Static, so the numbers keep rising across every test class in one JVM, just as the backend
	 * keeps its users for the whole run.
	 */
	private static final AtomicInteger counter = new AtomicInteger();

	@BeforeClass
	public static void startBackend() {
		BackendStub.start();
	}

	@Before
	public void setUpDevice() {
		// Runnable::run makes each AsyncTask's doInBackground execute at once on the calling
		// thread. Its result is still posted to the main looper, so a test calls idle() or
		// idleFor() before checking it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		giveLocation(true);
	}

	/** Turns GPS on with a last known position, or off with none. */
	protected static void giveLocation(boolean on) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		if (on) {
			location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(12.97);
			location.setLongitude(77.59);
		}
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		// With the network provider off, the GPS settings below are the only position source. When
		// on is false, that means no provider and a null last known location.
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** Runs what is due on the main looper, posted results of AsyncTasks included. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** An email no other test uses, as the backend keeps its data for the whole run. */
	protected static String uniqueEmail(String name) {
		// For example, uniqueEmail("ann") gives "ann1.<nanoTime>@mail.example". The counter keeps
		// calls within one nanoTime tick apart, and nanoTime keeps separate JVM runs apart when
		// they share a backend already bound to port 80.
		return name + counter.incrementAndGet() + "." + System.nanoTime() + "@mail.example";
	}

	/** A plain GET to the backend stand-in, for setting up what a test starts from. */
	protected static String get(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// HttpURLConnection throws from getInputStream on an error status such as 404, so a failed
		// set-up request fails the calling test instead of returning a body.
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
