package mibelio.chatapplib.tool;

import java.util.regex.Pattern;

/**
 * Finds what a profile may not hold: contact details such as a link, an e-mail address or a
 * phone number.
 */
public class Restriction {
    /**
     * A number needs nine or more characters, digit first and last, so "090-1234-5678" matches and
     * "30" doesn't.
     */
    private static final Pattern CONTACT = Pattern.compile(
            "https?://|www\\.|[\\w.+-]+@[\\w-]+\\.[\\w.]+|\\d[\\d -]{7,}\\d", Pattern.CASE_INSENSITIVE);

    /**
     * True when the text holds contact details, and so is refused.
     */
    public static boolean isRestricted(String text) {
        return CONTACT.matcher(text).find();
    }
}
