package com.calledor.lms.client.activity.resourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.enhance.wzlong.widget.ScrollGridView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calledor.lms.client.LmsAppTest;
import com.calledor.lms.client.R;
import com.calledor.lms.client.entity.Catalog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** D10 browse, sort and search resources, D11 resource categories, D12 collect and uncollect, as alice. */
public class ResourceJobsTest extends LmsAppTest {

	@Test
	public void browseSortSearchAndTheCollectedTab() {
		ResourseCenterActivity center = openCenter();
		assertEquals(Arrays.asList("Team Toolkit", "Java Cheat Sheet", "Body Language Poster", "Listening Podcast",
				"Communication Guide", "Employee Handbook"), names(center));
		assertEquals("Resources (6)", header(center));

		tab(center, ResourseCenterActivity.OPERATE_FLAG_SORT);
		center.findViewById(R.id.mostViewedTextId).performClick();
		settle(() -> names(center).size() == 6 && names(center).get(0).equals("Java Cheat Sheet"));
		assertEquals("Communication Guide", names(center).get(1));

		search(center, "guide");
		settle(() -> names(center).equals(Arrays.asList("Communication Guide")));
		assertEquals("Resources (1)", header(center));
		search(center, "zzz");
		settle(() -> center.findViewById(R.id.searchResultTextId).getVisibility() == View.VISIBLE);
		assertEquals("Nothing in Resources matches \"zzz\"", text(center, R.id.searchResultTextId));
		assertTrue(names(center).isEmpty());

		tab(center, ResourseCenterActivity.OPERATE_FLAG_MY_COLL);
		settle(() -> names(center).equals(Arrays.asList("Java Cheat Sheet")));
		assertEquals("My favourites (1)", header(center));
		assertEquals("", ((EditText) center.findViewById(R.id.mapKeywordSearchEditId)).getText().toString());

		tap(row(center, "Java Cheat Sheet"));
		Intent play = nextStarted();
		assertEquals(ResourcePlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(303L, play.getLongExtra("ENTITY_ID", 0));
		assertEquals("Java Cheat Sheet", play.getStringExtra("ENTITY_NAME"));
		assertEquals("WEBFILE", play.getStringExtra("ENTITY_TYPE"));
	}

	@Test
	public void categoriesOpenTheResourcesOfTheirBranch() {
		ResourseCenterActivity center = openCenter();
		tab(center, ResourseCenterActivity.OPERATE_FLAG_CATEGORY);
		settle(() -> center.findViewById(R.id.leftParentTextViewId) != null && header(center).equals("Resource catalogue (2)"));
		assertEquals("Documents", text(center, R.id.leftParentTextViewId));
		assertEquals("Manuals", text(center, R.id.leftChildTextViewId));
		assertEquals("Media", text(center, R.id.rightParentTextViewId));

		search(center, "Manu");
		assertEquals("Resource catalogue (1)", header(center));
		assertEquals("Documents", text(center, R.id.leftParentTextViewId));
		assertFalse(center.findViewById(R.id.rightCatalogLayoutId).isShown());

		center.findViewById(R.id.leftCatalogBtnId).performClick();
		Intent branch = nextStarted();
		assertEquals(ResourseCenterActivity.class.getName(), branch.getComponent().getClassName());
		assertEquals(30L, ((Catalog) branch.getSerializableExtra(ResourseCenterActivity.RES_CATALOG_INFO)).getId());
		ResourseCenterActivity documents = start(ResourseCenterActivity.class, branch);
		settle(() -> names(documents).size() == 4);
		assertEquals(Arrays.asList("Team Toolkit", "Java Cheat Sheet", "Communication Guide", "Employee Handbook"), names(documents));
		assertEquals("Documents (4)", header(documents));
		assertEquals(3, ((ViewGroup) documents.findViewById(R.id.bottomOperateBarWidgetId)).getChildCount());
	}

	@Test
	public void collectAndUncollectChangeTheServersFavourites() {
		ResourseCenterActivity center = openCenter();
		row(center, "Communication Guide").findViewById(R.id.collectionBtnId).performClick();
		settle(() -> favourite(1, 300) != null);
		settle(() -> "Communication Guide was added to your collection".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(((ViewGroup) row(center, "Communication Guide").findViewById(R.id.collectionBtnId)).getChildAt(0).isSelected());

		tab(center, ResourseCenterActivity.OPERATE_FLAG_MY_COLL);
		settle(() -> names(center).size() == 2);
		assertEquals("My favourites (2)", header(center));
		row(center, "Java Cheat Sheet").findViewById(R.id.collectionBtnId).performClick();
		settle(() -> names(center).equals(Arrays.asList("Communication Guide")));
		assertEquals("My favourites (1)", header(center));
		assertEquals(null, favourite(1, 303));
		assertNotNull(favourite(2, 301));
	}

	/** Logs alice in and opens the resource centre as the home page's resource button does. */
	private ResourseCenterActivity openCenter() {
		login("alice", "alice123");
		ResourseCenterActivity center = start(ResourseCenterActivity.class, new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		settle(() -> names(center).size() == 6);
		return center;
	}

	private JSONObject favourite(long userId, long resId) {
		synchronized (server) {
			for (int i = 0; i < server.state().optJSONArray("favorites").length(); i++) {
				JSONObject f = server.state().optJSONArray("favorites").optJSONObject(i);
				if (f.optLong("userId") == userId && f.optLong("resId") == resId) return f;
			}
		}
		return null;
	}

	private static void tab(ResourseCenterActivity center, int index) {
		((ViewGroup) ((ViewGroup) center.findViewById(R.id.bottomOperateBarWidgetId)).getChildAt(index)).getChildAt(0).performClick();
	}

	/** Types a keyword into the focused search field and presses the search button. */
	private static void search(ResourseCenterActivity center, String keyword) {
		EditText edit = (EditText) center.findViewById(R.id.mapKeywordSearchEditId);
		edit.requestFocus();
		edit.setText(keyword);
		center.findViewById(R.id.mapKeywordSearchBtnId).performClick();
	}

	private static String header(ResourseCenterActivity center) {
		return text(center, R.id.headTextViewId);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(ResourseCenterActivity center, int id) {
		return text(center.getWindow().getDecorView(), id);
	}

	/** The names of the resources the list now shows, top to bottom. */
	private static List<String> names(ResourseCenterActivity center) {
		List<String> names = new ArrayList<>();
		ScrollGridView grid = (ScrollGridView) center.findViewById(R.id.entityInfoGridViewId);
		if (grid == null || grid.getScrollBaseAdapter() == null) return names;
		for (int i = 0; i < grid.getScrollBaseAdapter().getCount(); i++) {
			View item = grid.getItemViewBySpecifyPosition(i);
			names.add(item == null ? "" : text(item, R.id.resourseNameTextViewId));
		}
		return names;
	}

	private static View row(ResourseCenterActivity center, String name) {
		ScrollGridView grid = (ScrollGridView) center.findViewById(R.id.entityInfoGridViewId);
		return grid.getItemViewBySpecifyPosition(names(center).indexOf(name));
	}

	/** A finger's tap on the middle of a shown view, through the window as the screen sends it. */
	static void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		View root = view.getRootView();
		MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
		root.dispatchTouchEvent(event);
		event.recycle();
		event = MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0);
		root.dispatchTouchEvent(event);
		event.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Like waitFor, with the main looper's clock moving on, as the lists lay out their rows on later frames. */
	static void settle(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			if (condition.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
