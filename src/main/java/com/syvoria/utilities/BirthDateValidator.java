/*
 * Accepts a birth date only when exactly six digits remain after every non-digit is removed, e.g.
 * "12-34-56".
 */
package com.syvoria.utilities;

public class BirthDateValidator {

    public boolean isValid(String birthDate) {

        boolean result = false;
        if (birthDate != null && birthDate.length() != 0){
            String clean = birthDate.replaceAll("[^\\d]", "");
            if (clean.length() == 6){
                result = true;
            }
        }
        return result;
    }
}
