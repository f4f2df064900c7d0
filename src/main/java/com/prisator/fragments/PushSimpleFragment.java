/*
 * Displays a single text message: newInstance stores the message in the fragment arguments, and
 * onViewCreated reads it back into the layout's message view.
 */
package com.prisator.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisator.R;

public class PushSimpleFragment extends BaseFragment {

    private static final String EXTRA_MESSAGE = "extra.message";

    public static PushSimpleFragment newInstance(String message) {
        Bundle args = new Bundle();
        args.putString(EXTRA_MESSAGE, message);

        PushSimpleFragment fragment = new PushSimpleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_push_simple, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // If there are no arguments or the key is missing, the message view shows empty text
        // instead of failing.
        String message = getArguments() != null ? getArguments().getString(EXTRA_MESSAGE, "") : "";
        TextView text = view.findViewById(R.id.txt_message);
        text.setText(message);
    }
}
