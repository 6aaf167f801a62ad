/*
 * Opens Help from menu item 5 of Main, using MainMenuTest.menuItem, and checks only the tail of
 * the help text. The wording above the version line can change without breaking it.
 */
package com.norveza.cartoon.controller;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.norveza.cartoon.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	@Test
	public void helpFromTheMenuEndsWithTheVersionLine() {
		AppHost.server();
		Main main = AppHost.launch(null, null);
		MainMenuTest.menuItem(main, 5);
		Help help = AppHost.startNext(Help.class);
		String text = ((TextView) help.findViewById(R.id.txt_help)).getText().toString();
		// release, placeid, then fr (or klink), and the manifest's versionName
		assertTrue(text, text.endsWith("【版本】\n　　121017 norveza norvezav1.2.1"));
	}
}
