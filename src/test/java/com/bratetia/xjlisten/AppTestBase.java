package com.bratetia.xjlisten;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Base of the job tests: the app on a fresh phone, the stand-in backend as seeded. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = RealSleep.class)
public abstract class AppTestBase {
    protected Phone phone;

    /** The visible texts of the screen, joined by '|'. */
    protected String texts() {
        return String.join("|", phone.texts());
    }

    protected static Object sp(String key, Object def) {
        return com.bratetia.xjlisten.utils.SPUtils.get(org.robolectric.RuntimeEnvironment.getApplication(), key, def);
    }

    protected void shows(String... texts) {
        Assert.assertTrue(texts(), phone.texts().containsAll(java.util.Arrays.asList(texts)));
    }

    @BeforeClass
    public static void bootBackend() {
        Phone.boot();
    }

    @Before
    public void newPhone() throws Exception {
        // ButterKnife keeps a static click debounce flag across tests
        java.lang.reflect.Field f = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        f.setAccessible(true);
        f.set(null, true);
        phone = new Phone();
    }

    @After
    public void closePhone() {
        phone.close();
    }
}
