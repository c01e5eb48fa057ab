/*
 * Checks that the icon module's two drawable ids resolve in the test application's resources to
 * entries with the expected names, that notification has the type drawable, and that both load as
 * non-null Drawables.
 */
package jp.telnelor.botification_icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationIconTest {

    @Test
    public void bothIdsResolveToTheirDrawables() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("notification", res.getResourceEntryName(R.drawable.notification));
        assertEquals("notification_small", res.getResourceEntryName(R.drawable.notification_small));
        assertEquals("drawable", res.getResourceTypeName(R.drawable.notification));
        // Passing a null theme loads each drawable without applying any theme attributes.
        assertNotNull(res.getDrawable(R.drawable.notification, null));
        assertNotNull(res.getDrawable(R.drawable.notification_small, null));
    }
}
