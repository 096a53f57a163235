/*
 * Edits the lottery rule and keeps it in the activity's private preferences. Each resume loads the
 * stored values into the static fields, fills the entries and builds one coloured button per
 * number. Each pause writes everything back. One shared watcher re-reads all entries whenever any
 * of them changes, keeps each count within its bounds through CountGet, and rebuilds the number
 * buttons only when the maximum changes. Taps on a number button step its status in the shared
 * array and recolour that button. ViewOnCreate must bind the views before the first resume,
 * because PreferencesGet sets the two check boxes directly.
 */
package com.jalrotix.shakelottery;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Sets the lottery rule: how many numbers of how many, the extra numbers, a profile name and the
 * special numbers. The values are static and take effect at once, since ShakeFragment reads them
 * when it draws. They are kept in the activity's preferences.
 */
public class ConfigFragment extends Fragment {
    /**
     * Inflated root, kept so ViewOnCreate can look up the child views.
     */
    private View viewRoot;

    /**
     * Pick count and highest number of the main draw; their defaults are 6 and 49, set in
     * PreferencesGet.
     */
    static int ciNumSel, ciNumMax;
    static CheckBox chkExt;
    static int ciExtSel, ciExtMax;
    static String mProfile;
    static CheckBox chkNumSpe;
    /**
     * Status per number, index = number - 1: 0 normal, 2 always drawn, 1 left out.
     */
    static int aryNumBallStatus[] = new int[100];

    /**
     * Kept as fields so the shared watcher can read all five entries on every change.
     */
    EditText editNumSel, editNumMax, editExtSel, editExtMax, editProfile;
    FlowLayout flowNumBall;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        viewRoot = inflater.inflate(R.layout.config_layout, container, false);
        // Binds views and listeners once per view; ViewOnResume depends on these fields being set.
        ViewOnCreate();
        return viewRoot;
    }

    @Override
    public void onPause() {
        // Saves before the superclass pauses, so the rule is stored on every pause.
        ViewOnPause();
        super.onPause();
    }
    @Override
    public void onResume() {
        // Reloads on every resume, so entries always show the stored rule.
        ViewOnResume();
        super.onResume();
    }
    void ViewOnCreate(){
        editNumSel = (EditText) viewRoot.findViewById(R.id.editNumSel);
        editNumMax = (EditText) viewRoot.findViewById(R.id.editNumMax);
        editExtSel = (EditText) viewRoot.findViewById(R.id.editExtSel);
        editExtMax = (EditText) viewRoot.findViewById(R.id.editExtMax);
        editProfile = (EditText) viewRoot.findViewById(R.id.editProfile);
        chkExt = (CheckBox) viewRoot.findViewById(R.id.chkExt);
        chkNumSpe = (CheckBox) viewRoot.findViewById(R.id.chkNumSpe);
        flowNumBall = (FlowLayout) viewRoot.findViewById(R.id.flowNumBall);
        // All five entries share one watcher, so an edit to any of them re-reads every entry.
        editNumSel.addTextChangedListener(editWatcher);
        editNumMax.addTextChangedListener(editWatcher);
        editExtSel.addTextChangedListener(editWatcher);
        editExtMax.addTextChangedListener(editWatcher);
        editProfile.addTextChangedListener(editWatcher);
    }
    void ViewOnResume(){
        // Must run first: it fills the statics that the setText calls below write from, and it
        // checks the two boxes.
        PreferencesGet();
        // The profile goes first, since each setText below takes every entry again.
        editProfile.setText(mProfile);
        // Each setText fires the watcher while later entries still hold old or empty text; an
        // unparsable entry keeps its last value, so the loaded numbers are not overwritten.
        editNumSel.setText(Integer.toString(ciNumSel));
        editNumMax.setText(Integer.toString(ciNumMax));
        editExtSel.setText(Integer.toString(ciExtSel));
        editExtMax.setText(Integer.toString(ciExtMax));
        // Called directly because the watcher rebuilds only when ciNumMax changes, and the loaded
        // maximum matches what the watcher compares against.
        NumBallShow();
    }
    void ViewOnPause(){
        PreferencesSet();
    }
    void PreferencesGet(){
        // getPreferences gives a private file tied to this activity, so keys here don't clash with
        // other activities.
        SharedPreferences pref = getActivity().getPreferences(Context.MODE_PRIVATE);
        // Defaults for a first run: 6 of 49, plus 1 of 10 for the extra numbers.
        ciNumSel = pref.getInt("NumSel", 6);
        ciNumMax = pref.getInt("NumMax", 49);
        chkExt.setChecked(pref.getBoolean("Ext", false));
        ciExtSel = pref.getInt("ExtSel", 1);
        ciExtMax = pref.getInt("ExtMax", 10);
        mProfile = pref.getString("Profile", "");
        chkNumSpe.setChecked(pref.getBoolean("NumSpe", false));
        // one digit per number
        String csStatus = pref.getString("NumBallStatus", "");
        // A shorter stored string, including the empty default, leaves the remaining numbers at 0;
        // "0020" sets number 3 to always drawn and every number from 5 on to normal.
        for (int i00 = 0; i00 < 100; i00++)
            aryNumBallStatus[i00] = i00 < csStatus.length() ? csStatus.charAt(i00) - '0' : 0;
    }
    void PreferencesSet(){
        // Every status is 0..2, so each fits in one character and PreferencesGet can read it back
        // with charAt minus '0'; the result is always 100 characters long.
        String csStatus = "";
        for (int i00 = 0; i00 < 100; i00++)
            csStatus = csStatus + aryNumBallStatus[i00];
        SharedPreferences.Editor e = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
        e.putInt("NumSel", ciNumSel);
        e.putInt("NumMax", ciNumMax);
        e.putBoolean("Ext", chkExt.isChecked());
        e.putInt("ExtSel", ciExtSel);
        e.putInt("ExtMax", ciExtMax);
        e.putString("Profile", mProfile);
        e.putBoolean("NumSpe", chkNumSpe.isChecked());
        e.putString("NumBallStatus", csStatus);
        // commit writes synchronously before the pause completes.
        e.commit();
    }
    /**
     * Takes every entry as soon as one changes. A maximum stays within its pick count..100 and a
     * pick count within 1..its maximum; an empty or out-of-range entry keeps the last good value.
     */
    private TextWatcher editWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Old maximum, used to decide whether the number buttons need rebuilding.
            int iNumMax = ciNumMax;
            // The maximum is taken first, with the old pick count as its lower bound, and the pick
            // count then takes the new maximum as its upper bound. With 6 of 49, a maximum of "5"
            // is below 6 and keeps 49; a pick count of "50" is above 49 and keeps 6.
            ciNumMax = CountGet(editNumMax, ciNumSel, 100, ciNumMax);
            ciNumSel = CountGet(editNumSel, 1, ciNumMax, ciNumSel);
            // The extra numbers follow the same order and bounds as the main numbers.
            ciExtMax = CountGet(editExtMax, ciExtSel, 100, ciExtMax);
            ciExtSel = CountGet(editExtSel, 1, ciExtMax, ciExtSel);
            // Taken as typed; empty is allowed.
            mProfile = editProfile.getText().toString();
            // Rebuilding discards every button, so it happens only when the number of buttons must
            // change.
            if (ciNumMax != iNumMax) NumBallShow();
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
    /**
     * Parses the trimmed text and returns it only when it lies within iMin..iMax inclusive; an
     * unparsable value or one out of range returns iLast. With bounds 1..49, " 7 " gives 7 while
     * "0", "" or "x" give iLast.
     */
    int CountGet(EditText edit, int iMin, int iMax, int iLast) {
        try {
            int iNum = Integer.parseInt(edit.getText().toString().trim());
            if (iNum >= iMin && iNum <= iMax) return iNum;
        } catch (NumberFormatException e) {
        }
        return iLast;
    }
    /**
     * One button per number 1..ciNumMax; a tap steps its status 0 → 2 → 1 → 0.
     */
    void NumBallShow() {
        // Old buttons go first, so the layout ends with exactly ciNumMax buttons.
        flowNumBall.removeAllViews();
        for (int i00 = 0; i00 < ciNumMax; i00++) {
            Button btnBall = new Button(getActivity());
            btnBall.setText(Integer.toString(i00 + 1));
            // The tag is the array index (number − 1), which both the click listener and
            // NumBallColorSet use.
            btnBall.setTag(i00);
            btnBall.setOnClickListener(btnNumBallListener);
            // Coloured from the stored status, so statuses survive a rebuild and a shorter range
            // does not lose them.
            NumBallColorSet(btnBall);
            flowNumBall.addView(btnBall);
        }
    }
    private View.OnClickListener btnNumBallListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Index stored by NumBallShow.
            int i00 = (Integer) v.getTag();
            // Three taps bring a number back to normal: 0 → 2 (always) → 1 (left out) → 0.
            if (aryNumBallStatus[i00] == 0)
                aryNumBallStatus[i00] = 2;
            else if (aryNumBallStatus[i00] == 2)
                aryNumBallStatus[i00] = 1;
            else
                aryNumBallStatus[i00] = 0;
            // Only the tapped button is recoloured; the others are unchanged.
            NumBallColorSet((Button) v);
        }
    };
    void NumBallColorSet(Button btnBall) {
        // Status 2 is always drawn; any other non-zero value is shown as left out.
        int iStatus = aryNumBallStatus[(Integer) btnBall.getTag()];
        int iColor = R.color.ConfigBallNormal;
        if (iStatus == 2)
            iColor = R.color.ConfigBallAlways;
        else if (iStatus != 0)
            iColor = R.color.ConfigBallLeftOut;
        btnBall.setBackgroundColor(getResources().getColor(iColor));
    }
}
