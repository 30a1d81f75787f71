/*
 * Tests BookmarkManager and the generic object store with Notice, a BusinessObject that carries an
 * id and a title. Bookmarks are matched by id: a duplicate id is refused, and a lookup needs only
 * the id. Generic objects are filed under a type string; GenericDBManger.getInstance gives a view
 * over one type, and GenericDBHelper reads any type with a row limit.
 */
package com.library.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.library.basemodels.BusinessObject;
import com.library.db.helper.GenericDBHelper;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBManagersTest {

    public static class Notice extends BusinessObject {
        String title;

        Notice(String id, String title) {
            setId(id);
            this.title = title;
        }
    }

    @Test
    public void bookmarksAreAddedCheckedListedDeletedAndCleared() {
        BookmarkManager bookmarks = BookmarkManager.getInstance(RuntimeEnvironment.getApplication());
        Notice water = new Notice("1", "Water cut"), lift = new Notice("2", "Lift repair");

        assertTrue(bookmarks.addBookmark(water));
        assertTrue(bookmarks.addBookmark(lift, BookmarkManager.BusinessObjectType.NEWS));
        // Same id "1" with a different title: addBookmark returns false, so identity is the id
        // alone and the title plays no part.
        assertFalse(bookmarks.addBookmark(new Notice("1", "again")));
        assertTrue(bookmarks.isBookmarked(new Notice("2", null)));
        ArrayList<BusinessObject> list = bookmarks.getBookmarksList();
        assertEquals(2, list.size());
        assertEquals("Water cut", ((Notice) list.get(0)).title);
        // The raw list holds null for the bookmark that was added without a type, and JSON text
        // for the one added as NEWS.
        assertNull(bookmarks.getRawBookmarkList().get(0));
        assertTrue(bookmarks.getRawBookmarkList().get(1).contains("\"title\":\"Lift repair\""));
        try {
            // An object with a null id is refused with a NullPointerException rather than treated
            // as not bookmarked.
            bookmarks.isBookmarked(new Notice(null, "no id"));
            fail("a null id must be refused");
        } catch (NullPointerException expected) {
        }

        // After deleting one of the two bookmarks, exactly one remains. clearBookMark then empties
        // both the object list and the raw list.
        assertTrue(bookmarks.deleteBookmark(water));
        assertFalse(bookmarks.isBookmarked(water));
        assertEquals(1, bookmarks.getBookmarksList().size());

        bookmarks.clearBookMark();
        assertTrue(bookmarks.getBookmarksList().isEmpty());
        assertTrue(bookmarks.getRawBookmarkList().isEmpty());
    }

    @Test
    public void genericObjectsAreStoredAndLoadedByType() {
        GenericDBHelper helper = new GenericDBHelper(RuntimeEnvironment.getApplication());
        // Rows are written straight through GenericDBHelper under two types, so the managers
        // created next must find data they did not write themselves.
        helper.insertObject("notice", new Notice("7", "AGM on Sunday"));
        helper.insertObject("photo", new Notice("8", "Garden"));

        GenericDBManger notices = GenericDBManger.getInstance(RuntimeEnvironment.getApplication(), "notice");
        assertEquals(1, notices.getAllObjects().size());
        assertEquals("AGM on Sunday", ((Notice) notices.getAllObjects().get(0)).title);

        notices.insertObject(new Notice("9", "Water cut"));
        assertEquals(2, notices.getAllObjects().size());
        // With a limit of 10, both notices come back oldest first, so index 1 is the most recently
        // inserted. A limit of 1 returns just one of the two.
        ArrayList<BusinessObject> stored = helper.getSerializedObjectByObjectType("notice", 10);
        assertEquals("Water cut", ((Notice) stored.get(1)).title);
        assertEquals(1, helper.getSerializedObjectByObjectType("notice", 1).size());

        GenericDBManger photos = GenericDBManger.getInstance(RuntimeEnvironment.getApplication(), "photo");
        assertEquals("Garden", ((Notice) photos.getAllObjects().get(0)).title);
        photos.insertObject(new Notice("10", "Pool"));
        // Adding to the photo manager raises the photo count to 2 and leaves the notice count at
        // 2, so each type is kept apart.
        assertEquals(2, helper.getSerializedObjectByObjectType("photo", 10).size());
        assertEquals(2, helper.getSerializedObjectByObjectType("notice", 10).size());
    }
}
