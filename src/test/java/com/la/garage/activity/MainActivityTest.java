package com.la.garage.activity;

import static org.junit.Assert.*;

import android.widget.TabHost;
import com.la.garage.AppTest;
import com.la.garage.base.BaseApplication;
import com.la.garage.widget.refresh.listview.XListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {
    @Test
    public void launchShowsFiveTabsAdvertsAndNews() {
        MainActivity a = start(MainActivity.class, null);
        TabHost host = a.findViewById(android.R.id.tabhost);
        assertEquals(5, host.getTabWidget().getTabCount());
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        waitFor("adverts", () -> !app.listAdvert.isEmpty());
        XListView list = a.findViewById(com.la.garage.R.id.xListView);
        waitFor("news", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
    }
}
