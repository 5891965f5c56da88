/*
 * Builds the list of communication choices once, at construction: id 0 for email and id 1 for SMS,
 * each labelled with a localized string resource read through the given activity. getTypes returns
 * that same list every time, so a change made to it is seen by later callers.
 */
package com.syvoria.metlifeinfinitycore.common;

import com.syvoria.metlifeinfinitycore.ActivityBase;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.background.response.LookupResponseItem;

import java.util.ArrayList;

/**
 * Class for representing types of communication
 *
 */
public class CommunicationTypeSettings
{
    public ArrayList<LookupResponseItem> getTypes() {
        return mCommunicationTypes;
    }

    private ActivityBase mContext;
    private ArrayList<LookupResponseItem> mCommunicationTypes;

    public CommunicationTypeSettings(ActivityBase context)
    {
        mContext = context;
        loadData();
    }

    private void loadData()
    {
        mCommunicationTypes = new ArrayList<LookupResponseItem>();
        mCommunicationTypes.add(new LookupResponseItem(0, mContext.getString(R.string.communication_email)));
        mCommunicationTypes.add(new LookupResponseItem(1, mContext.getString(R.string.communication_sms)));
    }
}
