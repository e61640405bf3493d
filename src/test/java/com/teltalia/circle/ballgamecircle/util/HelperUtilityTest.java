/*
 * Checks the static helpers in HelperUtility and DateUtils: MD5 hashing, phone, email and ID-card
 * format checks, server date parsing, human-readable times, and the login account kept in
 * DaoManager's database. Only the two account tests open that database, and tearDown closes it and
 * clears the singleton when a test has done so.
 */
package com.teltalia.circle.ballgamecircle.util;

import android.content.Context;

import com.teltalia.circle.ballgamecircle.model.dao.EAccount;
import com.teltalia.circle.ballgamecircle.rest.model.LoginDetail;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HelperUtilityTest {

    /**
     * Each test gets a fresh instance, so this field holds the current test's Robolectric
     * application.
     */
    Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Tests that never touch DaoManager leave sInstance null, so there is nothing to close.
        if (DaoManager.sInstance != null) {
            DaoManager.sInstance.getSession().getDatabase().close();
            DaoManager.sInstance = null;
        }
    }

    @Test
    public void passwordIsLowerCaseHexMd5() {
        // The hash is expected as 32 lower-case hex digits with no separators.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", HelperUtility.codeWithMD5("123456"));
    }

    @Test
    public void phoneNumberChecks() {
        assertTrue(HelperUtility.isMobileNO("13812345678"));
        // A number starting 12 is refused, and so is an 11-digit-style number one digit short.
        assertFalse(HelperUtility.isMobileNO("12812345678"));
        assertFalse(HelperUtility.isMobileNO("1381234567"));
        // An area code joined by a hyphen to the local number passes, while a trailing letter
        // fails.
        assertTrue(HelperUtility.isLocalMobileNumber("020-87654321"));
        assertFalse(HelperUtility.isLocalMobileNumber("02087654321x"));
    }

    @Test
    public void emailCheck() {
        assertTrue(HelperUtility.isEmail("ball.game@circle.com.cn"));
        // A domain with no dotted suffix after the last label is refused.
        assertFalse(HelperUtility.isEmail("ball.game@circle"));
    }

    @Test
    public void idCardChecks() {
        assertTrue(HelperUtility.isIdCard18("44010619900307123X"));
        // The second number encodes month 13 (…1990 13 07…), so it is refused even though it has
        // 18 digits. The 15-digit rule refuses a 14-digit input.
        assertFalse(HelperUtility.isIdCard18("440106199013071234"));
        assertTrue(HelperUtility.isIdCard15("440106900307123"));
        assertFalse(HelperUtility.isIdCard15("44010690030712"));
    }

    @Test
    public void serverDateParsingAndFormatting() throws Exception {
        Date date = HelperUtility.parseStringDate("2017-03-05 08:09:10");
        // The parse and both formats round-trip the same server pattern. DateUtils gives the same
        // epoch millis, and 2017-03-05 falls on a Sunday (星期日).
        assertEquals("2017-03-05 08:09:10", HelperUtility.getDateTimeFormat().format(date));
        assertEquals("2017-03-05", HelperUtility.getDateFormat().format(date));
        assertEquals(date.getTime(), DateUtils.strToDateLong("2017-03-05 08:09:10"));
        assertEquals("星期日", DateUtils.DateToWeek(DateUtils.strToDate("2017-03-05 08:09:10")));
    }

    @Test
    public void humanReadableTimes() {
        long now = System.currentTimeMillis();
        // Times are relative to now: 10 seconds ago reads as 刚刚 and 5 minutes ago as 5分钟前. Exactly
        // 24 hours ago shows as 昨天 plus HH:mm in the default time zone.
        assertEquals("刚刚", HelperUtility.formatSpaceTimeInHuman(context, new Date(now - 10 * 1000)));
        assertEquals("5分钟前", HelperUtility.formatSpaceTimeInHuman(context, new Date(now - 5 * 60 * 1000)));
        Date yesterday = new Date(now - 24 * 60 * 60 * 1000);
        String time = new java.text.SimpleDateFormat("HH:mm").format(yesterday);
        assertEquals("昨天 " + time, HelperUtility.formatMessageTimeInHuman(context, yesterday));
    }

    @Test
    public void visitorAccountIsCreatedOnce() {
        // toBlocking().single() waits for the Observable's one item. With no saved login the first
        // call yields a visitor account, and a second call returns the same id rather than
        // creating another.
        EAccount visitor = HelperUtility.loadAvailableLoginAccount(context).toBlocking().single();
        assertTrue(visitor.getIs_visit_account());
        EAccount again = HelperUtility.loadAvailableLoginAccount(context).toBlocking().single();
        assertEquals(visitor.getId(), again.getId());
    }

    @Test
    public void savedLoginIsTheAvailableAccount() {
        HelperUtility.loadAvailableLoginAccount(context).toBlocking().single();
        LoginDetail detail = HelperUtility.getGson().fromJson(
                "{\"user_id\":\"u1\",\"user_token\":\"t1\",\"stop_time\":\"2030-01-01 00:00:00\"}", LoginDetail.class);
        // The record's stop_time lies in the future, so the saved login should be the one returned
        // next.
        HelperUtility.saveLoginRecord(context, detail);

        EAccount account = HelperUtility.loadAvailableLoginAccount(context).toBlocking().single();
        assertEquals("u1", account.getUid());
        assertEquals("t1", account.getToken());
        assertFalse(account.getIs_visit_account());
        // After the saved login, the next lookup returns u1 with its token instead of the visitor.
        // The account table still holds one row.
        assertEquals(1, DaoManager.getInstance(context).getSession().getEAccountDao().count());
    }
}
