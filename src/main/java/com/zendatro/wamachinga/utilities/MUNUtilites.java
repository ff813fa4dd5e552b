package com.zendatro.wamachinga.utilities;

import android.content.Context;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers the screens share: money and date text, phone number checks, loan repayment.
 */
public class MUNUtilites {
    private static final String SERVER_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String SERVER_DATE = "yyyy-MM-dd";

    // an amount in Tanzanian shillings, e.g. 1500000 -> "TSh 1,500,000"
    public static String moneyFormat(int amount) {
        return "TSh " + String.format(Locale.US, "%,d", amount);
    }

    // a Tanzanian mobile number as typed: 0[67]XXXXXXXX, 255[67]XXXXXXXX or +255[67]XXXXXXXX
    public static boolean isValidPhoneNo(String phone) {
        if (phone == null) {
            return false;
        }
        return phone.replace(" ", "").matches("(0|255|\\+255)[67][0-9]{8}");
    }

    // the number as "255" + 9 digits, or "Invalid" when it is not a valid mobile number
    public static String checkPhoneNumberValidity(Context context, String phone) {
        if (!isValidPhoneNo(phone)) {
            return "Invalid";
        }
        String digits = phone.replace(" ", "");
        if (digits.startsWith("+")) {
            digits = digits.substring(1);
        }
        if (digits.startsWith("0")) {
            digits = "255" + digits.substring(1);
        }
        return digits;
    }

    // now as "yyyy-MM-dd HH:mm:ss"
    public static String getCurrentDate() {
        return new SimpleDateFormat(SERVER_DATE_TIME, Locale.US).format(new Date());
    }

    // the amount with flat interest added: amount + amount * rate / 100
    public static double rejesho(double rate, int amount) {
        return amount + amount * rate / 100.0;
    }

    // a server date ("yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd") as "17 Dec 2026"; any other text
    // (an empty one too) is returned as it is
    public static String formatMyDate(String date) {
        if (date == null || date.trim().isEmpty()) {
            return date;
        }
        String text = date.trim();
        for (String pattern : new String[]{SERVER_DATE_TIME, SERVER_DATE}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date parsed = format.parse(text, position);
            if (parsed != null && position.getIndex() == text.length()) {
                return new SimpleDateFormat("d MMM yyyy", Locale.US).format(parsed);
            }
        }
        return date;
    }
}
