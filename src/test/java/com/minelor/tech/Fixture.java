/*
 * Test helper for results that other threads post to the main looper, which runs here only when
 * the test idles it.
 */
package com.minelor.tech;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

final class Fixture {

	/** Runs the main looper until the condition holds, ten seconds at most. */
	static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds of 20 ms make the ten seconds; the condition is tested before each round and
		// once more by the assert.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
