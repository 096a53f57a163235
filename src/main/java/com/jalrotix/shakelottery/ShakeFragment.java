/*
 * Builds the shake tab of a number-set picker. A shake reported by ShakeListener, or a second tap
 * on the selected mode button, draws one set of numbers, with optional extra balls, under the
 * counts and profile read from ConfigFragment's static fields, and shows it as a numbered,
 * checkable row. Each row's data is kept twice, as a tab-separated string in its checkbox tag and
 * as one line of the static csBallSet, which PreferencesSet stores in the activity's preferences
 * and ViewOnResume reads back to rebuild the list. Plain draws are random; hot and cold draws rank
 * balls by how often stored rows of the same rule and profile hold them. A settings menu changes
 * the shake sensitivity, clears all rows, deletes checked rows, moves them to the favorite tab, or
 * remixes checked rows of one rule into new ones, while the ad banner's height is kept as bottom
 * padding of the two scroll views.
 */
package com.jalrotix.shakelottery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Several fields are static, so the set string, shake mode, row count and ad state are shared by
 * every instance and outlive a single view; ViewOnCreate and ViewOnResume reset the parts they
 * depend on.
 */
public class ShakeFragment extends Fragment {
    private View viewRoot;

    private String mAndroidID;
    /**
     * Field separator inside one row string; a row holds six fields in this order: balls, date and
     * time, rule, profile, mode and a checked flag.
     */
    String mBallSetColDelimiter = "\t";
    /**
     * Separator between row strings in csBallSet.
     */
    String mBallSetRowDelimiter = "\n";
    /**
     * Every shown row joined by the row delimiter in display order; it mirrors the checkbox tags,
     * is what PreferencesSet stores under "BallSet", and code that edits a row keeps it in step by
     * text replacement of that row's tag.
     */
    static String csBallSet = "";
    /**
     * Current draw mode: "" for plain, "H" for hot, "C" for cold; it becomes field five of each
     * drawn row.
     */
    static String csShakeMode = "";
    /**
     * Number of rows shown; BallSetAdd uses it for the next row's label and shade, and showHelp
     * shows the help text only while it is zero.
     */
    static int ciBallSetMax;
    /**
     * Bottom padding last applied for the banner; -1 never equals a computed height, so setting it
     * forces the next adViewHeightSet to apply padding again.
     */
    private static int ciAdViewHeight = -1;
    private static AdView adView;
    /**
     * Set true when an ad loads and false when a load fails; it decides whether the banner's
     * height is reserved.
     */
    private static boolean mAdViewShow = false;

    LinearLayout lineBallSet;
    ScrollView scrollBallSet;
    ScrollView scrollHelp;

    /**
     * Count of checked rows, kept in step by chkBallSetListener and reset wherever all checks are
     * dropped.
     */
    int ciBallSetChecked = 0;
    /**
     * Draw settings copied from ConfigFragment at each draw; BallSetGetHotCold reads these copies,
     * so BallSetShake must fill them first.
     */
    int ciNumSel, ciNumMax;
    CheckBox chkExt;
    CheckBox chkNumSpe;
    int ciExtSel, ciExtMax;
    /**
     * Per-ball status read in BallSetGet, indexed from zero: with special handling on, 2 means
     * drawn first, 0 means ordinary, and other values are left out.
     */
    int aryNumBallStatus[] = new int[100];
    TextView txtSelectedSet;
    Button btnSettingShake;
    Button btnShake1;
    TextView txtShake1;
    Button btnShakeHot;
    TextView txtShakeHot;
    Button btnShakeCold;
    TextView txtShakeCold;
    AlertDialog dlgSettingShake;
    /**
     * Maps a rule string, field three of a row, to how many checked rows carry it; a single key
     * with two or more checks enables the mixing menu item.
     */
    HashMap<String, Integer> cmpSet;

    /**
     * Speed threshold handed to ShakeListener; the initial 35 is replaced on every resume by the
     * stored value, whose default is 1500.
     */
    int ciShakeSensitivity = 35;
    /**
     * Seek bar position carried from onProgressChanged to onStopTrackingTouch.
     */
    int ciProgress;
    ShakeListener mShaker;
    /**
     * Index of this tab, -1 until setTabIndex is called; shakes are ignored unless it equals
     * ShakeLottery.mTabShakeIndex.
     */
    int mTabIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout, then ViewOnCreate binds widgets, starts the ad load and builds the
        // shake listener; no rows are built here, that happens in ViewOnResume.
        viewRoot = inflater.inflate(R.layout.shake_layout, container, false);
        // Reads the device's Android ID from secure settings, putting a fixed marker in its place
        // when the lookup gives null.
        mAndroidID = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (mAndroidID == null || mAndroidID == "")
            mAndroidID = "android_id_is_empty";

        ViewOnCreate();
        return viewRoot;
    }

    @Override
    public void onDestroy() {
        csBallSet = "";
        PreferencesSet();
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Stops shake detection and stores sets and sensitivity before the fragment leaves the
        // foreground.
        ViewOnPause();
        super.onPause();
    }
    @Override
    public void onResume() {
        // Rebuilds the list from preferences and restarts shake detection.
        ViewOnResume();
        super.onResume();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Both orientations take the same step: the cached padding is reset to -1 so
        // adViewHeightSet measures the banner again on the next draw and reapplies the padding.
        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {        //vertical
            ciAdViewHeight = -1;
            adViewHeightSet();
        } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {    //horizontal
            ciAdViewHeight = -1;
            adViewHeightSet();
        }
        super.onConfigurationChanged(newConfig);
    }
    /**
     * Binds views and buttons, lights the plain mode button to match csShakeMode being reset to
     * "", starts the banner load and creates the shake listener; rows and the sensitivity only
     * arrive in ViewOnResume, so that must follow before shakes or menu actions work.
     */
    void ViewOnCreate(){
        lineBallSet = (LinearLayout) viewRoot.findViewById(R.id.lineBallSet);
        scrollBallSet = (ScrollView) viewRoot.findViewById(R.id.scrollBallSet);
        scrollHelp = (ScrollView) viewRoot.findViewById(R.id.scrollHelp);
        txtSelectedSet = (TextView) viewRoot.findViewById(R.id.txtSelectedSet);
        btnSettingShake = (Button) viewRoot.findViewById(R.id.btnSettingShake);
        btnSettingShake.setOnClickListener(btnSettingShakeOnClickListener);
        btnShake1 = (Button) viewRoot.findViewById(R.id.btnShake1);
        btnShake1.setOnClickListener(btnShake1Listener);
        txtShake1 = (TextView) viewRoot.findViewById(R.id.txtShake1);
        btnShakeHot = (Button) viewRoot.findViewById(R.id.btnShakeHot);
        btnShakeHot.setOnClickListener(btnShakeHotListener);
        txtShakeHot = (TextView) viewRoot.findViewById(R.id.txtShakeHot);
        btnShakeCold = (Button) viewRoot.findViewById(R.id.btnShakeCold);
        btnShakeCold.setOnClickListener(btnShakeColdListener);
        txtShakeCold = (TextView) viewRoot.findViewById(R.id.txtShakeCold);
        // All three mode buttons go gray first, then only the plain one is lit.
        SetButtonShakeGray();
        btnShake1.setBackgroundResource(R.drawable.button_shake);
        txtShake1.setTextColor(this.getResources().getColor(R.color.ShakeActive));
        csShakeMode = "";
        adView = (AdView)viewRoot.findViewById(R.id.adView);
        // Builds an ad request that marks the listed devices as test devices, then loads it into
        // the banner.
        AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("1C498A31EC7C076EE0504F843C8B9DC3")
                    .addTestDevice("46427D7D4DBBFB84F77D26C4003E9DA7")
                    .addTestDevice("708FD41CCAA82E9D8B1D761EF87F419B")
                    .addTestDevice("72887EA63EEF296B979C0EF5FAE6329F")
                    .addTestDevice("7D4A3DE2C60E788095DD722FAE7D894F")
                    .addTestDevice("35883A264E09409508B2B57E22930B74")
                    .addTestDevice("24B4378166A83968190C486A03816736")
                    .build();
        adView.loadAd(adRequest);
        // Only the loaded and failed callbacks do work: they set mAdViewShow and recompute the
        // bottom padding; the others just call the superclass.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                mAdViewShow = false;
                adViewHeightSet();
            }
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdViewShow = true;
                adViewHeightSet();
            }
        });
        // The listener is created here but only started in ViewOnResume and stopped in
        // ViewOnPause.
        mShaker = new ShakeListener(getActivity());
        mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
            // The shake listener runs for the whole device while resumed, so it only acts when
            // setTabIndex has set the Shake tab's index.
            public void onShake() {
                if (mTabIndex != ShakeLottery.mTabShakeIndex) return;
                BallSetShake();
                // A 150 ms vibration confirms that the shake produced a set.
                Vibrator vib = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                vib.vibrate(150);
            }
        });
    }
    /**
     * Reloads the stored rows and sensitivity, then rebuilds the list. csBallSet and ciBallSetMax
     * are cleared before the loop because BallSetAdd appends each row it adds to both; without
     * that, every resume would double the string and misnumber rows. Each row is re-added with an
     * empty flag, so it starts unchecked, which is why ciBallSetChecked and cmpSet start empty
     * too.
     */
    void ViewOnResume(){
        PreferencesGet();
        mShaker.setSpeedThreshold(ciShakeSensitivity);
        // The string is split before it is cleared; empty pieces, such as one from a leading
        // delimiter left by a deletion, are skipped in the loop.
        String ary01[] = csBallSet.split(mBallSetRowDelimiter);
        csBallSet = "";
        ciBallSetMax = 0;
        showHelp();
        // delete all balls of previous tab
        ciBallSetChecked = 0;
        cmpSet = new HashMap<String, Integer>();
        lineBallSet.removeAllViews();
        // ball set loop
        for (int ii = 0; ii < ary01.length; ii++) {
            if (ary01[ii] == null || ary01[ii].equals(""))
                continue;
            String ary02[] = ary01[ii].split(mBallSetColDelimiter);
            String cs01 = "", cs02 = "", cs03 = "", cs04 = "", cs05 = "", cs06 = "";
            if (ary02.length >= 1) cs01 = ary02[0];
            if (ary02.length >= 2) cs02 = ary02[1];
            if (ary02.length >= 3) cs03 = ary02[2];
            if (ary02.length >= 4) cs04 = ary02[3];
            if (ary02.length >= 5) cs05 = ary02[4];
            if (ary02.length >= 6) cs06 = ary02[5];
            // A row with a blank balls field is not added, and since csBallSet is rebuilt only
            // from added rows, it is gone from the string at the next save.
            if (!cs01.trim().equals(""))
                BallSetAdd(cs01, cs02, cs03, cs04, cs05, "");
        }
        Tracker t = ((MyApp) getActivity().getApplication()).getTracker(MyApp.TrackerName.APP_TRACKER);
        t.setScreenName("ShakeFragment");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        // The analytics label carries the row count padded to three digits, e.g. 7 rows give
        // "max-007".
        String szLabel = "max-" + String.format("%03d", ciBallSetMax);
        t.send(new HitBuilders.EventBuilder().setCategory("BallSet").setAction("add").setLabel(szLabel).build());
        mShaker.start();
    }
    void ViewOnPause(){
        mShaker.stop();
        PreferencesSet();
    }
    /**
     * Reads from the activity's private preferences; an absent "BallSet" gives an empty list and
     * an absent sensitivity gives 1500.
     */
    void PreferencesGet(){
        SharedPreferences pref = getActivity().getPreferences(Context.MODE_PRIVATE);
        csBallSet = pref.getString("BallSet", "");
        ciShakeSensitivity = pref.getInt("ShakeSensitivity", 1500);
    }
    /**
     * Writes both values in one commit, which runs synchronously; called on pause, on destroy and
     * after each deletion.
     */
    void PreferencesSet(){
        SharedPreferences.Editor e = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
        e.putString("BallSet", csBallSet);
        e.putInt("ShakeSensitivity", ciShakeSensitivity);
        e.commit();
    }
    /**
     * The seek bar runs opposite to the threshold: progress = 3100 - threshold. The default of
     * 1500 shows as 1600. The bar and its initial position run 0..3000, so the threshold stays
     * between 100 and 3100, and the new threshold is applied only when the drag ends.
     */
    void ExecSetShakeSensitivity(){
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.shakesensitivity_layout, null);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(getResources().getString(R.string.setShakeSensitivity));
        alertDialog.setView(view);
        SeekBar sbar = (SeekBar) view.findViewById(R.id.sbarSensitivity);
        sbar.setMax(3000);
        ciProgress = 3100 - ciShakeSensitivity;
        if (ciProgress > 3000)    ciProgress = 3000;
        if (ciProgress < 0)        ciProgress = 0;
        sbar.setProgress(ciProgress);
        // The threshold set at the end of a drag reaches preferences only at the next
        // PreferencesSet. Example: releasing the bar at 2600 gives a threshold of 3100 - 2600 =
        // 500.
        sbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ciProgress = progress;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ciShakeSensitivity = 3100 - ciProgress;
                mShaker.setSpeedThreshold(ciShakeSensitivity);
            }
        });
        AlertDialog dlg = alertDialog.create();
        dlg.show();
    }
    /**
     * After confirmation, empties the views, the row count, the set string and the check tracking
     * together so they stay consistent; nothing is written to preferences here, so the empty list
     * is stored at the next PreferencesSet, such as on pause.
     */
    public void ExecClearAllSetShake(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(getResources().getString(R.string.ClearAllSetShake) + " ?");
        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                lineBallSet.removeAllViews();
                ciBallSetMax = 0;
                showHelp();
                csBallSet = "";
                ciBallSetChecked = 0;
                cmpSet.clear();
                txtSelectedSet.setVisibility(View.GONE);
            }
        });
        alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.create().show();
    }
    private View.OnClickListener btnSettingShakeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The menu grows with the state. One item when there are no sets, two when there are
            // some, four when at least one is checked, five when two or more checked sets share
            // one rule. The item index is the "which" handled below.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            int iMenuSize = 1;
            if (!csBallSet.equals("")) iMenuSize = 2;
            if (ciBallSetChecked > 0) iMenuSize = 4;
            if (ciBallSetChecked >= 2 && cmpSet.size() == 1) iMenuSize = 5;
            String menuItems[] = new String[iMenuSize];
            menuItems[0] = getResources().getString(R.string.setShakeSensitivity);
            if (iMenuSize >= 2) menuItems[1] = getResources().getString(R.string.ClearAllSetShake);
            if (iMenuSize >= 4) {
                menuItems[2] = getResources().getString(R.string.deleteSelectedSet);
                menuItems[3] = getResources().getString(R.string.moveSelectedSetToFavorite);
            }
            if (iMenuSize >= 5) menuItems[4] = getResources().getString(R.string.ShakeMixing);
            builder.setItems(menuItems, btnSettingShakeDialogOnClickListener);
            dlgSettingShake = builder.create();
            dlgSettingShake.show();
        }
    };
    /**
     * which is the item's position in the menu built above; a given index only arrives when the
     * menu was large enough to contain that item.
     */
    DialogInterface.OnClickListener btnSettingShakeDialogOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {
                ExecSetShakeSensitivity();
            }
            if (which == 1) {
                ExecClearAllSetShake();
            }
            if (which == 2) {
                ExecDeleteSelectedSet();
            }
            if (which == 3) {
                ExecMoveSelectedSetToFavorite();
            }
            if (which == 4) {
                ExecMixingShakeSet();
            }
        }
    };
    /**
     * Asks for confirmation, then deletes; the delete label is passed on only for the completion
     * toast.
     */
    public void ExecDeleteSelectedSet(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(getResources().getString(R.string.deleteSelectedSet) + " ?");
        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ExecDeleteSelectedSetNow(getResources().getString(R.string.deleteSelectedSet));
            }
        });
        alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.create().show();
    }
    /**
     * Removes every checked row and its text in csBallSet, updates the counts and the check map,
     * then renumbers and reshades the remaining rows and saves. cs100 is only the text shown in
     * the toast, which lets delete and move share this code.
     */
    void ExecDeleteSelectedSetNow(String cs100){
        // The loop runs from the last child down so that removeViewAt does not shift rows still to
        // be visited.
        for (int ii = lineBallSet.getChildCount() - 1; ii >= 0; ii--) {
            // Each row holds a first child with the number label at index 0 and the checkbox at
            // index 1, as BallSetAdd builds it; these index lookups depend on that layout.
            LinearLayout aLine = (LinearLayout) lineBallSet.getChildAt(ii);
            LinearLayout aLinePlace = (LinearLayout) aLine.getChildAt(0);
            CheckBox  chk = (CheckBox) aLinePlace.getChildAt(1);
            String ary120[] = chk.getTag().toString().split(mBallSetColDelimiter);
            String cs121 = "";
            // Field three of the tag is the rule, the key used in cmpSet.
            if (ary120.length >= 3) cs121 = ary120[2];
            if (chk.isChecked()) {
                lineBallSet.removeViewAt(ii);
                ciBallSetMax--;
                showHelp();
                // Removing the tag text leaves two row delimiters side by side, which the next
                // line joins: "A\nB\nC" minus B gives "A\n\nC", then "A\nC". A delimiter at the
                // very start or end can remain, and ViewOnResume skips the empty row it yields.
                csBallSet = csBallSet.replace(chk.getTag().toString(), "");
                csBallSet = csBallSet.replace(mBallSetRowDelimiter + mBallSetRowDelimiter, mBallSetRowDelimiter);
                // When the last row is removed, only a single delimiter can be left, and the
                // string becomes empty.
                if (csBallSet.equals(mBallSetRowDelimiter)) csBallSet = "";
                ciBallSetChecked--;
                // The count for this rule drops by one and the key is removed at zero, the same
                // rule chkBallSetListener keeps.
                int ciNum = cmpSet.get(cs121);
                ciNum = ciNum - 1;
                if (ciNum <= 0) {
                    cmpSet.remove(cs121);
                }
                else {
                    cmpSet.put(cs121, ciNum);
                }
            }
        }
        if (ciBallSetChecked <= 0)
            txtSelectedSet.setVisibility(View.GONE);
        else {
            txtSelectedSet.setText(String.format(getResources().getString(R.string.fmtSelectedItem), ciBallSetChecked));
            txtSelectedSet.setVisibility(View.VISIBLE);
        }
        // renumber the remaining sets and redo their alternating backgrounds
        for (int ii = 0; ii < lineBallSet.getChildCount(); ii++) {
            LinearLayout aLine = (LinearLayout) lineBallSet.getChildAt(ii);
            LinearLayout aLinePlace = (LinearLayout) aLine.getChildAt(0);
            TextView txt = (TextView) aLinePlace.getChildAt(0);
            txt.setText(Integer.toString(ii + 1) + ".");
            CheckBox  chk = (CheckBox) aLinePlace.getChildAt(1);
            String ary120[] = chk.getTag().toString().split(mBallSetColDelimiter);
            String cs121 = "";
            // Field five is the mode; the shade choice matches BallSetAdd, so each row looks as if
            // newly added at its new position, e.g. a hot row now at index 2 gets the light hot
            // color.
            if (ary120.length >= 5) cs121 = ary120[4];
            if (cs121.equals("H")) {
                if (ii % 2 == 0)
                    aLine.setBackgroundColor(getResources().getColor(R.color.ShakeHotLight));
                else
                    aLine.setBackgroundColor(getResources().getColor(R.color.ShakeHotDark));
            }
            else if (cs121.equals("C")) {
                if (ii % 2 == 0)
                    aLine.setBackgroundColor(getResources().getColor(R.color.ShakeColdLight));
                else
                    aLine.setBackgroundColor(getResources().getColor(R.color.ShakeColdDark));
            }
            else if (!cs121.equals("") && cs121.substring(0,1).equals("M")) {
                if (ii % 2 == 0)
                    aLine.setBackgroundColor(getResources().getColor(R.color.ShakeMixingLight));
                else
                    aLine.setBackgroundColor(getResources().getColor(R.color.ShakeMixingDark));
            }
            else {
                if (ii % 2 == 0)
                    aLine.setBackgroundColor(getResources().getColor(R.color.ShakeLight));
                else
                    aLine.setBackgroundColor(getResources().getColor(R.color.ShakeDark));
            }
        }
        // Stores the result right away instead of waiting for onPause.
        PreferencesSet();
        Toast.makeText(getActivity(), cs100 + " " + getResources().getString(R.string.finished), Toast.LENGTH_SHORT).show();
    }
    /**
     * Asks for confirmation before moving checked rows to the favorite tab.
     */
    public void ExecMoveSelectedSetToFavorite(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(getResources().getString(R.string.moveSelectedSetToFavorite) + " ?");
        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ExecMoveSelectedSetToFavoriteNow();
            }
        });
        alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.create().show();
    }
    /**
     * Copies each checked row to the favorite tab, then removes them here through
     * ExecDeleteSelectedSetNow, which also saves and shows the move label in its toast.
     */
    void ExecMoveSelectedSetToFavoriteNow(){
        for (int ii = 0; ii < lineBallSet.getChildCount(); ii++) {
            LinearLayout aLine = (LinearLayout) lineBallSet.getChildAt(ii);
            LinearLayout aLinePlace = (LinearLayout) aLine.getChildAt(0);
            CheckBox  chk = (CheckBox) aLinePlace.getChildAt(1);
            String ary120[] = chk.getTag().toString().split(mBallSetColDelimiter);
            if (chk.isChecked()) {
                String cs121 = "", cs122 = "", cs123 = "", cs124 = "", cs125 = "";
                if (ary120.length >= 1) cs121 = ary120[0];
                if (ary120.length >= 2) cs122 = ary120[1];
                if (ary120.length >= 3) cs123 = ary120[2];
                if (ary120.length >= 4) cs124 = ary120[3];
                if (ary120.length >= 5) cs125 = ary120[4];
                // The favorite fragment is looked up by the tag the activity reports; BallFavAdd
                // receives the first five fields, balls, date, rule, profile and mode, plus two
                // empty strings.
                String aTag = ((ShakeLottery)getActivity()).getTabFavoriteFragment();
                FavoriteFragment fragmt = (FavoriteFragment)getActivity().getSupportFragmentManager().findFragmentByTag(aTag);
                fragmt.BallFavAdd(cs121, cs122, cs123, cs124, cs125, "", "");
                Tracker t = ((MyApp) getActivity().getApplication()).getTracker(MyApp.TrackerName.APP_TRACKER);
                t.setScreenName("ShakeFragment");
                t.send(new HitBuilders.ScreenViewBuilder().build());
                // The label is the profile followed by the rule in parentheses, e.g. profile P
                // with rule 6/49 gives "P(6/49)".
                String szLabel = cs124 + "(" + cs123 + ")";
                t.send(new HitBuilders.EventBuilder().setCategory("BallSet").setAction("move").setLabel(szLabel).build());
            }
        }
        // Deletion runs after the copy loop because it removes the same checked rows; run first,
        // it would leave nothing checked to copy.
        ExecDeleteSelectedSetNow(getResources().getString(R.string.moveSelectedSetToFavorite));
    }
    /**
     * Asks for confirmation before mixing; the menu offers this only with two or more checked rows
     * sharing one rule.
     */
    public void ExecMixingShakeSet(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(getResources().getString(R.string.ShakeMixing) + " ?");
        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ExecMixingShakeSetNow(getResources().getString(R.string.ShakeMixing));
            }
        });
        alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.create().show();
    }
    /**
     * Builds as many new rows as there are checked rows by pooling their balls: each ball is put
     * into as many new sets as the checked rows that held it, as far as those sets have room under
     * the rule's counts. The checked rows stay in the list but are unchecked, and the new rows are
     * added with mode "M" plus their index.
     */
    void ExecMixingShakeSetNow(String cs100){
        // Slot k stands for ball k+1: arrays 01 and 03 hold ball numbers, 02 and 04 hold their
        // counts, for numbers and extras respectively.
        int aryInt01[] = new int[100];
        int aryInt02[] = new int[100];
        int aryInt03[] = new int[100];
        int aryInt04[] = new int[100];
        for (int i02 = 0; i02 < 100; i02++) {
            aryInt01[i02] = i02 + 1;
            aryInt02[i02] = 0;
            aryInt03[i02] = i02 + 1;
            aryInt04[i02] = 0;
        }
        int ii = 0;
        String cs12 = "";
        String cs13 = "";
        // count how often each ball occurs in the checked sets
        for (int i01 = lineBallSet.getChildCount() - 1; i01 >= 0; i01--) {
            LinearLayout aLine = (LinearLayout) lineBallSet.getChildAt(i01);
            LinearLayout aLinePlace = (LinearLayout) aLine.getChildAt(0);
            CheckBox  chk = (CheckBox) aLinePlace.getChildAt(1);
            if (chk.isChecked()) {
                String ary120[] = chk.getTag().toString().split(mBallSetColDelimiter);
                if (cs12.equals("")) {
                    if (ary120.length >= 3) cs12 = ary120[2];
                    if (ary120.length >= 4) cs13 = ary120[3];
                }
                chk.setChecked(false);
                ii++;
                String cs10 = "";
                if (ary120.length >= 1) cs10 = ary120[0];
                // The balls field reads "n, n # e, e": the part before # counts toward numbers,
                // the part after toward extras, and anything after a second # is ignored.
                String ary14[] = cs10.split("#");
                for (int i11 = 0; i11 < ary14.length && i11 < 2; i11++) {
                    String ary15[] = ary14[i11].split(",");
                    for (int i12 = 0; i12 < ary15.length; i12++) {
                        int iNum = Integer.parseInt(ary15[i12].trim());
                        if (i11 == 0) {
                            aryInt02[iNum - 1] ++;
                        }
                        if (i11 == 1) {
                            aryInt04[iNum - 1] ++;
                        }
                    }
                }
            }
        }
        int ciNum = 0;
        int ciExt = 0;
        // Only the count before each slash is used: rule "6/49#1/10" gives 6 numbers and 1 extra
        // per new set; with no part after #, the extra count stays 0.
        String ary12[] = cs12.split("#");
        if (ary12.length >= 1) {
            int iPos = ary12[0].indexOf("/");
            if (iPos > 0)
                ciNum = Integer.parseInt(ary12[0].substring(0, iPos).trim());
        }
        if (ary12.length >= 2) {
            int iPos = ary12[1].indexOf('/');
            if (iPos > 0)
                ciExt = Integer.parseInt(ary12[1].substring(0, iPos).trim());
        }
        // Orders balls by count, highest first, carrying each ball number with its count; this is
        // a selection sort over all 100 slots.
        for (int i01 = 0; i01 < 100 - 1; i01++) {
            int i02 = i01;
            int iNum = aryInt02[i01];
            for (int i03 = i01 + 1; i03 < 100; i03++) {
                if (aryInt02[i03] > iNum) {
                    i02 = i03;
                    iNum = aryInt02[i03];
                }
            }
            if (i02 != i01) {
                int i10 = aryInt01[i01];
                aryInt01[i01] = aryInt01[i02];
                aryInt01[i02] = i10;
                i10 = aryInt02[i01];
                aryInt02[i01] = aryInt02[i02];
                aryInt02[i02] = i10;
            }
        }
        // The same ordering for the extra balls.
        for (int i01 = 0; i01 < 100 - 1; i01++) {
            int i02 = i01;
            int iNum = aryInt04[i01];
            for (int i03 = i01 + 1; i03 < 100; i03++) {
                if (aryInt04[i03] > iNum) {
                    i02 = i03;
                    iNum = aryInt04[i03];
                }
            }
            if (i02 != i01) {
                int i10 = aryInt03[i01];
                aryInt03[i01] = aryInt03[i02];
                aryInt03[i02] = i10;
                i10 = aryInt04[i01];
                aryInt04[i01] = aryInt04[i02];
                aryInt04[i02] = i10;
            }
        }
        // One text and one fill count per new set, for numbers (02 and 12) and extras (03 and 22),
        // ii sets in all.
        String[] aryStr02 = new String[ii];
        int[] aryInt12 = new int[ii];
        String[] aryStr03 = new String[ii];
        int[] aryInt22 = new int[ii];
        for (int i03 = 0; i03 < ii; i03++) {
            aryStr02[i03] = "";
            aryInt12[i03] = 0;
            aryStr03[i03] = "";
            aryInt22[i03] = 0;
        }
        // Deals balls in order of count; the loop stops at the first ball with count zero, because
        // the sort put every unused ball after it.
        for (int i01 = 0; i01 < 100; i01++) {
            if (aryInt02[i01] == 0) break;
            // Sorting the sets by fill count, fewest first, puts every set that still has room
            // ahead of the full ones, because a fill only grows while it is below ciNum.
            for (int i02 = 0; i02 < ii - 1; i02++) {
                int iNum = aryInt12[i02];
                int i03 = i02;
                for (int i04 = i02 + 1; i04 < ii; i04++) {
                    if (aryInt12[i04] < iNum) {
                        iNum = aryInt12[i04];
                        i03 = i04;
                    }
                }
                if (i03 != i02) {
                    String s01 = aryStr02[i02];
                    aryStr02[i02] = aryStr02[i03];
                    aryStr02[i03] = s01;
                    iNum = aryInt12[i02];
                    aryInt12[i02] = aryInt12[i03];
                    aryInt12[i03] = iNum;
                }
            }
            // iNum ends as the number of sets that still have room, the prefix that is shuffled
            // next.
            int iNum = 0;
            for (int i02 = 0; i02 < ii; i02++) {
                if (!(aryInt12[i02] == ciNum)) iNum = i02 + 1;
            }
            // shuffle aryStr02[0:iNum], aryInt12[0:iNum]
            for (int i02 = 0; i02 < iNum; i02++) {
                int i03 = iNum - 1 - i02;
                if (i03 > 0) {
                    int iRand = (int)(Math.random() * (i03 + 1));
                    String s01 = aryStr02[i03];
                    aryStr02[i03] = aryStr02[iRand];
                    aryStr02[iRand] = s01;
                    int iNum2 = aryInt12[i03];
                    aryInt12[i03] = aryInt12[iRand];
                    aryInt12[iRand] = iNum2;
                }
            }
            // A ball seen k times goes into the first k sets after the shuffle, at most once per
            // set; a full set among those k is passed over, and the ball is then placed fewer
            // times. Example: three checked 6-ball rows with ball 7 in two of them put 7 into two
            // randomly picked sets that still have room.
            for (int i03 = 0; i03 < aryInt02[i01]; i03++) {
                if (aryInt12[i03] < ciNum) {
                    aryInt12[i03] ++;
                    if (!aryStr02[i03].equals("")) aryStr02[i03] = aryStr02[i03] + ",";
                    aryStr02[i03] = aryStr02[i03] + Integer.toString(aryInt01[i01]);
                }
            }
        }
        // Extras are dealt the same way, with ciExt as the cap.
        for (int i01 = 0; i01 < 100; i01++) {
            if (aryInt04[i01] == 0) break;
            for (int i02 = 0; i02 < ii - 1; i02++) {
                int iNum = aryInt22[i02];
                int i03 = i02;
                for (int i04 = i02 + 1; i04 < ii; i04++) {
                    if (aryInt22[i04] < iNum) {
                        iNum = aryInt22[i04];
                        i03 = i04;
                    }
                }
                if (i03 != i02) {
                    String s01 = aryStr03[i02];
                    aryStr03[i02] = aryStr03[i03];
                    aryStr03[i03] = s01;
                    iNum = aryInt22[i02];
                    aryInt22[i02] = aryInt22[i03];
                    aryInt22[i03] = iNum;
                }
            }
            int iNum = 0;
            for (int i02 = 0; i02 < ii; i02++) {
                if (!(aryInt22[i02] == ciExt)) iNum = i02 + 1;
            }
            // shuffle aryStr03[0:iNum], aryInt22[0:iNum]
            for (int i02 = 0; i02 < iNum; i02++) {
                int i03 = iNum - 1 - i02;
                if (i03 > 0) {
                    int iRand = (int)(Math.random() * (i03 + 1));
                    String s01 = aryStr03[i03];
                    aryStr03[i03] = aryStr03[iRand];
                    aryStr03[iRand] = s01;
                    int iNum2 = aryInt22[i03];
                    aryInt22[i03] = aryInt22[iRand];
                    aryInt22[iRand] = iNum2;
                }
            }
            for (int i03 = 0; i03 < aryInt04[i01]; i03++) {
                if (aryInt22[i03] < ciExt) {
                    aryInt22[i03] ++;
                    if (!aryStr03[i03].equals("")) aryStr03[i03] = aryStr03[i03] + ",";
                    aryStr03[i03] = aryStr03[i03] + Integer.toString(aryInt03[i01]);
                }
            }
        }
        // The finished sets are shuffled again, numbers and extras separately, so which extras end
        // up with which numbers is random.
        for (int i02 = 0; i02 < ii; i02++) {
            int i03 = ii - 1 - i02;
            if (i03 > 0) {
                int iRand = (int)(Math.random() * (i03 + 1));
                String s01 = aryStr02[i03];
                aryStr02[i03] = aryStr02[iRand];
                aryStr02[iRand] = s01;
                int iNum2 = aryInt12[i03];
                aryInt12[i03] = aryInt12[iRand];
                aryInt12[iRand] = iNum2;
            }
        }
        for (int i02 = 0; i02 < ii; i02++) {
            int i03 = ii - 1 - i02;
            if (i03 > 0) {
                int iRand = (int)(Math.random() * (i03 + 1));
                String s01 = aryStr03[i03];
                aryStr03[i03] = aryStr03[iRand];
                aryStr03[iRand] = s01;
                int iNum2 = aryInt22[i03];
                aryInt22[i03] = aryInt22[iRand];
                aryInt22[iRand] = iNum2;
            }
        }
        // sort the numbers inside each new set
        for (int i02 = 0; i02 < ii; i02++) {
            if (!(aryStr02[i02].equals(""))) {
                // Each set's numbers are parsed, sorted ascending and joined with ", " so new rows
                // read like drawn ones, e.g. "12,3,7" becomes "3, 7, 12".
                String ary16[] = aryStr02[i02].split(",");
                int ary17[] = new int[ary16.length];
                for (int i03 = 0; i03 < ary16.length; i03++) {
                    int iNum = Integer.parseInt(ary16[i03].trim());
                    ary17[i03] = iNum;
                }
                for (int i03 = 0; i03 < ary17.length - 1; i03++) {
                    for (int i04 = i03 + 1; i04 < ary17.length; i04++) {
                        if (ary17[i03] > ary17[i04]) {
                            int i = ary17[i03];
                            ary17[i03] = ary17[i04];
                            ary17[i04] = i;
                        }
                    }
                }
                aryStr02[i02] = "";
                for (int i03 = 0; i03 < ary17.length; i03++) {
                    if (!(aryStr02[i02].equals(""))) {
                        aryStr02[i02] = aryStr02[i02] + ", ";
                    }
                    aryStr02[i02] = aryStr02[i02] + Integer.toString(ary17[i03]);
                }
            }
        }
        // The same ordering and joining for the extras.
        for (int i02 = 0; i02 < ii; i02++) {
            if (!(aryStr03[i02].equals(""))) {
                String ary16[] = aryStr03[i02].split(",");
                int ary17[] = new int[ary16.length];
                for (int i03 = 0; i03 < ary16.length; i03++) {
                    int iNum = Integer.parseInt(ary16[i03].trim());
                    ary17[i03] = iNum;
                }
                for (int i03 = 0; i03 < ary17.length - 1; i03++) {
                    for (int i04 = i03 + 1; i04 < ary17.length; i04++) {
                        if (ary17[i03] > ary17[i04]) {
                            int i = ary17[i03];
                            ary17[i03] = ary17[i04];
                            ary17[i04] = i;
                        }
                    }
                }
                aryStr03[i02] = "";
                for (int i03 = 0; i03 < ary17.length; i03++) {
                    if (!(aryStr03[i02].equals(""))) {
                        aryStr03[i02] = aryStr03[i02] + ", ";
                    }
                    aryStr03[i02] = aryStr03[i02] + Integer.toString(ary17[i03]);
                }
            }
        }
        // All new rows share one date and time stamp.
        String cs14 = DateFormat.getDateTimeInstance().format(new Date());
        for (int i02 = 0; i02 < ii; i02++) {
            String cs11 = aryStr02[i02];
            // A set with extras is written as "numbers#extras", which BallSetAdd splits on # for
            // display.
            if (!aryStr03[i02].equals("")) cs11 = cs11 + "#" + aryStr03[i02];
            BallSetAdd(cs11, cs14, cs12, cs13, "M" + Integer.toString(i02), "");
        }
        // Unchecking in the loop already lowered the count and the map through the listener; both
        // are reset here as well.
        ciBallSetChecked = 0;
        cmpSet.clear();
        Vibrator vib = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(150);
        Toast.makeText(getActivity(), cs100 + " " + getResources().getString(R.string.finished), Toast.LENGTH_SHORT).show();
    }
    /**
     * Grays all three mode buttons; each mode listener calls this before lighting its own button.
     */
    private void SetButtonShakeGray() {
        btnShake1.setBackgroundResource(R.drawable.button_shake_gray);
        txtShake1.setTextColor(this.getResources().getColor(R.color.ShakeDeactive));
        btnShakeHot.setBackgroundResource(R.drawable.button_shake_gray);
        txtShakeHot.setTextColor(this.getResources().getColor(R.color.ShakeDeactive));
        btnShakeCold.setBackgroundResource(R.drawable.button_shake_gray);
        txtShakeCold.setTextColor(this.getResources().getColor(R.color.ShakeDeactive));
    }
    /**
     * The first tap on the plain button selects plain mode; a tap while it is already selected
     * draws a set. The hot and cold buttons below follow the same two-tap pattern with "H" and
     * "C".
     */
    private View.OnClickListener btnShake1Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (csShakeMode.equals(""))
                BallSetShake();
            else {
                SetButtonShakeGray();
                btnShake1.setBackgroundResource(R.drawable.button_shake);
                txtShake1.setTextColor(getResources().getColor(R.color.ShakeActive));
                csShakeMode = "";
            }
        }
    };
    private View.OnClickListener btnShakeHotListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (csShakeMode.equals("H"))
                BallSetShake();
            else {
                SetButtonShakeGray();
                btnShakeHot.setBackgroundResource(R.drawable.button_shake_hot);
                txtShakeHot.setTextColor(getResources().getColor(R.color.ShakeHotActive));
                csShakeMode = "H";
            }
        }
    };
    private View.OnClickListener btnShakeColdListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (csShakeMode.equals("C"))
                BallSetShake();
            else {
                SetButtonShakeGray();
                btnShakeCold.setBackgroundResource(R.drawable.button_shake_cold);
                txtShakeCold.setTextColor(getResources().getColor(R.color.ShakeColdActive));
                csShakeMode = "C";
            }
        }
    };
    /**
     * Draws one set under the current settings and mode, adds it as a row and sends an analytics
     * event. ConfigFragment's counts are copied into this fragment's fields first, and
     * BallSetGetHotCold reads those copies.
     */
    void BallSetShake(){
        ciNumMax = ConfigFragment.ciNumMax;
        ciNumSel = ConfigFragment.ciNumSel;
        chkExt = ConfigFragment.chkExt;
        ciExtMax = ConfigFragment.ciExtMax;
        ciExtSel = ConfigFragment.ciExtSel;
        // Rule string example: 6 of 49 with 1 extra of 10 gives "6/49#1/10"; without extras it is
        // just "6/49". Hot and cold draws count only rows with this exact rule and profile.
        String cs12 = Integer.toString(ciNumSel) + "/" + Integer.toString(ciNumMax);
        if (chkExt.isChecked()) {
            cs12 = cs12 + "#" + Integer.toString(ciExtSel) + "/" + Integer.toString(ciExtMax);
        }
        String cs13 = DateFormat.getDateTimeInstance().format(new Date());
        String cs14 = ConfigFragment.mProfile;
        String cs15 = ShakeFragment.csShakeMode;
        String cs11 = "";
        if (ShakeFragment.csShakeMode.equals("H"))
            cs11 = BallSetGetHotCold(ShakeFragment.csShakeMode, cs12, cs14);
        else if (ShakeFragment.csShakeMode.equals("C"))
            cs11 = BallSetGetHotCold(ShakeFragment.csShakeMode, cs12, cs14);
        else
            cs11 = BallSetGet();
        BallSetAdd(cs11, cs13, cs12, cs14, cs15, "");
        Tracker t = ((MyApp) getActivity().getApplication()).getTracker(MyApp.TrackerName.APP_TRACKER);
        t.setScreenName("ShakeFragment");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        String szLabel;
        // Action names by mode: plain gives BaseShake, hot HotShake and cold CoolShake; the label
        // is the profile with the rule in parentheses.
        String szAction = "BaseShake";
        if (ShakeFragment.csShakeMode.equals("H")) {
            szAction = "HotShake";
        }
        if (ShakeFragment.csShakeMode.equals("C")) {
            szAction = "CoolShake";
        }
        szLabel = cs14 + "(" + ciNumSel + "/" + ciNumMax
                + (chkExt.isChecked() ? "#" + ciExtSel + "/" + ciExtMax : "")
                + ")";
        t.send(new HitBuilders.EventBuilder().setCategory("Shake").setAction(szAction).setLabel(szLabel).build());
    }
    /**
     * Returns a random set as text "n, n, n # e, e" with ball numbers starting at 1. With special
     * handling on, balls of status 2 are taken before any of status 0 and balls of other status
     * are never chosen; with it off, every ball from 1 to ciNumMax is a candidate.
     */
    String BallSetGet() {
        int aryInt00[] = new int[100];
        int aryInt01[] = new int[100];
        int aryInt10[] = new int[100];
        int aryInt11[] = new int[100];
        int ii0, ii1;
        ciNumMax = ConfigFragment.ciNumMax;
        ciNumSel = ConfigFragment.ciNumSel;
        aryNumBallStatus = ConfigFragment.aryNumBallStatus;
        chkNumSpe = ConfigFragment.chkNumSpe;
        chkExt = ConfigFragment.chkExt;
        // ========= number ========================================================
        ii0 = 0;
        ii1 = 0;
        // Example: ciNumMax 5, ciNumSel 3 and statuses 2,0,1,0,0 always give ball 1, never ball 3,
        // and two of balls 2, 4 and 5.
        for (int i00 = 0; i00 < ciNumMax; i00++) {
            if (chkNumSpe.isChecked()) {
                if (aryNumBallStatus[i00] == 0) {
                    aryInt10[ii1] = i00;
                    ii1++;
                } else if (aryNumBallStatus[i00] == 2) {
                    aryInt00[ii0] = i00;
                    ii0++;
                }
            }
            else {
                aryInt10[ii1] = i00;
                ii1++;
            }
        }
        // Each pool is shuffled by swapping position i with a random position from 0 to i, going
        // down from the end.
        for (int i00 = 0; i00 < ii0; i00++) {
            int i01 = ii0 - 1 - i00;
            if (i01 > 0) {
                int iRand = (int)(Math.random()*(i01 + 1));
                int i10 = aryInt00[iRand];
                aryInt00[iRand] = aryInt00[i01];
                aryInt00[i01] = i10;
            }
        }
        for (int i00 = 0; i00 < ii1; i00++) {
            int i01 = ii1 - 1 - i00;
            if (i01 > 0) {
                int iRand = (int)(Math.random()*(i01 + 1));
                int i10 = aryInt10[iRand];
                aryInt10[iRand] = aryInt10[i01];
                aryInt10[i01] = i10;
            }
        }
        // special balls first, then the rest
        int ii = 0;
        for (int i00 = 0; i00 < ii0; i00++) {
            aryInt01[ii] = aryInt00[i00];
            ii++;
        }
        for (int i00 = 0; i00 < ii1; i00++) {
            aryInt01[ii] = aryInt10[i00];
            ii++;
        }
        // Takes the first ciNumSel candidates; with fewer candidates available, the set comes out
        // shorter than ciNumSel.
        ii0 = 0;
        for (int i00 = 0; i00 < ciNumSel; i00++) {
            if (!(i00 < ii))
                break;
            aryInt10[ii0] = aryInt01[i00];
            ii0++;
        }
        // sort
        for (int i00 = 0; i00 < ii0 - 1; i00++) {
            int i01 = i00;
            int iNum = aryInt10[i00];
            for (int i02 = i00 + 1; i02 < ii0; i02++) {
                if (aryInt10[i02] < iNum) {
                    i01 = i02;
                    iNum = aryInt10[i02];
                }
            }
            if (i01 != i00) {
                int i20 = aryInt10[i00];
                aryInt10[i00] = aryInt10[i01];
                aryInt10[i01] = i20;
            }
        }
        String cs = "";
        for (int i00 = 0; i00 < ii0; i00++) {
            if (!(cs.equals(""))) cs = cs + ", ";
            // Stored indices start at zero, so one is added for display.
            cs = cs + Integer.toString(aryInt10[i00] + 1);
        }
        // ========== extra ======================================================
        if (chkExt.isChecked()) {
            ciExtMax = ConfigFragment.ciExtMax;
            ciExtSel = ConfigFragment.ciExtSel;
            // Extras use no status table: indices 0 to ciExtMax-1 are shuffled, then the first
            // ciExtSel are kept and sorted.
            for (int i00 = 0; i00 < 100; i00++) {
                aryInt10[i00] = i00;
            }
            for (int i00 = 0; i00 < ciExtMax; i00++) {
                int i01 = ciExtMax - 1 - i00;
                if (i01 > 0) {
                    int iRand = (int)(Math.random()*(i01 + 1));
                    int i10 = aryInt10[iRand];
                    aryInt10[iRand] = aryInt10[i01];
                    aryInt10[i01] = i10;
                }
            }
            ii1 = 0;
            for (int i00 = 0; i00 < ciExtMax; i00++) {
                aryInt11[ii1] = aryInt10[i00];
                ii1++;
            }
            ii0 = 0;
            for (int i00 = 0; i00 < ciExtSel; i00++) {
                if (!(i00 < ii1))
                    break;
                aryInt10[ii0] = aryInt11[i00];
                ii0++;
            }
            // sort
            for (int i00 = 0; i00 < ii0 - 1; i00++) {
                int i01 = i00;
                int iNum = aryInt10[i00];
                for (int i02 = i00 + 1; i02 < ii0; i02++) {
                    if (aryInt10[i02] < iNum) {
                        i01 = i02;
                        iNum = aryInt10[i02];
                    }
                }
                if (i01 != i00) {
                    int i20 = aryInt10[i00];
                    aryInt10[i00] = aryInt10[i01];
                    aryInt10[i01] = i20;
                }
            }
            for (int i00 = 0; i00 < ii0; i00++) {
                // The first extra is preceded by " # ", which splitting on # and trimming, as
                // BallSetAdd and the mixing code do, can read back.
                if (i00 == 0) cs = cs + " # ";
                if (i00 > 0) cs = cs + ", ";
                cs = cs + Integer.toString(aryInt10[i00] + 1);
            }
        }
        return cs;
    }
    /**
     * Draws by history: cs100 is the mode, cs11 the rule and cs13 the profile. Balls are ranked by
     * how often they appear in stored rows with that rule and profile, most first for "H" and
     * least first for "C"; ties are shuffled, and the top ciNumSel numbers and ciExtSel extras are
     * returned in ball order. It reads ciNumMax, ciNumSel, chkExt, ciExtMax and ciExtSel as
     * BallSetShake set them.
     */
    String BallSetGetHotCold(String cs100, String cs11, String cs13) {
        int aryInt00[] = new int[100];
        int aryInt01[] = new int[100];
        int aryInt10[] = new int[100];
        int aryInt11[] = new int[100];
        for (int i00 = 0; i00 < 100; i00++) {
            aryInt00[i00] = i00;
            aryInt01[i00] = 0;
            aryInt10[i00] = i00;
            aryInt11[i00] = 0;
        }
        // count how often each ball was drawn in earlier sets of the same kind and profile
        String ary1[] = csBallSet.split(mBallSetRowDelimiter);
        for (int i00 = 0; i00 < ary1.length; i00++) {
            if (ary1[i00] == null || ary1[i00].equals(""))
                continue;
            String ary2[] = ary1[i00].split(mBallSetColDelimiter);
            String cs02 = "", cs03 = "", cs04 = "", cs05 = "", cs06 = "";
            if (ary2.length >= 1) cs02 = ary2[0];
            if (ary2.length >= 2) cs03 = ary2[1];
            if (ary2.length >= 3) cs04 = ary2[2];
            if (ary2.length >= 4) cs05 = ary2[3];
            if (ary2.length >= 5) cs06 = ary2[4];
            if (ary2.length >= 6) cs06 = ary2[5];
            // Rows of any mode are counted, so plain, hot, cold and mixed sets with the same rule
            // and profile all feed the tally.
            if (cs04.equals(cs11) && cs05.equals(cs13)) {
                String ary6[] = cs02.split("#");
                for (int i10 = 0; i10 < ary6.length && i10 < 2; i10++) {
                    String ary7[] = ary6[i10].split(",");
                    for (int i01 = 0; i01 < ary7.length; i01 ++) {
                        int iN01 = 0;
                        // A piece that is not a number counts as 0 and is skipped.
                        try { iN01 = Integer.parseInt(ary7[i01].trim()); }
                        catch (Exception e) {
                            iN01 = 0;
                        }
                        if (iN01 == 0) continue;
                        if (i10 == 0) {
                            aryInt01[iN01 - 1] ++;
                        }
                        if (i10 == 1) {
                            aryInt11[iN01 - 1] ++;
                        }
                    }
                }
            }
        }
        // sort
        for (int i0 = 0; i0 < ciNumMax - 1; i0++) {
            for (int i1 = i0 + 1; i1 < ciNumMax; i1++) {
                if (cs100.equals("C")) {
                    if (aryInt01[i0] > aryInt01[i1]) {
                        int iNum0 = aryInt00[i0];
                        aryInt00[i0] = aryInt00[i1];
                        aryInt00[i1] = iNum0;
                        int iNum1 = aryInt01[i0];
                        aryInt01[i0] = aryInt01[i1];
                        aryInt01[i1] = iNum1;
                    }
                }
                else if (cs100.equals("H")) {
                    if (aryInt01[i0] < aryInt01[i1]) {
                        int iNum0 = aryInt00[i0];
                        aryInt00[i0] = aryInt00[i1];
                        aryInt00[i1] = iNum0;
                        int iNum1 = aryInt01[i0];
                        aryInt01[i0] = aryInt01[i1];
                        aryInt01[i1] = iNum1;
                    }
                }
            }
        }
        if (chkExt.isChecked()) {
            for (int i0 = 0; i0 < ciExtMax - 1; i0++) {
                for (int i1 = i0 + 1; i1 < ciExtMax; i1++) {
                    if (cs100.equals("C")) {
                        if (aryInt11[i0] > aryInt11[i1]) {
                            int iNum0 = aryInt10[i0];    // key
                            aryInt10[i0] = aryInt10[i1];
                            aryInt10[i1] = iNum0;
                            int iNum1 = aryInt11[i0];    // value
                            aryInt11[i0] = aryInt11[i1];
                            aryInt11[i1] = iNum1;
                        }
                    }
                    else if (cs100.equals("H")) {
                        if (aryInt11[i0] < aryInt11[i1]) {
                            int iNum0 = aryInt10[i0];
                            aryInt10[i0] = aryInt10[i1];
                            aryInt10[i1] = iNum0;
                            int iNum1 = aryInt11[i0];
                            aryInt11[i0] = aryInt11[i1];
                            aryInt11[i1] = iNum1;
                        }
                    }
                }
            }
        }
        // Equal counts sit together after the sort, so ii1 finds the end of the run that starts at
        // ii0, and swaps inside that run give tied balls a random order. Example: hot mode, counts
        // 4,0,2,2,1 for balls 1 to 5 and two picks give ball 1 and then either 3 or 4; cold mode
        // would give 2 and 5.
        int ii0 = 0;
        while (ii0 < ciNumMax){
            int ii1 = ii0;
            for (int ii2 = ii0 + 1; ii2 < ciNumMax; ii2++) {
                if (aryInt01[ii2] == aryInt01[ii0]) ii1 = ii2;
            }
            // shuffle: equal-value, hot/cold
            for (int ii3 = ii0; ii3 < ii1; ii3++) {
                int ii4 = (int)(Math.random()*(ii1-ii0+1)) + ii0;
                // ball number
                int i01 = aryInt00[ii3];
                aryInt00[ii3] = aryInt00[ii4];
                aryInt00[ii4] = i01;
                // ball value
                int i11 = aryInt01[ii3];
                aryInt01[ii3] = aryInt01[ii4];
                aryInt01[ii4] = i11;
            }
            ii0 = ii1 + 1;
        }
        if (chkExt.isChecked()) {
            ii0 = 0;
            while (ii0 < ciExtMax){
                int ii1 = ii0;
                for (int ii2 = ii0 + 1; ii2 < ciExtMax; ii2++) {
                    if (aryInt11[ii2] == aryInt11[ii0]) ii1 = ii2;
                }
                // shuffle: equal-value, hot/cold
                for (int ii3 = ii0; ii3 < ii1; ii3++) {
                    int ii4 = (int)(Math.random()*(ii1-ii0+1)) + ii0;
                    // ball number
                    int i01 = aryInt10[ii3];
                    aryInt10[ii3] = aryInt10[ii4];
                    aryInt10[ii4] = i01;
                    // ball value
                    int i11 = aryInt11[ii3];
                    aryInt11[ii3] = aryInt11[ii4];
                    aryInt11[ii4] = i11;
                }
                ii0 = ii1 + 1;
            }
        }
        // number ball
        for (int i0 = 0; i0 < ciNumSel - 1; i0++) {
            for (int i1 = i0 + 1; i1 < ciNumSel; i1++) {
                if (aryInt00[i0] > aryInt00[i1]) {
                    int iNum0 = aryInt00[i0];
                    aryInt00[i0] = aryInt00[i1];
                    aryInt00[i1] = iNum0;
                    int iNum1 = aryInt01[i0];
                    aryInt01[i0] = aryInt01[i1];
                    aryInt01[i1] = iNum1;
                }
            }
        }
        // extra ball
        if (chkExt.isChecked()) {
            for (int i0 = 0; i0 < ciExtSel - 1; i0++) {
                for (int i1 = i0 + 1; i1 < ciExtSel; i1++) {
                    if (aryInt10[i0] > aryInt10[i1]) {
                        int iNum0 = aryInt10[i0];
                        aryInt10[i0] = aryInt10[i1];
                        aryInt10[i1] = iNum0;
                        int iNum1 = aryInt11[i0];
                        aryInt11[i0] = aryInt11[i1];
                        aryInt11[i1] = iNum1;
                    }
                }
            }
        }
        String cs = "";
        // Indices start at zero, so one is added for display; extras follow after " # " as in
        // BallSetGet.
        for (int i0 = 0; i0 < ciNumSel; i0++) {
            if (!cs.equals("")) cs = cs + ", ";
            cs = cs + Integer.toString(aryInt00[i0] + 1);
        }
        if (chkExt.isChecked()) {
            for (int i0 = 0; i0 < ciExtSel; i0++) {
                if (i0 == 0) cs = cs + " # ";
                if (i0 > 0) cs = cs + ", ";
                cs = cs + Integer.toString(aryInt10[i0] + 1);
            }
        }
        return cs;
    }
    /**
     * Adds one row: joins the six fields with the column delimiter into the row string, builds the
     * row views, and appends the string to csBallSet. A row is a horizontal LinearLayout holding a
     * place block (number label, then checkbox) and a ball block (ball buttons, then a date line);
     * other methods find the checkbox by these positions.
     */
    void BallSetAdd(String cs01, String cs02, String cs03, String cs04,
                             String cs05, String cs06) {
        String cs10 = cs01 + mBallSetColDelimiter + cs02 + mBallSetColDelimiter + cs03
                + mBallSetColDelimiter + cs04 + mBallSetColDelimiter + cs05
                + mBallSetColDelimiter + cs06;

        LinearLayout aLine = new LinearLayout(getActivity());
        aLine.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout aLinePlace = new LinearLayout(getActivity());
        aLinePlace.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout aLineBall = new LinearLayout(getActivity());
        aLineBall.setOrientation(LinearLayout.VERTICAL);

        FlowLayout aLineBall2 = new FlowLayout(getActivity());

        // background
        if (cs05.equals("H")) {
            // Shade is chosen by mode and by the row's position, which equals ciBallSetMax before
            // it is increased: even positions are light and odd ones dark, e.g. a hot row at index
            // 2 is light.
            if (ciBallSetMax % 2 == 0)
                aLine.setBackgroundColor(this.getResources().getColor(R.color.ShakeHotLight));
            else
                aLine.setBackgroundColor(this.getResources().getColor(R.color.ShakeHotDark));
        }
        else if (cs05.equals("C")) {
            if (ciBallSetMax % 2 == 0)
                aLine.setBackgroundColor(this.getResources().getColor(R.color.ShakeColdLight));
            else
                aLine.setBackgroundColor(this.getResources().getColor(R.color.ShakeColdDark));
        }
        else if (!cs05.equals("") && cs05.substring(0,1).equals("M")) {
            if (ciBallSetMax % 2 == 0)
                aLine.setBackgroundColor(this.getResources().getColor(R.color.ShakeMixingLight));
            else
                aLine.setBackgroundColor(this.getResources().getColor(R.color.ShakeMixingDark));
        }
        else {
            if (ciBallSetMax % 2 == 0)
                aLine.setBackgroundColor(this.getResources().getColor(R.color.ShakeLight));
            else
                aLine.setBackgroundColor(this.getResources().getColor(R.color.ShakeDark));
        }
        // text
        TextView txt = new TextView(getActivity());
        txt.setText(Integer.toString(ciBallSetMax + 1) + ".");
        txt.setMinWidth(32);
        txt.setGravity(Gravity.RIGHT);
        txt.setPadding(0, 0, 0, 0);
        // checkbox
        CheckBox  chk = new CheckBox(getActivity());
        chk.setButtonDrawable(R.drawable.checkbox_holo_7f7f7f);
        chk.setBackgroundResource(R.drawable.checkbox_background);
        // The tag carries the whole row string; delete, move, mix and the check listener read
        // fields back from it, and text replacement on csBallSet uses it to find the row.
        chk.setTag(cs10);
        chk.setOnCheckedChangeListener(chkBallSetListener);
        // A flag of "1" starts the row checked; the listener is already attached, so the check is
        // counted in ciBallSetChecked and cmpSet.
        if (cs06.equals("1"))
            chk.setChecked(true);
        // order
        aLinePlace.addView(txt);
        aLinePlace.addView(chk);
        // balls
        String ary6[] = cs01.split("#");
        for (int i10 = 0; i10 < ary6.length && i10 < 2; i10++) {
            String ary7[] = ary6[i10].split(",");
            for (int i01 = 0; i01 < ary7.length; i01 ++) {
                Button btnBall = new Button(getActivity());
                if (i10 == 0)
                    btnBall.setBackgroundResource(R.drawable.ball_number);
                if (i10 == 1)
                    btnBall.setBackgroundResource(R.drawable.ball_extra);
                btnBall.setText(ary7[i01].trim());
                btnBall.setTextSize(16);
                btnBall.setTypeface(null, Typeface.BOLD);
                btnBall.setSingleLine(true);
                btnBall.setPadding(0, 0, 0, 0);
                aLineBall2.addView(btnBall);
            }
        }
        LinearLayout.LayoutParams lpView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpView.setMargins(0, 0, 0, -6);
        aLineBall2.setLayoutParams(lpView);
        aLineBall.addView(aLineBall2);
        // date
        txt = new TextView(getActivity());
        // The line under the balls shows the date with the profile in parentheses, or with the
        // rule when no profile is set.
        if (cs04.equals(""))
            txt.setText(cs02 + " (" + cs03 + ")");
        else
            txt.setText(cs02 + " (" + cs04 + ")");
        aLineBall.addView(txt);

        aLine.addView(aLinePlace);
        aLine.addView(aLineBall);

        lineBallSet.addView(aLine);

        ciBallSetMax ++;
        showHelp();
        // save into variable
        if (!csBallSet.equals("")) csBallSet = csBallSet + mBallSetRowDelimiter;
        csBallSet = csBallSet + cs10;
        // scroll to bottom
        scrollBallSet.post(new Runnable() {
            @Override
            public void run() {
                scrollBallSet.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }
    /**
     * Keeps ciBallSetChecked, cmpSet and the selection counter text in step with each checkbox,
     * then rewrites the tag with its first five fields and an empty sixth, replacing the old text
     * in csBallSet so the string still matches the tag.
     */
    CompoundButton.OnCheckedChangeListener chkBallSetListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            CheckBox chk = (CheckBox) buttonView;
            // get, from chkBall
            String cs10 = chk.getTag().toString();
            // split drops trailing empty strings, so a row string ending in an empty flag gives
            // five pieces and cs07 stays empty.
            String ary2[] = cs10.split(mBallSetColDelimiter);
            String cs02 = "", cs03 = "", cs04 = "", cs05 = "", cs06 = "", cs07 = "";
            if (ary2.length >= 1) cs02 = ary2[0];
            if (ary2.length >= 2) cs03 = ary2[1];
            if (ary2.length >= 3) cs04 = ary2[2];
            if (ary2.length >= 4) cs05 = ary2[3];
            if (ary2.length >= 5) cs06 = ary2[4];
            if (ary2.length >= 6) cs07 = ary2[5];
            if (isChecked == true) {
                ciBallSetChecked ++;
                int ciNum = 1;
                // The key is the rule in field three: checking adds one to its count, starting at
                // 1, and unchecking subtracts one and removes the key at zero.
                if (cmpSet.containsKey(cs04))
                    ciNum = cmpSet.get(cs04) + 1;
                cmpSet.put(cs04, ciNum);
            }
            else {
                ciBallSetChecked --;
                int ciNum = cmpSet.get(cs04) - 1;
                if (ciNum <= 0)
                    cmpSet.remove(cs04);
                else
                    cmpSet.put(cs04, ciNum);
            }
            if (ciBallSetChecked <= 0)
                txtSelectedSet.setVisibility(View.GONE);
            else {
                txtSelectedSet.setText(String.format(getResources().getString(R.string.fmtSelectedItem), ciBallSetChecked));
                txtSelectedSet.setVisibility(View.VISIBLE);
            }
            String cs11 = cs02 + mBallSetColDelimiter + cs03 + mBallSetColDelimiter + cs04
                    + mBallSetColDelimiter + cs05 + mBallSetColDelimiter + cs06 + mBallSetColDelimiter;
            chk.setTag(cs11);
            csBallSet = csBallSet.replace(cs10, cs11);
        }
    };
    /**
     * Runs the task once, in the next pre-draw pass, when the view's size is known; the listener
     * removes itself and returns true so the frame is still drawn.
     */
    private static void runJustBeforeBeingDrawn(final View view, final Runnable runnable) {
        final ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                runnable.run();
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }
    /**
     * Reserves the banner's height as bottom padding of the set list and the help text. With no ad
     * the padding is 0, and with a loaded ad not yet measured it is 150 px. Padding is only set
     * when the value differs from ciAdViewHeight, e.g. a load after a failure moves it from 0 to
     * the banner's height.
     */
    void adViewHeightSet(){
        runJustBeforeBeingDrawn(adView, new Runnable() {
            @Override
            public void run() {
                int vHeight = adView.getHeight();
                if (!mAdViewShow) vHeight = 0;    //AdView is gone.
                if (mAdViewShow && vHeight == 0) vHeight = 150;
                if (vHeight != ciAdViewHeight) {
                    scrollBallSet.setPadding(scrollBallSet.getPaddingLeft(), scrollBallSet.getPaddingTop(), scrollBallSet.getPaddingRight(), vHeight);
                    scrollHelp.setPadding(scrollHelp.getPaddingLeft(), scrollHelp.getPaddingTop(), scrollHelp.getPaddingRight(), vHeight);
                    ciAdViewHeight = vHeight;
                }
            }
        });
    }
    /**
     * Shows the help text only while the list is empty; called after each change to ciBallSetMax.
     */
    void showHelp() {
        if (ciBallSetMax == 0) {
            scrollHelp.setVisibility(ScrollView.VISIBLE);
        }
        else {
            scrollHelp.setVisibility(ScrollView.GONE);
        }
    }
    /**
     * Set by the host to the index this fragment occupies; onShake compares it with
     * ShakeLottery.mTabShakeIndex.
     */
    public void setTabIndex(int tabIndex) {
        mTabIndex = tabIndex;
    }
}
