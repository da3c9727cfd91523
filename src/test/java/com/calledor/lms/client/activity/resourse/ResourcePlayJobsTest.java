/*
 * Opens ResourcePlayActivity for each resource type and checks which layout shows and what it
 * loads. The types covered are audio through MediaPlayer, an image, a web page, PDF and office
 * documents in the document view, and other files handed to an outside viewer through ACTION_VIEW.
 * A further test checks that the cache button starts CacheService. play() puts the same three
 * extras the resource list puts and waits until the latest dialog is no longer showing. cached()
 * reads one column of the guide's _cache_info row through the activity's sqlClientDao. The media
 * setup runs before play() because the MediaPlayer is created while the activity starts.
 */
package com.calledor.lms.client.activity.resourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.calledor.lms.client.LmsAppTest;
import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.LearnMateActivity;
import com.calledor.lms.client.service.CacheService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Play or view a resource of each kind and cache a resource, as alice. */
public class ResourcePlayJobsTest extends LmsAppTest {

	@Test
	public void audioStreamsAndImagesAndWebPagesShowInThePlayer() {
		login("alice", "alice123");
		// The host's MediaPlayer plays only the sources it is told of: the server's stream, one second long.
		// Like a device's, it throws when used in a state that does not allow the call.
		List<MediaPlayer> players = new ArrayList<>();
		// Each MediaPlayer the activity creates is recorded, and ASSERT makes any call made in a
		// state that does not allow it fail the test.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
			players.add(player);
		});
		// MediaInfo(1000, 0) gives the stream a duration of 1000 ms and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "files/podcast.wav"), new ShadowMediaPlayer.MediaInfo(1000, 0));

		ResourcePlayActivity audio = play(301, "Listening Podcast", "AUDIO");
		// The first player created is the one bound to the stream URL.
		MediaPlayer player = players.get(0);
		assertEquals(DataSource.toDataSource(server.url() + "files/podcast.wav"), shadowOf(player).getDataSource());
		assertTrue(audio.findViewById(R.id.videoSurfaceLayoutId).isShown());
		// Tapping the main play button starts playback and hides the button.
		audio.findViewById(R.id.mainPlayImageViewId).performClick();
		assertTrue(player.isPlaying());
		assertEquals(View.GONE, audio.findViewById(R.id.mainPlayImageViewId).getVisibility());
		// Waits until the cover file in the folder for resource 301 has all 137 bytes written.
		settle(() -> new File(LearnMateActivity.getFolderMainPath("resourse" + File.separator + 301) + "podcast_cover.png").length() == 137);
		// Home and back: the host takes the surface away and gives it back, and the stream plays again.
		SurfaceView surface = (SurfaceView) audio.findViewById(R.id.videoSurfaceViewId);
		// Each surface callback is told that the surface was destroyed and then created again, as
		// the host does on a round trip to the home screen.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceDestroyed(surface.getHolder());
			callback.surfaceCreated(surface.getHolder());
		}
		// Waits until the play button is enabled again, then checks the most recently created
		// player, since the player that plays after the surface returns may be a new one.
		settle(() -> audio.findViewById(R.id.mainPlayImageViewId).isEnabled());
		audio.findViewById(R.id.mainPlayImageViewId).performClick();
		assertTrue(players.get(players.size() - 1).isPlaying());

		ResourcePlayActivity image = play(302, "Body Language Poster", "IMAGE");
		settle(() -> ((ImageView) image.findViewById(R.id.pictureImageViewId)).getDrawable() != null);
		assertTrue(image.findViewById(R.id.pictureLayoutId).isShown());

		ResourcePlayActivity web = play(303, "Java Cheat Sheet", "WEBFILE");
		// webView() picks the WebView out of the widget's children, and the page content must be
		// handed to it through loadData.
		WebView page = webView((ViewGroup) web.findViewById(R.id.webViewWidgetId));
		settle(() -> shadowOf(page).getLastLoadData() != null);
		assertTrue(shadowOf(page).getLastLoadData().data.contains("<h1>Java Cheat Sheet</h1>"));
		assertTrue(web.findViewById(R.id.webViewLayoutId).isShown());
	}

	@Test
	public void documentsShowInThePdfViewAndOtherFilesOpenOutside() {
		login("alice", "alice123");
		ResourcePlayActivity pdf = play(300, "Communication Guide", "PDF");
		// "1/2" shows the first page of a two-page document.
		settle(() -> "1/2".equals(text(pdf, R.id.docPageNumberViewId)));
		assertTrue(pdf.findViewById(R.id.documentViewId).isShown());

		ResourcePlayActivity office = play(304, "Employee Handbook", "OFFICE");
		settle(() -> "1/2".equals(text(office, R.id.docPageNumberViewId)));
		// The office resource is saved as handbook.pdf, 975 bytes long, in its resource folder and
		// shown in the same document view.
		assertEquals(975, new File(LearnMateActivity.getFolderMainPath("resourse" + File.separator + 304) + "handbook.pdf").length());

		ResourcePlayActivity other = play(305, "Team Toolkit", "OTHER");
		assertTrue(other.findViewById(R.id.fileLayoutId).isShown());
		other.findViewById(R.id.filePlayImageViewId).performClick();
		// Waits until the tap has started an activity, then checks that it is ACTION_VIEW with the
		// zip type on the downloaded toolkit.zip, 176 bytes long.
		settle(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/zip", view.getType());
		File file = new File(view.getData().getPath());
		assertEquals("toolkit.zip", file.getName());
		assertEquals(176, file.length());
	}

	@Test
	public void theCacheButtonDownloadsTheFileIntoTheCacheList() {
		login("alice", "alice123");
		ResourcePlayActivity web = play(303, "Java Cheat Sheet", "WEBFILE");
		// The cache button is hidden for a web page and shown for a PDF.
		assertEquals(View.GONE, web.findViewById(R.id.resourceCommentCacheId).getVisibility());

		ResourcePlayActivity pdf = play(300, "Communication Guide", "PDF");
		assertEquals(View.VISIBLE, pdf.findViewById(R.id.resourceCommentCacheId).getVisibility());
		pdf.findViewById(R.id.resourceCommentCacheId).performClick();
		assertEquals(pdf.getString(R.string.downloadAdded), ShadowToast.getTextOfLatestToast());
		// The host starts the service the button asked for.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(CacheService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(CacheService.class, service).create().startCommand(0, 1);

		// The download is expected under the cache folder named 2_300, with the file's own name.
		String savedPath = LearnMateActivity.getFolderMainPath("cache" + File.separator + "2_300") + "guide.pdf";
		// Progress 1000 marks a finished download; the remaining columns are checked only after
		// that.
		settle(() -> "1000".equals(cached(pdf, "_progress")));
		assertEquals(savedPath, cached(pdf, "_savedPath"));
		assertEquals("pdf", cached(pdf, "_resType"));
		assertEquals(server.url() + "files/guide.pdf", cached(pdf, "_url"));
		assertEquals(992, new File(savedPath).length());
	}

	/** A column of the cache list's row for the Communication Guide, or null while there is none. */
	private static String cached(ResourcePlayActivity activity, String column) {
		// The column name is joined into the SQL, while the resource name is bound to the ?
		// placeholder.
		Cursor row = activity.sqlClientDao.getEntityCursor("select " + column + " from _cache_info where _name = ?", "Communication Guide");
		try {
			// Returns null while no row exists yet, so it can be polled inside settle; the cursor
			// is closed on every path.
			return row.moveToFirst() ? row.getString(0) : null;
		} finally {
			row.close();
		}
	}

	/** Opens the player with the extras the resource list puts, until the resource has loaded. */
	private ResourcePlayActivity play(long id, String name, String type) {
		Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("ENTITY_ID", id);
		intent.putExtra("ENTITY_NAME", name);
		intent.putExtra("ENTITY_TYPE", type);
		ResourcePlayActivity player = start(ResourcePlayActivity.class, intent);
		// The activity is treated as loaded once the latest dialog has closed.
		settle(() -> !ShadowDialog.getLatestDialog().isShowing());
		return player;
	}

	/**
	 * Returns the first direct child that is a WebView, or null if there is none.
	 */
	private static WebView webView(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof WebView) return (WebView) group.getChildAt(i);
		}
		return null;
	}
}
