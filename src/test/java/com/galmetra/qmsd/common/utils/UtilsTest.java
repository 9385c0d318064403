/*
 * Checks FileUtil's size formatting under a locale that writes a decimal comma, and DateUtil's
 * relative time for a date written with slashes.
 */
package com.galmetra.qmsd.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** The file size and date helpers on input the screens can meet. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * Read when JUnit builds the instance, before a test changes the default; restored after each
     * test.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void sizeInAUnitIsRoundedWhereTheLocaleWritesACommaToo() {
        Locale.setDefault(Locale.GERMANY);
        // 1536 / 1024 = 1.5, expected exactly (delta 0), though German formatting writes it "1,5".
        assertEquals(1.5, FileUtil.FormatFileSize(1536, FileUtil.SIZE_TYPE_KB), 0);
    }

    @Test
    public void timeBeforeNowOfAnotherPatternIsEmpty() {
        assertEquals("", DateUtil.getDisplayTimeBeforeNow("2026/12/18"));
    }
}
