/*
 * Shows the support screen: company name and icon, support phone and email, and the date the terms
 * and conditions were accepted. Members are injected in onCreateView, and the title bar manager is
 * taken from the hosting Main activity in onActivityCreated. onResume re-reads every value from
 * storage and then shows or hides each section. If no name, phone, email or acceptance date is
 * stored, a placeholder section replaces all support info. Tapping the phone, email or terms row
 * hands off to a calling app, a mail app or the terms activity.
 */
package net.quaritor.mobicontrol.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;

import java.io.File;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.supportinfo.SupportInfoSettingsStorage;
import net.quaritor.mobicontrol.tnc.TcActivity;
import net.quaritor.mobicontrol.tnc.TcStorage;
import net.quaritor.mobicontrol.util.DateTimeUtils;
import net.quaritor.mobicontrol.util.ImageUtils;

public class SupportFragment extends Fragment {
    /**
     * Passed as the size argument to ImageUtils.loadBitmap when the company icon is loaded.
     */
    private static final float ICON_SIZE = 220.0f;

    private TitleBarManager titleBarManager;
    private String telNo;
    private String companyName;
    private String companyIconPath;
    private String supportEmail;
    /**
     * The formatted acceptance date, or null when no decision is stored; null hides the terms
     * section.
     */
    private String tncAccepted;
    private String tncTitle;
    /**
     * The inflated root; every section lookup in onResume goes through it, so onCreateView must
     * have run first.
     */
    private View view;

    private boolean noSupportInfoShown;

    @Inject
    private SupportInfoSettingsStorage supportInfoSettingsStorage;

    @Inject
    private TcStorage tcStorage;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires the host activity to be Main, or the cast throws; the manager is used in
        // onResume to set the title.
        titleBarManager = ((Main) getActivity()).getTitleBarManager();
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inject the member variables
        BaseApplication.getInjector().injectMembers(this);

        // inflate the GUI
        view = inflater.inflate(R.layout.fragment_support, null);
        
        return view;        
    }

    private void populateSupportInfoFields() {
        companyName = supportInfoSettingsStorage.getCompanyName();
        telNo = supportInfoSettingsStorage.getSupportPhone();

        companyIconPath = supportInfoSettingsStorage.getCompanyIconPath();

        // A zero decision time means no decision is stored. tncAccepted and tncTitle are then
        // cleared.
        long decisionMillis = tcStorage.getDecisionTimeLong();
        if (decisionMillis != 0) {
            tncAccepted = DateTimeUtils.formatToUserSelectedDateFormat(decisionMillis,
                    getActivity());
            tncTitle = tcStorage.getHeading();
        } else {
            tncAccepted = null;
            tncTitle = null;
        }

        supportEmail = supportInfoSettingsStorage.getSupportEmail();

        // companyIconPath is not part of this test: with only an icon path stored, the placeholder
        // is shown and the icon is never loaded. tncTitle is left out because it is only set
        // together with tncAccepted.
        if (companyName == null && telNo == null && tncAccepted == null && supportEmail == null) {
            //we don't want to render images if there is no support info
            noSupportInfoShown = true;
        } else {
            noSupportInfoShown = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        View noSupportInfoImageAndTextView = view.findViewById(R.id.support_no_image_provided_section);
        View allSupportInfo = view.findViewById(R.id.all_support_info_section);

        // Values are re-read on every resume, so stored changes appear when the screen returns.
        populateSupportInfoFields();

        if (noSupportInfoShown) {
            //hide support info and show message and logo
            noSupportInfoImageAndTextView.setVisibility(View.VISIBLE);
            allSupportInfo.setVisibility(View.GONE);

        } else {
            //hide message and logo, show support info
            noSupportInfoImageAndTextView.setVisibility(View.GONE);
            allSupportInfo.setVisibility(View.VISIBLE);

            //company name and icon
            updateCompanyInformationUI();

            //tel number and email address
            updateSupportContactsUI();

            //TNC
            updateTncInformationUI();
        }

        // The title is set on every resume, including when the placeholder is shown.
        titleBarManager.setTitle(R.string.support_title);
    }

    private void updateTncInformationUI() {
        //tnc accepted
        if (tncAccepted == null) {
            view.findViewById(R.id.support_other_section).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.support_other_section).setVisibility(View.VISIBLE);
            TextView tncClickable = (TextView) view.findViewById(R.id.support_tnc_clickable);
            // The label is joined directly to the date, so any separating space must be part of
            // the string resource.
            tncClickable.setText(getString(R.string.tc_status_accepted) + tncAccepted);

            TextView tncTitleTV = (TextView) view.findViewById(R.id.support_tnc_title);
            tncTitleTV.setText(tncTitle);

            View tncRow = view.findViewById(R.id.support_tnc_row);
            // A new listener replaces the previous one on each resume.
            tncRow.setOnClickListener(new TncClickListener());
        }
    }

    private void updateSupportContactsUI() {
        // The details section shows if either contact exists, and each item inside is then hidden
        // or filled on its own; for example, a phone number alone shows the phone row and hides
        // the email row.
        if (telNo != null || supportEmail != null) {
            view.findViewById(R.id.support_details_section).setVisibility(View.VISIBLE);
            if (telNo == null) {
                View telSection = view.findViewById(R.id.support_phone_item);
                telSection.setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.support_phone_item).setVisibility(View.VISIBLE);
                TextView telNoTextView = (TextView) view.findViewById(R.id.support_telno_clickable);
                telNoTextView.setText(telNo);
                // The listener captures the number as it is at this resume, so a later change only
                // takes effect after another resume.
                telNoTextView.setOnClickListener(new TelNoClickListener(telNo));
            }

            if (supportEmail == null) {
                View emailSection = view.findViewById(R.id.support_email_item);
                emailSection.setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.support_email_item).setVisibility(View.VISIBLE);
                TextView emailTextView = (TextView) view.findViewById(R.id.support_email_clickable);
                emailTextView.setText(supportEmail);
                emailTextView.setOnClickListener(new EmailClickListener(supportEmail));
            }

        } else {
            View suppDetailsView = view.findViewById(R.id.support_details_section);
            suppDetailsView.setVisibility(View.GONE);
        }
    }

    private void updateCompanyInformationUI() {
        // With a null name the text view is not cleared and keeps whatever it showed before.
        if (companyName != null) {
            TextView companyNameTextView = (TextView) view.findViewById(R.id.support_company_name);
            companyNameTextView.setText(companyName);
        }

        if (companyIconPath != null) {
            ImageView companyIcon = (ImageView) view.findViewById(R.id.support_company_image);

            File imageFile = new File(companyIconPath);

            // A path that does not exist leaves the image unchanged; the view stays visible
            // through the check below.
            if (imageFile.exists()) {
                if (imageFile.isDirectory()) {
                    //it's a directory, we can't load a file out of it
                    return;
                }

                Bitmap bmp = ImageUtils.loadBitmap(companyIconPath, ICON_SIZE, getActivity());

                companyIcon.setImageBitmap(bmp);
            }
        }

        // The image view is hidden only when neither name nor icon path is stored; a name alone
        // keeps it visible even though no icon was loaded.
        if (companyIconPath == null && companyName == null) {
            ImageView companyIcon = (ImageView) view.findViewById(R.id.support_company_image);
            companyIcon.setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.support_company_image).setVisibility(View.VISIBLE);
        }
    }

    private void showToast(int stringResourceId) {
        Toast.makeText(getActivity().getApplicationContext(), stringResourceId, Toast.LENGTH_SHORT).show();
    }

    class TncClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(view.getContext(), TcActivity.class));
        }
    }

    class EmailClickListener implements View.OnClickListener {
        /**
         * Set as the MIME type of the send intent, which decides which apps are offered to handle
         * it.
         */
        private static final String MIME_TYPE = "plain/text";

        private final String emailAddr;

        EmailClickListener(String emailAddr) {
            this.emailAddr = emailAddr;
        }

        @Override
        public void onClick(View view) {
            try {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType(MIME_TYPE);
                // EXTRA_EMAIL takes an array of addresses, so the single address is wrapped in a
                // one-element array.
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailAddr});
                startActivity(emailIntent);
            } catch (ActivityNotFoundException e) {
                showToast(R.string.email_app_not_found);
            }
        }
    }

    class TelNoClickListener implements android.view.View.OnClickListener {
        private static final String TEL_URI_PREFIX = "tel:";

        private final String telNo;

        TelNoClickListener(String telNo) {
            this.telNo = telNo;
        }

        @Override
        public void onClick(View view) {
            try {
                String uri = TEL_URI_PREFIX + telNo;
                // ACTION_CALL with a "tel:" URI asks to place the call directly; for example, a
                // number "555" becomes "tel:555".
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(uri));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                showToast(R.string.phone_app_not_found);
            }
        }
    }

}
