/*
 * Builds HomeActivity through the full Robolectric lifecycle and checks that its pager has an
 * adapter with three pages.
 */
package com.zallevex.farmerswallet.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.viewpager.widget.ViewPager;

import com.zallevex.farmerswallet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void launcherStartsWithItsThreeTabs() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.pager);
        // Checked first so a missing adapter fails here instead of with a NullPointerException on
        // the next line.
        assertNotNull(pager.getAdapter());
        assertEquals(3, pager.getAdapter().getCount());
    }
}
