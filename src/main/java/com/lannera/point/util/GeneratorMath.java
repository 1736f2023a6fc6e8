/*
 * Schedules the next date at which a subscription check fires and keeps it in preferences:
 * NEXT_PW_DATE holds the date and PW_DATE_STATE the phase. The span between the decoded purchase
 * and valid-until dates is cut into steps from calculateDaysToAdd. calculateStateAndNextDate sets
 * state and date from scratch, while createNextGenDate and upState move them on one step.
 * isNextDatePast and getHandlerDelay read NEXT_PW_DATE to decide whether the date has come and how
 * long to wait; testMinutes and testDays only log simulated sequences. Every stored date string is
 * written and read with one UTC yyyy-MM-dd HH:mm:ss format.
 */
package com.lannera.point.util;

import android.content.Context;

import com.lannera.point.MainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class GeneratorMath {
    Context ctx;
    /**
     * One instance is shared by every method; SimpleDateFormat is not thread-safe, so an instance
     * of this class should stay on one thread.
     */
    SimpleDateFormat syncDateFormat;
    public GeneratorMath(Context ctx) {
        syncDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // UTC makes stored strings independent of the device time zone, so the comparisons against
        // now line up on any device.
        syncDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.ctx = ctx;


    }

    /**
     * Writes NEXT_PW_DATE for the current state and then clears PW_OK_CLICKED. A non-empty from is
     * normalised by a parse-and-format round trip; if it does not parse, validFrom stays empty. An
     * empty from falls back to the decoded purchase date.
     */
    public void createNextGenDate(String from) {

        //если нет даты просто с покупки берем
        String validFrom = "";
        if (!from.equals("")) {
            try {
                validFrom = syncDateFormat.format(syncDateFormat.parse(from));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            validFrom = MainActivity.decodePassword(Preferences.getString("SUBSCRIPTION_PURCHASED_AT"));

        }
        String validUntil = MainActivity.decodePassword(Preferences.getString("SUBSCRIPTION_VALID_UNTIL"));

        Logging.debug("TEST_NEW_SUB", "Generating next PW date with state " + getState());

        // State 0 stores the start date, 1 advances the stored date by one step, 2 stores the
        // valid-until date, and any other value clears the date.
        switch ((int)getState()) {
            case 0:
                Logging.debug("TEST_NEW_SUB", " Next date is valid from == " + validFrom.toString());
                Preferences.putString("NEXT_PW_DATE", validFrom);
                break;

            case 1:
                // If the stored NEXT_PW_DATE or either subscription date fails to parse, which
                // includes an empty string, the catch leaves NEXT_PW_DATE as it was.
                try {
                    Date validUntilDate = syncDateFormat.parse(validUntil);
                    Date validFromDate = syncDateFormat.parse(validFrom);
                    Date nextDate = syncDateFormat.parse(Preferences.getString("NEXT_PW_DATE"));

                    Date newDate = new Date(nextDate.getTime() + calculateDaysToAdd(validFromDate,validUntilDate));
                    Preferences.putString("NEXT_PW_DATE", syncDateFormat.format(newDate));
                    Logging.debug("TEST_NEW_SUB", " Next date is middle first substate == " + newDate.toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                break;

            case 2:
                Preferences.putString("NEXT_PW_DATE", validUntil);
                break;

            default:
                Preferences.putString("NEXT_PW_DATE", "");
        }
        Logging.debug("TEST", "Next date is " + Preferences.getString("NEXT_PW_DATE"));
        // Cleared after every regeneration, whichever branch ran.
        Preferences.putBoolean("PW_OK_CLICKED", false);
    }

    /**
     * Logs a simulated run and writes no preferences. The step count is the span in minutes
     * divided by 5; a 30-day span gives 43200 / 5 = 8640. Each step adds calculateDaysToAdd's
     * value to a time that starts at the valid-until date.
     */
    public void testMinutes() {

        Logging.debug("TEST_NEW_SUB", "Testing minutes");

        try {
            Date validFromDate = syncDateFormat.parse(MainActivity.decodePassword( Preferences.getString("SUBSCRIPTION_PURCHASED_AT")));
            Date validUntilDate = syncDateFormat.parse(MainActivity.decodePassword(Preferences.getString("SUBSCRIPTION_VALID_UNTIL")));

            Logging.debug("TEST_NEW_SUB", "Valid from is " + validFromDate.toString());
            Logging.debug("TEST_NEW_SUB", "Valid until is " + validUntilDate.toString());
            Logging.debug("TEST_NEW_SUB", "Calculate minutes to add: " + calculateDaysToAdd(validFromDate,validUntilDate));

            int times = (int)((validUntilDate.getTime()-validFromDate.getTime()) /1000 /60/5);
            Logging.debug("TEST_NEW_SUB", "Calculate times to generate PW: " + times);

            Date nextDate = validUntilDate;
            for(int i = 0; i<times;i++) {
                nextDate = new Date(nextDate.getTime() + calculateDaysToAdd(validFromDate,validUntilDate));
                Logging.debug("TEST_NEW_SUB", "Generation #" + i + " is in " + (nextDate.getTime()-validUntilDate.getTime())/1000 /60 + " minutes");
                if (validUntilDate.compareTo(nextDate) <= 0)
                    Logging.debug("TEST_NEW_SUB", "This would pass the last activation check");

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }


    /**
     * Logs a simulated day-based run and writes no preferences. The step count is the span's whole
     * days divided by 42 (7 * 6); 84 days gives 2. Each step moves a calendar from the purchase
     * date on by calculateDaysToAdd days.
     */
    public void testDays() {

        Logging.debug("TEST_NEW_SUB", "Testing days");

        try {

            Date validFromDate = syncDateFormat.parse(MainActivity.decodePassword( Preferences.getString("SUBSCRIPTION_PURCHASED_AT")));
            Date validUntilDate = syncDateFormat.parse(MainActivity.decodePassword(Preferences.getString("SUBSCRIPTION_VALID_UNTIL")));

            Logging.debug("TEST_NEW_SUB", "Valid from is " + validFromDate.toString());
            Logging.debug("TEST_NEW_SUB", "Valid until is " + validUntilDate.toString());
            Logging.debug("TEST_NEW_SUB", "Calculate days to add: " + calculateDaysToAdd(validFromDate,validUntilDate));


            int times = (int) (TimeUnit.DAYS.convert((long) validUntilDate.getTime() - validFromDate.getTime(), TimeUnit.MILLISECONDS) / 7 /6);
            Logging.debug("TEST_NEW_SUB", "Calculate times to generate PW: " + times);

            Calendar nextDate = Calendar.getInstance();
            nextDate.setTime(validFromDate);
            for (int i = 0; i < times; i++) {
                nextDate.add(Calendar.DAY_OF_MONTH, (int)calculateDaysToAdd(validFromDate,validUntilDate));
                Logging.debug("TEST_NEW_SUB", "Generation #" + i + " is in " + calculateDaysToAdd(validFromDate,validUntilDate) + " days");
                Logging.debug("TEST_NEW_SUB", "Next pw date is " + syncDateFormat.format(nextDate.getTime()));
                //следующая дата после следующей
                nextDate.add(Calendar.DAY_OF_MONTH, (int)calculateDaysToAdd(validFromDate,validUntilDate));
                if (validUntilDate.compareTo(nextDate.getTime()) <= 0)
                    Logging.debug("TEST_NEW_SUB", "This date would not be set as next date, but the valid_until date would");
                // Undoes the look-ahead so the next pass continues from the date just logged.
                nextDate.add(Calendar.DAY_OF_MONTH, -(int)calculateDaysToAdd(validFromDate,validUntilDate));

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Divides the span by a 42nd of itself, so the result stays near 42 whatever the span's
     * length. A 30-day span is 2,592,000,000 ms, a 42nd of that is 61,714,285 after integer
     * division, and 2,592,000,000 / 61,714,285 = 42. A span shorter than 42 ms makes the divisor
     * zero and throws ArithmeticException.
     */
    private long calculateDaysToAdd(Date validFrom, Date validUntil) {
        return ((validUntil.getTime() - validFrom.getTime()) / ((validUntil.getTime()-validFrom.getTime())/7/6));
    }

    /**
     * The span's whole days divided by 42, minus one. 84 days gives 2 - 1 = 1, and any span under
     * 42 days gives -1, which makes the search loop in calculateStateAndNextDate run zero times.
     */
    private int calculateNumberOfActivations(Date validFrom, Date validUntil) {
        int times = (int) (TimeUnit.DAYS.convert((long) validUntil.getTime() - validFrom.getTime(), TimeUnit.MILLISECONDS) / 7 /6)-1;
        return times;
    }

    /**
     * True when one more step of calculateDaysToAdd days after nextDate reaches or passes the
     * decoded valid-until date; a parse failure of either subscription date gives false.
     */
    private boolean isNextDateLastActivation(Date nextDate){
        try {
            Date validUntil = syncDateFormat.parse(MainActivity.decodePassword(Preferences.getString("SUBSCRIPTION_VALID_UNTIL")));
            Date validFrom = syncDateFormat.parse(MainActivity.decodePassword( Preferences.getString("SUBSCRIPTION_PURCHASED_AT")));

            Calendar nextDateTest = Calendar.getInstance();

            nextDateTest.setTime(nextDate);
            nextDateTest.add(Calendar.DAY_OF_MONTH, (int) calculateDaysToAdd(validFrom, validUntil));

            if (nextDateTest.getTime().getTime() >= validUntil.getTime())
                return true;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }

    //state = 0 - первая регенерация, use purchase date
    //state =  1 - последовательные регенерации
    //state =  2 - последняя регенереация, use validuntil date
    public long getState(){

        // Callers cast the value to int. Values outside 0 to 2 fall to the default branch in
        // createNextGenDate and are left unchanged by upState.
        return Preferences.getLong("PW_DATE_STATE");
    }

    /**
     * Moves the phase forward: 0 goes to 1, 2 wraps back to 0, and 1 moves to 2 only once the
     * stored next date is the last step before valid-until. A NEXT_PW_DATE that does not parse,
     * including an empty one, keeps state 1.
     */
    public void upState() {
        Logging.debug("TEST", "Upping state. Current state is " + getState());

        switch ((int)getState()) {


            case 0:
                Preferences.putLong("PW_DATE_STATE", 1);
                break;

            case 1:
                try {
                    Date nextDate = syncDateFormat.parse(Preferences.getString("NEXT_PW_DATE"));
                    if(isNextDateLastActivation(nextDate))
                        Preferences.putLong("PW_DATE_STATE", 2);
                } catch (ParseException e) {

                }

                break;

            case 2:
                Preferences.putLong("PW_DATE_STATE", 0);
                break;


        }

        Logging.debug("TEST", "Upped state is " + getState());
    }

    /**
     * True only when NEXT_PW_DATE is non-empty, the given date is now or earlier, and the decoded
     * subscription type equals Premium; a date string that does not parse gives false. The
     * emptiness check reads the preference, while the comparison uses the argument.
     */
    public boolean isNextDatePast(String date)
    {
        boolean dateIsPast = false;
        try {
            // The format-and-parse round trip drops milliseconds, so now is compared at the same
            // one-second resolution as stored dates.
            Date today = syncDateFormat.parse(syncDateFormat.format(new Date()));
            Date nextDate = syncDateFormat.parse(date);

            Logging.debug("TEST", "Current state is " + getState());
            Logging.debug("TEST", "Next date is " + date);
            Logging.debug("TEST", "Today date is " + syncDateFormat.format(today));
            boolean nowIsUserPremium = MainActivity.decodePassword(Preferences.getString("SUBSCRIPTION_TYPE")).equals("Premium");

            if(!Preferences.getString("NEXT_PW_DATE").equals("")) {
                if (today.compareTo(nextDate) >= 0) {
                    if(nowIsUserPremium)
                    dateIsPast = true;
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateIsPast;
    }


    /**
     * Rebuilds state and NEXT_PW_DATE from the current time. With k from calculateDaysToAdd,
     * firstMiddle is purchase + k days and lastMiddle is valid-until - k days. Up to firstMiddle
     * the state is 0 and the next date is the purchase date. From lastMiddle until valid-until,
     * the next date is valid-until with state 1. Otherwise the first of purchase + 2k, + 3k, and
     * so on that is not before today becomes the next date, with state 1. If either subscription
     * date fails to parse, nothing is written.
     */
    public void calculateStateAndNextDate() {
        String strValidFrom = MainActivity.decodePassword(Preferences.getString("SUBSCRIPTION_PURCHASED_AT"));
        String strValidUntil = MainActivity.decodePassword(Preferences.getString("SUBSCRIPTION_VALID_UNTIL"));

        try {
            Date validFrom = syncDateFormat.parse(strValidFrom);
            Date validUntil = syncDateFormat.parse(strValidUntil);

        Calendar nextDate = Calendar.getInstance();
        nextDate.setTime(validFrom);
        nextDate.add(Calendar.DAY_OF_MONTH, (int) calculateDaysToAdd(validFrom, validUntil));
        Date firstMiddle = nextDate.getTime();

        String strDate = syncDateFormat.format(new Date());
        Date today = syncDateFormat.parse(strDate);

        long dayLengthInDays = calculateDaysToAdd(validFrom,validUntil);

        Logging.debug("TEST", "Calculating the next date and state.");
        Logging.debug("TEST", "Valid from is " + strValidFrom);
        Logging.debug("TEST", "Valid until is " + strValidUntil);
        Logging.debug("TEST", "First middle is" + syncDateFormat.format(firstMiddle));
        Logging.debug("TEST", "Current date is" + strDate);

        // one interval before the end of the subscription
        nextDate.setTime(validUntil);
        nextDate.add(Calendar.DAY_OF_MONTH, (int)-dayLengthInDays);
        Date lastMiddle = nextDate.getTime();

            // Bounds the search below; when no candidate is reached within it, the loop writes
            // nothing and the previous state and date stay.
            int times = calculateNumberOfActivations(validFrom, validUntil);

        // sub from purchase to middle
        if (firstMiddle.compareTo(today) >= 0) {
            Logging.debug("TEST", "Sub is between purchase and mid, setting state to 0");

            Preferences.putLong("PW_DATE_STATE", 0);
            createNextGenDate(strValidFrom);
        }
        else if ((today.compareTo(lastMiddle) < 0) || ((today.compareTo(validUntil) >= 0))) {
            // Candidates start at the second step, purchase + 2k days, and move k days at a time.
            nextDate.setTime(validFrom);
            nextDate.add(Calendar.DAY_OF_MONTH, (int) (dayLengthInDays + dayLengthInDays));
            Date secondMiddle = nextDate.getTime();

            for (int i = 0; i < times; i++) {
                if (today.compareTo(secondMiddle) <= 0) {

                    Preferences.putString("NEXT_PW_DATE", syncDateFormat.format(secondMiddle));
                    Preferences.putLong("PW_DATE_STATE", 1);
                    break;
                } else {
                    nextDate.add(Calendar.DAY_OF_MONTH, (int) dayLengthInDays);
                    secondMiddle = nextDate.getTime();
                }
            }

        } else {
            Logging.debug("TEST", "Sub is between mid and end, setting state to 1");
            Preferences.putString("NEXT_PW_DATE", strValidUntil);
            Preferences.putLong("PW_DATE_STATE", 1);
        }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the milliseconds from now until NEXT_PW_DATE. The result is negative once that date
     * has passed, and 0 when the preference is empty or does not parse.
     */
    public long getHandlerDelay() {
        long mins = 0;
        if(!Preferences.getString("NEXT_PW_DATE").equals("")) {
            Date now = new Date();
            try {
                Date next = syncDateFormat.parse(Preferences.getString("NEXT_PW_DATE"));
                mins = next.getTime() - now.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return mins;
    }

}
