/*
 * Checks that a chapter left half downloaded resumes from its saved bytes after the app restarts.
 * A half file with a status-2 row stands for a download cut off mid-way, and restartApp reloads
 * it. The server's bagDownloads count is read right after the restart and compared once the
 * download finishes and the file matches the whole bag.
 */
package com.norveza.cartoon.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.cartoon.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadResumeTest {

	@Test
	public void aStoppedDownloadGoesOnFromItsBytesAfterTheAppStartsAgain() throws Exception {
		StubServer server = AppHost.server();
		AppHost.freshSdCard();
		AppHost.announceNetwork();
		byte[] bag = Downloads.bag(server, "12", "1202");
		// With an odd length, half rounds down. A 1001-byte bag saves 500 bytes.
		int half = bag.length / 2;
		// the app stopped while this chapter was downloading
		Downloads.saved(server, "12", "热血少年", "1202", "第2话", half, 2);
		Downloads.restartApp();
		int fromByteZero = server.bagDownloads("1202");

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadManageOne.class)
				.putExtra("id", "12").putExtra("name", "热血少年");
		DownloadManageOne screen = Robolectric.buildActivity(DownloadManageOne.class, intent).setup().visible().get();
		final ListView rows = (ListView) screen.findViewById(R.id.listView_download_manage_one);
		AppHost.waitFor("the chapter", () -> rows.getChildCount() == 1);
		View row = rows.getChildAt(0);
		assertEquals("第2话", ((TextView) row.findViewById(R.id.single_tv1)).getText());
		// The expected percent uses the same float-then-truncate arithmetic. With 500 of 1000
		// bytes, 0.5 × 100 gives "50 %".
		assertEquals((int) (1f * half / bag.length * 100) + " %", ((TextView) row.findViewById(R.id.single_tv2)).getText());
		// The reloaded row shows the paused art, and start-all is clickable, so its control starts
		// the download when tapped.
		assertTrue(Downloads.shows(row.findViewById(R.id.single_tv3), R.drawable.download_pause_seld));
		assertTrue(screen.findViewById(R.id.btn_download_manage_one_allstart).isClickable());

		row.findViewById(R.id.single_tv3).performClick();
		AppHost.waitFor("the download to finish", () -> Downloads.row("1202")[0] == 4);
		assertArrayEquals(bag, Files.readAllBytes(Downloads.file("12", "1202").toPath()));
		// The count stays where it was at restart, even though the file now equals the full bag
		// byte for byte.
		assertEquals(fromByteZero, server.bagDownloads("1202"));
		AppHost.waitFor("the row to show it done", () -> Downloads.shows(
				rows.getChildAt(0).findViewById(R.id.single_tv3), R.drawable.download_complete_seld));
		assertEquals("100 %", ((TextView) rows.getChildAt(0).findViewById(R.id.single_tv2)).getText());
	}
}
