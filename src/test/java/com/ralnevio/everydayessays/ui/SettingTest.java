/*
 * Robolectric tests of SettingActivity. A 1536-byte file written into the image loader's cache
 * folder must show as 1.50K, and the clear-cache dialog must keep that file on cancel and empty
 * the folder on confirm. The favourites, about and back buttons must open their screens or close
 * this one.
 */
package com.ralnevio.everydayessays.ui;

import android.app.Dialog;

import com.ralnevio.everydayessays.AppTestCase;
import com.ralnevio.everydayessays.R;
import com.ralnevio.everydayessays.utils.ImageLoaderCreateor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SettingTest extends AppTestCase {

    @Test
    public void theCacheIsMeasuredAndClearedOnlyAfterTheConfirm() throws Exception {
        // 1536 bytes is 1.5 × 1024, hence 1.50K, the same figure FileUtilTest checks.
        File cached = new File(ImageLoaderCreateor.getCacheDir(app()), "picture");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[1536]);
        }
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        waitFor("the cache size", () -> text(setting.getWindow().getDecorView(), R.id.cache_size).equals("1.50K"));

        setting.findViewById(R.id.setting_clear_cache).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("清除缓存", text(dialog.getWindow().getDecorView(), R.id.dialog_title));
        assertEquals("确定清除缓存文件吗?", text(dialog.getWindow().getDecorView(), R.id.dialog_content));
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("1.50K", text(setting.getWindow().getDecorView(), R.id.cache_size));
        assertTrue(cached.exists());

        setting.findViewById(R.id.setting_clear_cache).performClick();
        // Confirm is clicked on the dialog object taken before the cancel, not on a newly fetched
        // one.
        dialog.findViewById(R.id.dialog_confirm).performClick();
        // The label must read 0KB right after confirm, while the file's removal is only waited
        // for.
        assertEquals("0KB", text(setting.getWindow().getDecorView(), R.id.cache_size));
        waitFor("the cache emptied", () -> !cached.exists());
    }

    @Test
    public void itOpensFavouritesAndAboutAndBackCloses() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.setting_my_favourite).performClick();
        assertNotNull(next(setting, MyFavActivity.class));

        setting.findViewById(R.id.setting_about).performClick();
        AboutActivity about = next(setting, AboutActivity.class);
        assertEquals("Everyday Essays 1.0", text(about.getWindow().getDecorView(), R.id.about_version_string));
        assertEquals("Copyright © Ralnevio", text(about.getWindow().getDecorView(), R.id.about_botton_text));

        setting.findViewById(R.id.back).performClick();
        assertTrue(setting.isFinishing());
    }
}
