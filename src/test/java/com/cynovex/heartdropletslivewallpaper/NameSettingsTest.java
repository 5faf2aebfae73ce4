/*
 * Checks that a wallpaper picker can find the service and its settings screen through the
 * manifest, and that a value chosen on the settings screen lands in the default SharedPreferences
 * under the key the engine reads.
 */
package com.cynovex.heartdropletslivewallpaper;

import static org.junit.Assert.assertEquals;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NameSettingsTest {

	@Test
	public void pickerFindsTheWallpaperAndItsSettings() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		List<ResolveInfo> found = context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		// Exactly one service answers the wallpaper intent.
		assertEquals(1, found.size());
		// WallpaperInfo reads the service's wallpaper meta-data, which is where the settings
		// activity is named.
		WallpaperInfo info = new WallpaperInfo(context, found.get(0));
		assertEquals(NameFloatingService.class.getName(), info.getServiceName());
		assertEquals(NameSettings.class.getName(), info.getSettingsActivity());
	}

	@Test
	@SuppressWarnings("deprecation")
	public void choiceIsStoredUnderTheKeyTheEngineReads() {
		NameSettings settings = Robolectric.setupActivity(NameSettings.class);
		// The screen built from R.xml.settings holds five preferences.
		assertEquals(5, settings.getPreferenceScreen().getPreferenceCount());

		ListPreference colour = (ListPreference) settings.findPreference("Name_color");
		// setValue persists the value, so the default preferences return "3" rather than the "0"
		// fallback.
		colour.setValue("3");
		assertEquals("3", PreferenceManager.getDefaultSharedPreferences(settings).getString("Name_color", "0"));
	}
}
