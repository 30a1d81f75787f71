/*
 * Two stateless static helpers: an e-mail pattern check and a call that hides the soft keyboard.
 */
package biz.bramezo.newsocietyadmin.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Checks and helpers the forms share.
 */
public class ConstantFunction {

    public static boolean isEmailValid(String email) {
        // matches needs the whole string to fit Android's EMAIL_ADDRESS pattern; a null argument
        // throws.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void hideSoftKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The view must be attached to a window, since its window token picks the keyboard to
        // close.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
