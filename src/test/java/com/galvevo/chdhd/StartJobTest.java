/*
 * Runs the launcher screen twice. With empty preferences it must start LoginActivity; once
 * AUTO_ISCHECK is stored as true in the userinfo preferences, it must start MainActivity.
 */
package com.galvevo.chdhd;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.galvevo.chdhd.ckdhd.activity.LoginActivity;
import com.galvevo.chdhd.ckdhd.activity.MainActivity;
import com.galvevo.chdhd.ckdhd.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher opens the login screen on a new install, the main screen once a login is remembered. */
public class StartJobTest extends AppTestBase {

	@Test
	public void newInstallOpensLoginThenRememberedLoginOpensMain() {
		WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), nextStarted(first).getComponent().getClassName());

		// commit() writes synchronously, so the flag is stored before the second launcher is
		// built.
		context().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putBoolean("AUTO_ISCHECK", true).commit();
		WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
	}
}
