package com.cyvotec.gwwebmsgr.datastore.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.cyvotec.gwwebmsgr.BuildConfig;
import com.cyvotec.gwwebmsgr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J13: another app reads the MDM record through the provider the manifest registers on BuildConfig.MDM_AUTHORITY. */
@RunWith(RobolectricTestRunner.class)
public class MDMInfoProviderTest {

    @Test
    public void recordIsReadBackThroughTheAuthority() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("나온메신저", app.getString(R.string.app_name));
        ContentResolver resolver = app.getContentResolver();
        Uri table = Uri.parse("content://" + BuildConfig.MDM_AUTHORITY + "/mdminfosv2");

        ContentValues values = new ContentValues();
        values.put(MDMInfoDBHelper20190603.KEY_COMPANY_URL, "gw.example");
        values.put(MDMInfoDBHelper20190603.KEY_EMPID, "emp1");
        values.put(MDMInfoDBHelper20190603.KEY_ENCRIPT_DATA, "sealed");
        Uri row = resolver.insert(table, values);

        try (Cursor c = resolver.query(row, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("sealed", c.getString(c.getColumnIndexOrThrow(MDMInfoDBHelper20190603.KEY_ENCRIPT_DATA)));
        }
        assertEquals(1, resolver.delete(table, MDMInfoDBHelper20190603.KEY_EMPID + "=?", new String[]{"emp1"}));
    }
}
