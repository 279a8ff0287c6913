/*
 * Builds the contact screen: four buttons and a form. The phone and email buttons fetch lists from
 * the server behind a loading overlay and show them in a dialog. The map button toggles a map
 * panel with branch markers, and the web button toggles an embedded page. While either panel is
 * open, the other buttons are dimmed and disabled; the same button closes the panel and re-enables
 * them. The form at the bottom collects a name, email, phone and message and posts them as JSON.
 */
package com.telrifen.realestate.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telrifen.realestate.R;
import com.telrifen.realestate.components.DialogBuilder;
import com.telrifen.realestate.components.FormBuilder;
import com.telrifen.realestate.components.FormSubmitListener;
import com.telrifen.realestate.components.LoadingView;
import com.telrifen.realestate.models.BranchLocation;
import com.telrifen.realestate.models.Contact;
import com.telrifen.realestate.models.EmailAddress;
import com.telrifen.realestate.models.PhoneNumber;
import com.telrifen.realestate.utils.Agala;
import com.telrifen.realestate.utils.Util;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import es.dmoral.toasty.Toasty;

import java.util.List;

public class ContactFragment extends Fragment {

    /**
     * Replaced by a new MapFragment each time the map panel opens. Only the map button's handler
     * uses it.
     */
    private MapFragment mapFragment;

    public static ContactFragment newInstance() {
        ContactFragment fragment = new ContactFragment();
        return fragment;
    }

    public ContactFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.fragment_contact, container, false);
        final View phoneBtn = v.findViewById(R.id.phoneBtn);
        final View emailBtn = v.findViewById(R.id.emailBtn);
        final View mapBtn = v.findViewById(R.id.mapBtn);
        final View webBtn = v.findViewById(R.id.webBtn);
        final FrameLayout mapLayout = (FrameLayout) v.findViewById(R.id.mapLayout);
        final WebView webView = (WebView) v.findViewById(R.id.webView);
        // The page loads once, when the view is made. Toggling the web panel later only changes
        // its visibility and does not reload it.
        webView.loadUrl("http://www.company.example");
        phoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay goes on the activity's content root rather than this fragment's
                // view, so it covers the whole screen. Every answer path below closes it on that
                // same root.
                LoadingView.showLoadingView(getActivity(),
                        (ViewGroup) getActivity().findViewById(android.R.id.content));
                // The networking library parses the answer straight into a list of PhoneNumber
                // objects.
                AndroidNetworking.get("https://api.example:9000//get_all_phone")
                        .build()
                        .getAsObjectList(PhoneNumber.class, new ParsedRequestListener<List<PhoneNumber>>() {
                            @Override
                            public void onResponse(List<PhoneNumber> phoneNumbers) {
                                // An answer that comes after the fragment has left its activity has no screen to show on.
                                if (getActivity() == null) return;
                                // The overlay is removed first. The dialog is then shown on the
                                // same content root, titled with the call-us text and listing the
                                // fetched numbers.
                                LoadingView.closeLoadingView((ViewGroup) getActivity().findViewById(android.R.id.content));
                                DialogBuilder.showDialog(getActivity(),
                                        (ViewGroup) getActivity().findViewById(android.R.id.content),
                                        getString(R.string.call_us),
                                        phoneNumbers);
                            }

                            @Override
                            public void onError(ANError anError) {
                                if (getActivity() == null) return;
                                // The error body goes to Agala.log before the overlay closes and
                                // the generic error message appears.
                                Agala.log(anError.getErrorBody());
                                LoadingView.closeLoadingView((ViewGroup) getActivity().findViewById(android.R.id.content));
                                Util.showError(getActivity());
                            }
                        });
            }
        });
        // Same flow as the phone button, but with email addresses and the email-us title.
        emailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingView.showLoadingView(getActivity(),
                        (ViewGroup) getActivity().findViewById(android.R.id.content));
                AndroidNetworking.get("https://api.example:9000//get_all_email")
                        .build()
                        .getAsObjectList(EmailAddress.class, new ParsedRequestListener<List<EmailAddress>>() {
                            @Override
                            public void onResponse(List<EmailAddress> emailAddresses) {
                                if (getActivity() == null) return;
                                LoadingView.closeLoadingView((ViewGroup) getActivity().findViewById(android.R.id.content));
                                DialogBuilder.showDialog(getActivity(),
                                        (ViewGroup) getActivity().findViewById(android.R.id.content),
                                        getString(R.string.email_us),
                                        emailAddresses);
                            }

                            @Override
                            public void onError(ANError anError) {
                                if (getActivity() == null) return;
                                LoadingView.closeLoadingView((ViewGroup) getActivity().findViewById(android.R.id.content));
                                Agala.log(anError.getErrorBody());
                                Util.showError(getActivity());
                            }
                        });
            }
        });
        mapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility is the panel's only state. GONE means this click opens it; any other
                // state means this click closes it.
                if(mapLayout.getVisibility() == View.GONE) {
                    LoadingView.showLoadingView(getActivity(),
                            (ViewGroup) getActivity().findViewById(android.R.id.content));
                    // A fresh MapFragment replaces whatever the panel held, so reopening never
                    // stacks maps.
                    mapFragment = new MapFragment();

                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.mapLayout, mapFragment);
                    fragmentTransaction.commit();

                    // The ready callback receives the GoogleMap, and markers need that object. The
                    // branch fetch therefore waits inside it.
                    mapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(final GoogleMap googleMap) {
                            // Shows the device's own position on the map alongside the branches.
                            googleMap.setMyLocationEnabled(true);
                            AndroidNetworking.get("https://api.example:9000//get_all_location")
                                    .build()
                                    .getAsObjectList(BranchLocation.class,
                                            new ParsedRequestListener<List<BranchLocation>>() {
                                                @Override
                                                public void onResponse(List<BranchLocation> branchLocations) {
                                                    if (getActivity() == null) return;
                                                    // Each location becomes one marker, titled with its
                                                    // name and placed at its latitude and longitude. An
                                                    // empty list still opens the panel, with no markers.
                                                    for (BranchLocation branchLocation : branchLocations) {
                                                        googleMap.addMarker(new MarkerOptions()
                                                                .title(branchLocation.getName())
                                                                .position(new LatLng(branchLocation.getLatitude(), branchLocation.getLongitude())));
                                                    }
                                                    // The other three buttons are dimmed to half opacity
                                                    // and disabled only after the markers are placed. A
                                                    // failed fetch therefore leaves them usable and the
                                                    // panel hidden.
                                                    phoneBtn.setEnabled(false);
                                                    phoneBtn.setAlpha(0.5f);
                                                    emailBtn.setEnabled(false);
                                                    emailBtn.setAlpha(0.5f);
                                                    webBtn.setEnabled(false);
                                                    webBtn.setAlpha(0.5f);
                                                    // The panel is shown only now, so a click while
                                                    // loading still sees GONE. A second click then
                                                    // starts another open.
                                                    mapLayout.setVisibility(View.VISIBLE);
                                                    LoadingView.closeLoadingView((ViewGroup) getActivity().findViewById(android.R.id.content));
                                                }

                                                @Override
                                                public void onError(ANError anError) {
                                                    if (getActivity() == null) return;
                                                    // On failure the panel stays GONE, so the next click
                                                    // tries again with a new MapFragment.
                                                    LoadingView.closeLoadingView((ViewGroup) getActivity().findViewById(android.R.id.content));
                                                    Agala.log(anError.getErrorBody());
                                                    Util.showError(getActivity());
                                                }
                                            });

                        }
                    });

                } else {
                    // Closing restores full opacity and re-enables the three buttons. The map
                    // fragment stays in the hidden panel until the next open replaces it.
                    phoneBtn.setEnabled(true);
                    phoneBtn.setAlpha(1.0f);
                    emailBtn.setEnabled(true);
                    emailBtn.setAlpha(1.0f);
                    webBtn.setEnabled(true);
                    webBtn.setAlpha(1.0f);
                    mapLayout.setVisibility(View.GONE);
                }
            }
        });
        webBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the web panel needs no network call, so the other three buttons are
                // dimmed and disabled at once.
                if(webView.getVisibility() == View.GONE) {
                    phoneBtn.setEnabled(false);
                    phoneBtn.setAlpha(0.5f);
                    emailBtn.setEnabled(false);
                    emailBtn.setAlpha(0.5f);
                    mapBtn.setEnabled(false);
                    mapBtn.setAlpha(0.5f);
                    webView.setVisibility(View.VISIBLE);
                } else {
                    phoneBtn.setEnabled(true);
                    phoneBtn.setAlpha(1.0f);
                    emailBtn.setEnabled(true);
                    emailBtn.setAlpha(1.0f);
                    mapBtn.setEnabled(true);
                    mapBtn.setAlpha(1.0f);
                    webView.setVisibility(View.GONE);
                }
            }
        });
        // Each field gets a key from 0 to 3, and formSubmitted receives the entered values in a
        // SparseArray under those same keys. The built form is then added as the last child of the
        // root view, which must be a LinearLayout for that cast.
        FormBuilder contactForm = FormBuilder.newForm(getActivity())
                .addTitleItem(getString(R.string.contact))
                .addTextItem(0, getString(R.string.full_name), null, null, true)
                .addTextItem(1, getString(R.string.email), null, null, true)
                .addTextItem(2, getString(R.string.phone), null, null, true)
                .addTextAreaItem(3, getString(R.string.message), null, null, true)
                .build(getString(R.string.submit), new FormSubmitListener() {
                    @Override
                    public void formSubmitted(SparseArray<String> formData) {
                        // Keys 0 to 3 map to name, email, phone and message, matching the keys
                        // given to the builder above.
                        Contact contact = new Contact();
                        contact.setSenderName(formData.get(0));
                        contact.setSenderEmail(formData.get(1));
                        contact.setSenderPhone(formData.get(2));
                        contact.setSenderMessage(formData.get(3));
                        // Gson turns the contact into JSON text, which is sent as the body with a
                        // UTF-8 JSON content type.
                        Gson gson = new Gson();
                        AndroidNetworking.post("https://api.example:9000//submit_contact")
                                .addBodyParameter(contact)
                                .addStringBody(gson.toJson(contact))
                                .setContentType("application/json; charset=utf-8")
                                .build()
                                .getAsString(new StringRequestListener() {
                                    @Override
                                    public void onResponse(String response) {
                                        // Any successful answer shows a short success toast; the
                                        // answer text itself is not read.
                                        if (getActivity() == null) return;
                                        Toasty.success(getActivity(), getString(R.string.contact_form_success), Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onError(ANError error) {
                                        if (getActivity() == null) return;
                                        // The error body is logged, then the generic error message
                                        // is shown; the form is left as it was.
                                        Agala.log(error.getErrorBody());
                                        Util.showError(getActivity());
                                    }
                                });
                    }
                });
        ((LinearLayout)v).addView(contactForm);
        return v;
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
