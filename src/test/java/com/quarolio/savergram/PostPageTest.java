/*
 * Checks how Utils reads a post page's caption, owner photo and owner name, and the empty results
 * it gives when the page cannot be fetched.
 */
package com.quarolio.savergram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quarolio.savergram.utils.Utils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that read a post's page: the caption, the owner and the failures. */
@RunWith(RobolectricTestRunner.class)
public class PostPageTest {

    @Test
    public void theOwnerIsReadAfterTheLastMentionOfTheOwnerIdAndTheCaptionIsUnescaped() {
        // A comment entry also has profile_pic_url and username, so the owner must be found by the
        // id from the meta tag; the caption's JSON escapes must decode to a newline and accented
        // letters.
        Document page = Jsoup.parse("<html><head><meta property=\"instapp:owner_user_id\" content=\"42\"></head><body><script>"
                + "{\"caption\":{\"text\":\"Sunset\\nat \\u00e9t\\u00e9\"},"
                + "\"comments\":[{\"id\":\"7\",\"profile_pic_url\":\"http://pics/bob.jpg\",\"username\":\"bob\"}],"
                + "\"owner\":{\"id\":\"42\",\"profile_pic_url\":\"http://pics/alice.jpg\",\"username\":\"alice\"}}"
                + "</script></body></html>");

        assertEquals("Sunset\nat été", Utils.getInstagramStatus(page));
        assertEquals("http://pics/alice.jpg", Utils.getProfilePhotoURL(page));
        assertEquals("alice", Utils.getOwnerUserName(page));
    }

    @Test
    public void anUnreachablePageGivesEmptyResults() {
        // Nothing answers on this loopback port, so fetching fails and getJsoupDocument returns
        // null; the helpers then give an empty string or list, both for null pages and for this
        // link.
        String link = "http://127.0.0.1:1/p/gone/?https://www.instagram.com/p/gone/";

        assertNull(Utils.getJsoupDocument(link));
        assertEquals("", Utils.getInstagramStatus(null));
        assertEquals("", Utils.getProfilePhotoURL(null));
        assertEquals("", Utils.getOwnerUserName(null));
        assertEquals("", Utils.extractToDownloadUrl(link));
        assertTrue(Utils.getVideoUrl(link).isEmpty());
    }
}
