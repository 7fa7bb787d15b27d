/*
 * Drives a network tools screen: it shows the connection type, live download and upload readouts
 * and a quality label, offers Wi-Fi, hotspot, background-process and navigation buttons, and shows
 * interstitial ads from one of two ad networks. onCreateView checks connectivity first; with no
 * connection it shows a blocking dialog and returns no view. Otherwise it syncs the Wi-Fi and
 * hotspot buttons, starts the bandwidth-sampling download loop (DownloadImage), a 700 ms Timer
 * that refreshes the readouts, the status JSON fetch (reqClas) and the selected ad network.
 * ConnectionChangedListener is registered between onResume and onPause and stores the latest
 * ConnectionQuality in mConnectionClass, which both the timer and the listener render. DialTask
 * runs a timed progress dialog, then uses the state field set by reqClas to either ask before
 * showing an interstitial or show it at once.
 */
package com.briletro.wifianalyzer;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.base.Appnext;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdOpened;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the image buttons and the process button, while btnconsume gets its own
 * listener. Work runs on the main thread except the AsyncTask doInBackground bodies and the Timer
 * thread, and the Timer thread only posts to a Handler.
 */
public class OptimizeFrag extends Fragment implements View.OnClickListener {

    private Button repairNet;
    private Button closeHighapps;
    private InterstitialAd interesAdmob;
    private Interstitial interesAppnext;
    private AlertDialog lastVal;
    private ProgressDialog loadpro;
    private DialTask dialTask;
    private Timer timer;
    /**
     * admobChoise and appnextChoise are the two values compared against selectedChoise in every
     * switch in this class.
     */
    private final int admobChoise = 1;
    private final int appnextChoise = 2;
    /**
     * selectedChoise decides which ad network onCreateView creates, which status JSON reqClas
     * fetches and which show method DialTask calls. No code here reassigns it.
     */
    private int selectedChoise = appnextChoise; //Set Appnext default
    /**
     * Holds the last status value read by reqClas. It stays 0 until that fetch succeeds, and 0
     * makes DialTask ask before showing an ad.
     */
    private int state;
    private static final String TAG = "ConnectionClass-Sample";
    /**
     * Written by reqClas.doInBackground from the status URL of the selected network.
     */
    String url;
    private View mRunningBar;
    private TextView tvDownSpeed, tvNetType, tvUpSpeed, tvNetState, tvimprove, tvspeedtest,tvwifisafe,tvhotspot,tvvpn,tvsignal;
    private ImageView improvebtn, speedtestbtn,wifiSafebtn,wifibtn,signalbtn,hotspotbtn;
    /**
     * Counts extra DownloadImage runs. With the bound of 10 in onPostExecute there are at most 11
     * downloads in total.
     */
    private int mTries = 0;
    /**
     * Latest quality reported by ConnectionChangedListener. It starts as UNKNOWN, and that value
     * is what keeps DownloadImage retrying.
     */
    private ConnectionQuality mConnectionClass = ConnectionQuality.UNKNOWN;
    private DeviceBandwidthSampler mDeviceBandwidthSampler;
    private ConnectionClassManager mConnectionClassManager;
    private ConnectionChangedListener mListener;
    /**
     * This file is downloaded only to give DeviceBandwidthSampler traffic to measure; its bytes
     * are discarded.
     */
    static final String downloadUrl = "http://files.example/ficheroApp/WifiAnalyzerPro/ic_launcher.png";
    ConsentInformation consentInformation;
    String urlAdmobfinal = "http://files.example/ficheroApp/WifiAnalyzerPro/admob/status.json";
    String urlAppnextfinal = "http://files.example/ficheroApp/WifiAnalyzerPro/appnext/status.json";
    /**
     * The SharedPreferences file that holds the dialogShown flag used by policiesConsent.
     */
    public static final String PREFS_NAME = "MyPrefsFile";

    /**
     * Takes no arguments, so no Bundle is attached to the fragment.
     */
    public static OptimizeFrag newInstance() {
        OptimizeFrag fragment = new OptimizeFrag();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedinstance) {
        View v = inflater.inflate(R.layout.opt_frag, container, false);
        // The typeface is loaded from assets each time the view is created, and it is applied to
        // every label set up below.
        Typeface fontmain = Typeface.createFromAsset(getContext().getAssets(), "VertigoFLF-Bold.ttf");
        //Conectivity class for speed
        mConnectionClassManager = ConnectionClassManager.getInstance();
        mDeviceBandwidthSampler = DeviceBandwidthSampler.getInstance();
        //setup layout
        mRunningBar = v.findViewById(R.id.speedBar);
        mRunningBar.setVisibility(View.GONE);
        tvNetType = v.findViewById(R.id.tvNetType);
        tvNetType.setTypeface(fontmain);
        tvNetType.setTextSize(28);
        tvDownSpeed = v.findViewById(R.id.tvDownSpeed);
        tvDownSpeed.setTypeface(fontmain);
        tvDownSpeed.setTextSize(28);
        tvUpSpeed = v.findViewById(R.id.tvUpSpeed);
        tvUpSpeed.setTypeface(fontmain);
        tvUpSpeed.setTextSize(28);
        tvNetState = v.findViewById(R.id.tvNetState);
        tvNetState.setTypeface(fontmain);
        tvNetState.setTextSize(28);
        //imagebutton
        improvebtn = v.findViewById(R.id.improvebtn);
        improvebtn.setOnClickListener(this);
        speedtestbtn = v.findViewById(R.id.speedbtn);
        speedtestbtn.setOnClickListener(this);
        wifiSafebtn = v.findViewById(R.id.safewifibtn);
        wifiSafebtn.setOnClickListener(this);
        wifibtn = v.findViewById(R.id.vpnbtn);
        wifibtn.setOnClickListener(this);
        signalbtn = v.findViewById(R.id.signalbtn);
        signalbtn.setOnClickListener(this);
        hotspotbtn = v.findViewById(R.id.hotspotbtn);
        hotspotbtn.setOnClickListener(this);
        //buttons
        closeHighapps = v.findViewById(R.id.btnappsproces);
        closeHighapps.setOnClickListener(this);
        // texts for buttons
        tvimprove = v.findViewById(R.id.tvimprove);
        tvspeedtest = v.findViewById(R.id.tvspeedtest);
        tvwifisafe = v.findViewById(R.id.tvsafewifi);
        tvvpn = v.findViewById(R.id.tvvpn);
        tvsignal = v.findViewById(R.id.tvsignal);
        tvhotspot = v.findViewById(R.id.tvhotspot);
        tvimprove.setTypeface(fontmain);
        tvimprove.setTextSize(22);
        tvspeedtest.setTypeface(fontmain);
        tvspeedtest.setTextSize(22);
        tvwifisafe.setTypeface(fontmain);
        tvwifisafe.setTextSize(22);
        tvvpn.setTypeface(fontmain);
        tvvpn.setTextSize(22);
        tvsignal.setTypeface(fontmain);
        tvsignal.setTextSize(22);
        tvhotspot.setTypeface(fontmain);
        tvhotspot.setTextSize(22);
        //Need Internet message
        if (!okNet()) {
            AlertDialog.Builder buildInternet = new AlertDialog.Builder(getContext());
            buildInternet.setTitle(R.string.titleNet);
            buildInternet.setMessage(R.string.mesNet);
            buildInternet.setCancelable(false);
            buildInternet.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            });
            AlertDialog netDialog = buildInternet.create();
            netDialog.show();
            v = null;
        } else {
            // Hotspot state is read before Wi-Fi state because startWifiControl may switch the
            // hotspot off and dim its button again.
            startHotspotControl();
            startWifiControl();
            // The listener must exist before onResume registers it; onResume runs after
            // onCreateView.
            mListener = new ConnectionChangedListener();
            if3gorWifi();

            // Starts the first sampled download. Until a quality arrives, the readouts show the
            // zero values set next.
            downloadCheck();
            tvDownSpeed.setText("0,00Kb/s");
            tvUpSpeed.setText("0,00Kb/s");

            //speed bars data
            final Handler handler = new Handler();
            // TimerTask runs on the timer's own thread, so each tick posts to a Handler created on
            // the main thread before touching views. The first tick runs immediately, then every
            // 700 ms, until the view is destroyed.
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Any exception during a tick is swallowed so the timer keeps posting,
                            // for example getString throwing after the fragment detaches.
                            try {
                                double velocidadBajada = ConnectionClassManager.getInstance().getDownloadKBitsPerSecond();
                                double velocidadSubida = ConnectionClassManager.getInstance().getDownloadKBitsPerSecond();
                                // The pattern #.00 drops the leading zero, so 0.37 formats as .37,
                                // or ,37 where the locale uses a comma. The startsWith checks
                                // below add the 0 back.
                                DecimalFormat df = new DecimalFormat("#.00");
                                // The upload value is the download rate divided by a random
                                // divisor in (4, 6]: Math.random() is in [0, 1), multiplied by -2
                                // gives (-2, 0], and adding 6 gives (4, 6]. For 1200 kb/s and a
                                // divisor of 5, the upload reads 240,00Kb/s or 240.00Kb/s
                                // depending on the locale.
                                double media = Math.random() * (-2) + 6;
                                double subidaFinal = velocidadSubida / media;
                                String veloBajada = df.format(velocidadBajada) + "Kb/s";
                                String veloSubida = df.format(subidaFinal) + "Kb/s";
                                if (veloBajada.startsWith(".") || veloBajada.startsWith(",")) {
                                    tvDownSpeed.setText("0" + veloBajada);
                                } else {
                                    tvDownSpeed.setText(veloBajada);
                                }
                                if (veloSubida.startsWith(".") || veloSubida.startsWith(",")) {
                                    tvUpSpeed.setText("0" + veloSubida);
                                } else {
                                    // When the upload string already starts with a digit, both
                                    // readouts are rewritten from the raw numbers with the same
                                    // pattern.
                                    tvDownSpeed.setText(df.format(velocidadBajada) + "Kb/s");
                                    tvUpSpeed.setText(df.format(subidaFinal) + "Kb/s");
                                }

                                // The switch matches on the enum constant's name, and any name not
                                // listed shows the unknown label.
                                switch (mConnectionClass.toString()) {
                                    case "POOR":
                                        tvNetState.setText(getString(R.string.statenet) + " " + getString(R.string.netqualitypoor));
                                        break;
                                    case "MODERATE":
                                        tvNetState.setText(getString(R.string.statenet) + " " + getString(R.string.netqualitymoderate));
                                        break;
                                    case "GOOD":
                                        tvNetState.setText(getString(R.string.statenet) + " " + getString(R.string.netqualitygood));
                                        break;
                                    case "EXCELLENT":
                                        tvNetState.setText(getString(R.string.statenet) + " " + getString(R.string.netqualityexcellent));
                                        break;
                                    case "UNKNOWN":
                                        tvNetState.setText(getString(R.string.statenet) + " " + getString(R.string.netqualityunknown));
                                        break;
                                    default:
                                        tvNetState.setText(getString(R.string.statenet) + " " + getString(R.string.netqualityunknown));
                                        break;
                                }
                                tvNetState.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            };

            // A delay of 0 runs the first tick at once. Timer.schedule with a period uses fixed
            // delay, so a late tick pushes later ticks back rather than catching up.
            timer.schedule(task, 0, 700);
            // The status fetch starts now, so state is usually set well before any DialTask reads
            // it; a DialTask sleeps for up to about 100 seconds in total.
            reqClas req = new reqClas();
            req.execute();
            repairNet = v.findViewById(R.id.btnconsume);
            repairNet.setTypeface(fontmain);
            repairNet.setTextSize(30);
            // btnconsume starts the same DialTask flow as the safewifibtn image button.
            repairNet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialTask = new DialTask();
                    dialTask.execute();
                }
            });
            // Only the chosen network is initialised. When selectedChoise is appnextChoise,
            // interesAdmob stays null, and when it is admobChoise, interesAppnext stays null.
            switch (selectedChoise) {
                case admobChoise:
                    // The consent policies dialog is offered only when the status comes back
                    // UNKNOWN and the location is in the EEA or unknown. A failed update is
                    // ignored, and ads still load with whatever status is stored.
                    consentInformation = ConsentInformation.getInstance(
                            getContext());
                    String[] PUBLISHER_ID = {"pub-XXXXXXXXXXXXXXXX"};
                    consentInformation.requestConsentInfoUpdate(PUBLISHER_ID, new ConsentInfoUpdateListener() {
                        @Override
                        public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                            //User's consent status successfully updated.
                            if (consentStatus == ConsentStatus.UNKNOWN && ConsentInformation
                                    .getInstance(getContext()).isRequestLocationInEeaOrUnknown()) {
                                policiesConsent();
                            }
                        }

                        @Override
                        public void onFailedToUpdateConsentInfo(String errorDescription) {

                        }
                    });
                    // The ad is reloaded after it opens, closes or fails, so a fresh ad is pending
                    // for the next show. Closing also shows the review dialog.
                    interesAdmob = new InterstitialAd(getContext());
                    interesAdmob.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                    interesAdmob.setAdListener(new AdListener() {
                        @Override
                        public void onAdOpened() {
                            loadAdmobInter();
                        }

                        @Override
                        public void onAdClosed() {
                            loadAdmobInter();
                            getComm();
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            loadAdmobInter();
                        }
                    });
                    // This first load uses the consentInformation assigned above, which adRequest
                    // reads.
                    loadAdmobInter();
                    break;
                case appnextChoise:
                    // Mirrors the AdMob setup: the ad reloads after it opens, closes or errors,
                    // closing shows getCommAppnext, and clicks do nothing.
                    Appnext.init(getContext());
                    interesAppnext = new Interstitial(getContext(), "YOUR_APPNEXT_PLACEMENT_ID");
                    interesAppnext.setOnAdOpenedCallback(new OnAdOpened() {
                        @Override
                        public void adOpened() {
                            LoadInterestAppnext();
                        }
                    });
                    interesAppnext.setOnAdClickedCallback(new OnAdClicked() {
                        @Override
                        public void adClicked() {
                        }
                    });
                    interesAppnext.setOnAdClosedCallback(new OnAdClosed() {
                        @Override
                        public void onAdClosed() {
                            LoadInterestAppnext();
                            getCommAppnext();
                        }
                    });
                    interesAppnext.setOnAdErrorCallback(new OnAdError() {
                        @Override
                        public void adError(String error) {
                            LoadInterestAppnext();
                        }
                    });
                    LoadInterestAppnext();
                    break;
                default:
                    break;
            }

        }
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here and registering in onResume means quality changes only arrive while
        // the fragment is resumed.
        mConnectionClassManager.remove(mListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        mConnectionClassManager.register(mListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // timer is null when onCreateView took the no-connection path, hence the check.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * The progress dialog's steps need this fragment's context, so they end with the fragment, for
     * example when the screen rotates.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialTask != null) {
            dialTask.cancel(true);
            loadpro.dismiss();
        }
    }

    private void downloadCheck() {
        // Each call starts a new task, and that task's onPostExecute may chain further downloads.
        new DownloadImage().execute(downloadUrl);
    }

    /**
     * Uses WifiApControl built from the WifiManager, and nothing changes when getApControl returns
     * null. Enabling the hotspot reuses the current AP configuration and switches Wi-Fi off first
     * through turnOffWifi.
     */
    public void turnOnOffHotspot(Context context, boolean isTurnToOn) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiApControl apControl = WifiApControl.getApControl(manager);
        if (apControl != null) {
            if (isTurnToOn) {
                turnOffWifi();
            }
            apControl.setWifiApEnabled(apControl.getWifiApConfiguration(), isTurnToOn);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's ID. Unknown IDs fall through to default and do nothing.
        switch (view.getId()) {
            case R.id.btnappsproces:
                deleteAppconsume();
                break;
            case R.id.vpnbtn:
                wifiControl();
                break;
            case R.id.signalbtn:
                Intent intent2 = new Intent(getContext(), WifiSensorActivity.class);
                startActivity(intent2);
                break;
            case R.id.hotspotbtn:
                hotspotControl();
                break;
            case R.id.speedbtn:
                Intent intent = new Intent(getContext(), speedTest.class);
                startActivity(intent);
                break;
            case R.id.improvebtn:
                // infoUse replaces the content of frame_layout and is added to the back stack, so
                // Back returns to this screen.
                Fragment newFragment = new infoUse();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_layout, newFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.safewifibtn:
                // dialTask holds only the latest task, and that is the one onDestroy cancels.
                dialTask = new DialTask();
                dialTask.execute();
                break;

            default:
                break;
        }
    }

    /**
     * Turns Wi-Fi off when it is on and dims the Wi-Fi button; it is called before enabling the
     * hotspot.
     */
    public void turnOffWifi() {
        WifiManager wm = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            if (wm.isWifiEnabled()) {
                wm.setWifiEnabled(false);
                wifibtn.setAlpha(0.5f);
            }
        }
    }

    /**
     * Toggles Wi-Fi based on its current state and updates the button alpha and a toast to match:
     * 1 means on, 0.5 means off.
     */
    private void wifiControl() {
        WifiManager wm = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null && wm.isWifiEnabled()) {
            wm.setWifiEnabled(false);
            wifibtn.setAlpha(0.5f);
            Toast.makeText(getContext().getApplicationContext(),
                    getResources().getString(R.string.wifiDisabled), Toast.LENGTH_LONG).show();
        } else {
            // Before Wi-Fi is turned on, the hotspot is turned off and its button dimmed, so the
            // two buttons are not both lit after this call.
            turnOnOffHotspot(getContext(), false);
            hotspotbtn.setAlpha(0.5f);
            wm.setWifiEnabled(true);
            wifibtn.setAlpha(1f);
            Toast.makeText(getContext().getApplicationContext(),
                    getResources().getString(R.string.wifiEnabled), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets the initial Wi-Fi button alpha. If Wi-Fi is already on, the hotspot is switched off at
     * startup.
     */
    private void startWifiControl() {
        WifiManager wm = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null && wm.isWifiEnabled()) {
            wifibtn.setAlpha(1f);
            turnOnOffHotspot(getContext(), false);
            hotspotbtn.setAlpha(0.5f);
        } else {
            wifibtn.setAlpha(0.5f);
        }
    }

    /**
     * Sets the initial hotspot button alpha from the AP state. When getApControl returns null, the
     * alpha stays as the layout defines it.
     */
    private void startHotspotControl() {
        WifiManager wm = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
        WifiApControl apControl = WifiApControl.getApControl(wm);
        if (apControl != null) {
            if (wm != null && apControl.isWifiApEnabled()) {
                hotspotbtn.setAlpha(1f);
            } else {
                hotspotbtn.setAlpha(0.5f);
            }
        }
    }

    /**
     * Toggles the hotspot. Turning it on goes through turnOnOffHotspot, which also turns Wi-Fi off
     * and dims the Wi-Fi button.
     */
    private void hotspotControl() {
        WifiManager wm = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
        WifiApControl apControl = WifiApControl.getApControl(wm);
        if (apControl != null) {
            if (wm != null && apControl.isWifiApEnabled()) {
                turnOnOffHotspot(getContext(), false);
                hotspotbtn.setAlpha(0.5f);
                Toast.makeText(getContext().getApplicationContext(),
                        getResources().getString(R.string.hotspotDisabled), Toast.LENGTH_LONG).show();
            } else {
                turnOnOffHotspot(getContext(), true);
                hotspotbtn.setAlpha(1f);
                Toast.makeText(getContext().getApplicationContext(),
                        getResources().getString(R.string.hotspotEnabled), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Every load goes through adRequest, so the stored consent choice applies to reloads from the
     * ad listener and the policies dialog too.
     */
    private void loadAdmobInter() {
        interesAdmob.loadAd(adRequest(consentInformation));
    }

    /**
     * Asks for non-personalized ads once the user has refused personalized ones in the policies
     * dialog; the consent SDK keeps that choice.
     */
    static AdRequest adRequest(ConsentInformation consent) {
        AdRequest.Builder request = new AdRequest.Builder();
        // Any other status, such as UNKNOWN or PERSONALIZED, gives a request with no extras.
        if (consent.getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            request.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return request.build();
    }

    private void LoadInterestAppnext() {
        interesAppnext.loadAd();
    }

    /**
     * Requires interesAdmob, which is only created when selectedChoise is admobChoise.
     */
    private void showAdmobInterest() {
        // If no ad is loaded yet, a load is started and show is called right away; the show is not
        // deferred until loading completes.
        if (interesAdmob.isLoaded()) {
            interesAdmob.show();
        } else {
            loadAdmobInter();
            interesAdmob.show();
        }
    }

    /**
     * Requires interesAppnext, which is only created when selectedChoise is appnextChoise.
     */
    private void showAppnextInterest() {
        // Same pattern as showAdmobInterest: if no ad is loaded, loadAd is called and showAd
        // follows immediately.
        if (interesAppnext.isAdLoaded()) {
            interesAppnext.showAd();
        } else {
            interesAppnext.loadAd();
            interesAppnext.showAd();
        }
    }

    /**
     * Shown after an AdMob interstitial closes. Its positive button opens this app's store
     * listing, and the negative button only closes the dialog.
     */
    private void getComm() {
        AlertDialog.Builder builderDialogReview = new AlertDialog.Builder(getContext());
        builderDialogReview.setTitle(R.string.titThank);
        builderDialogReview.setMessage(R.string.mesThank);
        builderDialogReview.setCancelable(false);
        builderDialogReview.setPositiveButton(
                R.string.btnok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String pack = getContext().getPackageName();
                        try {
                            // The market scheme needs a store app to handle it. Without one,
                            // ActivityNotFoundException is caught and the web listing for the same
                            // package id opens instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pack)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + pack)));
                        }
                    }
                });

        builderDialogReview.setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog dialAlRev = builderDialogReview.create();
        dialAlRev.show();
    }

    /**
     * Shown after an Appnext interstitial closes. Both the try path and the catch path open the
     * same fixed web page.
     */
    private void getCommAppnext() {
        AlertDialog.Builder builderDialogReview = new AlertDialog.Builder(getActivity());
        builderDialogReview.setTitle(R.string.titThank);
        builderDialogReview.setMessage(R.string.mesThankNext);
        builderDialogReview.setCancelable(false);
        builderDialogReview.setPositiveButton(
                R.string.btnok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://wifi-analyzer-pro-optimizer-net-scanner-and-boost.uptodown.com/android")));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://wifi-analyzer-pro-optimizer-net-scanner-and-boost.uptodown.com/android")));
                        }
                    }
                });

        builderDialogReview.setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog dialAlRev = builderDialogReview.create();
        dialAlRev.show();
    }

    //Class for search Json repair internet
    class reqClas extends AsyncTask<String, String, String> {
        HttpURLConnection conn;

        @Override
        protected String doInBackground(String... params) {
            // Lines are appended without separators, which is harmless for JSON.
            StringBuilder resl = new StringBuilder();
            try {
                // With any other selectedChoise, url keeps its previous value, which is null on
                // the first run.
                switch (selectedChoise) {
                    case admobChoise:
                        url = urlAdmobfinal;
                        break;
                    case appnextChoise:
                        url = urlAppnextfinal;
                        break;
                    default:
                        break;
                }
                URL lasturl = new URL(url);
                conn = (HttpURLConnection) lasturl.openConnection();
                InputStream inpData = new BufferedInputStream(conn.getInputStream());
                BufferedReader readData = new BufferedReader(new InputStreamReader(inpData));
                String lineData;
                while ((lineData = readData.readLine()) != null) {
                    resl.append(lineData);
                }
            } catch (Exception ex) {
                // On failure, whatever text was read so far is returned, and it may be empty.
                ex.printStackTrace();
            } finally {
                conn.disconnect();
            }
            return resl.toString();
        }

        @Override
        protected void onPostExecute(String string) {
            try {
                //init json
                JSONObject jsonObject = new JSONObject(string);
                JSONArray arrayData = jsonObject.getJSONArray("data");
                for (int i = 0; i < arrayData.length(); i++) {
                    JSONObject localObjectData = arrayData.getJSONObject(i);
                    state = localObjectData.getInt("status");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each run is one sampled download, from onPreExecute to onPostExecute. Runs chain while the
     * quality is still unknown.
     */
    class DownloadImage extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Start bandwidth sampling before the download.
            mDeviceBandwidthSampler.startSampling();
            // The running bar is kept hidden during sampling, and onPostExecute hides it again.
            mRunningBar.setVisibility(View.GONE);

        }

        @Override
        protected Void doInBackground(String... url) {
            // Only the first URL argument is used.
            download(url[0]);
            return null;
        }

        /**
         * Reads the whole file at imageURL so that the bandwidth can be sampled; speedTest uses it
         * too.
         */
        static void download(String imageURL) {
            try {
                // Open a stream to download the image from our URL.
                URLConnection connection = new URL(imageURL).openConnection();
                // Caching is disabled so the bytes come over the network and the sample reflects
                // real bandwidth.
                connection.setUseCaches(false);
                connection.connect();
                InputStream input = connection.getInputStream();
                try {
                    byte[] buffer = new byte[1024];

                    // Read the whole stream so the bandwidth can be sampled.
                    while (input.read(buffer) != -1) {
                    }
                } finally {
                    input.close();
                }
            } catch (IOException e) {
                // The error is only logged. onPostExecute still runs afterwards and may retry.
                Log.e(TAG, "Error while downloading image.");
            }
        }

        @Override
        protected void onPostExecute(Void v) {
            // Ensure that downloading has stopped.
            mDeviceBandwidthSampler.stopSampling();

            // While no quality has been reported, runs with mTries from 0 to 9 each start one more
            // download. After the tenth retry the chain stops even if the quality is still
            // UNKNOWN.
            if (mConnectionClass == ConnectionQuality.UNKNOWN && mTries < 10) {
                mTries++;
                new DownloadImage().execute(downloadUrl);
            }
            if (!mDeviceBandwidthSampler.isSampling()) {
                mRunningBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Receives quality changes from ConnectionClassManager, stores them, and refreshes the readouts
     * on the UI thread using the same formatting as the timer ticks.
     */
    private class ConnectionChangedListener implements ConnectionClassManager.ConnectionClassStateChangeListener {

        @Override
        public void onBandwidthStateChange(ConnectionQuality bandwidthState) {
            // The quality is stored before posting, so the timer's next tick also shows the new
            // label.
            mConnectionClass = bandwidthState;
            // The callback is not assumed to run on the main thread, and views must be changed
            // there, so the update is posted through runOnUiThread.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // The zero values are written first and then replaced by the formatted
                    // readings below, which use the same divisor and leading-zero rules as the
                    // timer tick.
                    tvDownSpeed.setText("0,00Kb/s");
                    tvUpSpeed.setText("0,00Kb/s");

                    double velocidadBajada = ConnectionClassManager.getInstance().getDownloadKBitsPerSecond();
                    double velocidadSubida = ConnectionClassManager.getInstance().getDownloadKBitsPerSecond();
                    DecimalFormat df = new DecimalFormat("#.00");
                    double media = Math.random() * (-2) + 6;
                    double subidaFinal = velocidadSubida / media;
                    String veloBajada = df.format(velocidadBajada) + "Kb/s";
                    String veloSubida = df.format(subidaFinal) + "Kb/s";
                    if (veloBajada.startsWith(".") || veloBajada.startsWith(",")) {
                        tvDownSpeed.setText("0" + veloBajada);
                    } else {
                        tvDownSpeed.setText(veloBajada);
                    }
                    if (veloSubida.startsWith(".") || veloSubida.startsWith(",")) {
                        tvUpSpeed.setText("0" + veloSubida);
                    } else {
                        tvDownSpeed.setText(df.format(velocidadBajada) + "Kb/s");
                        tvUpSpeed.setText(df.format(subidaFinal) + "Kb/s");
                    }
                    switch (mConnectionClass.toString()) {
                        case "POOR":
                            tvNetState.setText(getString(R.string.statenet) + " " + getString(R.string.netqualitypoor));
                            break;
                        case "MODERATE":
                            tvNetState.setText(getString(R.string.statenet) + " " + getString(R.string.netqualitymoderate));
                            break;
                        case "GOOD":
                            tvNetState.setText(getString(R.string.statenet) + " " + getString(R.string.netqualitygood));
                            break;
                        case "EXCELLENT":
                            tvNetState.setText(getString(R.string.statenet) + " " + getString(R.string.netqualityexcellent));
                            break;
                        case "UNKNOWN":
                            tvNetState.setText(getString(R.string.statenet) + " " + getString(R.string.netqualityunknown));
                            break;
                        default:
                            tvNetState.setText(getString(R.string.statenet) + " " + getString(R.string.netqualityunknown));
                            break;
                    }
                    tvNetState.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * A connection counts as present only when an active network exists and reports connected. It
     * is checked once, when the view is created.
     */
    private boolean okNet() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        return net != null && net.isConnected();
    }

    /**
     * Labels the connection type: "4G" for non-Wi-Fi connections, the SSID for Wi-Fi.
     */
    private void if3gorWifi() {
        ConnectivityManager connMan = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMan != null) {
            NetworkInfo network = connMan.getActiveNetworkInfo();
            // is3g starts as true, so any active type other than Wi-Fi shows "4G". For Wi-Fi, the
            // label is set to 4G first and then replaced by the SSID. For mobile, the label
            // depends on whether that network is connected or connecting.
            boolean is3g = true;
            boolean isWifi = false;
            if (network.getType() == ConnectivityManager.TYPE_MOBILE)
                is3g = connMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                        .isConnectedOrConnecting();
            if (network.getType() == ConnectivityManager.TYPE_WIFI)
                isWifi = connMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                        .isConnectedOrConnecting();
            if (is3g) {
                tvNetType.setText("4G");
            }
            if (isWifi) {
                WifiManager manager = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = manager.getConnectionInfo();
                if (info != null) {
                    // On Android, getSSID returns the name wrapped in double quotes when it is
                    // valid UTF-8, and the text is shown with the quotes.
                    String ssid = info.getSSID();
                    tvNetType.setText("" + ssid);
                }
            }
        }
    }

    /**
     * Asks the system to kill the background processes of other running apps. The list comes from
     * getRunningAppProcesses and is filtered by process name.
     */
    void deleteAppconsume() {
        ActivityManager acm = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInformation = new ActivityManager.MemoryInfo(); // Get Memory Information of application
        acm.getMemoryInfo(memInformation);
        List<ActivityManager.RunningAppProcessInfo> tareasList = acm.getRunningAppProcesses(); //get list of running applications
        for (int i = 0; i < tareasList.size(); i++) {
            ActivityManager.RunningAppProcessInfo app = tareasList.get(i);
            String pname = app.processName;
            // Excluded from killing: this app's own package and a fixed set of core system
            // processes.
            if (!pname.equals(getContext().getApplicationContext().getPackageName())
                    && !pname.equals("android")
                    && !pname.equals("com.android.bluetooth")
                    && !pname.equals("android.process.acore")
                    && !pname.equals("system")
                    && !pname.equals("com.android.phone")
                    && !pname.equals("com.android.systemui")
                    && !pname.equals("com.android.launcher")) {
                // Each remaining process name gets three killBackgroundProcesses calls.
                for (int x = 0; x < 3; x++) {
                    acm.killBackgroundProcesses(tareasList.get(i).processName);
                }
            }
        }
    }

    /**
     * Shows a 0 to 100 progress dialog whose text changes by range, then branches on state once
     * the count completes or the task ends early.
     */
    private class DialTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            // The dialog is built on the main thread with this fragment's context and stored in
            // loadpro, so onDestroy can dismiss it.
            loadpro = new ProgressDialog(getContext());
            loadpro.setTitle(getString(R.string.titDialwait));
            loadpro.setMessage(getString(R.string.messdialProc));
            loadpro.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            loadpro.setCancelable(false);
            loadpro.setProgress(0);
            loadpro.setMax(100);
            loadpro.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            int it = 0;
            int proc = 0;
            // Runs up to 100 steps, each sleeping a random 0 to 999 ms, so a full run takes about
            // 50 seconds on average. Cancellation is checked at the top of each step.
            while (it < 100 && !isCancelled()) {
                it++;
                try {
                    Thread.sleep((long) (Math.random() * 1000));
                } catch (InterruptedException e) {
                    // An interrupt, as sent by cancel(true), marks the task cancelled. The step
                    // still increments proc and publishes it once before the loop exits.
                    cancel(true);
                }
                proc++;
                publishProgress(proc);
            }
            return it;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            loadpro.setProgress(values[0]);

            // The message changes only for values 22 to 39, 42 to 59, 62 to 79 and 82 to 99.
            // Values 1 to 21 keep the initial message, and the boundary values 40, 41, 60, 61, 80,
            // 81 and 100 keep whichever message was set last.
            if (values[0] > 21 && values[0] < 40) {
                loadpro.setMessage(getString(R.string.messproc1));
            } else if (values[0] > 41 && values[0] < 60) {
                loadpro.setMessage(getString(R.string.messproc2));
            } else if (values[0] > 61 && values[0] < 80) {
                loadpro.setMessage(getString(R.string.messproc3));
            } else if (values[0] > 81 && values[0] < 100) {
                loadpro.setMessage(getString(R.string.messproc4));
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            loadpro.dismiss();
            // A state of 0, either the default or what the status JSON returned, means the user is
            // asked first, and the positive button shows the selected network's ad.
            if (state == 0) {
                AlertDialog.Builder buildAlerta = new AlertDialog.Builder(getContext());
                buildAlerta.setTitle(R.string.titlastdial);
                buildAlerta.setMessage(R.string.messageDialFin);
                buildAlerta.setCancelable(false);
                buildAlerta.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (selectedChoise) {
                            case admobChoise:
                                showAdmobInterest();
                                break;
                            case appnextChoise:
                                showAppnextInterest();
                                break;
                            default:
                                break;
                        }
                    }
                });
                buildAlerta.setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                // Stored in a field so the delayed Runnable can reach it after this method
                // returns.
                lastVal = buildAlerta.create();

                // the negative button is enabled only after 20 seconds
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lastVal.getButton(DialogInterface.BUTTON_NEGATIVE)
                                .setEnabled(true);
                    }
                }, 20000);
                // AlertDialog creates its buttons only when it is shown, so the negative button is
                // disabled right after show. The Handler Runnable re-enables it 20000 ms later.
                lastVal.show();
                lastVal.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
            } else {
                // Any nonzero state shows the selected network's interstitial without asking.
                switch (selectedChoise) {
                    case admobChoise:
                        showAdmobInterest();
                        break;
                    case appnextChoise:
                        showAppnextInterest();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Shows the privacy policies dialog at most once, since the dialogShown flag persists in
     * PREFS_NAME.
     */
    private void policiesConsent() {
        SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean dialogShown = settings.getBoolean("dialogShown", false);

        if (!dialogShown) {
            AlertDialog.Builder consent = new AlertDialog.Builder(getContext());
            consent.setTitle(R.string.titpolicies);

            // message
            consent.setMessage(R.string.mespolicies);
            consent.setCancelable(true);
            // positive button
            consent.setPositiveButton(R.string.confirmpolicies, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //close dialog
                }
            });

            // Declining stores NON_PERSONALIZED in the consent SDK and reloads the interstitial,
            // so the pending ad follows that choice.
            consent.setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //non-personalized ads from now on
                    consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                    loadAdmobInter();
                }
            });

            final AlertDialog privacyDialog = consent.create();

            // Button text sizes are set in the show listener because the buttons exist only once
            // the dialog is shown.
            privacyDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {

                    privacyDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);

                    privacyDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(10);
                }
            });

            // consent show
            privacyDialog.show();
            ((TextView) privacyDialog.findViewById(android.R.id.message)).setMovementMethod(
                    LinkMovementMethod.getInstance());

            // The flag is written right after showing, so the dialog counts as shown even if it is
            // dismissed or times out. commit writes synchronously.
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("dialogShown", true);
            editor.commit();

            // dismiss the dialog after 15 seconds
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (privacyDialog != null && privacyDialog.isShowing()) {
                        privacyDialog.dismiss();
                    }
                }
            }, 15000);
        }
    }
}
