/*
 * Builds the settings screen from a preference XML and wires each entry: screens for intro,
 * licenses and privacy policy, a share action, an email chooser for feedback, and two switches
 * that store their value through Utils and start or stop ReceiveClipboardService. The two switches
 * share that service: switching one off stops it only if the other is also off, and switching one
 * on starts it only when the service's static running flag says it is down. A BillingProcessor
 * created in onCreate checks owned purchases once it is initialized and can mark the user as VIP;
 * onDestroy releases it.
 */
package com.quarolio.savergram.fragments;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quarolio.savergram.R;
import com.quarolio.savergram.common.IntroActivity;
import com.quarolio.savergram.common.LicensesActivity;
import com.quarolio.savergram.common.MainActivity;
import com.quarolio.savergram.common.PrivacyPolicyActivity;
import com.quarolio.savergram.services.ReceiveClipboardService;
import com.quarolio.savergram.utils.Utils;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseState;
import com.anjlab.android.iab.v3.TransactionDetails;

public class SettingsFragment extends PreferenceFragment {
    private static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * Created at the end of onCreate, used by the billing preference and its own initialize
     * callback, and released in onDestroy.
     */
    BillingProcessor bp;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setting_preferences);

        // Each key must match one in setting_preferences, since findPreference returns null for a
        // key it does not find.
        findPreference("pref_key_app_intro").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), IntroActivity.class);
                startActivity(intent);
                // Returning true marks the click as handled.
                return true;
            }
        });

        findPreference("pref_key_share_to_friend").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Utils.shareAppToFriends(getActivity());
                return true;
            }
        });

        findPreference("pref_key_feedback").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String subject = "InstaSaver version 1.2.5";
                // ACTION_SEND with the message/rfc822 type, wrapped in a chooser, lets the user
                // pick an email app with recipient and subject filled in.
                Intent intent = new Intent(Intent.ACTION_SEND);
                String[] recipients = {"developer@mail.example"};
                intent.putExtra(Intent.EXTRA_EMAIL, recipients);
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.setType("message/rfc822");
                startActivity(Intent.createChooser(intent, "Choose Email:"));
                return true;
            }
        });

        findPreference("pref_key_license").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), LicensesActivity.class);
                getActivity().startActivity(intent);
                return true;
            }
        });

        findPreference("pref_key_privacy_policy").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), PrivacyPolicyActivity.class);
                getActivity().startActivity(intent);
                return true;
            }
        });

        SwitchPreference pref_auto_detect = (SwitchPreference) findPreference("pref_key_auto_detect_url");
        pref_auto_detect.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // The new value is stored first, so that the auto download switch's listener later
                // reads the current auto detect state.
                Utils.setAutoDetectSettingPreferences(getActivity(), (Boolean) newValue);

                // stop the service when auto detect is turned off,
                // unless auto download still needs it running
                if ((Boolean) newValue) {
                    // Starts the service only if its static running flag is false, so switching on
                    // twice does not start it twice.
                    if (!ReceiveClipboardService.isReceiveClipboardServiceRunning) {
                        Intent serviceIntent = new Intent(getActivity(), ReceiveClipboardService.class);
                        getActivity().startService(serviceIntent);
                    }
                } else {
                    // Example: turning auto detect off while auto download is on leaves the
                    // service running.
                    if (!Utils.isAutoDownload(getActivity())) {
                        Intent serviceIntent = new Intent(getActivity(), ReceiveClipboardService.class);
                        getActivity().stopService(serviceIntent);

                    }

                }
                // Returning true lets the switch keep the new value.
                return true;
            }
        });

        SwitchPreference pref_auto_download = (SwitchPreference) findPreference("pref_key_auto_download");
        pref_auto_download.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Utils.setAutoDownloadSettingPreferences(getActivity(), (Boolean) newValue);

                if ((Boolean) newValue) {
                    // The notification is created only when this switch starts the service; if
                    // auto detect already had it running, no notification is shown.
                    if (!ReceiveClipboardService.isReceiveClipboardServiceRunning) {
                        Intent serviceIntent = new Intent(getActivity(), ReceiveClipboardService.class);
                        getActivity().startService(serviceIntent);
                        // create NOTIFICATION
                        Utils.showNotificationWhenAutoDownload(getActivity());
                    }
                } else {
                    // Example: turning auto download off while auto detect is on keeps the service
                    // running.
                    if (!Utils.isAutoDetectURL(getActivity())) {
                        Intent serviceIntent = new Intent(getActivity(), ReceiveClipboardService.class);
                        getActivity().stopService(serviceIntent);
                    }
                    NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    // Notification id 1 is cancelled whenever auto download is switched off, even
                    // when the service keeps running.
                    notificationManager.cancel(1);
                }
                return true;
            }
        });

        // Three of the four callbacks are empty; only onBillingInitialized acts on the billing
        // state.
        bp = new BillingProcessor(getActivity(), MainActivity.getLicenseKey(), MainActivity.getMerchantId(), new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {

            }

            @Override
            public void onPurchaseHistoryRestored() {

            }

            @Override
            public void onBillingError(int errorCode, @Nullable Throwable error) {

            }

            @Override
            public void onBillingInitialized() {
                /*
                 * Called when BillingProcessor was initialized and it's ready to purchase
                 */
                bp.loadOwnedPurchasesFromGoogle();

                // VIP is set only when listing details and transaction details both exist and the
                // purchase state is PurchasedSuccessfully; otherwise the VIP flag is left as it
                // was.
                if (bp.getPurchaseListingDetails(MainActivity.getIAPProductID()) != null &&
                        bp.getPurchaseTransactionDetails(MainActivity.getIAPProductID()) != null
                        && bp.getPurchaseTransactionDetails(MainActivity.getIAPProductID()).purchaseInfo.purchaseData.purchaseState == PurchaseState.PurchasedSuccessfully) {
                    // Donated this app => Upgrade to VIP member
                    Utils.setVIPMember(true);
                }
            }
        });
        findPreference("pref_key_app_billing").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Starts the purchase flow; onProductPurchased is empty, so VIP is set only when
                // onBillingInitialized next runs.
                bp.purchase(getActivity(), MainActivity.getIAPProductID());

                return true;
            }
        });

    }


    @Override
    public void onDestroy() {
        // The processor is released before super.onDestroy, and only if onCreate got as far as
        // creating it.
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }
}
