/*
 * At construction, fetches the list of inactivity periods and the user's selected period id
 * through two ServiceApi posts, lookup first, and exposes both through getters. The constructor
 * blocks until both calls return and passes on any exception they throw, so no object exists after
 * a failure.
 */
package com.syvoria.metlifeinfinitycore.common;

import com.fasterxml.jackson.core.type.TypeReference;
import com.syvoria.metlifeinfinitycore.background.ServiceApi;
import com.syvoria.metlifeinfinitycore.background.request.LookupRequestInactivityPeriods;
import com.syvoria.metlifeinfinitycore.background.request.UserSettingsRequestGet;
import com.syvoria.metlifeinfinitycore.background.response.LookupResponseData;
import com.syvoria.metlifeinfinitycore.background.response.LookupResponseItem;
import com.syvoria.metlifeinfinitycore.background.response.UserSettingsResponseGet;

import java.util.ArrayList;

public class InactivityPeriodsSettings
{
    private ArrayList<LookupResponseItem> mInactivityPeriods;
    private ServiceApi mServiceApi;
    private int mInactivityPeriodId;

    public ArrayList<LookupResponseItem> getInactivityPeriods()
    {
        return(mInactivityPeriods);
    }

    public int getInactivityPeriodId()
    {
        return(mInactivityPeriodId);
    }

    public InactivityPeriodsSettings(ServiceApi serviceApi)
            throws Exception
    {
        mServiceApi = serviceApi;

        // mServiceApi must be assigned before this call, because loadData posts through it.
        loadData();
    }

    private void loadData()
            throws Exception
    {
        {
            LookupRequestInactivityPeriods request = new LookupRequestInactivityPeriods();
            // The empty anonymous subclass keeps the generic type LookupResponseData at runtime,
            // so the response can be deserialized into it.
            TypeReference<LookupResponseData> typeReference = new TypeReference<LookupResponseData>()
            {
            };
            LookupResponseData result = mServiceApi.executePost(request, typeReference);
            // Stored as returned; getInactivityPeriods hands out this same list.
            mInactivityPeriods = result.Data;
        }

        {
            UserSettingsRequestGet request = new UserSettingsRequestGet();
            TypeReference<UserSettingsResponseGet> typeReference = new TypeReference<UserSettingsResponseGet>()
            {
            };
            UserSettingsResponseGet result = mServiceApi.executePost(request, typeReference);
            // result.Data must be present, or this line throws and construction fails.
            mInactivityPeriodId = result.Data.InactivityPeriodId;
        }

    }
}
