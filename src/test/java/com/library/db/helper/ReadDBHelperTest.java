/*
 * Checks that ReadDBHelper returns stored read ids in insertion order. The test runs through
 * insert, delete of one id and clearData, then inserts again to show the helper stays usable after
 * clearing, and finally closes the database.
 */
package com.library.db.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReadDBHelperTest {

    @Test
    public void keepsReadIdsUntilDeletedOrCleared() {
        ReadDBHelper helper = new ReadDBHelper(RuntimeEnvironment.getApplication());
        helper.insert("n1");
        helper.insert("n2");
        assertEquals(Arrays.asList("n1", "n2"), helper.getAllRead());

        helper.delete("n1");
        assertEquals(Arrays.asList("n2"), helper.getAllRead());

        helper.clearData();
        assertTrue(helper.getAllRead().isEmpty());
        helper.insert("n3");
        assertEquals(Arrays.asList("n3"), helper.getAllRead());
        helper.closeDB();
    }
}
