package com.sybera.acm.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.sybera.acm.R;
import com.sybera.acm.obj.UserForm;

/**
 * Registration form whose send button closes the dialog only when the input passes the checks in
 * overrideSendDataButton. Otherwise a toast is shown and the form stays open.
 */
public class SubscriptionFormDialog extends DialogFragment
{

    /**
     * Static, so it is shared by all instances; setOnFormReadyToSendListener replaces it.
     */
    private static OnFormReadyToSendListener listener;
    public static final String TAG = SubscriptionFormDialog.class.getName();

    private String genderSelected,nameSelected,surnameSelected,emailSelected,entitySelected,townSelected,jobSelected;
    private EditText register_name_etext,register_surname_etext,register_email_etext,
            register_job_etext,register_entity_etext,register_town_etext;
    private AlertDialog alertDialog;

    /**
     * Creacion del dialog del formulario
     *
     * @return una instancia
     */
    public static SubscriptionFormDialog newInstance()
    {
        return new SubscriptionFormDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    /**
     * Creacion del AlertDialog con el formulario de registro
     *
     * @return una instancia del AlertDialog con el formulario
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Set Dialog Title
        builder.setTitle(R.string.register_dialog_title);

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View viewDialog = inflater.inflate(R.layout.register_dialog_fragment_layout, null);

        final Spinner genderSpinner = viewDialog.findViewById(R.id.register_gender_spinner);
        // The default matches spinner position 0. Any other position maps to "Sra.", so the "Sr."
        // entry has to stay first in the spinner.
        genderSelected = "Sr.";
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                genderSelected = i == 0? "Sr." : "Sra.";
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                genderSelected = "Sr.";
            }
        });

        register_name_etext = viewDialog.findViewById(R.id.register_name_etext);
        register_surname_etext = viewDialog.findViewById(R.id.register_surname_etext);
        register_email_etext = viewDialog.findViewById(R.id.register_email_etext);
        register_job_etext = viewDialog.findViewById(R.id.register_job_etext);
        register_entity_etext = viewDialog.findViewById(R.id.register_entity_etext);
        register_town_etext = viewDialog.findViewById(R.id.register_town_etext);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(viewDialog)
                // Add action buttons
                .setPositiveButton(R.string.registro_enviar, new DialogInterface.OnClickListener()
                {
                    // A listener set here would always dismiss the dialog after the click. The
                    // validating handler replaces it once the dialog is shown.
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // El click real se gestiona en overrideSendDataButton
                    }
                });

        alertDialog = builder.create();
        // Must run after create() because it uses alertDialog. The button only exists once the
        // dialog is shown, hence the OnShowListener.
        overrideSendDataButton();
        // Create the AlertDialog object and return it
        return alertDialog;
    }

    /**
     * Forzamos a que el dialog se cierre solo si hay algún campo relleno y el mail es válido.
     *
     */
    private void overrideSendDataButton()
    {
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialog)
            {
                // Setting a View.OnClickListener directly on the button bypasses the builder's
                // automatic dismiss. This lets invalid input keep the dialog open.
                Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View view)
                    {
                        // 0. Recogemos todos los campos del formulario
                        nameSelected = register_name_etext.getText().toString();
                        surnameSelected = register_surname_etext.getText().toString();
                        emailSelected = register_email_etext.getText().toString();
                        jobSelected = register_job_etext.getText().toString();
                        entitySelected = register_entity_etext.getText().toString();
                        townSelected = register_town_etext.getText().toString();

                        // 0. Si hay nombre, apellido o mail rellenos se comprueba el mail y se envía.
                        if(!TextUtils.isEmpty(nameSelected) || !TextUtils.isEmpty(surnameSelected) || !TextUtils.isEmpty(emailSelected)){
                            if(isValidEmailAddress()){
                                //Instanciamos el usuario con los datos del formulario
                                UserForm user = new UserForm(genderSelected,nameSelected,surnameSelected,emailSelected,jobSelected, entitySelected, townSelected);

                                // The static listener must have been set beforehand, or this call
                                // fails.
                                listener.sendUserForm(user);

                                // Dismissed only after the listener has received the form.
                                alertDialog.dismiss();

                            } else {
                                Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.register_mail_error), Toast.LENGTH_SHORT).show();
                            }
                        } else {

                            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.register_error), Toast.LENGTH_SHORT).show();
                        }
                    }

                    /**
                     * Comprobamos que el format del mail sea correcto
                     */
                    private boolean isValidEmailAddress()
                    {
                        // Uses the platform's EMAIL_ADDRESS pattern and requires the whole string
                        // to match, not just a part of it.
                        return (Patterns.EMAIL_ADDRESS.matcher(emailSelected).matches());
                    }
                });
            }
        });
    }

    /**
     * Each call replaces the listener, so the form reports to the screen that opened it last.
     */
    public void setOnFormReadyToSendListener(OnFormReadyToSendListener l)
    {

        listener = l;

    }


    /**
     * Interfaz para enviar el formulario si todo va bien.
     */
    public interface OnFormReadyToSendListener
    {
        /**
         * Enviar el form si todo va bien
         */
        void sendUserForm(UserForm userForm);
    }
}
