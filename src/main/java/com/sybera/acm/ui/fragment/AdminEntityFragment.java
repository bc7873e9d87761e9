/*
 * Shows the entities of one administrative type, or the subentities under one of its entries, and
 * routes taps on them. The newInstance methods store the type and name, and optionally a subtype
 * and subname, in the arguments. onCreate reads these arguments, sets the action bar title and
 * subtitle, picks the background and icon for the type, and loads a display array and a matching
 * search-term array. In a top-level list, tapping an entry that has subentities replaces this
 * fragment with a subentity list. Any other tap starts InstitFromEntityActivity with the type, the
 * name, the row index, and that row's label and search term.
 */
package com.sybera.acm.ui.fragment;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.sybera.acm.ACMApplication;
import com.sybera.acm.Constants;
import com.sybera.acm.R;
import com.sybera.acm.adapter.AdminEntitiesAdapter;
import com.sybera.acm.ui.InstitFromEntityActivity;
import com.sybera.acm.ui.MainActivity;

public class AdminEntityFragment extends Fragment {

    /**
     * These keys serve both as fragment arguments and as extras of the intent that opens the
     * institutions list.
     */
    public static final String EXTRA_ADMIN_ENTITY_NAME = "com.sybera.acm.EXTRA_ADMIN_ENTITY_NAME";
    public static final String EXTRA_ADMIN_SUBENTITY_NAME = "com.sybera.acm.EXTRA_ADMIN_SUBENTITY_NAME";

    public static final String EXTRA_ADMIN_ENTITY_TYPE = "com.sybera.acm.EXTRA_ADMIN_ENTITY_TYPE";
    public static final String EXTRA_ADMIN_ENTITY_SUBTYPE = "com.sybera.acm.EXTRA_ADMIN_ENTITY_SUBTYPE";
    public static final String EXTRA_ADMIN_ENTITY_SEARCH  = "com.sybera.acm.EXTRA_ADMIN_ENTITY_SEARCH";

    public static final String TAG_ENTITY_FRAGMENT = AdminEntityFragment.class.getName();
    /**
     * Marks the second-level fragment; onItemClick compares the tag against it so subentity lists
     * never nest further.
     */
    public static final String TAG_SUBENTITY_FRAGMENT = AdminEntityFragment.class.getName()+"SUBENTITY";

    public static final int NO_SUBENTITY = -1;

    /**
     * Resource ids chosen by using the entity type as an index into the menu arrays; -1 if the
     * array has no resource there.
     */
    private int entityResBkgID;
    private int entityResIconID;

    private int adminEntityType;
    private String adminEntityName;

    /**
     * Holds the subtype passed in the arguments, then is overwritten with the tapped row's
     * position on each click.
     */
    private int subentityType = NO_SUBENTITY;

    /**
     * Display labels and search terms are parallel arrays indexed by the same list position.
     */
    private String[] entities;

    private String[] entitiesSearch;

    private AdminEntitiesAdapter entitiesAdapter;


    /**
     * With no subtype key in the arguments, getEntityTypeAndSubtype loads the top-level entity
     * list for the type.
     */
    public static AdminEntityFragment newInstance(int type, String name){
        AdminEntityFragment admEntFrag = new AdminEntityFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_ADMIN_ENTITY_NAME, name);
        args.putInt(EXTRA_ADMIN_ENTITY_TYPE, type);
        admEntFrag.setArguments(args);
        return admEntFrag;
    }

    /**
     * The presence of the subtype key is what selects a subentity list, and subname becomes the
     * action bar subtitle.
     */
    public static AdminEntityFragment newInstance(int type, String name, int subtype, String subname){
        AdminEntityFragment admEntFrag = new AdminEntityFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_ADMIN_ENTITY_NAME, name);
        args.putInt(EXTRA_ADMIN_ENTITY_TYPE, type);
        args.putString(EXTRA_ADMIN_SUBENTITY_NAME, subname);
        args.putInt(EXTRA_ADMIN_ENTITY_SUBTYPE, subtype);
        admEntFrag.setArguments(args);
        return admEntFrag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are always set by newInstance; the lists must be loaded here because
        // onViewCreated builds the adapter from entities.
        adminEntityName = getArguments().getString(EXTRA_ADMIN_ENTITY_NAME);
        ((MainActivity)getActivity()).setCurrentTitle(getAdminEntityName());
        setSubtitle();
        getEntityTypeAndSubtype();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView entitiesListView = view.findViewById(R.id.entitiesLV);
        entitiesAdapter = new AdminEntitiesAdapter(getActivity().getApplicationContext(), entityResBkgID, entityResIconID, entities);
        entitiesListView.setAdapter(entitiesAdapter);

        entitiesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                subentityType = getSubentityByPosition(position);
                // Example: in a top-level list of a type whose entry at that position has
                // subentities, a new fragment is created with that position as its subtype and the
                // row's label as its subname. Inside a subentity fragment, every tap goes to the
                // institutions list.
                if(hasSubentity() && !getTag().equals(TAG_SUBENTITY_FRAGMENT)){
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_frame,
                                    AdminEntityFragment.newInstance(adminEntityType, adminEntityName, position, entitiesAdapter.getItem(position)), TAG_SUBENTITY_FRAGMENT)
                            .commit();
                }else {
                    // Setting the tapped position replaces NO_SUBENTITY, so the arrays are indexed
                    // by the tapped row.
                    subentityType = position;
                    showInstitutionsListFromEntity();
                }
            }
        });
    }

    // Only some entries of some entity types open a list of subentities
    private int getSubentityByPosition(int position) {
       // Each constant is a list position: for example, type GC returns a position only when it
       // equals ADMIN_SUBENTITY_TYPE_GC_GENERALITAT_CATALUNYA; any other pair returns
       // NO_SUBENTITY.
       if((adminEntityType==Constants.ADMIN_ENTITY_TYPE_GC && position==Constants.ADMIN_SUBENTITY_TYPE_GC_GENERALITAT_CATALUNYA)
       || (adminEntityType==Constants.ADMIN_ENTITY_TYPE_AE && position==Constants.ADMIN_SUBENTITY_TYPE_AE_FORCES_SEGURETAT)
       || (adminEntityType==Constants.ADMIN_ENTITY_TYPE_MC && position==Constants.ADMIN_SUBENTITY_TYPE_MC_PREMSA)){
            return position;
       }
        return NO_SUBENTITY;
    }

    private void showInstitutionsListFromEntity() {
        Intent institutionsListIntent = new Intent(getActivity().getApplicationContext(), InstitFromEntityActivity.class);

        institutionsListIntent.putExtra(EXTRA_ADMIN_ENTITY_TYPE, adminEntityType);
        institutionsListIntent.putExtra(EXTRA_ADMIN_ENTITY_NAME, adminEntityName);

        // In a subentity fragment, entities is the subentity list, so the label sent is the
        // subentity's and the subtype extra is its row index there.
        institutionsListIntent.putExtra(EXTRA_ADMIN_ENTITY_SUBTYPE, subentityType);
        institutionsListIntent.putExtra(EXTRA_ADMIN_SUBENTITY_NAME, entities[subentityType]);
        // For some types the search array is the display array itself, so the search term equals
        // the label.
        institutionsListIntent.putExtra(EXTRA_ADMIN_ENTITY_SEARCH, entitiesSearch[subentityType]);

        startActivity(institutionsListIntent);
    }


    private void getEntityTypeAndSubtype() {
        adminEntityType = getArguments().getInt(EXTRA_ADMIN_ENTITY_TYPE);

        TypedArray backgrounds = getActivity().getApplicationContext().getResources().obtainTypedArray(R.array.menu_items_bkgs);
        entityResBkgID = backgrounds.getResourceId(adminEntityType, -1);
        // Each TypedArray is recycled right after its single read.
        backgrounds.recycle();

        TypedArray icons = getActivity().getApplicationContext().getResources().obtainTypedArray(R.array.menu_items_icons);
        entityResIconID = icons.getResourceId(adminEntityType, -1);
        icons.recycle();

        if(getArguments().containsKey(EXTRA_ADMIN_ENTITY_SUBTYPE)){
            subentityType = getArguments().getInt(EXTRA_ADMIN_ENTITY_SUBTYPE);
            entities = getSubentitiesByEntity(adminEntityType, subentityType);
        }else{
            entities = getEntitiesByEntity(adminEntityType);
        }
    }

    /**
     * Returns null and leaves entitiesSearch unchanged when the type and position match none of
     * the three cases; for GC, the department names fill both arrays.
     */
    private String[] getSubentitiesByEntity(int parentType, int position) {

        String[] subentities = null;

        if(parentType==Constants.ADMIN_ENTITY_TYPE_GC && position==Constants.ADMIN_SUBENTITY_TYPE_GC_GENERALITAT_CATALUNYA){
            subentities = ((ACMApplication)getActivity().getApplication()).getNomConselleries();
            entitiesSearch = ((ACMApplication)getActivity().getApplication()).getNomConselleries();
        }

        if(parentType==Constants.ADMIN_ENTITY_TYPE_AE && position==Constants.ADMIN_SUBENTITY_TYPE_AE_FORCES_SEGURETAT){
            subentities = getActivity().getApplicationContext().getResources().getStringArray(R.array.ae_subentities_forces_seguretat);
            entitiesSearch = getActivity().getApplicationContext().getResources().getStringArray(R.array.ae_subentities_forces_seguretat_search);
        }

        if(parentType==Constants.ADMIN_ENTITY_TYPE_MC && position==Constants.ADMIN_SUBENTITY_TYPE_MC_PREMSA){
            subentities = getActivity().getApplicationContext().getResources().getStringArray(R.array.mc_subentities_premsa);
            entitiesSearch = getActivity().getApplicationContext().getResources().getStringArray(R.array.mc_subentities_premsa_search);
        }

        return subentities;
    }

    /**
     * Returns null for a type not listed in the switch.
     */
    private String[] getEntitiesByEntity(int entity) {

        String[] entities = null;

        switch(entity){
            case Constants.ADMIN_ENTITY_TYPE_AL:
                entities = getActivity().getApplicationContext().getResources().getStringArray(R.array.al_entities);
                entitiesSearch = getActivity().getApplicationContext().getResources().getStringArray(R.array.al_entities_search);
                break;
            case Constants.ADMIN_ENTITY_TYPE_GC:
                entities = getActivity().getApplicationContext().getResources().getStringArray(R.array.gc_entities);
                entitiesSearch = getActivity().getApplicationContext().getResources().getStringArray(R.array.gc_entities);
                break;
            case Constants.ADMIN_ENTITY_TYPE_AE:
                entities = getActivity().getApplicationContext().getResources().getStringArray(R.array.ae_entities);
                entitiesSearch = getActivity().getApplicationContext().getResources().getStringArray(R.array.ae_entities);
                break;
            case Constants.ADMIN_ENTITY_TYPE_MC:
                entities = getActivity().getApplicationContext().getResources().getStringArray(R.array.mc_entities);
                entitiesSearch = getActivity().getApplicationContext().getResources().getStringArray(R.array.mc_entities);
                break;
            case Constants.ADMIN_ENTITY_TYPE_DG:
                entities = getActivity().getApplicationContext().getResources().getStringArray(R.array.dg_entities);
                entitiesSearch = getActivity().getApplicationContext().getResources().getStringArray(R.array.dg_entities_search);
                break;
        }

        return entities;
    }

    private void setSubtitle() {
        // A top-level list sets the subtitle to null on both the activity and the action bar, so a
        // subtitle left by an earlier subentity list does not remain.
        if(getArguments() != null && getArguments().containsKey(EXTRA_ADMIN_SUBENTITY_NAME)) {
            String subtitle = getArguments().getString(EXTRA_ADMIN_SUBENTITY_NAME);
            ((MainActivity)getActivity()).setCurrentSubtitle(subtitle);
            ((MainActivity)getActivity()).getSupportActionBar().setSubtitle(subtitle);
        }else{
            ((MainActivity)getActivity()).setCurrentSubtitle(null);
            ((MainActivity)getActivity()).getSupportActionBar().setSubtitle(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.admin_entity_fragment_layout, null);
    }

    /**
     * True after a tap on a row with subentities, or when the arguments carry a subtype other than
     * -1.
     */
    public boolean hasSubentity(){
        return (subentityType != NO_SUBENTITY);
    }

    public int getAdminEntityType() {
        return adminEntityType;
    }

    public String getAdminEntityName() {
        return adminEntityName;
    }
}
