/*
 * Shows the stored user's contact card in a popup and lets the user share it as text.
 * displayMessage reads the user JSON kept by ApplicationContext and parses it with Gson into a
 * CurrentUser. It then fills the labels and builds one newline-separated text, which the SMS,
 * WhatsApp and mail buttons all send. The popup is a new Dialog built on the passed context, not
 * this PersonalCardDialog instance, and it is shown before it is returned.
 */
package cyriro.com.tr.vwsatis.profile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;

import cyriro.com.tr.vwsatis.common.ApplicationContext;
import cyriro.com.tr.vwsatis.framework.utilities.GsonUtilities;
import cyriro.com.tr.vwsatis.login.models.CurrentUser;
import cyriro.com.tr.vwtasatis.R;
import cyriro.com.tr.vwtasatis.components.textviews.BaseTextView;

public class PersonalCardDialog extends Dialog {

    /**
     * Shared Gson instance from GsonUtilities; here it only turns the stored user JSON into a
     * CurrentUser.
     */
    private final Gson gson = GsonUtilities.getInstance();

    public PersonalCardDialog(Context context) {
        super(context);
    }

    public Dialog displayMessage(final Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.layout_dialog_personal_card);

        BaseTextView fullname = (BaseTextView) dialog.findViewById(R.id.personal_card_fullname);
        BaseTextView title = (BaseTextView) dialog.findViewById(R.id.personal_card_title);
        BaseTextView dealer = (BaseTextView) dialog.findViewById(R.id.personal_card_dealer);
        BaseTextView phone = (BaseTextView) dialog.findViewById(R.id.personal_card_phone);
        BaseTextView auth = (BaseTextView) dialog.findViewById(R.id.personal_card_auth_phone);
        BaseTextView mail = (BaseTextView) dialog.findViewById(R.id.personal_card_mail);

        LinearLayout sendSMS = (LinearLayout) dialog.findViewById(R.id.personal_card_send_sms);
        LinearLayout sendWhatsapp = (LinearLayout) dialog.findViewById(R.id.personal_card_send_whatsapp);
        LinearLayout sendMail = (LinearLayout) dialog.findViewById(R.id.personal_card_send_mail);


        // Requires a stored user whose title is non-null, otherwise the title replacement below
        // throws a NullPointerException.
        String userStringJson = ApplicationContext.getInstance(context).getUser();
        CurrentUser currentUser = gson.fromJson(userStringJson, CurrentUser.class);
        // Each "&" becomes "ve " with a trailing space, so "A&B" shows as "Ave B". The title is
        // changed before the labels and the share text are built, so both use the replaced form.
        currentUser.setTitle(currentUser.getTitle().replace("&","ve "));

        fullname.setText(currentUser.getName() + " " + currentUser.getSurname());
        title.setText(currentUser.getTitle());
        dealer.setText(currentUser.getWorkPlace());
        auth.setText(currentUser.getAuthenticationPhoneNumber());
        phone.setText(currentUser.getInternalPhoneNumber());
        mail.setText(currentUser.geteMail());

        // Six lines in label order: name and surname, title, workplace, authentication phone,
        // internal phone, e-mail.
        final String personalCard =  currentUser.getName() + " " + currentUser.getSurname() + "\n"
                + currentUser.getTitle() + "\n"
                + currentUser.getWorkPlace() + "\n"
                + currentUser.getAuthenticationPhoneNumber() + "\n"
                + currentUser.getInternalPhoneNumber() + "\n"
                + currentUser.geteMail();

        // The listeners capture personalCard and context, so the shared text is fixed when the
        // popup is built, not when a button is tapped.
        sendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                // An "sms:" URI with no number leaves the recipient to the user; the messaging app
                // takes the prefilled body from the "sms_body" extra.
                sendIntent.setData(Uri.parse("sms:"));
                sendIntent.putExtra("sms_body", personalCard);
                context.startActivity(sendIntent);

            }
        });

        sendWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageManager pm = context.getPackageManager();
                try {

                    Intent waIntent = new Intent(Intent.ACTION_SEND);
                    waIntent.setType("text/plain");

                    // Throws NameNotFoundException when WhatsApp is not installed
                    pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);

                    // Limits the intent to WhatsApp, so the chooser offers only its share targets.
                    waIntent.setPackage("com.whatsapp");

                    waIntent.putExtra(Intent.EXTRA_TEXT, personalCard);
                    context.startActivity(Intent.createChooser(waIntent, "Share with"));
                } catch (PackageManager.NameNotFoundException e) {
                    // Reached when the package lookup fails; nothing is started and a short toast
                    // is shown instead.
                    Toast.makeText(context, "WhatsApp not Installed", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        sendMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No recipient is set, so the mail app opens with only the subject and the card
                // text filled in.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_SUBJECT, "Volkswage Ticari Araç");
                i.putExtra(Intent.EXTRA_TEXT  , personalCard);
                // The message/rfc822 type steers the chooser toward e-mail apps.
                i.setType("message/rfc822");
                context.startActivity(Intent.createChooser(i, "Email göndermek için istediğiniz uygulamayı seçin"));
            }
        });

        dialog.show();

        return dialog;
    }
}
