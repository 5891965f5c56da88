/*
 * Decides whether a designate is the only trusted-accepted designate among those held in
 * CachedData.
 */
package com.syvoria.metlifeinfinitycore.business;

import com.syvoria.metlifeinfinitycore.cache.CachedData;
import com.syvoria.metlifeinfinitycore.common.DesignateBrief;

import java.util.List;

public class DesignatesLogic {
    public static boolean isLastTrustedDesignate(DesignateBrief designateToCheck) throws Exception {
        boolean isLastTrustedDesignate = false;
        // A designate that is not trusted-accepted is never reported as last, and the cache is not
        // read.
        if (designateToCheck.isTrustedAccepted()) {
            List<DesignateBrief> designates = CachedData.getAllDesignates();
            int trustedDesignatesCount = 0;
            for (DesignateBrief designate : designates){
                if (designate.isTrustedAccepted()) {
                    trustedDesignatesCount++;
                }
                // Stopping at two is enough: a count of one gives true, and two or more give
                // false.
                if (trustedDesignatesCount == 2) {
                    break;
                }
            }
            isLastTrustedDesignate = trustedDesignatesCount == 1;
        }
        return isLastTrustedDesignate;
    }
}
