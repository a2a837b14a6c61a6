package com.galvevo.chdhd;

import android.app.Activity;
import android.content.Intent;

import com.galvevo.chdhd.ckdhd.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: starts the stand-in server, opens the launcher screen under Robolectric
 * with the app pointed at that server, and prints which screen is showing.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() {
		// Printed so the server can be reached while the screen runs.
		System.out.println("stand-in server: " + server.baseUrl());
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next = nextStarted(welcome);
		// A null means the launcher started nothing, so it is still the screen showing.
		System.out.println("showing: " + (next == null ? welcome.getClass().getSimpleName() : next.getComponent().getShortClassName()));
	}
}
