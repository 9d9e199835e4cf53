package com.a1985.washmappuilibrary.helpers;

import android.util.Patterns;

/**
 * Form checks shared by the sign-in and sign-up screens.
 */
public class Validator {

    /**
     * An optional + followed by 10 to 15 digits, such as +15555550100.
     */
    public static boolean validatePhone(String phone) {
        return phone != null && phone.matches("\\+?[0-9]{10,15}");
    }

    public static boolean validateEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
