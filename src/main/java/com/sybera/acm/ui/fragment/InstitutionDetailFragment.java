/*
 * Builds the detail screen for one administrative entity that arrives as a serialized fragment
 * argument. Each add method fills or hides one block of the layout: people, department, county,
 * province, address, phone and fax, email, web and inhabitants, political composition and social
 * links. Tapping a row hands its value to another app through an Intent for a call, map, mail or
 * browser. Several steps read visibility or fields that earlier steps set, so the order of calls
 * in initializeViews matters. The header star toggles the entity through FavoritesManager and
 * redraws itself.
 */
package com.sybera.acm.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.sybera.acm.FavoritesManager;
import com.sybera.acm.R;
import com.sybera.acm.obj.AdminEntity;
import com.sybera.acm.obj.Persona;
import com.sybera.acm.view.BarChartView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

public class InstitutionDetailFragment extends Fragment {

    /**
     * Bundle key shared by newInstance, which writes the entity, and onCreate, which reads it
     * back.
     */
    public static final String EXTRA_ENTITY = "com.sybera.acm.EXTRA_ENTITY";
    public static final String TAG = InstitutionDetailFragment.class.getName();

    public static final String TWITTER_BASE_URL = "https://twitter.com/";
    private static final Pattern twitterPattern = Pattern.compile("");

    /**
     * Entity read once in onCreate. Every add method and click handler reads it afterwards.
     */
    private AdminEntity entityDetail;

    private TextView headerText;
    private ImageView headerFavorite;
    /**
     * These contact fields are filled while the views are set up and read later by click handlers.
     * mProvincia is written by addProvincia and read by addAdress, which runs after it.
     */
    private String mAdreca;
    private String mMunicipi;
    private String mCP;
    private String mTf;
    private String mProvincia;
    private String mWeb;
    private String mEmail;

    private LinearLayout allPeopleContainer;

    /**
     * Use it to create a new instance of this fragment, NOT an instance constructor
     *
     * @param adminEntity must contain the information that will be used to populate the view
     */
    public static InstitutionDetailFragment newInstance(AdminEntity adminEntity) {
        // The entity goes into the arguments Bundle rather than a constructor, so the system can
        // recreate the fragment with the same data.
        InstitutionDetailFragment instFragment = new InstitutionDetailFragment();
        Bundle arguments = new Bundle();

        arguments.putSerializable(EXTRA_ENTITY, adminEntity);
        instFragment.setArguments(arguments);

        return instFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is null unless the fragment was built through newInstance, so this line
        // relies on that factory.
        Bundle arguments = getArguments();
        entityDetail = (AdminEntity) arguments.getSerializable(EXTRA_ENTITY);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.institution_detail_fragment_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // findViews must run first because initializeViews and setListeners use the header and
        // people-container fields it assigns.
        findViews(view);
        initializeViews(view);
        setListeners();
    }

    private void findViews(View view) {
        headerText = view.findViewById(R.id.headerText);
        headerFavorite = view.findViewById(R.id.headerFavorite);
        allPeopleContainer = view.findViewById(R.id.allPeopleContainer);
    }

    //Initialization of views should be called from here
    private void initializeViews(View view) {
        setHeaderViews();

        // Order matters. addComarca and addDepartament set visibilities that addProvincia checks.
        // addProvincia sets mProvincia, which addAdress reads. addTelefon runs before addEmail,
        // which looks at the phone row.
        addPersones();
        addDepartament(view);
        addComarca(view);
        addProvincia(view);
        addAjuntamentEMD(view);
        addAdress(view);
        addTelefon(view);
        addEmail(view);
        addWeb(view);
        addPoliticalComposition(view);
        addFacebook(view);
        addTwitter(view);
    }

    private void addFacebook(View view) {

        // With no Facebook value the whole Facebook row is hidden. Otherwise the row shows the
        // entity's name, not the Facebook value.
        if(!TextUtils.isEmpty(entityDetail.getFacebook())) {

            ((TextView)view.findViewById(R.id.facebookTV)).setText(entityDetail.getNom_organisme());

            // An id of "0" counts the same as no id, and the row then always opens the web
            // address.
            if (!TextUtils.isEmpty(entityDetail.getFacebookId()) && !entityDetail.getFacebookId().equals("0")) {

                view.findViewById(R.id.facebookContainer).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // check if app is not present in the device
                            getActivity().getApplicationContext().getPackageManager()
                                    .getPackageInfo("com.facebook.katana", 0);

                            // if it comes here that mean it is present
                            getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("fb://profile/"
                                            + entityDetail.getFacebookId())));

                        } catch (Exception e) {

                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://" + entityDetail.getFacebook())));
                        }
                    }
                });
            }else
            {
                view.findViewById(R.id.facebookContainer).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://" + entityDetail.getFacebook())));
                    }
                });
            }
        }else {
            hideView(view.findViewById(R.id.facebookContainer));
        }
    }

    private void addTwitter(View view) {

        if(!TextUtils.isEmpty(entityDetail.getTwitter())) {

            ((TextView)view.findViewById(R.id.twitterTV)).setText(entityDetail.getTwitter());

            view.findViewById(R.id.twitterContainer).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // Takes the text after the first '@', so "@name" opens TWITTER_BASE_URL +
                        // "name". A handle with no '@' makes index 1 throw. The catch only logs
                        // it, and nothing opens.
                        String url = TWITTER_BASE_URL + entityDetail.getTwitter().split("@")[1];
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url)));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }else {
            hideView(view.findViewById(R.id.twitterContainer));
        }
    }

    private void hideView(View view) {
        view.setVisibility(View.GONE);
    }


    public void addEmail(View view){

        // mEmail is captured here so the click handler sends mail to the value shown in email_din.
        if(!TextUtils.isEmpty(entityDetail.getEmail())){
            mEmail = entityDetail.getEmail();
            view.findViewById(R.id.email).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    email(mEmail);
                }
            });
            ((TextView)view.findViewById(R.id.email_din)).setText(mEmail);
        }else{
            // With the email row gone, the web row gets new layout params of height fitxa_hight.
            // When the tf row is GONE it has no rule. Otherwise it is placed below fitxa_tf.
            view.findViewById(R.id.email).setVisibility(View.GONE);
            if(view.findViewById(R.id.tf).getVisibility()==View.GONE){
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen.fitxa_hight));

                view.findViewById(R.id.web).setLayoutParams(params);
            }else{
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen.fitxa_hight));
                // Without this BELOW rule the web row would default to the top of the
                // RelativeLayout and overlap the phone block.
                params.addRule(RelativeLayout.BELOW, R.id.fitxa_tf);

                view.findViewById(R.id.web).setLayoutParams(params);
            }
        }
    }

    public void addWeb(View view){

        if(!TextUtils.isEmpty(entityDetail.getWeb())){
            // mWeb is kept for the click handler, which hands it to web() to add a scheme if
            // needed.
            mWeb = entityDetail.getWeb();
            view.findViewById(R.id.web).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    web(mWeb);
                }
            });
            ((TextView)view.findViewById(R.id.web_din)).setText(mWeb);
        }else{
            view.findViewById(R.id.web).setVisibility(View.GONE);
        }

        // The inhabitants row is handled here as well: it is filled when the value is present and
        // hidden when it is not.
        if(!TextUtils.isEmpty(entityDetail.getHabitants())){
            ((TextView)view.findViewById(R.id.hab_din)).setText(entityDetail.getHabitants());
        }else{
            view.findViewById(R.id.hab).setVisibility(View.GONE);
        }
    }

    private void addPoliticalComposition(View view) {

        // The separator, member label and member total show whenever political info applies. The
        // bar chart is a further, separate condition.
        if(entityDetail.mustShowPoliticalInfo()){
                view.findViewById(R.id.politicalSeparador).setVisibility(View.VISIBLE);

                ((TextView)view.findViewById(R.id.politicalMemberNameTV)).setText(entityDetail.getPoliticalCompositionMembersName() + ": ");
                ((TextView)view.findViewById(R.id.politicalMemberNumbTV)).setText("" + entityDetail.getPoliticalCompositionMembersTotal());

            // The chart is built from the party results scaled against the same member total shown
            // in the label.
            if (entityDetail.mustShowPoliticalComposition()) {

                ((BarChartView) view.findViewById(R.id.politicalHorizontalBarChart))
                        .buildFromPoliticalPartyResults(
                                entityDetail.getPoliticalComposition(),
                                entityDetail.getPoliticalCompositionMembersTotal());

                view.findViewById(R.id.politicalHorizontalBarChart).setVisibility(View.VISIBLE);

            }else{
                view.findViewById(R.id.politicalHorizontalBarChart).setVisibility(View.GONE);
            }

            view.findViewById(R.id.politicalCompositionLL).setVisibility(View.VISIBLE);

        }else{
            view.findViewById(R.id.politicalCompositionLL).setVisibility(View.GONE);
        }
    }

    public void addTelefon(View view){

        // If both the phone and the fax are empty, the whole phone/fax block is hidden and the
        // email row takes a full row of fitxa_hight.
        if(TextUtils.isEmpty(entityDetail.getTelefon()) && TextUtils.isEmpty(entityDetail.getFax())){
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.fitxa_hight));

            view.findViewById(R.id.email).setLayoutParams(params);
            view.findViewById(R.id.fitxa_tf).setVisibility(View.GONE);
        }else {

            // mTf is captured for the two click handlers below. Each of them checks it again
            // before calling.
            if (!TextUtils.isEmpty(entityDetail.getTelefon())) {
                mTf = entityDetail.getTelefon();

                // Both the tf_ir button and the whole tf row place the same call, so either one
                // can be tapped.
                view.findViewById(R.id.tf_ir).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // en caso de poder, llamamos
                        if (!TextUtils.isEmpty(mTf)) {
                            call(mTf);
                        }
                    }
                });
                // seteamos el numero de telefono en la caja del telefono
                ((TextView)view.findViewById(R.id.tf_din)).setText(entityDetail.getTelefon());

                view.findViewById(R.id.tf).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // en caso de poder, llamamos
                        if (!TextUtils.isEmpty(mTf)) {
                            call(mTf);
                        }
                    }
                });


            } else {
                // INVISIBLE keeps the row's space in the layout, unlike GONE, so the phone cell
                // stays blank while the block still shows.
                view.findViewById(R.id.tf).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.tf_ir).setVisibility(View.INVISIBLE);

            }


            if (!TextUtils.isEmpty(entityDetail.getFax())) {
                ((TextView) view.findViewById(R.id.fax_din)).setText(entityDetail.getFax());
            } else {
                // The fax cell is blanked the same way, keeping its space while the phone may
                // still be shown.
                view.findViewById(R.id.fax).setVisibility(View.INVISIBLE);
            }
        }


    }

    public void addAdress(View view) {

        // Only the first entry of the map list is used for the address, postal code and town.
        if(entityDetail.getMapa()!=null && entityDetail.getMapa().size()>0){

            mMunicipi = entityDetail.getMapa().get(0).getMunicipi();
            mAdreca = entityDetail.getMapa().get(0).getAdreca();
            mCP = entityDetail.getMapa().get(0).getCp();

            // With all three parts empty the address row is hidden. If the street is empty but the
            // town or postal code is not, the row keeps its layout defaults and gets no text or
            // listener.
            if(TextUtils.isEmpty(mMunicipi) && TextUtils.isEmpty(mAdreca) && TextUtils.isEmpty(mCP)){
                view.findViewById(R.id.fitxa_adreza).setVisibility(View.GONE);
            }
            else if(!TextUtils.isEmpty(mAdreca)){

                // mProvincia is only set when addProvincia has already run and shown the province.
                // With street A, code 12345, town M and province P the text reads "A, 12345, M
                // (P)"; without a province it reads "A, 12345, M".
                if(!TextUtils.isEmpty(mProvincia)) {
                    ((TextView) view.findViewById(R.id.adreza_din)).setText((mAdreca + ", " + mCP + ", " + mMunicipi) + " (" + mProvincia + ")");
                }else {
                    ((TextView) view.findViewById(R.id.adreza_din)).setText((mAdreca + ", " + mCP + ", " + mMunicipi));
                }

                // Both the arrow and the whole address row open the map with the captured street
                // and town.
                view.findViewById(R.id.adreza_ir).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        map(mAdreca, mMunicipi);

                    }
                });

                view.findViewById(R.id.fitxa_adreza).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        map(mAdreca, mMunicipi);

                    }
                });
            }
        }else{
            view.findViewById(R.id.fitxa_adreza).setVisibility(View.GONE);
        }
    }

    public void addAjuntamentEMD(View view){

        // The EMD row is only made visible here. With no value it keeps whatever visibility the
        // layout gives it.
        if(!TextUtils.isEmpty(entityDetail.getAjuntament_EMD())){
            view.findViewById(R.id.EMD).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.EMD_din)).setText(entityDetail.getAjuntament_EMD());
        }
    }

    public void addProvincia(View view){

        // The province is shown only when it is non-empty and the type is exactly one of the three
        // listed strings. A province set on any other type is hidden.
        if(TextUtils.isEmpty(entityDetail.getProvincia()) || !(entityDetail.getType().equals("Ajuntaments") || entityDetail.getType().equals("Consells Comarcals") || entityDetail.getType().equals("Entitats Municipals Descentralitzades"))){
            view.findViewById(R.id.provincia).setVisibility(View.GONE);
            // The fitxa_persones block is hidden only when county, department and province are all
            // hidden. This relies on addComarca and addDepartament having run first.
            if(view.findViewById(R.id.comarca).getVisibility()==View.GONE && view.findViewById(R.id.departament).getVisibility()==View.GONE)
                view.findViewById(R.id.fitxa_persones).setVisibility(View.GONE);
        }else{
            // Stored for addAdress, which appends it in brackets to the address text.
            mProvincia = entityDetail.getProvincia();
            ((TextView)view.findViewById(R.id.provincia_din)).setText(entityDetail.getProvincia());
        }
    }

    public void addComarca(View view){

        if(!TextUtils.isEmpty(entityDetail.getComarca())){
            ((TextView)view.findViewById(R.id.comarca_din)).setText(entityDetail.getComarca());
        }else{
            view.findViewById(R.id.comarca).setVisibility(View.GONE);
        }
    }

    public void addDepartament(View view) {

        if (!TextUtils.isEmpty(entityDetail.getNom_departament())) {
            ((TextView) view.findViewById(R.id.departamentDescr)).setText(entityDetail.getNom_departament());
        } else {
            view.findViewById(R.id.departament).setVisibility(View.GONE);
        }
    }

    public void addPersones(){

        // A null or empty list hides the container. Otherwise each qualifying person adds one
        // inflated row.
        if(entityDetail.getPersones()!=null && entityDetail.getPersones().size()>0){

            for (Persona persona : entityDetail.getPersones()) {

                // People missing a first name or surnames get no row at all.
                if (!TextUtils.isEmpty(persona.getNom()) && !TextUtils.isEmpty(persona.getCognoms())) {

                    View v = getActivity().getLayoutInflater().inflate(R.layout.persona_layout, null);

                    // With tractament "Sr.", nom "N", cognoms "C" and partit "P" the text becomes
                    // "Sr. N C (P)". The party part is left off when it is empty.
                    String descripcio = persona.getTractament() + " ";

                    descripcio += persona.getNom() + " " + persona.getCognoms();

                    if (!TextUtils.isEmpty(persona.getPartit())) {
                        descripcio += " (" + persona.getPartit() + ")";
                    }

                    // The job title is set only when both it and the organism name exist and the
                    // name doesn't contain "diputats" in any letter case. Otherwise personaTitle
                    // keeps its layout text.
                    if (!TextUtils.isEmpty(persona.getCarrec()) && !TextUtils.isEmpty(entityDetail.getNom_organisme()))
                        if (!entityDetail.getNom_organisme().toLowerCase().contains("diputats"))
                            ((TextView) v.findViewById(R.id.personaTitle)).setText(persona.getCarrec() + ": ");

                    ((TextView) v.findViewById(R.id.personaDescr)).setText(descripcio);

                    allPeopleContainer.addView(v);
                }
            }

            // The separator is appended once after the loop, even if every person was skipped.
            View v = getActivity().getLayoutInflater().inflate(R.layout.persona_separator, null);
            allPeopleContainer.addView(v);
            allPeopleContainer.setVisibility(View.VISIBLE);

        }else{
            allPeopleContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the correct text and images views in the action bar
     */
    private void setHeaderViews() {
        String name = entityDetail.getNom_organisme();
        // An empty name leaves the header text as the layout sets it.
        if (!TextUtils.isEmpty(name)) {
            headerText.setText(name);
        }
        setFavoriteIcon();
    }

    /**
     * Sets the correct listeners for the action bar buttons
     */
    private void setListeners() {
        headerFavorite.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The toggle's IOException is only logged. The icon and toast below then
                    // reflect whatever FavoritesManager.isFavorite reports afterwards.
                    FavoritesManager.changeFavorite(getActivity().getApplicationContext(), entityDetail);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                setFavoriteIcon();
                // The toast is chosen from the state after the toggle: "added" if the entity is
                // now a favorite, "removed" if not.
                if (FavoritesManager.isFavorite(entityDetail)) {
                    Toast.makeText(getActivity().getApplicationContext(),
                            getActivity().getApplicationContext().getResources().getString(R.string.entity_detail_favorits_add),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(),
                            getActivity().getApplicationContext().getResources().getString(R.string.entity_detail_favorits_remove),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Picks the selected or default star drawable from the current favorite state. It is called
     * both at setup and after each toggle.
     */
    private void setFavoriteIcon() {
        if (!FavoritesManager.isFavorite(entityDetail)) {
            headerFavorite.setImageResource(R.drawable.entity_detail_fav_btt_default);
        } else {
            headerFavorite.setImageResource(R.drawable.entity_detail_fav_btt_selected);
        }
    }

    private void call(String number) {
        try {
            // ACTION_CALL places the call directly rather than opening the dialer. A missing
            // handler is caught and ignored without telling the user.
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + number));
            startActivity(callIntent);
        } catch (ActivityNotFoundException ex) {
        }
    }

    private void map(String adresa, String municipi) {
        // Nothing happens while the device is offline, and no message is shown.
        if (isDeviceOnline()) {
            try {
                // the postal code is only added to the query when there is one
                if (mCP != null && mCP.length() > 1) {
                    startActivity(viewOnMap(adresa + "," + mCP + "," + municipi));
                } else {
                    startActivity(viewOnMap(adresa + "," + municipi));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a geo:0,0 query URI with the text URL-encoded as UTF-8 and pins the intent to the
     * Google Maps package. It returns null if encoding throws.
     */
    public static Intent viewOnMap(String value) {
        try {
            // Encoding keeps commas and spaces in the address from breaking the query string, so
            // "A,M" becomes "A%2CM".
            Uri uri = Uri.parse(String.format("geo:0,0?q=%s", URLEncoder.encode(value, "UTF-8")));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // With the package pinned, a device without Google Maps makes startActivity throw,
            // which the caller's catch only logs.
            intent.setPackage("com.google.android.apps.maps");
            return intent;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void email(String mail) {
        // Only runs while online. The mail opens through a chooser so the user picks the app, with
        // fixed subject and body text.
        if (isDeviceOnline()) {
            try {
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("text/plain");
                // EXTRA_EMAIL expects an array of addresses, so the single address is wrapped in
                // one.
                email.putExtra(Intent.EXTRA_EMAIL, new String[] {mail});
                email.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                email.putExtra(Intent.EXTRA_TEXT, "Text");

                startActivity(Intent.createChooser(email, "Send mail..."));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void web(String web) {
        if (isDeviceOnline()) {
            String url = web;
            if (!url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://" + url;

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        }
    }

    private boolean isDeviceOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) getActivity().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // "Connecting" also counts as online, so actions may start before a network is fully up.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
