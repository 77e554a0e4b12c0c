package com.mirobex.kuaida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.mirobex.kuaida.activity.Main;
import com.mirobex.kuaida.utils.CopyOfHttpUtil;
import com.mirobex.kuaida.utils.NewsImageCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest extends AppTest {

    @Test
    public void copyOfHttpUtilGetsAndPostsToTheServer() {
        // DefaultHttpClient does not read the JVM proxy settings: callers give the server's address.
        String zoneList = "http://127.0.0.1:" + server.port() + "/zone/list";
        String got = CopyOfHttpUtil.getString(zoneList + "?city_id=2", "get", null, null, null);
        assertTrue(got, got.contains("陆家嘴花园") && !got.contains("金鸡湖苑"));
        String posted = CopyOfHttpUtil.getString(zoneList, "post", "{\"city_id\":\"3\"}", "key", "data");
        assertTrue(posted, posted.contains("金鸡湖苑") && !posted.contains("陆家嘴花园"));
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
        cache.lruCache.evictAll();
        cache.softCaches.clear();
        Bitmap back = cache.getBitmap("http://img.kuaida.example/shop/logo1.png");
        assertEquals(4, back.getWidth());
        assertEquals(3, back.getHeight());
        assertEquals(Color.RED, back.getPixel(1, 1));
    }
}
