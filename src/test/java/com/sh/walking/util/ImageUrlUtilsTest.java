/*
 * Checks that ImageUrlUtils takes the named key from the first object of a JSON array string, and
 * gives an empty string for an empty array, for empty text and for text that is not JSON.
 */
package com.sh.walking.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageUrlUtilsTest {

    @Test
    public void takesTheFirstFileEntryOfAJsonArrayText() {
        String thumb = "[{\"file\":\"/uploads/a.jpg\",\"title\":\"a\"},{\"file\":\"/uploads/b.jpg\"}]";
        assertEquals("/uploads/a.jpg", ImageUrlUtils.parseFirstValue(thumb, "file"));
        // Only the ending is checked, so the test holds whatever base the full URL is given.
        assertTrue(ImageUrlUtils.parseFirstFullUrl(thumb, "file").endsWith("/uploads/a.jpg"));
        assertEquals("", ImageUrlUtils.parseFirstValue("[]", "file"));
        assertEquals("", ImageUrlUtils.parseFirstValue("", "file"));
        assertEquals("", ImageUrlUtils.parseFirstFullUrl("not json", "file"));
    }
}
