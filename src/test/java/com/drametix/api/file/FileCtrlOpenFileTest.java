package com.drametix.api.file;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import devicestandin.DeviceStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;

/**
 * FileCtrl keeps the first Application it gets and starts the viewer from it; Robolectric records
 * an activity start only for the current test's Application, so this test has a process of its own.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class FileCtrlOpenFileTest {

    @Test
    public void openFileStartsAViewerWithAContentUri() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceStandIns.install(app);
        File file = new File(Environment.getExternalStorageDirectory(), "shown.txt");
        file.createNewFile();

        Bundle result = FileCtrl.getInstance(app).openFile(file.getPath());
        assertEquals(result.getString("errorMsg"), 0, result.getInt("errorCode"));
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("content://" + app.getPackageName() + "/external/shown.txt", viewer.getDataString());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK, viewer.getFlags());
    }
}
