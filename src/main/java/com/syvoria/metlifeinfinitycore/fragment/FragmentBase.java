package com.syvoria.metlifeinfinitycore.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvoria.metlifeinfinitycore.ActivityBase;

/**
 * Base of the app's fragments. The host activity is handed to setListener when attached. The
 * layout's views are bound (onViewCreated) and set up (onLoad) inside onCreateView, so they are
 * ready as soon as the host's setContentView returns.
 */
public abstract class FragmentBase extends Fragment {

    protected abstract int getFragmentLayout();

    protected abstract void setListener(Activity activity);

    protected abstract void onViewCreated(View view);

    protected abstract void onLoad();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setListener(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getFragmentLayout(), container, false);

        onViewCreated(view);
        onLoad();

        return view;
    }

    /**
     * Shows the host's busy dialog while another screen opens; it goes away when the host pauses.
     */
    protected void showWaiting() {
        ((ActivityBase) getActivity()).showProgressDialog(null);
    }
}
