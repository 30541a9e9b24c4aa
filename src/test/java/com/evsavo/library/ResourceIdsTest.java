/*
 * Checks the ids compiled into the library's R class against those the runtime resources report.
 * For each field of each nested type, getIdentifier looks up the same name and type in the
 * com.evsavo.library package, and any match must carry the same number. Names with no resource
 * return 0 and are skipped, and more than 100 matches must be found.
 */
package com.evsavo.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void everyWrittenResourceHasTheNumberThatRGivesIt() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int written = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field field : type.getDeclaredFields()) {
                int found = resources.getIdentifier(field.getName(), type.getSimpleName(), "com.evsavo.library");
                if (found != 0) {
                    written++;
                    assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), found);
                }
            }
        }
        assertTrue("only " + written + " resources found", written > 100);
    }
}
