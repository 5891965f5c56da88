/*
 * Checks two rules with fixed inputs: how DesignateBrief reads the server's date strings, and how
 * AssetsUtil maps file paths to asset types and decides which files are supported.
 */
package com.syvoria.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvoria.metlifeinfinitycore.background.response.DesignateResponseData;
import com.syvoria.metlifeinfinitycore.common.DesignateBrief;
import com.syvoria.metlifeinfinitycore.enums.AssetType;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules the jobs rest on: the server's dates, and which files the app takes as which asset type. */
@RunWith(RobolectricTestRunner.class)
public class ServerDataRulesTest {

    @Test
    public void serverDatesAreReadAsUtcAndMissingOnesStayNull() {
        DesignateResponseData response = new DesignateResponseData();
        response.ImageVariants = new HashMap<>();
        // Only CreatedOn is valid; the empty and non-date strings test that unreadable dates
        // become null rather than failing.
        response.CreatedOn = "2015-03-02T10:15:07";
        response.AcceptedOn = "";
        response.TrustAcceptedOn = "not a date";
        DesignateBrief designate = new DesignateBrief(response);

        // The expected milliseconds are the CreatedOn text read as UTC, so any default-time-zone
        // parsing would shift this value by the zone's offset.
        assertEquals(1425291307000L, designate.getCreatedOn().getTime());
        // Formatting gives back exactly the server's text, so parse and format agree on both
        // pattern and zone.
        assertEquals("2015-03-02T10:15:07", DateUtilities.formatDate(designate.getCreatedOn()));
        assertNull(designate.getAcceptedOn());
        assertNull(designate.getTrustAcceptedOn());
        // A null date formats to null, which is why missing dates can be passed through without
        // checks.
        assertNull(DateUtilities.formatDate(null));
    }

    @Test
    public void filesMapToAssetTypesAndOnlyListedExtensionsAreSupported() {
        // The upper-case extension still maps to Image, so extension matching ignores case.
        assertEquals(AssetType.Image, AssetsUtil.getAssetType("/sdcard/DCIM/a.JPG"));
        assertEquals(AssetType.Video, AssetsUtil.getAssetType("/sdcard/DCIM/b.mp4"));
        assertEquals(AssetType.Audio, AssetsUtil.getAssetType("/sdcard/Music/Note_20150302_101507.m4a"));
        assertEquals(AssetType.Document, AssetsUtil.getAssetType("/sdcard/Download/c.pdf"));
        assertTrue(AssetsUtil.isUriSupported(RuntimeEnvironment.getApplication(), "/sdcard/Download/c.pdf"));
        // An unlisted extension is rejected even though the path has the same form as a supported
        // file.
        assertFalse(AssetsUtil.isUriSupported(RuntimeEnvironment.getApplication(), "/sdcard/Download/tool.exe"));
    }
}
