/*
 * Fragment holding the marketing-consent yes and no buttons, which report the choice to the host
 * activity. onAttach requires the host to implement OnMarketingChoiceListener, and onResume wires
 * the buttons to allowContact(true) and allowContact(false).
 */
package com.syvoria.metlifeinfinitycore.registration.agreements.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.registration.agreements.listener.OnMarketingChoiceListener;

public class MarketingDialog extends Fragment {

    private OnMarketingChoiceListener onMarketingChoiceListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_marketing, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that lacks the listener fails here at attach time with a ClassCastException
            // naming the activity, rather than later on a click.
            onMarketingChoiceListener = (OnMarketingChoiceListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSubmitClickedListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The buttons are looked up in the activity's view hierarchy, so they must be present
        // there when the fragment resumes. Each resume replaces the previous click listeners.
        getActivity().findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMarketingChoiceListener.allowContact(true);
            }
        });
        getActivity().findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMarketingChoiceListener.allowContact(false);
            }
        });
    }

}
