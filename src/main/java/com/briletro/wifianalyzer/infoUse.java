package com.briletro.wifianalyzer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.base.Appnext;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdOpened;
import com.google.ads.consent.ConsentInformation;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class infoUse extends Fragment {
    private ImageView ivhandOk;
    private Interstitial interesAppnext;
    private InterstitialAd interesAdmob;
    private TextView tvDataUsage;
    private TextView tvNetIncrease;
    private ProgressDialog proDial;
    private DialAppsConsume dialAppsConsume;
    private ConsentInformation consentInformation;
    private Button enhancbtn;
    private AlertDialog lastResult;
    ListView lv;

    String url;
    private int state;

    private final int admobChoise = 1;
    private final int appnextChoise = 2;
    private int selectedChoise = appnextChoise;

    List<Double> useValues;

    String urlAdmobfinal = "http://appstatus.example/ficheroApp/WifiAnalyzerPro/admob/status.json";
    String urlAppnextfinal = "http://appstatus.example/ficheroApp/WifiAnalyzerPro/appnext/status.json";

    public static infoUse newInstance() {
        infoUse fragment = new infoUse();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedinstance) {
        View v = inflater.inflate(R.layout.infouse, container, false);

        Typeface fontapp = Typeface.createFromAsset(getContext().getAssets(), "VertigoFLF-Bold.ttf");

        ivhandOk = v.findViewById(R.id.ivhandOk);

        tvDataUsage = v.findViewById(R.id.tvDataUsage);
        tvDataUsage.setTypeface(fontapp);
        tvDataUsage.setTextSize(30f);

        tvNetIncrease = v.findViewById(R.id.tvNetIncrease);
        tvNetIncrease.setTypeface(fontapp);
        tvNetIncrease.setTextSize(27f);

        final List<String> appsList = new ArrayList<>();

        List<String> infoApp = new ArrayList<>();
        infoApp.add("com.spotify.music");
        infoApp.add("com.amazon.mShop.android.shopping");
        infoApp.add("com.tinder");
        infoApp.add("com.google.android.youtube");

        infoApp.add("com.facebook.katana");
        infoApp.add("com.snapchat.android");
        infoApp.add("com.instagram.android");
        infoApp.add("com.whatsapp");

        //menos consumo
        infoApp.add("com.android.chrome");
        infoApp.add("com.google.android.apps.maps");

        requestClass req = new requestClass();
        req.execute();

        List<Integer> imgList = new ArrayList<>();

        useValues = new ArrayList<>();

        switch (selectedChoise) {
            case admobChoise:

                consentInformation = ConsentInformation.getInstance(getContext());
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
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        loadAdmobInter();
                    }
                });

                loadAdmobInter();

                break;

            case appnextChoise:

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
                    }
                });

                interesAppnext.setOnAdErrorCallback(new OnAdError() {
                    @Override
                    public void adError(String s) {

                        LoadInterestAppnext();
                    }
                });

                LoadInterestAppnext();


                break;
        }


        for (int appIndex = 0; appIndex < infoApp.size(); appIndex++) {
            if (appInstall(infoApp.get(appIndex))) {

                switch (infoApp.get(appIndex)) {
                    case "com.spotify.music":

                        if (appsList.size() <= 5) {
                            appsList.add("Spotify Music");
                            imgList.add(R.drawable.seguridaddeinternet);
                            useValues.add((Math.random() * (-7.25) + 49.75));
                        }
                        break;

                    case "com.amazon.mShop.android.shopping":

                        if (appsList.size() <= 5) {
                            appsList.add("Amazon");
                            imgList.add(R.drawable.lanandwifibandwidth);
                            useValues.add((Math.random() * (34.85 - 41.43) + 41.43));
                        }

                        break;

                    case "com.tinder":

                        if (appsList.size() <= 5) {
                            appsList.add("Tinder");
                            imgList.add(R.drawable.scanrouterrange);
                            useValues.add((Math.random() * (28.12 - 34.62) + 34.62));
                        }

                        break;

                    case "com.google.android.youtube":

                        if (appsList.size() <= 5) {
                            appsList.add("Youtube");
                            imgList.add(R.drawable.detectarydiagnosticarproblemas);
                            useValues.add((Math.random() * (24.09 - 31.35) + 31.35));
                        }

                        break;

                    case "com.facebook.katana":

                        if (appsList.size() <= 5) {
                            appsList.add("Facebook");
                            imgList.add(R.drawable.netconsume);
                            useValues.add((Math.random() * (22.17 - 30.98) + 30.98));
                        }

                        break;

                    case "com.snapchat.android":

                        if (appsList.size() <= 5) {
                            appsList.add("Snapchat");
                            imgList.add(R.drawable.velocidaddered);
                            useValues.add((Math.random() * (-6.82) + 25.18));
                        }

                        break;

                    case "com.instagram.android":

                        if (appsList.size() <= 5) {
                            appsList.add("Instagram");
                            imgList.add(R.drawable.analizarconectividad);
                            useValues.add((Math.random() * (-5.50) + 21.23));
                        }

                        break;

                    case "com.whatsapp":

                        if (appsList.size() <= 5) {
                            appsList.add("WhatsApp");
                            imgList.add(R.drawable.mejorarconexiondered);
                            useValues.add((Math.random() * (-6.40) + 20.05));
                        }

                        break;

                    case "com.android.chrome":

                        if (appsList.size() <= 5) {
                            appsList.add("Google Chrome");
                            imgList.add(R.drawable.analizandoghzyrssi);
                            useValues.add((Math.random() * (12.11 - 18.66) + 18.66));
                        }

                        break;

                    case "com.google.android.apps.maps":
                        if (appsList.size() <= 5) {
                            appsList.add("Google Maps");
                            imgList.add(R.drawable.signalwificonnection);
                            useValues.add((Math.random() * (-3.25) + 15.26));
                        }

                        break;
                }
            }
        }


        if(appsList.isEmpty()){
            appsList.add(getString(R.string.enhanceresult));
        }

        double plusMB = 0;
        DecimalFormat format = new DecimalFormat("#.00");

        for (int valueIndex = 0; valueIndex < useValues.size(); valueIndex++) {
            plusMB += useValues.get(valueIndex);
        }

        if (plusMB <= 10) {
            tvNetIncrease.setText(R.string.enhanceresult);
        }

        if (plusMB > 10 && plusMB <= 20) {

            tvNetIncrease.setText(tvNetIncrease.getText() + " " + format.format(Math.random() * (-1) + 2) + "%");
        }

        if (plusMB > 20 && plusMB <= 30) {

            tvNetIncrease.setText(tvNetIncrease.getText() + " " + format.format(Math.random() * (-2) + 3) + "%");
        }

        if (plusMB > 30 && plusMB <= 40) {

            tvNetIncrease.setText(tvNetIncrease.getText() + " " + format.format(Math.random() * (-2) + 4) + "%");
        }

        if (plusMB > 40 && plusMB <= 50) {

            tvNetIncrease.setText(tvNetIncrease.getText() + " " + format.format(Math.random() * (-2) + 7) + "%");
        }

        if (plusMB > 50 && plusMB <= 60) {

            tvNetIncrease.setText(tvNetIncrease.getText() + " " + format.format(Math.random() * (-2) + 10) + "%");
        }
        if (plusMB > 60 && plusMB <= 70) {

            tvNetIncrease.setText(tvNetIncrease.getText() + " " + format.format(Math.random() * (-3) + 15) + "%");
        }
        if (plusMB > 70 && plusMB <= 80) {

            tvNetIncrease.setText(tvNetIncrease.getText() + " " + format.format(Math.random() * (-4) + 22) + "%");
        }

        if (plusMB > 80) {

            tvNetIncrease.setText(tvNetIncrease.getText() + " " + format.format(Math.random() * (-15) + 40) + "%");
        }


        lv = v.findViewById(R.id.lst);

        AdapterApps adapt = new AdapterApps(v.getContext(), appsList, imgList, useValues);
        lv.setAdapter(adapt);

        enhancbtn = v.findViewById(R.id.enhancebtn);
        enhancbtn.setTypeface(fontapp);
        enhancbtn.setTextSize(28f);

        enhancbtn.setEnabled(true);
        enhancbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialAppsConsume = new DialAppsConsume();
                dialAppsConsume.execute();
            }
        });

        return v;
    }

    /**
     * The enhance progress needs this fragment's context, so it ends with the fragment, for example
     * when the screen rotates.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialAppsConsume != null) {
            dialAppsConsume.cancel(true);
            proDial.dismiss();
        }
    }

    private boolean appInstall(String packageName) {
        PackageManager packMan = getActivity().getPackageManager();
        boolean installed = true;
        try {
            packMan.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

    private void loadAdmobInter() {
        interesAdmob.loadAd(OptimizeFrag.adRequest(consentInformation));
    }

    private void LoadInterestAppnext() {
        interesAppnext.loadAd();
    }

    private void showAdmobInterest() {

        if (interesAdmob.isLoaded()) {
            interesAdmob.show();

        } else {
            loadAdmobInter();
            interesAdmob.show();


        }
    }

    private void showAppnextInterest() {

        if (interesAppnext.isAdLoaded()) {

            interesAppnext.showAd();

        } else {
            interesAppnext.loadAd();
            interesAppnext.showAd();
        }
    }

    class requestClass extends AsyncTask<String, String, String> {
        HttpURLConnection conn;

        @Override
        protected String doInBackground(String... params) {

            BufferedReader buffRead = null;
            String returnReq;
            StringBuilder response = new StringBuilder();

            try {
                switch (selectedChoise) {
                    case admobChoise:
                        url = urlAdmobfinal;
                        break;
                    case appnextChoise:
                        url = urlAppnextfinal;

                        break;
                }

                URL lastUrl = new URL(url);
                conn = (HttpURLConnection) lastUrl.openConnection();
                InputStream inputStream = new BufferedInputStream(conn.getInputStream());
                buffRead = new BufferedReader(new InputStreamReader(inputStream));

                while ((returnReq = buffRead.readLine()) != null) {
                    response.append(returnReq);
                }

            } catch (Exception ex) {

                ex.printStackTrace();

            } finally {
                conn.disconnect();
            }

            return response.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject data = new JSONObject(result);
                JSONArray arrayData = data.getJSONArray("data");

                for (int i = 0; i < arrayData.length(); i++) {

                    JSONObject dataObj = arrayData.getJSONObject(i);
                    state = dataObj.getInt("status");

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    private class DialAppsConsume extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {

            proDial = new ProgressDialog(getContext());
            proDial.setTitle(getString(R.string.titDialwait));
            proDial.setMessage(getString(R.string.messDialwait));
            proDial.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            proDial.setCancelable(false);
            proDial.setProgress(0);
            proDial.setMax(100);
            proDial.show();
        }

        @Override
        protected Integer doInBackground(String... strings) {

            int i = 0;
            int j = 0;

            while (i < 100 && !isCancelled()) {
                i++;
                try {
                    Thread.sleep((int) (Math.random() * 1000));
                } catch (InterruptedException e) {

                    cancel(true);
                }
                j++;
                publishProgress(j);
            }

            return i;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            proDial.setProgress(values[0]);

            if (values[0] > 21 && values[0] < 40) {

                proDial.setMessage(getString(R.string.proce1message));
            } else if (values[0] > 41 && values[0] < 60) {

                proDial.setMessage(getString(R.string.proce2message));
            } else if (values[0] > 61 && values[0] < 80) {

                proDial.setMessage(getString(R.string.proce3message));
            } else if (values[0] > 81 && values[0] < 100) {

                proDial.setMessage(getString(R.string.proce4message));
            }
        }

        @Override
        protected void onPostExecute(Integer result) {

            proDial.dismiss();

            if (state == 0) {

                AlertDialog.Builder buildAlerta = new AlertDialog.Builder(getContext());
                buildAlerta.setTitle(R.string.titlastdial);
                buildAlerta.setMessage(R.string.messlastdial);
                buildAlerta.setCancelable(false);
                buildAlerta.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        switch (selectedChoise) {

                            case admobChoise:

                                showAdmobInterest();

                                break;

                            case appnextChoise:

                                showAppnextInterest();

                                break;
                        }
                    }
                });
                buildAlerta.setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });

                lastResult = buildAlerta.create();

                // The "No" button stays disabled for 20 seconds
                Handler hand = new Handler();
                hand.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lastResult.getButton(Dialog.BUTTON_NEGATIVE).setEnabled(true);
                    }
                }, 20000);

                lastResult.show();
                lastResult.getButton(Dialog.BUTTON_NEGATIVE).setEnabled(false);

            } else {
                switch (selectedChoise) {

                    case admobChoise:

                        showAdmobInterest();

                        break;

                    case appnextChoise:

                        showAppnextInterest();

                        break;

                }

            }

            for (int valueIndex = 0; valueIndex < useValues.size(); valueIndex++) {

                lv.setVisibility(View.GONE);
                tvDataUsage.setVisibility(View.GONE);
                tvNetIncrease.setText(R.string.enhanceresult);
                ivhandOk.setVisibility(View.VISIBLE);
                tvNetIncrease.setTextSize(33f);

            }

            enhancbtn.setEnabled(false);
            enhancbtn.setBackgroundColor(Color.GRAY);
        }
    }

}
