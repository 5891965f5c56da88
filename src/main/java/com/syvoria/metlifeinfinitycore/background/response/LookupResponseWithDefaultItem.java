/*
 * Lookup item with a Default flag. Equality still comes from the inherited Id check, so Default
 * has no effect on equals or hashCode.
 */
package com.syvoria.metlifeinfinitycore.background.response;

@SuppressWarnings({"FieldCanBeLocal", "WeakerAccess"})
public class LookupResponseWithDefaultItem extends LookupResponseItem {
    public LookupResponseWithDefaultItem() {
        super();
    }

    public LookupResponseWithDefaultItem(LookupResponseWithDefaultItem item) {
        super(item);
        this.Default = item.Default;
    }

    public boolean Default;
}
