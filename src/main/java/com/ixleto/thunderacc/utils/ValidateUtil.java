package com.ixleto.thunderacc.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Utility functions for input validation.
 */
public class ValidateUtil {

    /**
     * Validates the provided email field. If invalid, an error message will be displayed.
     *
     * @param activity Used to request focus.
     * @param editText The EditText that is being validated.
     * @return True if valid, false otherwise.
     */
    public static boolean validateEmail(Activity activity, EditText editText, String errorMsg) {
        // Trimmed so that stray spaces around an otherwise valid address do not fail the match.
        String email = editText.getText().toString().trim();
        if (!isValidEmail(email)) {
            editText.setError(errorMsg);
            requestFocus(activity, editText);
            return false;
        }

        return true;
    }

    /**
     * Validates the provided password field. If invalid, an error message will be displayed.
     *
     * @param activity Used to request focus.
     * @param editText The EditText that is being validated.
     * @return True if valid, false otherwise.
     */
    public static boolean validatePassword(Activity activity, EditText editText, int limit,
                                           String errorMsg) {
        String password = editText.getText().toString();
        // An empty password is rejected even when limit is zero or negative.
        if (password.isEmpty() || password.length() < limit) {
            editText.setError(errorMsg);
            requestFocus(activity, editText);
            return false;
        }
        return true;
    }

    /**
     * Validates the first/last name field. If invalid, an error message will be displayed.
     *
     * @param activity Used to request focus.
     * @param editText The EditText that is being validated.
     * @return True if valid, false otherwise.
     */
    public static boolean validateName(Activity activity, EditText editText, String errorMsg) {
        String name = editText.getText().toString().trim();
        if (name.isEmpty()) {
            editText.setError(errorMsg);
            requestFocus(activity, editText);
            return false;
        }
        return true;
    }

    public static boolean validatePhone(Activity activity, EditText editText,
                                        String errorMsg) {
        // Not trimmed, unlike the email and name fields, so surrounding spaces make the number
        // invalid.
        String phone = editText.getText().toString();

        if (!isValidMobile(phone)) {

            editText.setError(errorMsg);
            requestFocus(activity, editText);
            return false;
        }
        return true;
    }

    /**
     * Validates two passwords matching.
     *
     * @param activity Used to request focus.
     * @param editText The first EditText receiving the value.
     * @param editText2 The second EditText receiving the value.
     * @return True if valid, false otherwise.
     */
    public static boolean isMatchPassword(Activity activity, EditText editText,
                                          EditText editText2, int limit,
                                          String errorMsgEmpty, String errorMsgNotMatch) {
        String password = editText.getText().toString();
        String password2 = editText2.getText().toString();

        // Short-circuit: if the first field fails, the second is not checked and gets no error of
        // its own. Neither field is trimmed.
        if (validatePassword(activity, editText, limit, errorMsgEmpty)
                && validatePassword(activity, editText2, limit, errorMsgEmpty)) {
            if (!TextUtils.equals(password, password2)) {
                // A mismatch error is shown on the first field, not the confirmation field.
                editText.setError(errorMsgNotMatch);
                requestFocus(activity, editText);
                return false;
            }
            return true;
        }
        return false;
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidMobile(String phone) {
        // An optional single leading plus, then 10 to 13 digits only. For example, "+911234567890"
        // (12 digits) passes, but spaces or dashes fail.
        String strPattern = "^[+]?[0-9]{10,13}$";
        return Pattern.matches(strPattern, phone);

    }

    public static boolean isValidPassword(String password, int limit) {
        return !TextUtils.isEmpty(password) && password.length() >= limit;
    }

    private static void requestFocus(Activity activity, View view) {
        // The keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Check if certain fields are empty.
     *
     * @param strings Input strings.
     * @return True if all strings contain content, false otherwise.
     */
    public static boolean checkEmpty(String... strings) {
        // With no arguments this returns true; a null entry counts as empty.
        for(String string : strings) {
            if(TextUtils.isEmpty(string)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true while the current date is not after 2018-05-24.
     */
    public static boolean checkValidate() {
        Calendar calendar = Calendar.getInstance();
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String today = simpleDateFormat.format(calendar.getTime());
        boolean flag = false;
        try {
            // Round-tripping through the day-only format drops the time of day, so the final day
            // itself still counts as valid; a parse failure returns false.
            Date implDate = simpleDateFormat.parse(today);
            Date trialDate = simpleDateFormat.parse("2018-05-24");
            flag =  implDate.after(trialDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        return !flag;
    }
}
