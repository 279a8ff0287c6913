/*
 * Shows one server page in a WebView, chosen by a content type: about, terms or contact. The type
 * comes from newInstance(contentType), and the page loads when the view is created; without a
 * type, nothing loads.
 */
package com.telrifen.realestate.fragments;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.telrifen.realestate.R;

public class ContentFragment extends Fragment {

    public enum ContentType {
        TYPE_ABOUT,
        TYPE_TERMS,
        TYPE_CONTACT
    }

    private WebView webView;
    /**
     * Public and not stored in the arguments, so only the factory with a type or direct assignment
     * sets it; null means no page.
     */
    public ContentType mContentType;

    public static ContentFragment newInstance() {
        ContentFragment fragment = new ContentFragment();
        return fragment;
    }

    public static ContentFragment newInstance(ContentType contentType) {
        ContentFragment fragment = new ContentFragment();
        fragment.mContentType = contentType;
        return fragment;
    }

    public ContentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_content, container, false);
        webView = (WebView) v.findViewById(R.id.webView);
        webView.setOnTouchListener(null);
        setUpWebView();
        return v;
    }

    /**
     * Public, so it can run again after mContentType changes. It does nothing until the view
     * exists and a type is set; for example, a fragment from the no-argument newInstance shows an
     * empty view.
     */
    public void setUpWebView() {
        if(webView != null && mContentType != null) {
            switch (mContentType) {
                case TYPE_ABOUT:
                    webView.loadUrl("https://api.example:9000//about");
                    break;
                case TYPE_TERMS:
                    webView.loadUrl("https://api.example:9000//terms");
                    break;
                case TYPE_CONTACT:
                    webView.loadUrl("https://api.example:9000//contact");
                    break;
                default:
                    break;
            }
            // Only this branch makes the background transparent, so a fragment without a type
            // keeps the web view's default background.
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
