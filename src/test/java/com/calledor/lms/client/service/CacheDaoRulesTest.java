package com.calledor.lms.client.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.enhance.wzlong.dao.ISqlClientDao;
import android.enhance.wzlong.dao.SqlClientDaoImpl;
import android.enhance.wzlong.dao.SqlClientDaoImpl.SqlClientException;
import android.enhance.wzlong.utils.MapUtil;

import com.calledor.lms.client.LmsAppTest;
import com.calledor.lms.client.dao.LearnMateSQLiteOpenHelper;
import com.calledor.lms.client.dao.TableName;
import com.calledor.lms.client.entity.CacheInfo;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The rules of SqlClientDaoImpl the offline cache rests on, through the app's own helper and CacheInfo. */
public class CacheDaoRulesTest extends LmsAppTest {
	private ISqlClientDao dao;

	@Before
	public void openTheAppsDatabase() {
		// Takes the DAO for the app's database by its name and helper class.
		dao = SqlClientDaoImpl.getInstance(LearnMateSQLiteOpenHelper.DB_NAME, LearnMateSQLiteOpenHelper.class);
	}

	@Test
	public void savedRowsGetTheirIdsAndComeBackByFieldsNewestFirst() {
		// A file size of 5000000000 is beyond the int range, so it checks that fileSize
		// round-trips as a long.
		CacheInfo guide = cacheInfo("c-1", "Guide", 500, 5000000000L, true);
		CacheInfo podcast = cacheInfo("c-2", "Podcast", 1000, 8044L, false);
		dao.saveEntity(guide);
		dao.saveEntity(podcast);
		// saveEntity writes the new ids back into the objects, and the later save gets the larger
		// id.
		assertTrue(guide.getId() > 0 && podcast.getId() > guide.getId());

		// CacheService finds a resource's row by type, resType, name and url; no row gives null.
		CacheInfo found = dao.getEntity(CacheInfo.class, MapUtil.getMap(new String[] { "type", "resType", "name", "url" },
				new Object[] { 2, "PDF", "Guide", "http://host/files/Guide" }));
		assertEquals(guide.getId(), found.getId());
		assertEquals("c-1", found.getDownloadCode());
		assertEquals("/cache/Guide", found.getSavedPath());
		assertEquals(500, found.getProgress());
		assertEquals(5000000000L, found.getFileSize());
		assertTrue(found.isDownloading());
		// A field map that matches no row gives null, not an exception.
		assertNull(dao.getEntity(CacheInfo.class, MapUtil.getMap(new String[] { "name" }, new Object[] { "Missing" })));
		// A boolean condition matches the 1 or 0 it is stored as.
		assertEquals(podcast.getId(), dao.getEntity(CacheInfo.class,
				MapUtil.getMap(new String[] { "downloading" }, new Object[] { false })).getId());

		// CacheActivity lists the rows newest first.
		List<CacheInfo> rows = dao.getEntityList(CacheInfo.class, null, "id desc");
		// A null condition lists every row, and "id desc" puts the later-saved Podcast first.
		assertEquals(2, rows.size());
		assertEquals("Podcast", rows.get(0).getName());
		assertEquals("Guide", rows.get(1).getName());
	}

	@Test
	public void aRowIsUpdatedByItsDownloadCodeAndDeletedByItsId() {
		CacheInfo guide = cacheInfo("c-1", "Guide", 500, 992L, true);
		CacheInfo podcast = cacheInfo("c-2", "Podcast", 200, 8044L, true);
		dao.saveEntity(guide);
		dao.saveEntity(podcast);

		// As CacheService records a finished download.
		ContentValues done = new ContentValues();
		// updateTable takes the column names with their leading underscore, such as _progress and
		// _downloadCode, unlike the field names getEntity matches on.
		done.put("_progress", 1000);
		done.put("_downloading", false);
		dao.updateTable(TableName.CACHE_INFO_TAB, done, MapUtil.getMap(new String[] { "_downloadCode" }, new Object[] { "c-1" }));
		CacheInfo updated = dao.getEntityById(CacheInfo.class, guide.getId());
		assertEquals(1000, updated.getProgress());
		assertFalse(updated.isDownloading());
		// Columns not named in the values, such as the file size, keep what they held, and the row
		// with a different download code is left unchanged.
		assertEquals(992L, updated.getFileSize());
		CacheInfo other = dao.getEntityById(CacheInfo.class, podcast.getId());
		assertEquals(200, other.getProgress());
		assertTrue(other.isDownloading());

		// After the delete by id, a lookup of that id gives null and only the other row is listed.
		dao.deleteEntityById(CacheInfo.class, guide.getId());
		assertNull(dao.getEntityById(CacheInfo.class, guide.getId()));
		List<CacheInfo> rows = dao.getEntityList(CacheInfo.class, null, "id desc");
		assertEquals(1, rows.size());
		assertEquals(podcast.getId(), rows.get(0).getId());
	}

	@Test
	public void aSecondRowWithTheSameDownloadCodeOrAnUnknownFieldIsRefused() {
		// Saving a second row with download code c-1 must throw SqlClientException and leave one
		// row in the table.
		dao.saveEntity(cacheInfo("c-1", "Guide", 0, 0L, false));
		try {
			dao.saveEntity(cacheInfo("c-1", "Podcast", 0, 0L, false));
			fail("a second row for download code c-1 was saved");
		} catch (SqlClientException expected) {
		}
		assertEquals(1, dao.getEntityList(CacheInfo.class, null, "id desc").size());

		try {
			// A condition on a field CacheInfo lacks throws SqlClientException instead of matching
			// nothing.
			dao.getEntity(CacheInfo.class, MapUtil.getMap(new String[] { "title" }, new Object[] { "Guide" }));
			fail("a field CacheInfo does not have was taken as a condition");
		} catch (SqlClientException expected) {
		}
	}

	/**
	 * Builds an unsaved resource row; the download code, progress, file size and downloading flag
	 * are set after construction.
	 */
	private static CacheInfo cacheInfo(String downloadCode, String name, int progress, long fileSize, boolean downloading) {
		CacheInfo cacheInfo = new CacheInfo(CacheInfo.CACHE_TYPE_RES, "PDF", name, "http://host/files/" + name, "/cache/" + name);
		cacheInfo.setDownloadCode(downloadCode);
		cacheInfo.setProgress(progress);
		cacheInfo.setFileSize(fileSize);
		cacheInfo.setDownloading(downloading);
		return cacheInfo;
	}
}
