/*
 * Exercises the resource centre through its views: the starting list, the sort choices, keyword
 * search, the favourites tab, the category tab and the collect buttons. openCenter logs in and
 * starts the centre, waiting until six named rows are built. names() reads the grid top to bottom
 * and row() picks a row by the index of its name in that list, so both rely on the same adapter
 * order. Each step waits with settle for the list or header to change, then checks headers, the
 * intents the taps start and the rows in the server's favorites table.
 */
package com.calledor.lms.client.activity.resourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.enhance.wzlong.widget.ScrollGridView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calledor.lms.client.LmsAppTest;
import com.calledor.lms.client.R;
import com.calledor.lms.client.entity.Catalog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Browse, sort and search resources, resource categories, collect and uncollect, as alice. */
public class ResourceJobsTest extends LmsAppTest {

	@Test
	public void browseSortSearchAndTheCollectedTab() {
		ResourseCenterActivity center = openCenter();
		assertEquals(Arrays.asList("Team Toolkit", "Java Cheat Sheet", "Body Language Poster", "Listening Podcast",
				"Communication Guide", "Employee Handbook"), names(center));
		// The header gives the number of listed resources in brackets.
		assertEquals("Resources (6)", header(center));

		// The sort tab is opened before each choice; most viewed is checked only for its first two
		// names, while highest evaluation is checked for the whole order.
		tab(center, ResourseCenterActivity.OPERATE_FLAG_SORT);
		center.findViewById(R.id.mostViewedTextId).performClick();
		settle(() -> names(center).size() == 6 && names(center).subList(0, 2).equals(Arrays.asList("Java Cheat Sheet", "Communication Guide")));
		tab(center, ResourseCenterActivity.OPERATE_FLAG_SORT);
		center.findViewById(R.id.highestEvaluationTextId).performClick();
		settle(() -> names(center).equals(Arrays.asList("Listening Podcast", "Communication Guide", "Java Cheat Sheet",
				"Body Language Poster", "Employee Handbook", "Team Toolkit")));

		// Searching for "guide" leaves one row, and the header count follows it down to 1.
		search(center, "guide");
		settle(() -> names(center).equals(Arrays.asList("Communication Guide")));
		assertEquals("Resources (1)", header(center));
		// A keyword that matches nothing shows searchResultTextId quoting the keyword and leaves
		// the grid empty.
		search(center, "zzz");
		settle(() -> center.findViewById(R.id.searchResultTextId).getVisibility() == View.VISIBLE);
		assertEquals("Nothing in Resources matches \"zzz\"", text(center, R.id.searchResultTextId));
		assertTrue(names(center).isEmpty());

		// Switching to favourites lists the single seeded favourite and empties the search field
		// left over from the earlier search.
		tab(center, ResourseCenterActivity.OPERATE_FLAG_MY_COLL);
		settle(() -> names(center).equals(Arrays.asList("Java Cheat Sheet")));
		assertEquals("My favourites (1)", header(center));
		assertEquals("", ((EditText) center.findViewById(R.id.mapKeywordSearchEditId)).getText().toString());

		// The tap only records the player intent; its three extras are the ones the player tests
		// put by hand.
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
		// The category tab shows catalogues in pairs: a left parent with its child and a right
		// parent, and the header counts two catalogues.
		tab(center, ResourseCenterActivity.OPERATE_FLAG_CATEGORY);
		settle(() -> center.findViewById(R.id.leftParentTextViewId) != null && header(center).equals("Resource catalogue (2)"));
		assertEquals("Documents", text(center, R.id.leftParentTextViewId));
		assertEquals("Manuals", text(center, R.id.leftChildTextViewId));
		assertEquals("Media", text(center, R.id.rightParentTextViewId));

		// The filter by "Manu" is asserted straight away, without settle; Documents stays because
		// its child Manuals matches, and the right slot is hidden.
		search(center, "Manu");
		assertEquals("Resource catalogue (1)", header(center));
		assertEquals("Documents", text(center, R.id.leftParentTextViewId));
		assertFalse(center.findViewById(R.id.rightCatalogLayoutId).isShown());

		// The left catalogue button records a new centre intent that carries the Catalog with id
		// 30 under RES_CATALOG_INFO.
		center.findViewById(R.id.leftCatalogBtnId).performClick();
		Intent branch = nextStarted();
		assertEquals(ResourseCenterActivity.class.getName(), branch.getComponent().getClassName());
		assertEquals(30L, ((Catalog) branch.getSerializableExtra(ResourseCenterActivity.RES_CATALOG_INFO)).getId());
		// Started by hand, the branch centre lists only that branch's four resources, and its
		// bottom bar has 3 children.
		ResourseCenterActivity documents = start(ResourseCenterActivity.class, branch);
		settle(() -> names(documents).equals(Arrays.asList("Team Toolkit", "Java Cheat Sheet", "Communication Guide", "Employee Handbook")));
		assertEquals("Documents (4)", header(documents));
		assertEquals(3, ((ViewGroup) documents.findViewById(R.id.bottomOperateBarWidgetId)).getChildCount());
	}

	@Test
	public void collectAndUncollectChangeTheServersFavourites() {
		ResourseCenterActivity center = openCenter();
		// Collecting through the row's collectionBtnId adds the favorites row for user 1 and
		// resource 300.
		row(center, "Communication Guide").findViewById(R.id.collectionBtnId).performClick();
		settle(() -> "Communication Guide was added to your collection".equals(ShadowToast.getTextOfLatestToast()));
		// The five-argument row() is the lookup in the base class, not the private row(center,
		// name) below.
		assertNotNull(row("favorites", "userId", 1, "resId", 300));
		// The row's star turns from "collect" to "collected".
		assertFalse(((ViewGroup) row(center, "Communication Guide").findViewById(R.id.collectionBtnId)).getChildAt(0).isSelected());

		tab(center, ResourseCenterActivity.OPERATE_FLAG_MY_COLL);
		settle(() -> names(center).equals(Arrays.asList("Java Cheat Sheet", "Communication Guide")));
		assertEquals("My favourites (2)", header(center));
		// In the favourites tab the same button uncollects: the resource leaves the list, its
		// favorites row (1, 303) is deleted, and another user's row (2, 301) stays.
		row(center, "Java Cheat Sheet").findViewById(R.id.collectionBtnId).performClick();
		settle(() -> names(center).equals(Arrays.asList("Communication Guide")));
		assertEquals("My favourites (1)", header(center));
		assertNull(row("favorites", "userId", 1, "resId", 303));
		assertNotNull(row("favorites", "userId", 2, "resId", 301));
	}

	/** Logs alice in and opens the resource centre as the home page's resource button does. */
	private ResourseCenterActivity openCenter() {
		login("alice", "alice123");
		ResourseCenterActivity center = start(ResourseCenterActivity.class, new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		// Checking for "" waits until every position is built, because names() uses "" for rows
		// not built yet.
		settle(() -> names(center).size() == 6 && !names(center).contains(""));
		return center;
	}

	/** Types a keyword into the focused search field and presses the search button. */
	private static void search(ResourseCenterActivity center, String keyword) {
		EditText edit = (EditText) center.findViewById(R.id.mapKeywordSearchEditId);
		// The field is focused before the text is set, as the helper's comment describes.
		edit.requestFocus();
		edit.setText(keyword);
		center.findViewById(R.id.mapKeywordSearchBtnId).performClick();
	}

	private static String header(ResourseCenterActivity center) {
		return text(center, R.id.headTextViewId);
	}

	/** The names of the resources the list now shows, top to bottom. */
	private static List<String> names(ResourseCenterActivity center) {
		List<String> names = new ArrayList<>();
		ScrollGridView grid = (ScrollGridView) center.findViewById(R.id.entityInfoGridViewId);
		// Returns an empty list while the grid or its adapter is absent, so it can be polled
		// before the list loads.
		if (grid == null || grid.getScrollBaseAdapter() == null) return names;
		for (int i = 0; i < grid.getScrollBaseAdapter().getCount(); i++) {
			View item = grid.getItemViewBySpecifyPosition(i);
			names.add(item == null ? "" : text(item, R.id.resourseNameTextViewId));
		}
		return names;
	}

	/**
	 * The name's index in names() is used as the grid position, so the row is found only when
	 * names() and the adapter agree on order.
	 */
	private static View row(ResourseCenterActivity center, String name) {
		ScrollGridView grid = (ScrollGridView) center.findViewById(R.id.entityInfoGridViewId);
		return grid.getItemViewBySpecifyPosition(names(center).indexOf(name));
	}
}
