/*
 * Checks ApplicationInfo's lookups against the test app. It then repeats them through a context
 * whose package name points at a package that is not installed, where each lookup returns null
 * rather than throwing.
 */
package com.nhn.android.nativecode.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationInfoTest {
    @Test
    public void describesTheGameApp() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Kingdom", ApplicationInfo.getLabel(context));
        assertEquals("com.callatra.kingdom", ApplicationInfo.getPackageInfo(context).packageName);
        assertEquals("1.0", ApplicationInfo.getVersionName(context));
    }

    @Test
    public void unknownPackageGivesNull() {
        // Only getPackageName is overridden; everything else, including the package manager, still
        // comes from the real application.
        Context other = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.example.absent";
            }
        };
        assertNull(ApplicationInfo.getLabel(other));
        assertNull(ApplicationInfo.getPackageInfo(other));
        assertNull(ApplicationInfo.getVersionName(other));
    }
}
