/*
 * A deferred UI step that an email link runs against an activity.
 */
package com.syvoria.metlifeinfinitycore.cache;

import com.syvoria.metlifeinfinitycore.ActivityBase;

public interface EmailLinkAction {
    void execute(ActivityBase activity);
}
