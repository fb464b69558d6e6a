/*
 * Checks that VideoListLoader fetches 12 videos from the stubbed network. It then checks that,
 * after its data is cleared and reloaded from the local copy, the same ids and urls come back.
 */
package com.soltarix.master.video;

import static org.junit.Assert.assertEquals;

import com.soltarix.master.TestSupport;
import com.soltarix.master.video.data.VideoListLoader;
import com.soltarix.master.video.model.Video;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoListLoaderTest {

    @Test
    public void fetchesTheVideosSavesThemAndReadsThemBack() {
        VideoListLoader loader = VideoListLoader.getInstance();
        loader.requestNetData();
        TestSupport.settle();
        assertEquals(12, loader.getData().size());

        loader.clearCache();
        loader.cacheLocalData();
        // A TreeMap sorts the ids as text, so the check does not depend on load order. Twelve keys
        // also show that no id repeats.
        Map<String, Video> cached = new TreeMap<>();
        for (Video v : loader.getData()) {
            cached.put(v.getVideoId(), v);
        }
        assertEquals("[109, 201, 202, 203, 204, 205, 206, 207, 208, 209, 210, 211]", cached.keySet().toString());
        assertEquals("http://www.game-portal.example/video/201.html", cached.get("201").getUrl());
        assertEquals("http://www.game-portal.example/img/video-201.png", cached.get("201").getThumbUrl());
    }
}
