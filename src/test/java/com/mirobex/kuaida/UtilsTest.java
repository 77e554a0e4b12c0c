package com.mirobex.kuaida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.mirobex.kuaida.activity.Main;
import com.mirobex.kuaida.utils.CopyOfHttpUtil;
import com.mirobex.kuaida.utils.NewsImageCache;
import com.mirobex.kuaida.utils.SDcardUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest extends AppTest {

    @Test
    public void copyOfHttpUtilGetsAndPostsToTheServer() {
        // DefaultHttpClient does not read the JVM proxy settings: callers give the server's address.
        String zoneList = "http://127.0.0.1:" + server.port() + "/zone/list";
        String got = CopyOfHttpUtil.getString(zoneList + "?city_id=2", "get", null, null, null);
        // Each city id gives only its own zones: 2 and 3 here.
        assertTrue(got, got.contains("陆家嘴花园") && !got.contains("金鸡湖苑"));
        String posted = CopyOfHttpUtil.getString(zoneList, "post", "{\"city_id\":\"3\"}", "key", "data");
        assertTrue(posted, posted.contains("金鸡湖苑") && !posted.contains("陆家嘴花园"));
        // Each call has its own response: a type it does not know gets nothing, not the last call's body.
        CopyOfHttpUtil.getInputStream(zoneList + "?city_id=2", "get");
        // "put" is not a type it knows, so it gives null even right after a successful call.
        assertNull(CopyOfHttpUtil.getByte(zoneList, "put"));
    }

    @Test
    public void sdcardUtilSavesAndMeasuresTheCard() {
        // No card: a private save fails, it does not crash.
        assertFalse(SDcardUtil.saveFileIntoPrivateSDCard(new byte[] { 1 }, RuntimeEnvironment.getApplication(), "zones", "z.json"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A 4 GB card with 2.4 GB free, in megabytes.
        ShadowStatFs.registerStats(SDcardUtil.getSDPath(), 1000000, 600000, 600000);
        assertEquals(3906, SDcardUtil.getSDSize());
        assertEquals(2343, SDcardUtil.getAvailabeSize());
        // A bitmap saved into a folder not made yet.
        assertTrue(SDcardUtil.saveBitmapIntoSD(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888), "快达相册", "a.jpg"));
        assertTrue(new File(SDcardUtil.getSDPath() + "/快达相册/a.jpg").length() > 0);
    }

    @Test
    public void imageCacheGivesBackABitmapTheMemoryCacheLetGo() {
        // A device with its SD card; Main makes the image folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Bitmap given = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        given.eraseColor(Color.RED);
        NewsImageCache cache = NewsImageCache.getInstance(main);
        cache.putBitmap("http://img.kuaida.example/shop/logo1.png", given);
        // With both memory caches emptied, only the copy on the card can give the bitmap back.
        cache.lruCache.evictAll();
        cache.softCaches.clear();
        Bitmap back = cache.getBitmap("http://img.kuaida.example/shop/logo1.png");
        assertEquals(4, back.getWidth());
        assertEquals(3, back.getHeight());
        // The pixel colour shows the content came back, not just the size.
        assertEquals(Color.RED, back.getPixel(1, 1));
    }
}
