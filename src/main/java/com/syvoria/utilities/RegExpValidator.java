/*
 * Checks a value against a precompiled regex; the whole value must match, not just a part.
 */
package com.syvoria.utilities;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegExpValidator {

    private Pattern pattern;

    public RegExpValidator(String regexpPattern){
        pattern = Pattern.compile(regexpPattern);
    }

    public boolean isValid(String value) {
        Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }
}
