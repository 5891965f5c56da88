/*
 * Checked exception whose message and toString are both the fixed text, without the class name.
 */
package com.syvoria.metlifeinfinitycore.common;

public class UserIsNotLoggedException extends Exception {

    @Override
    public String getMessage() {
        return "User is not logged";
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
