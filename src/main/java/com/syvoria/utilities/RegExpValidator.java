package com.syvoria.utilities;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegExpValidator {

    private Pattern pattern;

    public RegExpValidator(String regexpPattern){
        pattern = Pattern.compile(regexpPattern);
    }

    public boolean isValid(String password) {
        Matcher matcher = pattern.matcher(password);
        return matcher.matches();
    }
}
