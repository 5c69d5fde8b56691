package com.galtenex.saml.amutil.util;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class TypeUtil {
    private TypeUtil() {
    }

    /**
     * The parts between the delimiters, empty parts included: "A,,B" gives {"A", "", "B"}. The
     * delimiter is plain text, not a regular expression.
     */
    public static List<String> stringSplit(String s, String delimiter) {
        return Arrays.asList(s.split(Pattern.quote(delimiter), -1));
    }
}
