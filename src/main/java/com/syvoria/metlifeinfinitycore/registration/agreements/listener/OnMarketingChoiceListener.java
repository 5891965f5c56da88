/*
 * Receives the user's yes or no answer to marketing contact.
 */
package com.syvoria.metlifeinfinitycore.registration.agreements.listener;

public interface OnMarketingChoiceListener {
    void allowContact(boolean allow);
}
