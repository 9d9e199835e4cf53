/*
 * Shows the agent terms page in a WebView and drives the host activity's progress bar from the
 * page's load progress.
 */
package com.norrivo.washmappagent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import java.util.Objects;

public class TermsHelpFragment extends Fragment {

    View rootView;
    WebView termsWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_terms_help, container, false);

        termsWebView = rootView.findViewById(R.id.terms_webview);

        termsWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The progress bar lives in the host activity, not in this fragment's layout. It
                // is hidden at 100 percent and shown for any lower value, so it reappears when a
                // new load starts.
                if(progress==100){
                    // getActivity returns null once the fragment is detached mid-load, and
                    // findViewById can return null if the host has no such view; either failure is
                    // caught here and only printed.
                    try {
                        Objects.requireNonNull(getActivity()).findViewById(R.id.progressBar).setVisibility(View.GONE);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }else {
                    try {
                        Objects.requireNonNull(getActivity()).findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }});

        termsWebView.loadUrl("http://terms.example/agent-terms");


        return rootView;
    }
}
