/*
 * Checks that the camera overlay service adds exactly one CamerWindow to the window manager when
 * created and removes it when destroyed, reading the windows through the window manager's shadow.
 */
package com.eltavik.dailyscreen.service;

import android.content.Context;
import android.view.WindowManager;

import com.eltavik.dailyscreen.views.CamerWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CamerViewServiceTest {

    @Test
    public void showsTheCameraWindowWhileRunning() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl windows = Shadow.extract(wm);
        ServiceController<CamerViewService> controller = Robolectric.buildService(CamerViewService.class).create();
        // Only create has run, with no start command, so the window is added during creation.
        assertEquals(1, windows.getViews().size());
        assertTrue(windows.getViews().get(0) instanceof CamerWindow);
        controller.destroy();
        // Destroying the service must leave no window behind.
        assertTrue(windows.getViews().isEmpty());
    }
}
