/*
 * Builds lookup lists for date pickers. One holds the month names for the locale given by
 * ILocaleUtil; the other holds the birth years allowed by the package configuration's minimum and
 * maximum user age. getFirstYear gives the earliest year in the year list, so a caller can turn a
 * year into its position in that list.
 */
package com.syvoria.metlifeinfinitycore.common;

import android.content.Context;

import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.background.response.LookupResponseItem;
import com.syvoria.metlifeinfinitycore.config.IPackageConfiguration;
import com.syvoria.utilities.ILocaleUtil;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * This class is designed to help filling date arrays like months and years
 *
 */
public class DateArraysHelper
{
    private IPackageConfiguration mPackageConfiguration;
    private ILocaleUtil mLocaleUtil;

    public DateArraysHelper(IPackageConfiguration packageConfiguration, ILocaleUtil localeUtil)
    {
        this.mPackageConfiguration = packageConfiguration;
        this.mLocaleUtil = localeUtil;
    }

    /**
     * Creates array of months
     * @return
     */
    public ArrayList<LookupResponseItem> createMonthsArray()
    {
        ArrayList<LookupResponseItem> monthsArray = new ArrayList<LookupResponseItem>(12);

        // DateFormatSymbols can return an extra empty month name, which the loop drops; month ids
        // start at 1, so January is 1 and December is 12.
        String[] months = new DateFormatSymbols(mLocaleUtil.getLocale()).getMonths();

        for (int i = 0; i < months.length; i++)
        {
            if (months[i].length() > 0)
            {
                monthsArray.add(new LookupResponseItem(i + 1, months[i]));
            }
        }

        return monthsArray;
    }

    public ArrayList<LookupResponseItem> createYearsArray(Context context)
    {
        ArrayList<LookupResponseItem> yearsArray = new ArrayList<LookupResponseItem>();

        // Current Year
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // Minimum user age
        int lastYear = currentYear - mPackageConfiguration.getMinimumUserAge();
        int firstYear = currentYear - mPackageConfiguration.getMaximumUserAge();

        // Years run from oldest to newest, both ends included; with a maximum age of 100, a
        // minimum of 18 and current year Y, the list holds Y-100 through Y-18, 83 entries, each
        // labelled with the year followed by the year string resource. If the minimum age exceeds
        // the maximum, the list is empty.
        for (int i = firstYear; i <= lastYear; i++)
        {
            yearsArray.add(new LookupResponseItem(i, Integer.toString(i) + context.getString(R.string.year)));
        }

        return yearsArray;
    }

    public int getFirstYear()
    {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // Same value as firstYear in createYearsArray, so year minus getFirstYear() is that year's
        // index in the list.
        return currentYear - mPackageConfiguration.getMaximumUserAge();
    }
}
