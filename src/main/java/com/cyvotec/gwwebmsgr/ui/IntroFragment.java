/*
 * Fragment for the intro screen. newInstance builds it with arguments that tag the view as
 * IntroFragment, give it the intro display status and keep it off the back stack. onCreateView
 * only inflates the intro layout.
 */
package com.cyvotec.gwwebmsgr.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.oneui.components.NAView;
import com.cyvotec.oneui.datastore.DispStatus;

public class IntroFragment extends NAView {


    public static IntroFragment newInstance() {
        Bundle args = new Bundle();
        args.putString(NAView.InstanceKey.getVIEWTAG(), "IntroFragment");
        args.putString(NAView.InstanceKey.getSTATUS(), DispStatus.intro.name());
        args.putBoolean(NAView.InstanceKey.getTOBACKSTACK(), false);


        IntroFragment fragment = new IntroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_intro, container, false);
    }
}
