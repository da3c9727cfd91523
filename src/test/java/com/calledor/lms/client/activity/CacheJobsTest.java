package com.calledor.lms.client.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.enhance.wzlong.communication.AsynDownloadTask;
import android.enhance.wzlong.dao.SqlClientDaoImpl;
import android.enhance.wzlong.utils.MapUtil;
import android.enhance.wzlong.widget.ScrollGridView;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calledor.lms.client.LmsAppTest;
import com.calledor.lms.client.R;
import com.calledor.lms.client.dao.LearnMateSQLiteOpenHelper;
import com.calledor.lms.client.entity.CacheInfo;
import com.calledor.lms.client.service.CacheService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** The offline cache: CacheService downloads into rows of _cache_info, CacheActivity lists and runs them. */
public class CacheJobsTest extends LmsAppTest {
	private CacheActivity host;
	private ServiceController<CacheService> service;
	private CacheInfo guide;
	private CacheInfo podcast;

	@Before
	public void openTheCacheScreen() {
		login("alice", "alice123");
		// My center opens the cache screen; nothing is cached yet.
		host = start(CacheActivity.class, null);
		guide = resource(300, "Communication Guide", "PDF", "guide.pdf");
		podcast = resource(301, "Listening Podcast", "AUDIO", "podcast.wav");
	}

	@Test
	public void cacheDownloadsIntoItsRowAndAPausedDownloadResumes() throws Exception {
		TextView none = (TextView) host.findViewById(R.id.searchResultTextId);
		assertEquals(host.getString(R.string.noCache), none.getText().toString());
		// The broadcasts of this download reach the open, empty screen.
		download(guide);
		assertEquals(host.getString(R.string.downloadAdded), ShadowToast.getTextOfLatestToast());
		assertEquals(1000, row(guide).getProgress());
		assertEquals(992L, row(guide).getFileSize());
		assertArrayEquals(serverFile("guide.pdf"), Files.readAllBytes(new File(guide.getSavedPath()).toPath()));

		CacheActivity cache;
		synchronized (server) {
			// The server holds the file back until the screen is open, and the network is slow:
			// 1 KB each 200 ms, so that the user can pause midway.
			CacheService.cacheResourseFile(host, podcast, true);
			startCommand();
			service.get().asynDownloadTaskMap.get(row(podcast).getDownloadCode()).setMaxDownloadSpeed(AsynDownloadTask.KB_5_SECOND);
			cache = start(CacheActivity.class, null);
		}
		ScrollGridView grid = (ScrollGridView) cache.findViewById(R.id.entityInfoGridViewId);
		Button button = (Button) shownRow(grid, 0).findViewById(R.id.downloadBtnId);
		waitFor(() -> cache.getString(R.string.pause).equals(button.getText().toString()));
		button.performClick();
		startCommand();
		waitFor(() -> !row(podcast).isDownloading() && cache.getString(R.string.continueGo).equals(button.getText().toString()));
		long saved = new File(podcast.getSavedPath()).length();
		assertTrue(saved > 0 && saved < serverFile("podcast.wav").length);
		int paused = row(podcast).getProgress();
		assertTrue(paused > 0 && paused < 1000);

		// Continued, the download counts on from the saved part, out of the whole file.
		List<Integer> shown = new ArrayList<>();
		long[] sizeAtStart = new long[1];
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (shown.isEmpty()) sizeAtStart[0] = row(podcast).getFileSize();
				shown.add(intent.getIntExtra(CacheService.CACHE_PROGRESS_EXTRA, -1));
			}
		}, new IntentFilter(CacheService.CACHE_PROGRESS_ACTION), Context.RECEIVER_NOT_EXPORTED);
		button.performClick();
		startCommand();
		waitFor(() -> row(podcast).getProgress() == 1000);
		assertArrayEquals(serverFile("podcast.wav"), Files.readAllBytes(new File(podcast.getSavedPath()).toPath()));
		assertEquals(paused, (int) shown.get(0));
		assertEquals(serverFile("podcast.wav").length, sizeAtStart[0]);
		waitFor(() -> button.getVisibility() == View.GONE);
	}

	@Test
	public void cacheListSearchesOpensAndDeletesItsFiles() throws Exception {
		download(guide);
		download(podcast);
		CacheActivity cache = start(CacheActivity.class, null);
		ScrollGridView grid = (ScrollGridView) cache.findViewById(R.id.entityInfoGridViewId);
		assertEquals(cache.getString(R.string.my_cache) + " (2)", text(cache, R.id.headTextViewId));

		EditText keyword = (EditText) cache.findViewById(R.id.mapKeywordSearchEditId);
		keyword.requestFocus();
		// The host tracks an activity's focus apart from its views: give it the box the user taps.
		shadowOf(cache).setCurrentFocus(keyword);
		keyword.setText("Guide");
		cache.findViewById(R.id.mapKeywordSearchBtnId).performClick();
		assertEquals(1, grid.getScrollBaseAdapter().getCount());
		keyword.setText("Quiz");
		cache.findViewById(R.id.mapKeywordSearchBtnId).performClick();
		TextView result = (TextView) cache.findViewById(R.id.searchResultTextId);
		assertEquals(View.VISIBLE, result.getVisibility());
		assertEquals("Nothing in cache matches \"Quiz\"", result.getText().toString());
		keyword.setText("");
		assertEquals(2, grid.getScrollBaseAdapter().getCount());

		// Newest first: the podcast, then the guide. A finished file opens in a viewer.
		tapRow(grid, 1);
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(new File(guide.getSavedPath())), view.getData());

		shownRow(grid, 0).findViewById(R.id.delBtnId).performClick();
		confirm();
		assertNull(row(podcast));
		assertFalse(new File(podcast.getSavedPath()).exists());
		assertEquals(1, grid.getScrollBaseAdapter().getCount());

		// A finished file gone from storage is offered for download again.
		assertTrue(new File(guide.getSavedPath()).delete());
		tapRow(grid, 0);
		assertEquals(cache.getString(R.string.fileHasDeleted), ShadowToast.getTextOfLatestToast());
		assertEquals(0, row(guide).getProgress());
		assertEquals(View.VISIBLE, shownRow(grid, 0).findViewById(R.id.downloadBtnId).getVisibility());
	}

	// ------------------------------------------------------------------ helpers

	/** The cache request a resource screen makes for one of the server's files (as ResourcePlayActivity builds it). */
	private CacheInfo resource(long id, String name, String type, String file) {
		String savedPath = LearnMateActivity.getFolderMainPath("cache" + File.separator + 2 + "_" + id);
		return new CacheInfo(2, type, name, server.url() + "files/" + file, savedPath + file);
	}

	/** Asks the service to cache the resource and waits until its row is complete. */
	private void download(CacheInfo cacheInfo) {
		CacheService.cacheResourseFile(host, cacheInfo, true);
		startCommand();
		waitFor(() -> row(cacheInfo) != null && row(cacheInfo).getProgress() == 1000);
	}

	/** Hands the service the intent the app sent it, as Android does (creating the service the first time). */
	private void startCommand() {
		Intent intent = shadowOf(app).getNextStartedService();
		if (service == null) {
			service = Robolectric.buildService(CacheService.class, intent).create();
		}
		service.withIntent(intent).startCommand(0, 1);
	}

	/** The row of _cache_info for the resource, or null. */
	private static CacheInfo row(CacheInfo cacheInfo) {
		return SqlClientDaoImpl.getInstance(LearnMateSQLiteOpenHelper.DB_NAME, LearnMateSQLiteOpenHelper.class)
				.getEntity(CacheInfo.class, MapUtil.getMap(new String[] { "url" }, new Object[] { cacheInfo.getUrl() }));
	}
}
