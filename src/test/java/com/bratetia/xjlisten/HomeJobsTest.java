package com.bratetia.xjlisten;

import com.bratetia.xjlisten.activity.PrivacyActivity;
import com.bratetia.xjlisten.activity.WelComeActivity;
import com.bratetia.xjlisten.utils.SPUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Area 1: start and home tabs (shared/jobs.md J-HOME). */
public class HomeJobsTest extends AppTestBase {

    @Test
    public void J_HOME_1_welcomeOpensHome() {
        phone.launch();
        assertFalse(phone.describe().contains(WelComeActivity.class.getName()));
        assertEquals(PrivacyActivity.class, phone.top().getClass());
    }

    @Test
    public void J_HOME_2_agreeToPrivacyShowsHomeSections() {
        phone.launch().tap("同意");
        assertEquals(HomeActivity.class, phone.top().getClass());
        assertEquals(true, SPUtils.get(phone.top(), "agreePrivacy", false));
        String texts = String.join("|", phone.texts());
        assertTrue(texts, texts.contains("有声读本") && texts.contains("小王子"));
    }
}
