package biz.bramezo.newsocietyadmin.utils;

/**
 * Checks on form input.
 */
public class Validator {

    /**
     * True when the text is letters only (spaces between words allowed): no digit or special symbol.
     */
    public static boolean hasCharacterOnly(String text) {
        return text.matches("[a-zA-Z]+( [a-zA-Z]+)*");
    }

}
