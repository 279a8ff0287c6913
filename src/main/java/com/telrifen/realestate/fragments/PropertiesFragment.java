/*
 * Shows a scrolling list of properties fetched from a REST service, in one of four modes chosen by
 * the factory methods' arguments: all properties, favourites only, the signed-in user's own
 * properties, or one city and type. onResume fetches the first page, or the user's own list, into
 * masterPropertyList and attaches an adapter. In the paged modes, a scroll listener and loadMore
 * append further pages, and each page is filtered the same way. onCreateView wires two filter bars
 * whose pickers store choices on ValueHolderTextView fields. Their GO buttons show a locally
 * filtered copy of masterPropertyList and turn into X, and a second press restores the full list;
 * while such a result is shown, isSearching stops onResume from reloading.
 */
package com.telrifen.realestate.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrifen.realestate.R;
import com.telrifen.realestate.adapters.PropertiesAdapter;
import com.telrifen.realestate.app.Constants;
import com.telrifen.realestate.app.TelriFenActivity;
import com.telrifen.realestate.app.PropertyFavorite;
import com.telrifen.realestate.components.DialogBuilder;
import com.telrifen.realestate.components.FormBuilder;
import com.telrifen.realestate.components.FormSubmitListener;
import com.telrifen.realestate.components.ItemList;
import com.telrifen.realestate.components.LoadingView;
import com.telrifen.realestate.components.ValueHolderTextView;
import com.telrifen.realestate.listeners.MessageListener;
import com.telrifen.realestate.models.Building;
import com.telrifen.realestate.models.City;
import com.telrifen.realestate.models.Property;
import com.telrifen.realestate.models.PropertyStatus;
import com.telrifen.realestate.utils.Agala;
import com.telrifen.realestate.utils.Util;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;

import java.util.ArrayList;
import java.util.List;

public class PropertiesFragment extends Fragment {

    /**
     * The list view, looked up in onCreateView and then used by onStop and by every network
     * callback.
     */
    private RecyclerView rvProperties;
    /**
     * True while a GO filter result is on screen. onResume skips its reload while it is set, so
     * the filtered adapter and the X label stay in step. The second GO press and onCreateView
     * clear it.
     */
    private boolean isSearching = false;
    /**
     * The list from the last onResume response plus every page loadMore has appended since. Both
     * GO buttons copy from it and restore it. It is null until the first response, and GO presses
     * before then do nothing.
     */
    private List<Property> masterPropertyList;
    private boolean firstTime = true;
    /**
     * Index of the first fully visible row, saved in onStop and scrolled back to after the next
     * onResume response has attached its new adapter. Returning to the screen therefore keeps the
     * reader's place.
     */
    private int lastFirstVisiblePosition;
    private View filterBar;
    /**
     * Adapter of the paged modes, kept so loadMore can notify it after appending to the list it
     * wraps. It is never set in my-properties mode.
     */
    private PropertiesAdapter propertiesAdapter;
    /**
     * Stops the scroll listener from starting a second loadMore chain while one is running.
     * loadMore sets it, and it is cleared when the chain ends or a page fails, and again by
     * onResume.
     */
    private boolean loading = false;
    /**
     * Next page number to request. Each paged request sends the current value and then increments
     * it: the first fetch after a resume asks for page 0, and the first loadMore asks for page 1.
     */
    private int page = 0;
    /**
     * Rows per page sent with each paged request. It is also the threshold for loading more: a
     * first page that keeps fewer rows after filtering triggers loadMore at once.
     */
    private int size = 10;
    /**
     * Rows kept so far by the current chain of loadMore calls. The chain continues only while both
     * this count and the last page's kept rows are below size.
     */
    private int loadingQueue = 0;
    /**
     * Filter bar with building and apartment pickers, shown instead of filterBar in my-properties
     * mode.
     */
    private View myPropertyFilterBar;
    /**
     * Endpoint path with an {id} placeholder, set only in my-properties mode. Null selects the
     * paged endpoint in onResume and also allows the automatic loadMore there.
     */
    private String url;

    /**
     * The platform recreates fragments through a public no-argument constructor, so every mode is
     * passed in the arguments Bundle rather than through constructor parameters.
     */
    public PropertiesFragment() {

    }

    /**
     * Plain mode: there are no arguments, so getArguments() is null and every mode check falls
     * through to the paged list of all properties.
     */
    public static PropertiesFragment newInstance() {
        PropertiesFragment fragment = new PropertiesFragment();
        return fragment;
    }

    /**
     * Favourites mode: every fetched page is pruned to the ids that PropertyFavorite reports as
     * favourite.
     */
    public static PropertiesFragment newFavoriteInstance() {
        PropertiesFragment fragment = new PropertiesFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_favorite", true);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * My-properties mode: onResume picks the tenant or staff endpoint by role and swaps the filter
     * bars. There is no paging and no scroll listener in this mode.
     */
    public static PropertiesFragment newMyPropertiesFragment() {
        PropertiesFragment fragment = new PropertiesFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_my_properties", true);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * City-and-type mode: isFiltered becomes true, each response drops properties whose city or
     * type id differs, and the city picker is hidden. A cityID of -1 cannot be told apart from no
     * id, so it turns filtering off.
     */
    public static PropertiesFragment newFilteredInstance(long cityID, long typeID) {
        PropertiesFragment fragment = new PropertiesFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("cityID", cityID);
        bundle.putLong("typeID", typeID);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Nothing is prepared here; views are built in onCreateView and data is loaded in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The layout manager is attached only in onResume's response, so it is null if the screen
        // stops before the first load; the previously saved position is then kept.
        if (rvProperties.getLayoutManager() != null) {
            lastFirstVisiblePosition = ((LinearLayoutManager) rvProperties.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume unless a search result is showing. The loading and page resets
        // make a fresh chain start at page 0 with no guard left over from before.
        if (!isSearching) {
            loading = false;
            page = 0;

            // The activity is cast to TelriFenActivity here and below, so this fragment must be
            // hosted by one. Tenants get the tenant path; every other role gets the staff path.
            if (getArguments() != null && getArguments().getBoolean("show_my_properties", false)) {
                if (((TelriFenActivity) getActivity()).getRoleLiteral().equalsIgnoreCase(Constants.USER_ROLE_TENANT)) {
                    url = "tenant_property/{id}";
                } else {
                    url = "staff_property/{id}";
                }
                filterBar.setVisibility(View.GONE);
                myPropertyFilterBar.setVisibility(View.VISIBLE);
            }

            // Uses url when it is set, otherwise the paged path whose {page} and {size}
            // placeholders are filled below.
            ANRequest.GetRequestBuilder request = AndroidNetworking.get("https://api.example:9000/" + (url != null ? url : "property/{page}/{size}"));
            // The own-list request fills {id} with the user's id and carries an authorization
            // header that Util builds from the stored email and password. The paged request sends
            // no header and uses page 0, leaving page at 1.
            if (url != null) {
                request.addPathParameter("id", String.valueOf(((TelriFenActivity) getActivity()).getId()));
                request.addHeaders("Authorization", Util.getAuthorizationToken(((TelriFenActivity) getActivity()).getEmail(), ((TelriFenActivity) getActivity()).getPassword()));
            } else {
                request.addPathParameter("page", String.valueOf(page++));
                request.addPathParameter("size", String.valueOf(size));
            }

            request.build().
                    getAsObjectList(Property.class, new ParsedRequestListener<List<Property>>() {
                        @Override
                        public void onResponse(List<Property> response) {
                            // An answer that comes after the fragment has left its activity has no screen to show on.
                            if (getActivity() == null) return;
                            // Walks backwards so a removal never shifts an element the loop has
                            // yet to visit. Example: a page of 10 with 3 properties in other
                            // cities keeps 7. The city check runs first, so a property is dropped
                            // for whichever id fails first.
                            if (isFiltered()) {
                                for (int i = response.size() - 1; i >= 0; i--) {
                                    Property property = response.get(i);
                                    if (property.getCityModel().getId() != getArguments().getLong("cityID")) {
                                        response.remove(property);
                                    } else if (property.getTypeID() != getArguments().getLong("typeID")) {
                                        response.remove(property);
                                    }
                                }
                            }
                            // The response list itself becomes the master list, so the favourite
                            // pruning below and later loadMore appends change the same list the
                            // adapter shows.
                            masterPropertyList = response;
                            // Removal by index from the end keeps only ids that PropertyFavorite
                            // marks as favourite; on a page of 10 with 2 favourites, 2 remain.
                            if (getArguments() != null && getArguments().getBoolean("show_favorite", false)) {
                                PropertyFavorite propertyFavorite = new PropertyFavorite(getActivity());
                                for (int i = masterPropertyList.size() - 1; i >= 0; i--) {
                                    if (!propertyFavorite.isFavorite(String.valueOf(masterPropertyList.get(i).getId()))) {
                                        masterPropertyList.remove(i);
                                    }
                                }
                            }
                            // A new layout manager is set with each response, which is why the
                            // saved position is reapplied after the adapter is attached.
                            rvProperties.setLayoutManager(new LinearLayoutManager(getActivity()));
                            // My-properties mode passes the extra true flag and keeps no adapter
                            // reference, since nothing appends to its list. The other modes keep
                            // the adapter so loadMore can notify it.
                            if (getArguments() != null && getArguments().getBoolean("show_my_properties", false)) {
                                rvProperties.setAdapter(new PropertiesAdapter(getActivity(), masterPropertyList, true));
                            } else {
                                propertiesAdapter = new PropertiesAdapter(getActivity(), masterPropertyList);
                                rvProperties.setAdapter(propertiesAdapter);
                                // Any downward scroll (dy > 0) starts loadMore unless a chain is
                                // already running; the loading flag is the only guard against
                                // overlapping requests.
                                rvProperties.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                    @Override
                                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                        super.onScrolled(recyclerView, dx, dy);
                                        if (dy > 0) {
                                            if (!loading) {
                                                loadMore();
                                            }
                                        }
                                    }
                                });
                            }
                            // On a first open the saved index is still 0, so the list starts at
                            // the top.
                            rvProperties.getLayoutManager().scrollToPosition(lastFirstVisiblePosition);

                            // My properties come whole from their own call; only the other lists load more pages.
                            if (url == null && masterPropertyList.size() < size)
                                loadMore();
                        }

                        @Override
                        public void onError(ANError anError) {
                            if (getActivity() == null) return;
                            // On failure the error body is logged through Agala and a generic
                            // error is shown; no adapter is attached, so the list keeps whatever
                            // it showed before.
                            Agala.log(anError.getErrorBody());
                            Util.showError(getActivity());
                        }
                    });
        }
    }

    /**
     * Fetches the next page, filters it exactly as onResume does, appends the survivors and may
     * call itself again. Example with size 10 and pages keeping 4, 4, 4: loadingQueue goes 0, 4,
     * 8, 12. After the third page a fourth is requested, and that one ends the chain because 12 is
     * not below 10.
     */
    private void loadMore() {
        loading = true;

        ANRequest.GetRequestBuilder request = AndroidNetworking.get("https://api.example:9000/property/{page}/{size}");
        request.addPathParameter("page", String.valueOf(page++));
        request.addPathParameter("size", String.valueOf(size));

        request.build().
                getAsObjectList(Property.class, new ParsedRequestListener<List<Property>>() {
                    @Override
                    public void onResponse(List<Property> response) {
                        if (getActivity() == null) return;
                        // An empty page appends nothing and requests no further page.
                        if (!response.isEmpty()) {
                            if (isFiltered()) {
                                for (int i = response.size() - 1; i >= 0; i--) {
                                    Property property = response.get(i);
                                    if (property.getCityModel().getId() != getArguments().getLong("cityID")) {
                                        response.remove(property);
                                    } else if (property.getTypeID() != getArguments().getLong("typeID")) {
                                        response.remove(property);
                                    }
                                }
                            }
                            // Favourites keep only favourites on the later pages too.
                            if (getArguments() != null && getArguments().getBoolean("show_favorite", false)) {
                                PropertyFavorite propertyFavorite = new PropertyFavorite(getActivity());
                                for (int i = response.size() - 1; i >= 0; i--) {
                                    if (!propertyFavorite.isFavorite(String.valueOf(response.get(i).getId()))) {
                                        response.remove(i);
                                    }
                                }
                            }
                            // Appending to the shared master list and notifying propertiesAdapter
                            // redraws the list. That adapter is set in every mode that can reach
                            // here, because the scroll listener and the url == null call exist
                            // only outside my-properties mode.
                            masterPropertyList.addAll(response);
                            propertiesAdapter.notifyDataSetChanged();
                            // Keeps loading while the chain has gathered fewer than a page of rows
                            // and the last page came back short. Example: a page keeping 3 of 10
                            // leads to another request; a page keeping all 10 stops the chain and
                            // clears loading.
                            if (loadingQueue < size && response.size() < size) {
                                loadingQueue += response.size();
                                loadMore();
                            } else {
                                loadingQueue = 0;
                                loading = false;
                            }
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        if (getActivity() == null) return;
                        Agala.log(anError.getErrorBody());
                        // Clearing loading lets the next downward scroll start a new chain; page
                        // has already advanced, so that chain asks for the following page number.
                        loading = false;
                        Util.showError(getActivity());
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_properties, container, false);
        // A freshly inflated view shows no search result, so the search flag starts false to match
        // the GO labels in the new layout.
        isSearching = false;
        rvProperties = (RecyclerView) v.findViewById(R.id.rvList);
        filterBar = v.findViewById(R.id.filterBar);
        myPropertyFilterBar = v.findViewById(R.id.myPropertyFilterBar);

        // The building and apartment choices live in these views' value objects, and the
        // myPropertyGo handler reads them from there.
        final ValueHolderTextView buildingTxt = (ValueHolderTextView) v.findViewById(R.id.buildingTxt);
        final ValueHolderTextView apartmentNoTxt = (ValueHolderTextView) v.findViewById(R.id.apartmentNoTxt);
        final TextView myPropertyGoTxt = (TextView) v.findViewById(R.id.myPropertyGoTxt);
        // Covers the screen with a loading overlay while the buildings are fetched. The overlay is
        // closed on success and on failure.
        v.findViewById(R.id.building).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingView.showLoadingView(getActivity(), (ViewGroup) getActivity().findViewById(android.R.id.content));
                AndroidNetworking.get("https://api.example:9000//get_all_buildings")
                        .build()
                        .getAsObjectList(Building.class, new ParsedRequestListener<List<Building>>() {
                            @Override
                            public void onResponse(List<Building> response) {
                                if (getActivity() == null) return;
                                List<Building> buildingList = new ArrayList<Building>();
                                // The Any entry goes first with id 0; choosing it stores null,
                                // which the filter treats as no building limit.
                                buildingList.add(new Building(0L, getString(R.string.lbl_any)));
                                buildingList.addAll(response);
                                LoadingView.closeLoadingView((ViewGroup) getActivity().findViewById(android.R.id.content));
                                DialogBuilder.showDialog(getActivity(), (ViewGroup) getActivity().findViewById(android.R.id.content), getString(R.string.building), buildingList,
                                        new MessageListener() {
                                            @Override
                                            public void sendMessage(FunctionType functionType, Object object) {
                                                // "Any" (id 0) is kept as no filter.
                                                buildingTxt.setValueObject(((Building) object).getId() != 0 ? object : null);
                                                buildingTxt.setText(((Building) object).getName());
                                                DialogBuilder.removeDialog((ViewGroup) getActivity().findViewById(android.R.id.content));
                                            }
                                        });
                            }

                            @Override
                            public void onError(ANError anError) {
                                if (getActivity() == null) return;
                                Agala.log(anError.getErrorBody());
                                LoadingView.closeLoadingView((ViewGroup) getActivity().findViewById(android.R.id.content));
                                Util.showError(getActivity());
                            }
                        });
            }
        });

        // The apartment form is built once so its entry survives between openings. A blank or
        // all-space entry stores null and shows Any; otherwise the text is stored untrimmed, so "
        // 12 " is matched as " 12 ".
        final FormBuilder apartmentNoForm = FormBuilder.newForm(getActivity())
                .addTextItem(0, getString(R.string.apartment_no),
                        null, null, true)
                .build(getString(R.string.submit),
                        new FormSubmitListener() {
                            @Override
                            public void formSubmitted(SparseArray<String> data) {
                                apartmentNoTxt.setValueObject(data.get(0).trim().isEmpty() ? null : data.get(0));
                                if (data.get(0).trim().isEmpty())
                                    apartmentNoTxt.setText(getString(R.string.lbl_any));
                                else
                                    apartmentNoTxt.setText(data.get(0));
                                DialogBuilder.removeDialog((ViewGroup) getActivity().findViewById(android.R.id.content));

                                // The keyboard is hidden after the dialog is removed, so it does
                                // not stay over the list.
                                Util.hideKeyboard(getActivity());
                            }
                        }, false);

        v.findViewById(R.id.apartmentNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same form view is reused each time, and a View may have only one parent, so
                // it is detached from its previous dialog before showFormDialog adds it again.
                if (apartmentNoForm.getParent() != null)
                    ((ViewGroup) apartmentNoForm.getParent()).removeView(apartmentNoForm);

                DialogBuilder.showFormDialog(getActivity(), (ViewGroup) getActivity().findViewById(android.R.id.content),
                        getString(R.string.apartment_no), apartmentNoForm);
            }
        });

        v.findViewById(R.id.myPropertyGo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first press filters a copy so the master list stays whole for the reset. The
                // second press restores it and clears both choices along with the form's text.
                if (masterPropertyList != null && !isSearching) {
                    isSearching = true;
                    List<Property> filteredList = new ArrayList<Property>(masterPropertyList);
                    for (int i = filteredList.size() - 1; i >= 0; i--) {
                        Property property = filteredList.get(i);
                        // The building must match by id exactly, but the apartment number matches
                        // as a substring: a search for "12" keeps "112" and "120" as well as "12".
                        if (buildingTxt.getValueObject() != null && property.getBuildingID() != ((Building) buildingTxt.getValueObject()).getId()) {
                            filteredList.remove(i);
                            continue;
                        }

                        if (apartmentNoTxt.getValueObject() != null && !property.getApartmentNo().contains((String) apartmentNoTxt.getValueObject())) {
                            filteredList.remove(i);
                            continue;
                        }
                    }

                    // The result uses the same flagged adapter as onResume's own-list mode; the X
                    // label marks that the next press resets the filters.
                    rvProperties.setAdapter(new PropertiesAdapter(getActivity(), filteredList, true));
                    myPropertyGoTxt.setText("X");
                } else if (masterPropertyList != null) {
                    rvProperties.setAdapter(new PropertiesAdapter(getActivity(), masterPropertyList, true));
                    myPropertyGoTxt.setText("GO");
                    isSearching = false;

                    buildingTxt.setText(getString(R.string.lbl_any));
                    buildingTxt.setValueObject(null);
                    apartmentNoTxt.setText(getString(R.string.lbl_any));
                    apartmentNoTxt.setValueObject(null);
                    apartmentNoForm.clearData();
                }
            }
        });

        // Choices for the main filter bar, read by goBtn; null in any of them means that filter is
        // off.
        final ValueHolderTextView priceTxt = (ValueHolderTextView) v.findViewById(R.id.priceTxt);
        final ValueHolderTextView areaTxt = (ValueHolderTextView) v.findViewById(R.id.areaTxt);
        final ValueHolderTextView cityTxt = (ValueHolderTextView) v.findViewById(R.id.cityTxt);
        final ValueHolderTextView statusTxt = (ValueHolderTextView) v.findViewById(R.id.statusTxt);
        final TextView goTxt = (TextView) v.findViewById(R.id.goTxt);

        // Offers fixed price ceilings. A null selection shows Any and sets no limit. Choosing 0 is
        // kept as a real limit, unlike the id-0 Any entries of the other pickers. Choosing 25000
        // shows "< 25000" followed by the currency label.
        v.findViewById(R.id.price).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ItemList<Long> itemList = new ItemList<>();
                        itemList.setItemType(ItemList.ItemType.TYPE_PRICE);

                        itemList.add(0l);
                        itemList.add(10000l);
                        itemList.add(25000l);
                        itemList.add(50000l);
                        itemList.add(75000l);
                        itemList.add(100000l);

                        DialogBuilder.showDialog(getActivity(), (ViewGroup) getActivity().findViewById(android.R.id.content), getString(R.string.price), itemList,
                                new MessageListener() {
                                    @Override
                                    public void sendMessage(FunctionType functionType, Object object) {
                                        priceTxt.setValueObject(object);

                                        if (object != null)
                                            priceTxt.setText("< " + object + " " + getString(R.string.aed));
                                        else
                                            priceTxt.setText(getString(R.string.lbl_any));

                                        DialogBuilder.removeDialog((ViewGroup) getActivity().findViewById(android.R.id.content));
                                    }
                                });
                    }
                });

        // Works like the price picker with the same ceilings, labelled in square feet; the chosen
        // value becomes an upper bound on area.
        v.findViewById(R.id.area).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ItemList<Long> itemList = new ItemList<>();
                        itemList.setItemType(ItemList.ItemType.TYPE_AREA);

                        itemList.add(0l);
                        itemList.add(10000l);
                        itemList.add(25000l);
                        itemList.add(50000l);
                        itemList.add(75000l);
                        itemList.add(100000l);

                        DialogBuilder.showDialog(getActivity(), (ViewGroup) getActivity().findViewById(android.R.id.content), getString(R.string.property_area),
                                itemList, new MessageListener() {
                                    @Override
                                    public void sendMessage(FunctionType functionType, Object object) {
                                        areaTxt.setValueObject(object);

                                        if (object != null)
                                            areaTxt.setText("< " + object + " " + getString(R.string.sqft));
                                        else
                                            areaTxt.setText(getString(R.string.lbl_any));

                                        DialogBuilder.removeDialog((ViewGroup) getActivity().findViewById(android.R.id.content));
                                    }
                                });
                    }
                });

        // In city-and-type mode every row already belongs to one city, so the city picker is
        // hidden; otherwise it loads cities behind an overlay and prepends Any with id 0, as the
        // building picker does.
        if (isFiltered()) v.findViewById(R.id.city).setVisibility(View.GONE);
        else v.findViewById(R.id.city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingView.showLoadingView(getActivity(), (ViewGroup) getActivity().findViewById(android.R.id.content));

                AndroidNetworking.get("https://api.example:9000//get_all_cities")
                        .build()
                        .getAsObjectList(City.class, new ParsedRequestListener<List<City>>() {
                            @Override
                            public void onResponse(List<City> response) {
                                if (getActivity() == null) return;
                                List<City> cityList = new ArrayList<City>();
                                cityList.add(new City(0L, getString(R.string.lbl_any)));
                                cityList.addAll(response);

                                LoadingView.closeLoadingView((ViewGroup) getActivity().findViewById(android.R.id.content));
                                DialogBuilder.showDialog(getActivity(), (ViewGroup) getActivity().findViewById(android.R.id.content), getString(R.string.city), cityList,
                                        new MessageListener() {
                                            @Override
                                            public void sendMessage(FunctionType functionType, Object object) {
                                                // "Any" (id 0) is kept as no filter.
                                                cityTxt.setValueObject(((City) object).getId() != 0 ? object : null);
                                                cityTxt.setText(((City) object).getName());

                                                DialogBuilder.removeDialog((ViewGroup) getActivity().findViewById(android.R.id.content));
                                            }
                                        });
                            }

                            @Override
                            public void onError(ANError anError) {
                                if (getActivity() == null) return;
                                Agala.log(anError.getErrorBody());
                                LoadingView.closeLoadingView((ViewGroup) getActivity().findViewById(android.R.id.content));
                                Util.showError(getActivity());
                            }
                        });
            }
        });

        // Statuses are fetched on each open behind the loading overlay, with an Any entry of id 0
        // that stores null.
        v.findViewById(R.id.status).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoadingView.showLoadingView(getActivity(), (ViewGroup) getActivity().findViewById(android.R.id.content));

                        AndroidNetworking.get("https://api.example:9000//get_all_statuses")
                                .build()
                                .getAsObjectList(PropertyStatus.class, new ParsedRequestListener<List<PropertyStatus>>() {
                                    @Override
                                    public void onResponse(List<PropertyStatus> response) {
                                        if (getActivity() == null) return;
                                        List<PropertyStatus> propertyStatusList = new ArrayList<PropertyStatus>();
                                        propertyStatusList.add(new PropertyStatus(0l, getString(R.string.lbl_any)));
                                        propertyStatusList.addAll(response);

                                        LoadingView.closeLoadingView((ViewGroup) getActivity().findViewById(android.R.id.content));
                                        DialogBuilder.showDialog(getActivity(), (ViewGroup) getActivity().findViewById(android.R.id.content),
                                                getString(R.string.status), propertyStatusList, new MessageListener() {
                                                    @Override
                                                    public void sendMessage(FunctionType functionType, Object object) {
                                                        // "Any" (id 0) is kept as no filter.
                                                        statusTxt.setValueObject(((PropertyStatus) object).getId() != 0 ? object : null);
                                                        statusTxt.setText(((PropertyStatus) object).getName());

                                                        DialogBuilder.removeDialog((ViewGroup) getActivity().findViewById(android.R.id.content));
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onError(ANError anError) {
                                        if (getActivity() == null) return;
                                        Agala.log(anError.getErrorBody());
                                        LoadingView.closeLoadingView((ViewGroup) getActivity().findViewById(android.R.id.content));
                                        Util.showError(getActivity());
                                    }
                                });
                    }
                });

        // A property stays only if it passes every filter that is set: same city id, same status
        // id, price and area at or below their limits. Example: with a 50000 price limit, a price
        // of 50000 stays and 50001 is removed.
        v.findViewById(R.id.goBtn).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (masterPropertyList != null && !isSearching) {
                            isSearching = true;
                            List<Property> filteredList = new ArrayList<Property>(masterPropertyList);
                            for (int i = filteredList.size() - 1; i >= 0; i--) {
                                Property property = filteredList.get(i);
                                if (cityTxt.getValueObject() != null && property.getCityModel().getId() != ((City) cityTxt.getValueObject()).getId()) {
                                    filteredList.remove(i);
                                    continue;
                                }

                                if (statusTxt.getValueObject() != null && property.getPropertyStatusModel().getId() != ((PropertyStatus) statusTxt.getValueObject()).getId()) {
                                    filteredList.remove(i);
                                    continue;
                                }

                                if (priceTxt.getValueObject() != null && property.getPrice() > (long) priceTxt.getValueObject()) {
                                    filteredList.remove(i);
                                    continue;
                                }

                                if (areaTxt.getValueObject() != null && property.getArea() > (long) areaTxt.getValueObject()) {
                                    filteredList.remove(i);
                                    continue;
                                }
                            }

                            // Shows the filtered copy without the extra flag, as in the paged
                            // modes; the master list is left untouched for the reset.
                            rvProperties.setAdapter(new PropertiesAdapter(getActivity(), filteredList));
                            goTxt.setText("X");
                        } else if (masterPropertyList != null) {
                            // Restores the full list and resets all four choices to Any with null
                            // values, so the next press starts a new search.
                            rvProperties.setAdapter(new PropertiesAdapter(getActivity(), masterPropertyList));
                            goTxt.setText("GO");
                            isSearching = false;

                            priceTxt.setText(getString(R.string.lbl_any));
                            priceTxt.setValueObject(null);
                            areaTxt.setText(getString(R.string.lbl_any));
                            areaTxt.setValueObject(null);
                            cityTxt.setText(getString(R.string.lbl_any));
                            cityTxt.setValueObject(null);
                            statusTxt.setText(getString(R.string.lbl_any));
                            statusTxt.setValueObject(null);
                        }
                    }
                });

        return v;
    }

    /**
     * Attach and detach only delegate; the network callbacks instead check getActivity() for null,
     * since answers can arrive after the fragment has left its activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // A fragment counts as filtered when it was created with a city id
    private boolean isFiltered() {
        // Any value other than -1, including 0, counts as filtered. Only cityID is checked,
        // because newFilteredInstance always stores typeID with it.
        return getArguments() != null && getArguments().getLong("cityID", -1l) != -1l;
    }
}
