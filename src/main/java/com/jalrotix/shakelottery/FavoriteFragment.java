/*
 * Shows a scrollable list of saved number sets, lets the user tick rows, delete them or attach
 * comments, and generates new sets from the ticked rows in two ways, mixing and reversed. Every
 * row exists twice: once as a view built by BallFavAdd, whose checkbox tag holds the full row
 * string, and once as a line inside csBallFav, the newline-joined text that PreferencesGet and
 * PreferencesSet read from and write to the activity's preferences under "BallFav". Each edit must
 * keep the two in step: it replaces the old row string inside csBallFav by exact text, then
 * rewrites or removes the matching view. ViewOnResume rebuilds all views from the saved text, and
 * ViewOnPause and onDestroy write it back. Ticking rows updates ciBallFavChecked and the per-key
 * counts in cmpFav, and these decide which entries the settings menu offers.
 */
package com.jalrotix.shakelottery;

import android.app.AlertDialog;
import android.app.Service;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

public class FavoriteFragment extends Fragment {
	
	/**
	 * Root of the inflated favorite_layout; ViewOnCreate looks up its child views here, so it must
	 * be set before ViewOnCreate runs.
	 */
	private View viewRoot;
	private String mAndroidID;

	/**
	 * Holds one child per row, in display order, with a fixed layout: child 0 is a row with the
	 * index label at position 0 and the checkbox at 1, and child 1 is a column with the number
	 * boxes at 0, the date line at 1 and the comment line at 2. Several methods reach views by
	 * these positions, so BallFavAdd must keep this order.
	 */
	LinearLayout lineBallFav;
	CheckBox chkNumSpe, chkExt;
	ScrollView scrollBallFav;
	TextView txtSelectedSet;
	Button btnSettingFavorite;
	AlertDialog dlgSettingFavorite;
	
	/**
	 * Row format: seven columns joined by this tab, namely numbers, date, key, subkey, type, tick
	 * flag and comment, with rows joined by the newline below.
	 */
	String mBallFavColDelimiter = "\t";
	String mBallFavRowDelimiter = "\n";
	/**
	 * Number of rows currently in lineBallFav. BallFavAdd reads it for the next 1-based label and
	 * for the stripe parity before incrementing it. It is static, so every instance of this class
	 * shares it.
	 */
	static int ciBallFavMax = 0;
	
	/**
	 * Serialized copy of every row, kept in the same order as the views. It is static and shared,
	 * and it is what PreferencesSet saves.
	 */
	static String csBallFav = "";
	
	/**
	 * Row string of the row most recently long-pressed. ExecDeleteFavItemNow and the comment
	 * editor use it to find that row again.
	 */
	static String csTag = "";
	
	/**
	 * Number of ticked rows, kept by chkBallFavListener and lowered by each removal of a ticked
	 * row.
	 */
	int ciBallFavChecked = 0;
	
	int[] aryNumBallStatus = new int[100];
	
	int ciNumSel;
	int ciNumMax;
	int ciExtSel;
	int ciExtMax;
	
	/**
	 * Maps a row's key column to the number of ticked rows with that key. A size of 1 means every
	 * ticked row shares one key, which the settings menu requires before it offers mixing and
	 * reversed generation.
	 */
	HashMap<String, Integer> cmpFav;
	
	/**
	 * Copied from the reversed dialog's checkbox just before ExecReversedShakeFavNow runs; that
	 * method reads it to decide whether extra numbers must also be covered before it stops.
	 */
	boolean cbRevIncSpecNum = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }	
	
    /**
     * Inflates the layout, gives this fragment's tag to the host activity, and wires the settings
     * button. Rows are not built here; ViewOnResume builds them from preferences each time the
     * fragment resumes.
     */
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	viewRoot = inflater.inflate(R.layout.favorite_layout, container, false);
    	
		//抓取裝置的 Android ID
		mAndroidID = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
		// Replaces a null or empty result with a fixed marker so the field is never null
		// afterwards.
		if(mAndroidID == null || mAndroidID==""){
			mAndroidID = "android_id_is_empty";
		}
    	
    	((ShakeLottery)getActivity()).setTabFavoriteFragment(getTag());    	

    	ViewOnCreate();
    	
    	return viewRoot;
    }
    
	@Override
	public void onDestroy() {
        // Saves csBallFav once more on destroy, in addition to the save in ViewOnPause.
        PreferencesSet();
        super.onDestroy();
	}    
	
	@Override 
	public void onPause() { 
	    ViewOnPause();
	    super.onPause();
	}	
	
	@Override 
	public void onResume() { 
	    ViewOnResume();    
	    super.onResume();
	}
	
	@Override 
	public void onConfigurationChanged(Configuration newConfig) { 
		Configuration config = getResources().getConfiguration();  
		
		if (config.orientation != Configuration.ORIENTATION_PORTRAIT){
		}
	    super.onConfigurationChanged(newConfig); 
	}

	void ViewOnCreate() {
		lineBallFav = (LinearLayout) viewRoot.findViewById(R.id.lineBallFav);
		scrollBallFav = (ScrollView) viewRoot.findViewById(R.id.scrollBallFav);
		txtSelectedSet = (TextView) viewRoot.findViewById(R.id.txtSelectedSet);
		btnSettingFavorite = (Button) viewRoot.findViewById(R.id.btnSettingFavorite);
		btnSettingFavorite.setOnClickListener(btnSettingFavoriteOnClickListener);
	}
	
	/**
	 * Reloads all rows from preferences and rebuilds the list view from scratch. BallFavAdd then
	 * re-appends each row to csBallFav and bumps ciBallFavMax, so the saved text ends up rebuilt
	 * from the rows that were actually added.
	 */
	void ViewOnResume() {
		PreferencesGet();
		
		String[] aryLineBallFav = csBallFav.split(mBallFavRowDelimiter);

		// These must be cleared before re-adding. Otherwise BallFavAdd would append each row a
		// second time to the old text, and the row count, tick count and key map would carry over
		// stale values.
		csBallFav = "";
		ciBallFavMax = 0;
		ciBallFavChecked = 0;
		cmpFav = new HashMap<String, Integer>();
		
		lineBallFav.removeAllViews();
		for (int i = 0; i < aryLineBallFav.length; i++) {
			// Blank lines are skipped, such as the leading newline left behind when the first row
			// is removed by the replace logic elsewhere in this class.
			if(aryLineBallFav[i] == null || aryLineBallFav[i].equals("")){
				continue;
			}
			
			// String.split drops trailing empty fields, so a row whose tick flag and comment are
			// both empty splits into only five parts. The length checks fill any missing columns
			// with empty strings.
			String[] aryColFav = aryLineBallFav[i].split(mBallFavColDelimiter);
			
			String csBallText = "";
			String csDate = "";
			String csKey = "";
			String csSubKey = "";
			String csType = "";
			String csTag = "";
			String csComment = "";
			if(aryColFav.length >= 1){
				csBallText = aryColFav[0];
			}
			if(aryColFav.length >= 2){
				csDate = aryColFav[1];
			}
			if(aryColFav.length >= 3){
				csKey = aryColFav[2];
			}
			if(aryColFav.length >= 4){
				csSubKey = aryColFav[3];
			}
			if(aryColFav.length >= 5){
				csType = aryColFav[4];
			}
			if(aryColFav.length >= 6){
				csTag = aryColFav[5];
			}
			if(aryColFav.length >= 7){
				csComment = aryColFav[6];
			}
			// Rows whose number text is blank are not re-added. Because csBallFav is rebuilt only
			// from added rows, they vanish at the next save.
			if(csBallText.trim().equals("")){
				continue;
			}
			// The tick-flag column is not carried over; an empty flag is passed, so every restored
			// row starts unticked, which matches the counters reset above.
			BallFavAdd(csBallText, csDate, csKey, csSubKey, csType, "", csComment);
		}
		
		// Get tracker.
		Tracker t = ((MyApp) getActivity().getApplication()).getTracker(
		    MyApp.TrackerName.APP_TRACKER);

		// Set screen name.
		t.setScreenName("FavoriteFragment");

		// Send a screen view.
		t.send(new HitBuilders.ScreenViewBuilder().build());
		
		// Pads the row count to three digits for the event label, so 7 rows gives "max-007" and
		// 123 rows gives "max-123".
		String cs = String.format("%03d", ciBallFavMax);
		
		// Build and send an Event.
		t.send(new HitBuilders.EventBuilder().setCategory("BallFav")
		        .setAction("add")
		        .setLabel("max-" + cs)
		        .build());
	}

	/**
	 * Persists the current csBallFav whenever the fragment pauses, so rows added by mixing or
	 * reversed generation, which do not save themselves, are kept.
	 */
	void ViewOnPause() {
        PreferencesSet();
	}

	/**
	 * Reads from the activity's own private preferences file, defaulting to empty text when
	 * nothing has been saved yet.
	 */
	void PreferencesGet() {
		//Read everything from the SettingsFile
		SharedPreferences settings = getActivity().getPreferences(Context.MODE_PRIVATE);
		
		csBallFav = settings.getString("BallFav", "");
		
	}
	
	/**
	 * Writes csBallFav back under the same key that PreferencesGet reads; commit writes
	 * synchronously on the calling thread.
	 */
	void PreferencesSet() {
		SharedPreferences settings = getActivity().getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor settingsEditor = settings.edit();

		settingsEditor.putString("BallFav", csBallFav);
		
		//Save preferences!
		settingsEditor.commit();
	}
	
	/**
	 * Builds the settings menu, sized by how many rows are ticked. With none ticked it shows two
	 * items (clear all, clear uncommented); with any ticked it adds delete selected.
	 */
	private View.OnClickListener btnSettingFavoriteOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {					
			//設定對話方塊
			AlertDialog.Builder builderSettingFavorite = new AlertDialog.Builder(getActivity());
			
			String[] aryItemSettingFav = null;
			if(ciBallFavChecked<=0){
				aryItemSettingFav = new String[2];
			}else{
				aryItemSettingFav = new String[3];
			}
			
			// Mixing and reversed generation are added only when at least two rows are ticked and
			// cmpFav holds a single key. For example, three ticked rows that share one key give
			// five items, while two ticked rows with different keys give three.
			if(ciBallFavChecked >= 2 && cmpFav.size() == 1){
				//至少選取兩組號碼, 並且只有一組流程編號才讓選進階功能
				aryItemSettingFav = new String[5];
			}
			
			aryItemSettingFav[0] = getResources().getString(R.string.ClearAllSetFavorite);
			aryItemSettingFav[1] = getResources().getString(R.string.clearNoCommentFav);
			// The length checks keep every slot filled, because setItems would show null entries
			// for any slot left empty.
			if(aryItemSettingFav.length >= 3){
				aryItemSettingFav[2] = getResources().getString(R.string.deleteSelectedSet);
			}
			if(aryItemSettingFav.length >= 4){
				aryItemSettingFav[3] = getResources().getString(R.string.ShakeMixing);
				aryItemSettingFav[4] = getResources().getString(R.string.ShakeReversed);
			}
		// 提供選單的内容及事件
		builderSettingFavorite.setItems(aryItemSettingFav,
				btnSettingFavoriteDialogOnClickListener);
			
		dlgSettingFavorite = builderSettingFavorite.create();
					
		dlgSettingFavorite.show();
		
		}
	};
	
	/**
	 * Maps the tapped position back to the actions in the order the array was filled; positions 2
	 * to 4 can only arrive when the menu was built with that many items.
	 */
	DialogInterface.OnClickListener btnSettingFavoriteDialogOnClickListener = new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int which){
			if( which == 0)
			{
				//清空所有選號框
				ExecClearAllSetFavorite();
    			}
			if( which == 1)
			{
    				//清空所有沒註解的選號框
	    			ExecClearNoCommentFav();
    			}
			if( which == 2)
			{
   				//刪除所有被選取的項目
	    			ExecDeleteSelectedFav();
    			}
			if( which == 3)
			{
				//混搭產生選號
    				ExecMixingShakeFav();
    			}
			if( which == 4)
			{
				//反搖選
	    			ExecReversedShakeFav();
    			}
		}
	};
	
	/**
	 * Asks for confirmation, then drops every row view and empties the shared text and counters.
	 * Nothing is written here; the empty text is saved at the next pause or destroy.
	 */
	public void ExecClearAllSetFavorite() {
		AlertDialog.Builder dlgClearAllBallFav = new AlertDialog.Builder(getActivity());
		dlgClearAllBallFav.setTitle(getResources().getString(R.string.ClearAllSetFavorite) + " ?");
		dlgClearAllBallFav.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				lineBallFav.removeAllViews();
				ciBallFavMax = 0;
				csBallFav = "";
				ciBallFavChecked = 0;
				cmpFav.clear();
				// The selected-count label is hidden because nothing can be ticked any more.
				txtSelectedSet.setVisibility(View.GONE);
			}
		});

		dlgClearAllBallFav.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {						
			}
		});				

		dlgClearAllBallFav.create().show();
	}
	
	/**
	 * Asks for confirmation and, on OK, removes every row without a comment and saves at once.
	 */
	public void ExecClearNoCommentFav() {
		AlertDialog.Builder dlgClearNoCommentFav = new AlertDialog.Builder(getActivity());
		dlgClearNoCommentFav.setTitle(getResources().getString(R.string.clearNoCommentFav) + " ?");
		dlgClearNoCommentFav.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				ExecClearNoCommentFavNow(getResources().getString(R.string.clearNoCommentFav));
			}
		});

		dlgClearNoCommentFav.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {						
			}
		});				

		dlgClearNoCommentFav.create().show();
	}
	
	/**
	 * Removes each row whose comment column is empty or missing, keeps counters and text in step,
	 * then renumbers and re-stripes the remaining rows and saves.
	 */
	void ExecClearNoCommentFavNow(String csItemName) {
		// Walks from the last child backwards so that removeViewAt(i) only shifts rows that have
		// already been visited.
		for (int i = lineBallFav.getChildCount() -1; i >= 0; i--) {
			// Reaches the checkbox through the fixed layout built by BallFavAdd: the row, then its
			// left part, then position 1.
			CheckBox cb =
					(CheckBox) ((LinearLayout) ((LinearLayout) lineBallFav.getChildAt(i)).getChildAt(0)).getChildAt(1);

			String[] aryColFav = cb.getTag().toString().split(mBallFavColDelimiter);
			
			String csKey = "";
			if(aryColFav.length >= 3){
				csKey = aryColFav[2];
			}
			
			String csComment = "";
			if(aryColFav.length >= 7){
				csComment = aryColFav[6];
			}
			
			// A missing seventh column counts as empty, because split drops trailing empty fields.
			if(csComment.equals("")){
				//沒有註解的項目都要刪除
				lineBallFav.removeViewAt(i);
				ciBallFavMax--;
				
				// Removes the row's exact text from the saved string and then folds the doubled
				// newline that the gap leaves. A remainder equal to a lone column delimiter is
				// reset to empty.
				csBallFav = csBallFav.replace(cb.getTag().toString(), "");
				csBallFav = csBallFav.replace(mBallFavRowDelimiter + mBallFavRowDelimiter, mBallFavRowDelimiter);
				if(csBallFav.equals(mBallFavColDelimiter)){
					csBallFav = "";
				}
				
				// A removed row that was ticked must also leave the tick count and its key's
				// count, and the key is dropped from cmpFav once its count reaches zero.
				if(cb.isChecked()){
					ciBallFavChecked--;
					int nCount = cmpFav.get(csKey) - 1;
					if(nCount <= 0){
						cmpFav.remove(csKey);
					}else{
						cmpFav.put(csKey, nCount);
					}
				}
			}
		}
		// Refreshes the selected-count label from the updated tick count, hiding it at zero.
		if(ciBallFavChecked<=0){
			txtSelectedSet.setVisibility(View.GONE);						
		}else{
			txtSelectedSet.setText(String.format(getResources().getString(R.string.fmtSelectedItem),ciBallFavChecked));
			txtSelectedSet.setVisibility(View.VISIBLE);
		}

		// After removals, relabels every row with its new 1-based position and recolors it with
		// the same type and parity rule that BallFavAdd uses, so the stripes keep alternating.
		for (int i = 0; i < lineBallFav.getChildCount(); i++) {
			LinearLayout ll1 =
					(LinearLayout) lineBallFav.getChildAt(i);
			LinearLayout ll2 =
					(LinearLayout) ll1.getChildAt(0);
			TextView tv =
					(TextView) ll2.getChildAt(0);
			tv.setText(Integer.toString(i+1) + ".");
			
			CheckBox cb =
					(CheckBox) ll2.getChildAt(1);
			String[] aryColFav = cb.getTag().toString().split(mBallFavColDelimiter);
			String csType = "";
			if(aryColFav.length >= 5){
				csType = aryColFav[4];
			}
			if(csType.equals("H")){
				if(i%2==0){
					ll1.setBackgroundColor(getResources().getColor(R.color.ShakeHotLight));
				}else{
					ll1.setBackgroundColor(getResources().getColor(R.color.ShakeHotDark));
				}
			}else if(csType.equals("C")){
				if(i%2==0){
					ll1.setBackgroundColor(getResources().getColor(R.color.ShakeColdLight));
				}else{
					ll1.setBackgroundColor(getResources().getColor(R.color.ShakeColdDark));
				}
			}else if(!csType.equals("") && csType.substring(0, 1).equals("M")){
				if(i%2==0){
					ll1.setBackgroundColor(getResources().getColor(R.color.ShakeMixingLight));
				}else{
					ll1.setBackgroundColor(getResources().getColor(R.color.ShakeMixingDark));
				}
			}else if(!csType.equals("") && csType.substring(0, 1).equals("R")){
				if(i%2==0){
					ll1.setBackgroundColor(getResources().getColor(R.color.ShakeReversedLight));
				}else{
					ll1.setBackgroundColor(getResources().getColor(R.color.ShakeReversedDark));
				}
			}else{
				if(i%2==0){
					ll1.setBackgroundColor(getResources().getColor(R.color.ShakeFavLight));
				}else{
					ll1.setBackgroundColor(getResources().getColor(R.color.ShakeFavDark));
				}
			}
		}
		
		// Saves right away, unlike the clear-all path.
		PreferencesSet();
		Toast.makeText(getActivity(), csItemName + " " + getResources().getString(R.string.finished), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Asks for confirmation and, on OK, removes every ticked row and saves.
	 */
	public void ExecDeleteSelectedFav() {
		AlertDialog.Builder dlgDeleteSelectedFav = new AlertDialog.Builder(getActivity());
		dlgDeleteSelectedFav.setTitle(getResources().getString(R.string.deleteSelectedSet) + " ?");
		dlgDeleteSelectedFav.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				ExecDeleteSelectedFavNow(getResources().getString(R.string.deleteSelectedSet));
			}
		});

		dlgDeleteSelectedFav.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {						
			}
		});				

		dlgDeleteSelectedFav.create().show();
	}
	
	/**
	 * Same steps as ExecClearNoCommentFavNow, except that a row is chosen by its ticked state.
	 * Every removed row is ticked, so the counters are always lowered.
	 */
	void ExecDeleteSelectedFavNow(String csItemName) {
		for (int i = lineBallFav.getChildCount() -1; i >= 0; i--) {
			CheckBox cb =
					(CheckBox) ((LinearLayout) ((LinearLayout) lineBallFav.getChildAt(i)).getChildAt(0)).getChildAt(1);
			
			String[] aryColFav = cb.getTag().toString().split(mBallFavColDelimiter);
			
			String csKey = "";
			if(aryColFav.length >= 3){
				csKey = aryColFav[2];
			}
			
			if(cb.isChecked()){
				lineBallFav.removeViewAt(i);
				ciBallFavMax--;
				
				csBallFav = csBallFav.replace(cb.getTag().toString(), "");
				csBallFav = csBallFav.replace(mBallFavRowDelimiter + mBallFavRowDelimiter, mBallFavRowDelimiter);
				if(csBallFav.equals(mBallFavColDelimiter)){
					csBallFav = "";
				}
				ciBallFavChecked--;
				// Relies on the key having been added to cmpFav when the row was ticked.
				int nCount = cmpFav.get(csKey) - 1;
				if(nCount <= 0){
					cmpFav.remove(csKey);
				}else{
					cmpFav.put(csKey, nCount);
				}
				
			}
		}
		if(ciBallFavChecked<=0){
			txtSelectedSet.setVisibility(View.GONE);						
		}else{
			txtSelectedSet.setText(String.format(getResources().getString(R.string.fmtSelectedItem),ciBallFavChecked));
			txtSelectedSet.setVisibility(View.VISIBLE);
		}

		// Relabels and re-stripes the remaining rows, as after any removal.
		for (int i = 0; i < lineBallFav.getChildCount(); i++) {
			LinearLayout ll1 =
					(LinearLayout) lineBallFav.getChildAt(i);
			LinearLayout ll2 =
					(LinearLayout) ll1.getChildAt(0);
			TextView tv =
					(TextView) ll2.getChildAt(0);
			tv.setText(Integer.toString(i+1) + ".");
			
			CheckBox cb =
					(CheckBox) ll2.getChildAt(1);
			String[] aryColFav = cb.getTag().toString().split(mBallFavColDelimiter);
			String csType = "";
			if(aryColFav.length >= 5){
				csType = aryColFav[4];
			}
			if(csType.equals("H")){
				if(i%2==0){
					ll1.setBackgroundColor(getResources().getColor(R.color.ShakeHotLight));
				}else{
					ll1.setBackgroundColor(getResources().getColor(R.color.ShakeHotDark));
				}
			}else if(csType.equals("C")){
				if(i%2==0){
					ll1.setBackgroundColor(getResources().getColor(R.color.ShakeColdLight));
				}else{
					ll1.setBackgroundColor(getResources().getColor(R.color.ShakeColdDark));
				}
			}else if(!csType.equals("") && csType.substring(0, 1).equals("M")){
				if(i%2==0){
					ll1.setBackgroundColor(getResources().getColor(R.color.ShakeMixingLight));
				}else{
					ll1.setBackgroundColor(getResources().getColor(R.color.ShakeMixingDark));
				}
			}else if(!csType.equals("") && csType.substring(0, 1).equals("R")){
				if(i%2==0){
					ll1.setBackgroundColor(getResources().getColor(R.color.ShakeReversedLight));
				}else{
					ll1.setBackgroundColor(getResources().getColor(R.color.ShakeReversedDark));
				}
			}else{
				if(i%2==0){
					ll1.setBackgroundColor(getResources().getColor(R.color.ShakeFavLight));
				}else{
					ll1.setBackgroundColor(getResources().getColor(R.color.ShakeFavDark));
				}
			}
		}
		
		PreferencesSet();
		Toast.makeText(getActivity(), csItemName + " " + getResources().getString(R.string.finished), Toast.LENGTH_SHORT).show();
	}	
		
	/**
	 * Asks for confirmation and, on OK, runs mixing generation over the ticked rows.
	 */
	public void ExecMixingShakeFav() {
		AlertDialog.Builder dlgMixingShakeFav = new AlertDialog.Builder(getActivity());
		dlgMixingShakeFav.setTitle(getResources().getString(R.string.ShakeMixing) + " ?");
		dlgMixingShakeFav.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				ExecMixingShakeFavNow(getResources().getString(R.string.ShakeMixing));
			}
		});

		dlgMixingShakeFav.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {						
			}
		});				

		dlgMixingShakeFav.create().show();
	}
	
	/**
	 * Builds as many new sets as there are ticked rows by redistributing every number that occurs
	 * in them. It counts how often each number occurs, hands out numbers in order of falling
	 * frequency into one slot per ticked row up to a per-slot cap, shuffles the slots, and adds
	 * each slot as a row of type "M" plus its position. The new rows are not saved here.
	 */
	void ExecMixingShakeFavNow(String csItemName) {
		// Number n is tracked at index n-1, and each number array runs in parallel with its count
		// array through every swap. Any parsed number outside 1 to 100 throws.
		int[] aryBallNumber = new int[100];
		int[] aryBallCount = new int[100];
		int[] aryExtraNumber = new int[100];
		int[] aryExtraCount = new int[100];
		//初始化 begin
		for(int i=0; i<100; i++){			
			aryBallNumber[i] = i + 1;
			aryBallCount[i] = 0;
			aryExtraNumber[i] = i + 1;
			aryExtraCount[i] = 0;
		}
		//初始化 end
		
		int ciSelCount = 0;
		String csKey = "";
		String csSubKey = "";
		// 讀取選號框 begin
		for (int i = lineBallFav.getChildCount() -1; i >= 0; i--) {
			CheckBox cb =
					(CheckBox) ((LinearLayout) ((LinearLayout) lineBallFav.getChildAt(i)).getChildAt(0)).getChildAt(1);
			if(cb.isChecked()){
				String[] aryColFav = cb.getTag().toString().split(mBallFavColDelimiter);
				
				if(csKey.equals("")){
					if(aryColFav.length >= 3){
						csKey = aryColFav[2];
					}if(aryColFav.length >= 4){
						csSubKey = aryColFav[3];
					}
				}				
				// Unticking fires chkBallFavListener, which already lowers the counters and
				// rewrites the row's tag; the values in aryColFav were read before that change.
				cb.setChecked(false);
				ciSelCount++;
				
				String csbt = "";
				if(aryColFav.length >= 1){
					csbt = aryColFav[0];
				}
				// The part before "#" holds the main numbers and the part after it the extras; any
				// further parts are ignored. The comma-separated entries are trimmed, so the ", "
				// and " # " spacing written by generators parses cleanly.
				String[] arybt = csbt.split("#");
				for(int j=0; j<arybt.length; j++){ //Ball, Extra
					if(j>=2){
						break;
					}
					String[] arybtSub = arybt[j].split(",");
					for(int k=0; k<arybtSub.length; k++) {
						int nNum = Integer.parseInt(arybtSub[k].trim()); 

						if(j==0){ //Ball
							aryBallCount[nNum - 1] ++;
						}
						if(j==1){ //Extra
							aryExtraCount[nNum - 1] ++;
						}
					}
				}       		
			}
		}
		// 讀取選號框 end
		
		//取得 M AND N 的 Max Number
		String[] arySubKey = csKey.split("#");
		// From a key shaped like "a/b#c/d", the part before "/" in each section becomes the
		// per-slot cap, so "3/10#1/4" gives a cap of 3 main numbers and 1 extra. A section with no
		// "/", or with "/" first, gives a cap of 0.
		int ciMixingNumMax = 0;
		int ciMixingSpecNumMax = 0;
		if(arySubKey.length >= 1){
			int ciTmpPos = arySubKey[0].indexOf("/");
			if (ciTmpPos > 0) {
				ciMixingNumMax = Integer.parseInt(arySubKey[0].substring(0, ciTmpPos).trim());
			}else{
				ciMixingNumMax = 0;
			}
		}
		if(arySubKey.length >= 2){
			int ciTmpPos = arySubKey[1].indexOf("/");
			if (ciTmpPos > 0) {
				ciMixingSpecNumMax = Integer.parseInt(arySubKey[1].substring(0, ciTmpPos).trim());
			}else{
				ciMixingSpecNumMax = 0;
			}
		}
		
		//排序出現次數, 由多到少
		for (int i = 0; i < aryBallCount.length - 1; i++) { //需要循環的回數
            // Selection sort by count, largest first, swapping numbers alongside. Afterwards,
            // numbers that occurred in ticked rows come before all zero-count numbers.
            int maxIdx = i;
            int max = aryBallCount[i];
            int j = i + 1;
            while (j < aryBallCount.length) {
                if (aryBallCount[j] > max) {
                    max = aryBallCount[j];
                    maxIdx = j;
                }
                j++;
            }
            if (maxIdx == i) {
                continue; //第i大的已經在第i個位置, 不需要換位
            } else { 
                int Temp = aryBallNumber[i];
                aryBallNumber[i] = aryBallNumber[maxIdx];
                aryBallNumber[maxIdx] = Temp;
                
                Temp = aryBallCount[i];
                aryBallCount[i] = aryBallCount[maxIdx];
                aryBallCount[maxIdx] = Temp;
            }
		}

		// Same ordering for the extra numbers.
		for(int i=0; i<aryExtraCount.length - 1; i++){ //需要循環的回數
            int maxIdx = i;
            int max = aryExtraCount[i];
            int j = i + 1;
            while (j < aryExtraCount.length) {
                if (aryExtraCount[j] > max) {
                    max = aryExtraCount[j];
                    maxIdx = j;
                }
                j++;
            }
            if (maxIdx == i) {
                continue; //第i大的已經在第i個位置, 不需要換位
            } else { 
                int Temp = aryExtraNumber[i];
                aryExtraNumber[i] = aryExtraNumber[maxIdx];
                aryExtraNumber[maxIdx] = Temp;
                
                 Temp = aryExtraCount[i];
                 aryExtraCount[i] = aryExtraCount[maxIdx];
                 aryExtraCount[maxIdx] = Temp;
            }
		}
		// SlotBall = begin
		String[] arySlotBall = new String[ciSelCount];
		// One slot per ticked row; each slot gathers a comma-joined list of numbers and a fill
		// count, which the cap limits.
		int[] aryiSlotBallCount = new int[ciSelCount];

		for(int j=0; j<ciSelCount; j++){
			arySlotBall[j] = "";
			aryiSlotBallCount[j] = 0;
		}
		
		// Works through numbers from most to least frequent; because of the sort, the first zero
		// count ends the list of numbers that occurred.
		for(int j=0; j<100; j++){
			if(aryBallCount[j] == 0){
				break;
			}else{
				//排序已經投籃的 Count
				for (int i = 0; i < ciSelCount-1; i++) { //需要循環的回數
		            // Orders slots by fill count, smallest first, so any slots already at the cap
		            // end up at the back.
		            int minIdx = i;
		            int min = aryiSlotBallCount[i];
		            int k = i + 1;
		            while (k < ciSelCount) {
		                if (aryiSlotBallCount[k] < min) {
		                    min = aryiSlotBallCount[k];
		                    minIdx = k;
		                }
		                k++;
		            }
		            if (minIdx == i) {
		                continue; //第i小的已經在第i個位置(i從小到大), 不需要換位
		            } else { 
		                String sTemp = arySlotBall[i];
		                arySlotBall[i] = arySlotBall[minIdx];
		                arySlotBall[minIdx] = sTemp;
		                int nTemp = aryiSlotBallCount[i];
		                aryiSlotBallCount[i] = aryiSlotBallCount[minIdx];
		                aryiSlotBallCount[minIdx] = nTemp;
		            }
				}
				// Because of the ascending order, this ends as the number of slots still below the
				// cap. Counts of 1, 2, 2 with a cap of 2 give 1.
				int ciMinCount = 0;
				//打亂尚未額滿的籃位順序
				for(int k=0; k<ciSelCount; k++){
					if(aryiSlotBallCount[k] != ciMixingNumMax){
						ciMinCount = k + 1;
					}
				}
				// Fisher–Yates shuffle of the slots below the cap, so the number is placed into a
				// random choice among them rather than always into the same ones.
				for (int i=0; i<ciMinCount; i++) {
					int nArrayLenLast = ciMinCount - 1 - i;
					if(nArrayLenLast>0){
						int nRandomPos = (int)(Math.random()*(nArrayLenLast + 1));
						String csTmp = arySlotBall[nArrayLenLast];
						arySlotBall[nArrayLenLast] = arySlotBall[nRandomPos];
						arySlotBall[nRandomPos] = csTmp;
						
						int nTmp = aryiSlotBallCount[nArrayLenLast];
						aryiSlotBallCount[nArrayLenLast] = aryiSlotBallCount[nRandomPos];
						aryiSlotBallCount[nRandomPos] = nTmp;
					}
				}
				
				// A number seen c times goes into the first c slots, each at most once, and full
				// slots are skipped without moving to another slot. For example, with three rows,
				// a cap of 2 and counts 5:3, 7:2, 9:1, number 5 fills all three slots, 7 fills
				// two, and 9 lands in the one slot still holding a single number, so every slot
				// ends with two numbers.
				for(int k=0; k<aryBallCount[j]; k++){
					if(aryiSlotBallCount[k] < ciMixingNumMax){
						aryiSlotBallCount[k]++; //出現次數少的優先
						if(!arySlotBall[k].equals("")){
							arySlotBall[k] += ","; 
						}
						arySlotBall[k] += Integer.toString(aryBallNumber[j]);
					}
				}
			}
		}
		// SlotBall = end

		// SlotExtra = begin
		String[] arySlotExtra = new String[ciSelCount];
		// Same process for the extras with their own cap. When that cap is 0, every placement is
		// skipped and each extra slot stays empty.
		int[] aryiSlotExtraCount = new int[ciSelCount];
		for(int j=0; j<ciSelCount; j++){
			arySlotExtra[j] = "";
			aryiSlotExtraCount[j] = 0;
		}
		
		for(int j=0; j<100; j++){
			if(aryExtraCount[j] == 0){
				break;
			}else{
				//排序已經投籃的 Count
				for (int i = 0; i < ciSelCount-1; i++) { //需要循環的回數
		            int minIdx = i;
		            int min = aryiSlotExtraCount[i];
		            int k = i + 1;
		            while (k < ciSelCount) {
		                if (aryiSlotExtraCount[k] < min) {
		                    min = aryiSlotExtraCount[k];
		                    minIdx = k;
		                }
		                k++;
		            }
		            if (minIdx == i) {
		                continue; //第i小的已經在第i個位置(i從小到大), 不需要換位
		            } else { 
		                String sTemp = arySlotExtra[i];
		                arySlotExtra[i] = arySlotExtra[minIdx];
		                arySlotExtra[minIdx] = sTemp;
		                
		                int nTemp = aryiSlotExtraCount[i];
		                aryiSlotExtraCount[i] = aryiSlotExtraCount[minIdx];
		                aryiSlotExtraCount[minIdx] = nTemp;
		            }
				}

				int ciMinCount = 0;
				//打亂尚未額滿的籃位順序
				for(int k=0; k<ciSelCount; k++){
					if(aryiSlotExtraCount[k] != ciMixingSpecNumMax){
						ciMinCount = k + 1;
					}
				}
				for (int i=0; i<ciMinCount; i++) {
					int nArrayLenLast = ciMinCount-1 - i;
					if(nArrayLenLast>0){
						int nRandomPos = (int)(Math.random()*(nArrayLenLast + 1));
						String csTmp = arySlotExtra[nArrayLenLast];
						arySlotExtra[nArrayLenLast] = arySlotExtra[nRandomPos];
						arySlotExtra[nRandomPos] = csTmp;

						int nTmp = aryiSlotExtraCount[nArrayLenLast];
						aryiSlotExtraCount[nArrayLenLast] = aryiSlotExtraCount[nRandomPos];
						aryiSlotExtraCount[nRandomPos] = nTmp;
					}
				}				
	            
				for(int k=0; k<aryExtraCount[j]; k++){
					if(aryiSlotExtraCount[k] < ciMixingSpecNumMax){
						aryiSlotExtraCount[k]++; //出現次數少的優先
						
						if(!arySlotExtra[k].equals("")){
							arySlotExtra[k] += ","; 
						}
						arySlotExtra[k] += Integer.toString(aryExtraNumber[j]);
					}
				}								
			}
		}		
		// SlotExtra = end
		
		for (int i=0; i<ciSelCount; i++) {
			// Shuffles the main-number slots, and the loop below shuffles the extra slots
			// separately, so each new set's extras come from a random slot rather than the one
			// built beside its main numbers.
			int nArrayLenLast = ciSelCount-1 - i;
			if(nArrayLenLast>0){
				int nRandomPos = (int)(Math.random()*(nArrayLenLast + 1));
				String sTemp = arySlotBall[nArrayLenLast];
				arySlotBall[nArrayLenLast] = arySlotBall[nRandomPos];
				arySlotBall[nRandomPos] = sTemp;
				
				int nTemp = aryiSlotBallCount[nArrayLenLast];
				aryiSlotBallCount[nArrayLenLast] = aryiSlotBallCount[nRandomPos];
				aryiSlotBallCount[nRandomPos] = nTemp;
				
			}
		}

		for (int i=0; i<ciSelCount; i++) {
			int nArrayLenLast = ciSelCount-1 - i;
			if(nArrayLenLast>0){
				int nRandomPos = (int)(Math.random()*(nArrayLenLast + 1));
				String sTemp = arySlotExtra[nArrayLenLast];
				arySlotExtra[nArrayLenLast] = arySlotExtra[nRandomPos];
				arySlotExtra[nRandomPos] = sTemp;
				
				int nTemp = aryiSlotExtraCount[nArrayLenLast];
				aryiSlotExtraCount[nArrayLenLast] = aryiSlotExtraCount[nRandomPos];
				aryiSlotExtraCount[nRandomPos] = nTemp;
				
			}
		}
		
		
		//排序自然數
		for (int i = 0; i < arySlotBall.length; i++) {
		    // Empty slots stay empty. Each other slot is parsed, sorted ascending and rejoined
		    // with ", ", so "7,5" becomes "5, 7".
		    if(arySlotBall[i].equals("")){
		    	continue;
		    }
		    String[] TmpNum = arySlotBall[i].split(",");
		    int[] TmpNumInt = new int[TmpNum.length];
			for(int j=0; j<TmpNum.length; j++){
		    	TmpNumInt[j] = Integer.parseInt(TmpNum[j].trim());
			}     	
		    for(int j=0; j<TmpNum.length - 1; j++){ //需要循環的回數
                int minIdx = j;
                int min = TmpNumInt[j];
                int k = j + 1;
                while (k < TmpNum.length) {
                    if (TmpNumInt[k] < min) {
                        min = TmpNumInt[k];
                        minIdx = k;
                    }
                    k++;
                }
                if (minIdx == j) {
                    continue; //第j小的已經在第j個位置(j從小到大), 不需要換位
                } else { 
                    int Temp = TmpNumInt[j];
                    TmpNumInt[j] = TmpNumInt[minIdx];
                    TmpNumInt[minIdx] = Temp;
                }
		    }
            //將arySlotBall轉成自然數排列
            arySlotBall[i] = "";
		    for(int j=0; j<TmpNumInt.length; j++){ //需要循環的回數
		    	if(arySlotBall[i].equals("")){
		    		arySlotBall[i] += Integer.toString(TmpNumInt[j]);
		    	}else{
		    		arySlotBall[i] += ", " + Integer.toString(TmpNumInt[j]);
		    	}
		    	
		    }
		}
		
		//排序自然數
		for (int i = 0; i < arySlotExtra.length; i++) {
		    // Same ascending rewrite for the extra slots.
		    if(arySlotExtra[i].equals("")){
		    	continue;
		    }
		    String[] TmpNum = arySlotExtra[i].split(",");
		    int[] TmpNumInt = new int[TmpNum.length];
			for(int j=0; j<TmpNum.length; j++){
		    	TmpNumInt[j] = Integer.parseInt(TmpNum[j].trim());
			}     	
		    for(int j=0; j<TmpNum.length - 1; j++){ //需要循環的回數
                int minIdx = j;
                int min = TmpNumInt[j];
                int k = j + 1;
                while (k < TmpNum.length) {
                    if (TmpNumInt[k] < min) {
                        min = TmpNumInt[k];
                        minIdx = k;
                    }
                    k++;
                }
                if (minIdx == j) {
                    continue; //第j小的已經在第j個位置(j從小到大), 不需要換位
                } else { 
                    int Temp = TmpNumInt[j];
                    TmpNumInt[j] = TmpNumInt[minIdx];
                    TmpNumInt[minIdx] = Temp;
                }
		    }
		    //將arySlotExtra轉成自然數排列
		    arySlotExtra[i] = "";
		    for(int j=0; j<TmpNumInt.length; j++){ //需要循環的回數
		    	if(arySlotExtra[i].equals("")){
		    		arySlotExtra[i] += Integer.toString(TmpNumInt[j]);    		
		    	}else{
		    		arySlotExtra[i] += ", " + Integer.toString(TmpNumInt[j]);
		    	}
		    	
		    }
		}
		
		// All rows produced by one run share a single timestamp.
		Date now = new Date();
		String csDate = DateFormat.getDateTimeInstance().format(now);
		
		// Slot j becomes "balls # extras", or just the balls when its extra slot is empty, and is
		// added with type "M" plus j, so three rows produce types M0, M1 and M2.
		for(int j=0; j<ciSelCount; j++){
			String newFavorite = arySlotBall[j];
			if(!arySlotExtra[j].equals("")){
				newFavorite += "#" + arySlotExtra[j];
			}
			BallFavAdd(newFavorite, csDate, csKey, csSubKey, "M" + Integer.toString(j), "", "");
		}

		// Unticking the sources above has already brought these to zero through the listener; the
		// explicit reset leaves them empty either way.
		ciBallFavChecked = 0;
		cmpFav.clear();
		Vibrator vibrator = (Vibrator)getActivity().getSystemService(Service.VIBRATOR_SERVICE);
		// Short 150 ms vibration to signal that generation finished.
		vibrator.vibrate(150);		

		Toast.makeText(getActivity(), csItemName + " " + getResources().getString(R.string.finished), Toast.LENGTH_SHORT).show();

		// Get tracker.
		Tracker t = ((MyApp) getActivity().getApplication()).getTracker(
				MyApp.TrackerName.APP_TRACKER);

		// Set screen name.
		t.setScreenName("FavoriteFragment");

		// Send a screen view.
		t.send(new HitBuilders.ScreenViewBuilder().build());

		// The event label is the subkey followed by the key in brackets.
		String csLabel = csSubKey + "(" + csKey + ")";
		
		// Build and send an Event.
		t.send(new HitBuilders.EventBuilder().setCategory("Shake")
		        .setAction("MixingShake")
		        .setLabel(csLabel)
		        .build());
	}	
	
	/**
	 * Shows the reversed-generation dialog. On OK it copies the dialog checkbox into
	 * cbRevIncSpecNum, which ExecReversedShakeFavNow reads, and then runs the generation.
	 */
	public void ExecReversedShakeFav() {
		LayoutInflater liReversedShake = LayoutInflater.from(getActivity());
		View viewReversedShake = liReversedShake.inflate(R.layout.reversedshake_layout, null);

		AlertDialog.Builder dlgReversedShakeFav = new AlertDialog.Builder(getActivity());
		dlgReversedShakeFav.setTitle(getResources().getString(R.string.ShakeReversed));
		dlgReversedShakeFav.setView(viewReversedShake);
		
		// Declared final so the OK handler can read its state when pressed.
		final CheckBox chkRevIncSpecNum = (CheckBox) viewReversedShake.findViewById(R.id.chkRevIncSpecNum);

		dlgReversedShakeFav.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				cbRevIncSpecNum = chkRevIncSpecNum.isChecked();
				
				ExecReversedShakeFavNow(getResources().getString(R.string.ShakeReversed));
			}
		});

		dlgReversedShakeFav.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {						
	            }
		});				

		dlgReversedShakeFav.create().show();
	}
	
	/**
	 * Repeatedly builds new sets from the least-used numbers until every number in the key's range
	 * has appeared at least once, counting both the ticked rows and the sets generated so far.
	 * Each new set is added as a row of type "R" plus a running count starting at 1, and the
	 * ticked rows are unticked.
	 */
	void ExecReversedShakeFavNow(String csItemName) {
		int[] aryBallNumber = new int[100];
		int[] aryBallCount = new int[100];
		int[] aryExtraNumber = new int[100];
		int[] aryExtraCount = new int[100];
		// Local copy of the choice made in the dialog.
		boolean cbRevIncSpecNum = this.cbRevIncSpecNum;
		int i;
		//初始化 begin
		for(i=0; i<100; i++){			
			aryBallNumber[i] = i + 1;
			aryBallCount[i] = 0;
			aryExtraNumber[i] = i + 1;
			aryExtraCount[i] = 0;
		}
		//初始化 end
		
		String csKey = "";
		String csSubKey = "";
		// 讀取選號框 begin
		for (i = lineBallFav.getChildCount() -1; i >= 0; i--) {
			CheckBox cb =
					(CheckBox) ((LinearLayout) ((LinearLayout) lineBallFav.getChildAt(i)).getChildAt(0)).getChildAt(1);
			if(cb.isChecked()){
				String[] aryColFav = cb.getTag().toString().split(mBallFavColDelimiter);
				
				if(csKey.equals("")){
					if(aryColFav.length >= 3){
						csKey = aryColFav[2];
					}if(aryColFav.length >= 4){
						csSubKey = aryColFav[3];
					}
				}
				cb.setChecked(false);					
				
				String csbt = "";
				if(aryColFav.length >= 1){
					csbt = aryColFav[0];
				}
				String[] arybt = csbt.split("#");
				for(int j=0; j<arybt.length; j++){ //Ball, Extra
					if(j>=2){
						break;
					}
					String[] arybtSub = arybt[j].split(",");
					for(int k=0; k<arybtSub.length; k++) {
						int nNum = Integer.parseInt(arybtSub[k].trim()); 

						if(j==0){ //Ball
							aryBallCount[nNum - 1] ++;
						}
						if(j==1){ //Extra
							aryExtraCount[nNum - 1] ++;
						}
					}
				}       		
			}
		}
		// 讀取選號框 end

		//取得 M AND N 的 Max Number
		String[] arySubKey = csKey.split("#");
		// From "a/b#c/d", the part before "/" is how many numbers each set takes and the part
		// after it is the range considered, so "3/10" means picking 3 numbers from 1 to 10. Only
		// numbers placed within the first range positions ever take part.
		int ciReversedNumMax = 0;
		int ciReversedNumMin = 0;
		int ciReversedSpecNumMax = 0;
		int ciReversedSpecNumMin = 0;
		if(arySubKey.length >= 1){
			int ciTmpPos = arySubKey[0].indexOf("/");
			if (ciTmpPos > 0) {
				ciReversedNumMin = Integer.parseInt(arySubKey[0].substring(0, ciTmpPos).trim());
				ciReversedNumMax = Integer.parseInt(arySubKey[0].substring(ciTmpPos + 1).trim());
			}else{
				ciReversedNumMax = 0;
				ciReversedNumMin = 0;
			}
		}
		if(arySubKey.length >= 2){
			int ciTmpPos = arySubKey[1].indexOf("/");
			if (ciTmpPos > 0) {
				ciReversedSpecNumMin = Integer.parseInt(arySubKey[1].substring(0, ciTmpPos).trim());
				ciReversedSpecNumMax = Integer.parseInt(arySubKey[1].substring(ciTmpPos + 1).trim());
			}else{
				ciReversedSpecNumMax = 0;
				ciReversedSpecNumMin = 0;
			}
		}		
		
		int ciReversedSetCount = 0;
		// Each pass either stops or adds exactly one set. As a trace, with a key of "2/4" and
		// ticked rows holding 1,2 and 1,3, the counts are 1:2, 2:1, 3:1, 4:0. The first pass picks
		// 4 and one of 2 or 3, adding "2, 4" or "3, 4", and the next pass finds no zero count and
		// stops.
		while(true){
			//排序出現次數, 由少到多
			for(i=0; i<ciReversedNumMax - 1; i++){ //需要循環的回數
	            // Sorts only the first range positions by count, smallest first, so numbers above
	            // the range, which sit at later indices, never move in.
	            int minIdx = i;
	            int min = aryBallCount[i];
	            int j = i + 1;
	            while (j < ciReversedNumMax) {
	                if (aryBallCount[j] < min) {
	                    min = aryBallCount[j];
	                    minIdx = j;
	                }
	                j++;
	            }
	            if (minIdx == i) {
	                continue; //第i小的已經在第i個位置(i從小到大), 不需要換位
	            } else { 
	                int Temp = aryBallNumber[i];
	                aryBallNumber[i] = aryBallNumber[minIdx];
	                aryBallNumber[minIdx] = Temp;
	                
	                Temp = aryBallCount[i];
	                aryBallCount[i] = aryBallCount[minIdx];
	                aryBallCount[minIdx] = Temp;
	            }
			}

			// Same ordering for the extra range.
			for(i=0; i<ciReversedSpecNumMax - 1; i++){ //需要循環的回數
	            int minIdx = i;
	            int min = aryExtraCount[i];
	            int j = i + 1;
	            while (j < ciReversedSpecNumMax) {
	                if (aryExtraCount[j] < min) {
	                    min = aryExtraCount[j];
	                    minIdx = j;
	                }
	                j++;
	            }
	            if (minIdx == i) {
	                continue; //第i小的已經在第i個位置(i從小到大), 不需要換位
	            } else { 
	                int Temp = aryExtraNumber[i];
	                aryExtraNumber[i] = aryExtraNumber[minIdx];
	                aryExtraNumber[minIdx] = Temp;
	                
	                 Temp = aryExtraCount[i];
	                 aryExtraCount[i] = aryExtraCount[minIdx];
	                 aryExtraCount[minIdx] = Temp;
	            }
			}
			
			//所有號碼都至少出現過一次就結束
			if(aryBallCount[0] > 0 && (!cbRevIncSpecNum || ciReversedSpecNumMax == 0 || aryExtraCount[0] > 0)){
				break;
			}
			
			//出現次數相同的號碼隨機打亂
			int nGroupEnd = 0;
			// Walks runs of equal counts. nGroupEnd becomes the last index in the run, shuffles
			// within it, then moves past it, so counts 0, 1, 1, 2 give the runs [0], [1..2] and
			// [3].
			for(i=0; i<ciReversedNumMax; i = nGroupEnd){
				for(int j=i+1; j<ciReversedNumMax; j++){
					if(aryBallCount[j] == aryBallCount[i]){
						nGroupEnd = j;
					}
				}
				for(int j=i; j<nGroupEnd; j++){
					// Picks a random index between the run's start and end, inclusive, so numbers
					// with equal use are drawn in random order.
					int nRandomPos = (int)(Math.random()*(nGroupEnd - i + 1)) + i;
					int nTemp = aryBallNumber[j];
					aryBallNumber[j] = aryBallNumber[nRandomPos];
					aryBallNumber[nRandomPos] = nTemp;
					
					nTemp = aryBallCount[j];
					aryBallCount[j] = aryBallCount[nRandomPos];
					aryBallCount[nRandomPos] = nTemp;
				}
				nGroupEnd++;
			}
			
			// The extras get the same run shuffle, done only when the key has an extra range.
			if(ciReversedSpecNumMax > 0){
				int nSpecGroupEnd = 0;
				for(i=0; i<ciReversedSpecNumMax; i = nSpecGroupEnd){
					for(int j=i+1; j<ciReversedSpecNumMax; j++){
						if(aryExtraCount[j] == aryExtraCount[i]){
							nSpecGroupEnd = j;
						}
					}
					for(int j=i; j<nSpecGroupEnd; j++){
						int nRandomPos = (int)(Math.random()*(nSpecGroupEnd - i + 1)) + i;
						int nTemp = aryExtraNumber[j];
						aryExtraNumber[j] = aryExtraNumber[nRandomPos];
						aryExtraNumber[nRandomPos] = nTemp;
						
						nTemp = aryExtraCount[j];
						aryExtraCount[j] = aryExtraCount[nRandomPos];
						aryExtraCount[nRandomPos] = nTemp;
					}
					nSpecGroupEnd++;
				}
			}
						
			//排序自然數
			for(i=0; i<ciReversedNumMin - 1; i++){ //需要循環的回數
                // Sorts the first pick-count positions, the least-used numbers after the shuffle,
                // by value so the set prints in ascending order.
                int minIdx = i;
                int min = aryBallNumber[i];
                int j = i + 1;
                while (j < ciReversedNumMin) {
                    if (aryBallNumber[j] < min) {
                        min = aryBallNumber[j];
                        minIdx = j;
                    }
                    j++;
                }
                if (minIdx == i) {
                    continue; //第i小的已經在第i個位置(i從小到大), 不需要換位
                } else { 
                    int Temp = aryBallNumber[i];
                    aryBallNumber[i] = aryBallNumber[minIdx];
                    aryBallNumber[minIdx] = Temp;
                    
                    Temp = aryBallCount[i];
                    aryBallCount[i] = aryBallCount[minIdx];
                    aryBallCount[minIdx] = Temp;
                }
			}
			if(ciReversedSpecNumMax > 0){
				//排序自然數
				for(i=0; i<ciReversedSpecNumMin - 1; i++){ //需要循環的回數
					int minIdx = i;
					int min = aryExtraNumber[i];
					int j = i + 1;
					while (j < ciReversedSpecNumMin) {
						if (aryExtraNumber[j] < min) {
							min = aryExtraNumber[j];
							minIdx = j;
						}
						j++;
					}
					if (minIdx == i) {
						continue; //第i小的已經在第i個位置(i從小到大), 不需要換位
					} else { 
						int Temp = aryExtraNumber[i];
						aryExtraNumber[i] = aryExtraNumber[minIdx];
						aryExtraNumber[minIdx] = Temp;
						
						Temp = aryExtraCount[i];
						aryExtraCount[i] = aryExtraCount[minIdx];
						aryExtraCount[minIdx] = Temp;
					}
				}
			}
			
			// Builds the set text as "a, b, c" and appends " # " with the extra picks when an
			// extra range exists, matching the format BallFavAdd parses.
			String sequence = "";			
			for(i=0; i<ciReversedNumMin; i++){
				if(i>0){
					sequence += ", ";
				}
				sequence += Integer.toString(aryBallNumber[i]);
				// Each chosen number is counted as used, so the next pass's sort favors the
				// others.
				aryBallCount[i]++; //不管是否使用到此號碼,都要加上1次使用	
			}
			if(ciReversedSpecNumMax > 0){
				for(i=0; i<ciReversedSpecNumMin; i++){
					if(i==0){
						sequence += " # ";
					}
					if(i>0){
						sequence += ", ";
					}
					sequence += Integer.toString(aryExtraNumber[i]);
					aryExtraCount[i]++; //不管是否使用到此號碼,都要加上1次使用
				}
			}
			
			ciReversedSetCount++;
			
			Date now = new Date();
			String csDate = DateFormat.getDateTimeInstance().format(now);
			
			// Every set in one run gets its own timestamp and the shared key and subkey; its type
			// is "R" plus the running set number.
			BallFavAdd(sequence, csDate, csKey, csSubKey, "R" + Integer.toString(ciReversedSetCount), "", "");
		}
		
		// Clears the tick state left by the unticking above, as in mixing generation; these rows
		// are saved at the next pause or destroy.
		ciBallFavChecked = 0;
		cmpFav.clear();
		Vibrator vibrator = (Vibrator)getActivity().getSystemService(Service.VIBRATOR_SERVICE);
		vibrator.vibrate(150);		

		Toast.makeText(getActivity(), csItemName + " " + getResources().getString(R.string.finished), Toast.LENGTH_SHORT).show();

		// Get tracker.
		Tracker t = ((MyApp) getActivity().getApplication()).getTracker(
				MyApp.TrackerName.APP_TRACKER);

		// Set screen name.
		t.setScreenName("FavoriteFragment");

		// Send a screen view.
		t.send(new HitBuilders.ScreenViewBuilder().build());

		String csLabel = csSubKey + "(" + csKey + ")";
		
		// Build and send an Event.
		t.send(new HitBuilders.EventBuilder().setCategory("Shake")
		        .setAction("ReversedShake")
		        .setLabel(csLabel)
		        .build());
	}
	
	/**
	 * Appends one row: it serializes the seven columns, builds the row view, adds it to
	 * lineBallFav, bumps ciBallFavMax, appends the row text to csBallFav and scrolls to the end.
	 * Callers that rebuild the list must clear csBallFav and ciBallFavMax first.
	 */
	public void BallFavAdd(String num, String date, String key, String subkey, String type, String tag, String comment){
		String csTag = "";
		
		// This exact string is both the checkbox tag and the line stored in csBallFav; later edits
		// find the row by replacing this text.
		csTag = num + 
				mBallFavColDelimiter + date + 
				mBallFavColDelimiter + key +
				mBallFavColDelimiter + subkey + 
				mBallFavColDelimiter + type +
				mBallFavColDelimiter + tag +
				mBallFavColDelimiter + comment;

		// Builds the layout that other methods index by position: a left part holding the label at
		// 0 and the checkbox at 1, and a right column holding the number boxes at 0, the date at 1
		// and the comment at 2.
		final LinearLayout llContent = new LinearLayout(getActivity()); //數核與 boxes 合併
		llContent.setOrientation(LinearLayout.HORIZONTAL);
		final LinearLayout llleft = new LinearLayout(getActivity()); //序號與勾選框
		llleft.setOrientation(LinearLayout.HORIZONTAL);
		final LinearLayout llleftright = new LinearLayout(getActivity()); //boxes
		llleftright.setOrientation(LinearLayout.VERTICAL);
		final FlowLayout boxes = new FlowLayout(getActivity()); //End boxes

		// The color family comes from the type ("H", "C", or a leading "M" or "R", with anything
		// else as favorite), and the shade comes from the parity of the new row's 0-based index.
		if(type.equals("H")){
			if(ciBallFavMax%2==0){
				llContent.setBackgroundColor(getResources().getColor(R.color.ShakeHotLight));
			}else{
				llContent.setBackgroundColor(getResources().getColor(R.color.ShakeHotDark));
			}
		}else if(type.equals("C")){
			if(ciBallFavMax%2==0){
				llContent.setBackgroundColor(getResources().getColor(R.color.ShakeColdLight));
			}else{
				llContent.setBackgroundColor(getResources().getColor(R.color.ShakeColdDark));
			}
		}else if(!type.equals("") && type.substring(0,1).equals("M")){
			if(ciBallFavMax % 2 == 0){
				llContent.setBackgroundColor(getResources().getColor(R.color.ShakeMixingLight));
			}else{
				llContent.setBackgroundColor(getResources().getColor(R.color.ShakeMixingDark));
			}
		}else if(!type.equals("") && type.substring(0,1).equals("R")){
			if(ciBallFavMax % 2 == 0){
				llContent.setBackgroundColor(getResources().getColor(R.color.ShakeReversedLight));
			}else{
				llContent.setBackgroundColor(getResources().getColor(R.color.ShakeReversedDark));
			}
		}else{
			if(ciBallFavMax % 2 == 0){
				llContent.setBackgroundColor(getResources().getColor(R.color.ShakeFavLight));
			}else{
				llContent.setBackgroundColor(getResources().getColor(R.color.ShakeFavDark));
			}
		}							


		final TextView tv = new TextView(getActivity());
		// Shows the 1-based position, so the fourth row added reads "4.".
		tv.setText(Integer.toString(ciBallFavMax+1) + ".");
		tv.setMinWidth(32);
		tv.setGravity(Gravity.RIGHT);
		tv.setPadding(0, 0, 0, 0);
		final CheckBox chk = new CheckBox(getActivity());
		chk.setButtonDrawable(R.drawable.checkbox_holo_7f7f7f);
		chk.setBackgroundResource(R.drawable.checkbox_background);
		chk.setTag(csTag);			
		// The listener is attached before the tick below so that an initial tick is also counted.
		chk.setOnCheckedChangeListener(chkBallFavListener);
		
		// Every call in this class passes an empty flag, so rows are always added unticked.
		if(tag.equals("1")){
			chk.setChecked(true);
		}

		llleft.addView(tv);
		llleft.addView(chk);

		//開始轉換字串, 以db及界面
		String[] btNums = num.split("#");
		// Shows one box per entry, using the ball drawable for the part before "#" and the extra
		// drawable for the part after it; further parts are ignored.
		for(int i=0; i<btNums.length; i++){ //Ball, Extra
			if(i>=2){
				break;
			}
			String[] btNumsSub = btNums[i].split(",");
			for(int j=0; j<btNumsSub.length; j++) {
	        	final Button btbox  = new Button(getActivity());
				if(i==0){ //Ball
					btbox.setBackgroundResource(R.drawable.ball_number);	
				}
				
				if(i==1){ //Extra
					btbox.setBackgroundResource(R.drawable.ball_extra);					
				}
				// Trimmed so that entries written as ", 5" display as "5".
				btbox.setText(btNumsSub[j].trim());
				btbox.setTextSize(16); //按鈕字的大小
				btbox.setTypeface(null, Typeface.BOLD);
				btbox.setSingleLine(true);
				btbox.setPadding(0, 0, 0, 0);
				boxes.addView(btbox);
			}
		}

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, 0, -6); //讓 boxes 下方不要留下多的空間
		boxes.setLayoutParams(layoutParams);
		llleftright.addView(boxes);

		final TextView tt = new TextView(getActivity());
        // The date line shows the subkey in brackets, or the key when the subkey is empty.
        if(subkey.equals("")) {
        	tt.setText(date + " (" + key + ")");
        }else {
        	tt.setText(date + " (" + subkey + ")");
        }
		llleftright.addView(tt);

		final TextView txtComment = new TextView(getActivity());
		txtComment.setText(getResources().getString(R.string.Comment) + ": " + comment);
		// The comment line is always added, even when empty, so it keeps position 2 for
		// ExecEditFavCommentNow, and it is hidden when there is nothing to show.
		if(comment.equals("")){
			txtComment.setVisibility(View.GONE);
		}
		llleftright.addView(txtComment);

		llContent.addView(llleft);
		llContent.addView(llleftright);
		llContent.setOnLongClickListener(llFavLongListener);
		
		lineBallFav.addView(llContent);
		
		
		// Incremented only after the index was used for the label and the stripe.
		ciBallFavMax++;
		
		// A newline separator is written only between rows, so the text never starts with one when
		// built here.
		if(!csBallFav.equals("")){
			csBallFav += mBallFavRowDelimiter;
		}
		csBallFav += csTag;
		
		// Posted so the scroll runs after the new row has been laid out; scrolling at once would
		// stop short of it.
		scrollBallFav.post(new Runnable() {
			@Override
			public void run() {
				scrollBallFav.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}
	
	/**
	 * Keeps ciBallFavChecked and the per-key counts in cmpFav matching the ticked rows, refreshes
	 * the selected-count label, and rewrites the row's tick-flag column to empty in both the tag
	 * and csBallFav.
	 */
	CompoundButton.OnCheckedChangeListener chkBallFavListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			
			CheckBox cb = (CheckBox) buttonView;
			String bftag = (String) buttonView.getTag();
			// As elsewhere, split drops trailing empty fields, so missing columns default to empty
			// strings.
			String[] arybftag = bftag.split(mBallFavColDelimiter);
			
	    	String csBallText = "";
	    	String csBallTextDate = "";
	    	String csBallTextKey = "";
	    	String csBallTextSubKey = "";
	    	String csBallTextType = "";
	    	String csBallTextTag = "";
	    	String csBallTextComment = "";
	    	
	    	if(arybftag.length >= 1){
	    		csBallText = arybftag[0];
	    	}
			if(arybftag.length >= 2){
				csBallTextDate = arybftag[1];
			}
	    	if(arybftag.length >= 3){
	    		csBallTextKey = arybftag[2];
	    	}
	    	if(arybftag.length >= 4){
	    		csBallTextSubKey = arybftag[3];
	    	}
	    	if(arybftag.length >= 5){
	    		csBallTextType = arybftag[4];
	    	}
	    	if(arybftag.length >= 6){
	    		csBallTextTag = arybftag[5];
	    	}
	    	if(arybftag.length >= 7){
	    		csBallTextComment = arybftag[6];
	    	}
	    	
			if(isChecked){
				ciBallFavChecked++;
				int nCount = 1;
				// Keys are counted per ticked row, so two ticked rows with the same key give a
				// count of 2.
				if(cmpFav.containsKey(csBallTextKey)){
					nCount = cmpFav.get(csBallTextKey) + 1;
				}
				cmpFav.put(csBallTextKey, nCount);
			}else{
				ciBallFavChecked--;
				// Relies on the key having been added when this row was ticked.
				int nCount = cmpFav.get(csBallTextKey) - 1;
				if(nCount <= 0){
					cmpFav.remove(csBallTextKey);
				}else{
					cmpFav.put(csBallTextKey, nCount);
				}
			}
			
			if(ciBallFavChecked<=0){
				txtSelectedSet.setVisibility(View.GONE);						
			}else{
				txtSelectedSet.setText(String.format(getResources().getString(R.string.fmtSelectedItem),ciBallFavChecked));
				txtSelectedSet.setVisibility(View.VISIBLE);						
			}
			
			//重組 tag, 第6欄清空
	    	String newTag = csBallText + 
	    			mBallFavColDelimiter + csBallTextDate +
	    			mBallFavColDelimiter + csBallTextKey +
	    			mBallFavColDelimiter + csBallTextSubKey +
	    			mBallFavColDelimiter + csBallTextType +
	    			mBallFavColDelimiter + mBallFavColDelimiter + csBallTextComment;

			// The tag is rebuilt with the sixth column empty and then swapped into csBallFav by
			// exact text, so saved rows never carry a tick flag. Any later lookup must use this
			// new tag.
			cb.setTag(newTag);
			csBallFav = csBallFav.replace(bftag, newTag);
		}
	};
	
	/**
	 * A long press on a row remembers that row's text in csTag and offers delete or edit comment.
	 */
	View.OnLongClickListener llFavLongListener = new View.OnLongClickListener(){
		@Override
		public boolean onLongClick(View v) {
			LinearLayout llContent = (LinearLayout) v;
			LinearLayout llFront = (LinearLayout) llContent.getChildAt(0);
			CheckBox cb = (CheckBox) llFront.getChildAt(1);
			// The menu handlers run later, so the row is identified by this saved text rather than
			// by its view.
			csTag = (String)cb.getTag();

			AlertDialog.Builder dlgDeleteFavItem = new AlertDialog.Builder(getActivity());
			String[] aryItemSettingFav = new String[2];
			aryItemSettingFav[0] = getResources().getString(R.string.deleteFavItem);
			aryItemSettingFav[1] = getResources().getString(R.string.editFavComment);

			// 提供選單的内容及事件
			dlgDeleteFavItem.setItems(aryItemSettingFav,
					llFavLongListenerDialogOnClickListener);

			dlgSettingFavorite = dlgDeleteFavItem.create();

			dlgSettingFavorite.show();			
			
			// Returning false reports the long click as not consumed.
			return false;
		}
		
	};
	
	/**
	 * Position 0 deletes the remembered row and position 1 edits its comment.
	 */
	DialogInterface.OnClickListener llFavLongListenerDialogOnClickListener = new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int which){
			if( which == 0)
			{
				//刪除此項目
				ExecDeleteFavItem();
    		}else if(which == 1){
    			ExecEditFavComment();
    		}
		}
	};
	
	/**
	 * Asks for confirmation before deleting the long-pressed row.
	 */
	public void ExecDeleteFavItem(){
		AlertDialog.Builder dlgDeleteFavItem = new AlertDialog.Builder(getActivity());
		dlgDeleteFavItem.setTitle(getResources().getString(R.string.deleteFavItem) + " ?");
		dlgDeleteFavItem.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				// The completion toast reuses the deleteSelectedSet title.
				ExecDeleteFavItemNow(getResources().getString(R.string.deleteSelectedSet));
			}
		});

		dlgDeleteFavItem.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {						
			}
		});				

		dlgDeleteFavItem.create().show();
	}
	
	/**
	 * Removes the single row whose tag matches the remembered text, updating counters and
	 * csBallFav, then relabels, re-stripes and saves.
	 */
	void ExecDeleteFavItemNow(String csTitle){
		String csSubCellTag = csTag;
		// Searches from the bottom and stops after the first match, so only one view is removed
		// even when several rows have identical text.
		for (int i = lineBallFav.getChildCount() -1; i >= 0; i--) {
			CheckBox cb =
					(CheckBox) ((LinearLayout) ((LinearLayout) lineBallFav.getChildAt(i)).getChildAt(0)).getChildAt(1);
			String csCellTag = (String) cb.getTag();
			String[] aryColFav = cb.getTag().toString().split(mBallFavColDelimiter);
			
			String csKey = "";
			if(aryColFav.length >= 3){
				csKey = aryColFav[2];
			}
			if(!csCellTag.equals(csSubCellTag)){
				continue;
			}
			lineBallFav.removeViewAt(i);
			ciBallFavMax--;
			// Removes the row's text from the saved string and folds the doubled newline, as the
			// other removal paths do.
			csBallFav = csBallFav.replace(cb.getTag().toString(), "");
			csBallFav = csBallFav.replace(mBallFavRowDelimiter + mBallFavRowDelimiter, mBallFavRowDelimiter);
			if(csBallFav.equals(mBallFavColDelimiter)){
				csBallFav = "";
			}

			// Only a ticked row affects the tick count and its key count.
			if(cb.isChecked()){
				ciBallFavChecked--;
				int nCount = cmpFav.get(csKey) - 1;
				if(nCount <= 0){
					cmpFav.remove(csKey);
				}else{
					cmpFav.put(csKey, nCount);
				}
				
			}
			break;
		}

		if(ciBallFavChecked<=0){
			txtSelectedSet.setVisibility(View.GONE);						
		}else{
			txtSelectedSet.setText(String.format(getResources().getString(R.string.fmtSelectedItem),ciBallFavChecked));
			txtSelectedSet.setVisibility(View.VISIBLE);						
		}

		// Relabels and re-stripes the remaining rows after the removal.
		for (int i = 0; i < lineBallFav.getChildCount(); i++) {
			LinearLayout ll1 =
					(LinearLayout) lineBallFav.getChildAt(i);
			LinearLayout ll2 =
					(LinearLayout) ll1.getChildAt(0);
			TextView tv =
					(TextView) ll2.getChildAt(0);
			tv.setText(Integer.toString(i+1) + ".");
			
			CheckBox cb =
					(CheckBox) ll2.getChildAt(1);
			String[] aryColFav = cb.getTag().toString().split(mBallFavColDelimiter);
			String csType = "";
			if(aryColFav.length >= 5){
				csType = aryColFav[4];
			}
			if(csType.equals("H")){
				if(i%2==0){
					ll1.setBackgroundColor(getResources().getColor(R.color.ShakeHotLight));
				}else{
					ll1.setBackgroundColor(getResources().getColor(R.color.ShakeHotDark));
				}
			}else if(csType.equals("C")){
				if(i%2==0){
					ll1.setBackgroundColor(getResources().getColor(R.color.ShakeColdLight));
				}else{
					ll1.setBackgroundColor(getResources().getColor(R.color.ShakeColdDark));
				}
			}else if(!csType.equals("") && csType.substring(0, 1).equals("M")){
				if(i%2==0){
					ll1.setBackgroundColor(getResources().getColor(R.color.ShakeMixingLight));
				}else{
					ll1.setBackgroundColor(getResources().getColor(R.color.ShakeMixingDark));
				}
			}else if(!csType.equals("") && csType.substring(0, 1).equals("R")){
				if(i%2==0){
					ll1.setBackgroundColor(getResources().getColor(R.color.ShakeReversedLight));
				}else{
					ll1.setBackgroundColor(getResources().getColor(R.color.ShakeReversedDark));
				}
			}else{
				if(i%2==0){
					ll1.setBackgroundColor(getResources().getColor(R.color.ShakeFavLight));
				}else{
					ll1.setBackgroundColor(getResources().getColor(R.color.ShakeFavDark));
				}
			}
		}
		
		PreferencesSet();
		Toast.makeText(getActivity(), csTitle + " " + getResources().getString(R.string.finished), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Opens a text dialog pre-filled with the remembered row's comment; on OK the trimmed text
	 * goes to ExecEditFavCommentNow.
	 */
	void ExecEditFavComment(){
		LayoutInflater liEditComment = LayoutInflater.from(getActivity());
		View viewEditComment = liEditComment.inflate(R.layout.editcomment_layout, null);

		AlertDialog.Builder dlgEditComment = new AlertDialog.Builder(getActivity());
		dlgEditComment.setTitle(getResources().getString(R.string.editFavComment));
		dlgEditComment.setView(viewEditComment);
		
		final EditText editComment = (EditText) viewEditComment.findViewById(R.id.editComment);
		// A row without a seventh column gets an empty starting text.
		String[] arybftag = csTag.split(mBallFavColDelimiter);
    	String csBallTextComment = "";
    	if(arybftag.length >= 7){
    		csBallTextComment = arybftag[6];
    	}
    	editComment.setText(csBallTextComment);

		dlgEditComment.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				String csBallTextCommentNew = editComment.getText().toString().trim();
				ExecEditFavCommentNow(csBallTextCommentNew);
			}
		});

		dlgEditComment.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {						
			}
		});				

		dlgEditComment.create().show();		
	}
	
	/**
	 * Finds the remembered row, rebuilds its text with the new comment and an empty tick flag,
	 * updates csBallFav and the tag, shows or hides the comment line, and saves.
	 */
	void ExecEditFavCommentNow(String csBallTextCommentNew){
		String csSubCellTag = csTag;
		for (int i = lineBallFav.getChildCount() -1; i >= 0; i--) {
			LinearLayout ll =
					(LinearLayout) lineBallFav.getChildAt(i);
			CheckBox cb =
					(CheckBox) ((LinearLayout) ll.getChildAt(0)).getChildAt(1);
			String csCellTag = (String) cb.getTag();
			String[] aryColFav = cb.getTag().toString().split(mBallFavColDelimiter);
			// Matches by the full row text saved at long-press time, and only the first match from
			// the bottom is changed.
			if(!csCellTag.equals(csSubCellTag)){
				continue;
			}
	    	String csBallText = "";
	    	String csBallTextDate = "";
	    	String csBallTextKey = "";
	    	String csBallTextSubKey = "";
	    	String csBallTextType = "";
	    	String csBallTextTag = "";
	    	if(aryColFav.length >= 1){
	    		csBallText = aryColFav[0];
	    	}
	    	if(aryColFav.length >= 2){
	    		csBallTextDate = aryColFav[1];
	    	}
	    	if(aryColFav.length >= 3){
	    		csBallTextKey = aryColFav[2];
	    	}
	    	if(aryColFav.length >= 4){
	    		csBallTextSubKey = aryColFav[3];
	    	}
	    	if(aryColFav.length >= 5){
	    		csBallTextType = aryColFav[4];
	    	}
	    	if(aryColFav.length >= 6){
	    		csBallTextTag = aryColFav[5];
	    	}
	    	
	    	String newTag = csBallText + 
	    			mBallFavColDelimiter + csBallTextDate +
	    			mBallFavColDelimiter + csBallTextKey +
	    			mBallFavColDelimiter + csBallTextSubKey +
	    			mBallFavColDelimiter + csBallTextType +
	    			mBallFavColDelimiter + mBallFavColDelimiter + csBallTextCommentNew.trim();
			// The old text in csBallFav is replaced by exact match with the rebuilt row; csTag
			// itself keeps the old text.
			csBallFav = csBallFav.replace(csTag, newTag);
			
			cb.setTag(newTag);

			// The comment line is child 2 of the right column, the position BallFavAdd gives it.
			TextView tv = (TextView) ((LinearLayout) (ll).getChildAt(1)).getChildAt(2);
			tv.setText(getResources().getString(R.string.Comment) + ": " + csBallTextCommentNew.trim());
			// The line is made visible first and hidden again only when the new comment is empty.
			tv.setVisibility(View.VISIBLE);							
			if(csBallTextCommentNew.trim().equals("")){
				tv.setVisibility(View.GONE);						
			}
			break;
		}

		// Saves immediately so the new comment survives without waiting for a pause.
		PreferencesSet();
		Toast.makeText(getActivity(), getResources().getString(R.string.editFavComment) + " " + getResources().getString(R.string.finished), Toast.LENGTH_SHORT).show();
	}	
	
}
