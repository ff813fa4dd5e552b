/*
 * Checks MUNUtilites with JUnit 4: which phone texts count as valid, the single international form
 * a valid phone is sent in, shilling text, repayment with flat interest, and how server date
 * strings are shortened.
 */
package com.zendatro.wamachinga.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the screens rest on: phone format and its one sent form, money text, interest, dates. */
public class MUNUtilitesTest {
    @Test
    public void phoneFormatAcceptsTheThreeTanzanianFormsOnly() {
        assertTrue(MUNUtilites.isValidPhoneNo("0712 345 678"));
        assertTrue(MUNUtilites.isValidPhoneNo("255612345678"));
        assertTrue(MUNUtilites.isValidPhoneNo("+255712345678"));
        // Ten digits starting with 08 still fail, so the prefix matters as well as the length.
        assertFalse(MUNUtilites.isValidPhoneNo("0812345678"));
        // Nine and eleven digits both fail.
        assertFalse(MUNUtilites.isValidPhoneNo("071234567"));
        assertFalse(MUNUtilites.isValidPhoneNo("07123456789"));
        assertFalse(MUNUtilites.isValidPhoneNo(""));
    }

    @Test
    public void phoneIsSentInOneInternationalFormOrAsInvalid() {
        // Spaces and a leading + are dropped and a leading 0 becomes 255; the first argument is
        // null throughout.
        assertEquals("255712345678", MUNUtilites.checkPhoneNumberValidity(null, "0712 345 678"));
        assertEquals("255712345678", MUNUtilites.checkPhoneNumberValidity(null, "+255712345678"));
        assertEquals("255612345678", MUNUtilites.checkPhoneNumberValidity(null, "255612345678"));
        assertEquals("Invalid", MUNUtilites.checkPhoneNumberValidity(null, "12345"));
    }

    @Test
    public void moneyIsShillingsWithThousandsSeparators() {
        assertEquals("TSh 1,500,000", MUNUtilites.moneyFormat(1500000));
        assertEquals("TSh 0", MUNUtilites.moneyFormat(0));
    }

    @Test
    public void repaymentAddsFlatInterest() {
        // Ten percent of 100000 is 10000, added once: 110000.
        assertEquals(110000.0, MUNUtilites.rejesho(10, 100000), 0.001);
        assertEquals(50000.0, MUNUtilites.rejesho(0, 50000), 0.001);
    }

    @Test
    public void serverDatesAreShownShortAndOtherTextStays() {
        assertEquals("17 Dec 2026", MUNUtilites.formatMyDate("2026-12-17 10:30:00"));
        // The day has no leading zero: 05 shows as 5.
        assertEquals("5 Jan 2027", MUNUtilites.formatMyDate("2027-01-05"));
        assertEquals("", MUNUtilites.formatMyDate(""));
        // Text in no server date form comes back unchanged.
        assertEquals("Thu, 17 Dec 2026 10:00 AM", MUNUtilites.formatMyDate("Thu, 17 Dec 2026 10:00 AM"));
    }
}
