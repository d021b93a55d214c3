/*
 * Lets the user pick up to four favourite apps from the installed apps that have a launcher entry,
 * shown in two lists (not yet chosen and chosen) and saved at once to private preferences. On
 * startup the stored favourites are loaded first, then every other launchable app goes into the
 * sorted not-chosen list, and both lists get adapters. A tap moves an app between the lists,
 * keeping each backing list and its adapter at matching indexes, and rewrites all four preference
 * slots. The Save button and Back only restart ControlPanelService, since the data is already
 * stored.
 */
package com.qualavan.simplesolutions.centralcontrolios.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.qualavan.simplesolutions.centralcontrolios.R;
import com.qualavan.simplesolutions.centralcontrolios.adapter.allAppsAddedListAdapter;
import com.qualavan.simplesolutions.centralcontrolios.adapter.allAppsNotAddedListAdapter;
import com.qualavan.simplesolutions.centralcontrolios.model.RowListAppInfo;
import com.qualavan.simplesolutions.centralcontrolios.service.ControlPanelService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddFavoriteApps extends AppCompatActivity {

	private PackageManager packageManager = null;
	private List<ApplicationInfo> applist = null;
	private allAppsNotAddedListAdapter list_NonAdded_Apps_Adapter;
	private allAppsAddedListAdapter list_Added_Apps_Adapter;
	private ListView list_NonAdded_Apps = null;
	private ListView list_Added_Apps = null;
	
	/**
	 * Backing data for the two ListViews. Click positions are used as indexes into these, so each
	 * must stay in the same order as its adapter's rows.
	 */
	private List<RowListAppInfo> allAppsNotAddedList = null;
	private List<RowListAppInfo> allAppsAddedList = null;
	private TextView saveTV;
	private StringBuffer stringBuffer_AddedApp = null;
	private SharedPreferences mSharedpreferences;
	/**
	 * One editor kept for the life of the activity and reused for every slot write.
	 */
	private SharedPreferences.Editor mAddedAppsSharedPreference;
	/**
	 * Same preferences file name that Background writes its colour to.
	 */
	private static final String PREFS_FILE = "com.qualavan.simplesolutions.centralcontrolios";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_favourite_apps);
		saveTV = findViewById(R.id.saveTV);

		mSharedpreferences = getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
		mAddedAppsSharedPreference = mSharedpreferences.edit();

		stringBuffer_AddedApp = new StringBuffer();
		list_NonAdded_Apps = findViewById(R.id.appsNotincludedList);
		list_Added_Apps = findViewById(R.id.appsIncludedList);

		packageManager = getPackageManager();
		// Uses the packageManager field inside checkForLaunchIntent, so the assignment on the line
		// above must come first.
		applist = checkForLaunchIntent(packageManager
				.getInstalledApplications(PackageManager.GET_META_DATA));

		// Must run before addingAllAppsToNotAddedList, which filters against allAppsAddedList
		// and would fail on a null list.
		addingAllAppsToAddedList();
		addingAllAppsToNotAddedList();
		Set_ListView_of_NonAdded_apps();
		Set_ListView_of_Added_apps();
		saveTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AddFavoriteApps.this.stopService(new Intent(AddFavoriteApps.this, ControlPanelService.class));
				AddFavoriteApps.this.startService(new Intent(AddFavoriteApps.this, ControlPanelService.class));
				Toast.makeText(AddFavoriteApps.this, "Saved", Toast.LENGTH_SHORT).show();
			}
		});
		list_NonAdded_Apps
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int pos, long arg3) {
						// Four matches the fixed slots AppLabel0..3 and AppPakage0..3, so a fifth
						// favourite would have nowhere to be stored.
						if (allAppsAddedList.size() < 4) {
							// add
							RowListAppInfo rowListAppInfo = new RowListAppInfo();
							rowListAppInfo.setLabel(allAppsNotAddedList
									.get(pos).getLabel());
							rowListAppInfo.setIcon(allAppsNotAddedList
									.get(pos).getIcon());
							rowListAppInfo.setPakageName(allAppsNotAddedList
									.get(pos).getPakageName());
							allAppsAddedList.add(rowListAppInfo);

							// The added-apps adapter is handed the whole rebuilt label and icon
							// lists, not just the new app.
							List<String> label = new ArrayList<String>();
							List<Drawable> icon = new ArrayList<Drawable>();
							for (int i = 0; i < allAppsAddedList.size(); i++) {
								label.add(allAppsAddedList.get(i)
										.getLabel());
								icon.add(allAppsAddedList.get(i).getIcon());
							}
							list_Added_Apps_Adapter.add(label, icon);
							// remove from non added
							list_NonAdded_Apps_Adapter.remove(pos);
							allAppsNotAddedList.remove(pos);

							String name = "";
							String key = "";

							// clear all stored slots, then store the current favourites
							for (int i = 0; i < 4; i++) {
								name = "AppLabel" + i;
								key = "AppPakage" + i;
								mAddedAppsSharedPreference
										.putString(name, "");
								mAddedAppsSharedPreference.putString(key,
										"");
								mAddedAppsSharedPreference.apply();
							}
							
							// Favourites are packed from slot 0 in list order. For example, with
							// A, B, C stored and B removed, slots 0 and 1 become A and C, and
							// slots 2 and 3 keep the empty strings written just before.
							for (int i = 0; i < allAppsAddedList.size(); i++) {
								name = "AppLabel" + i;
								key = "AppPakage" + i;
								mAddedAppsSharedPreference.putString(name,
										allAppsAddedList.get(i).getLabel());
								mAddedAppsSharedPreference.putString(key,
										allAppsAddedList.get(i).getPakageName());
								mAddedAppsSharedPreference.apply();
							}

							Toast.makeText(AddFavoriteApps.this, "App added",
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(AddFavoriteApps.this,
									"Remove an app first", Toast.LENGTH_LONG)
									.show();
						}
					}
				});
		
		list_Added_Apps
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				
				// add
				RowListAppInfo rowListAppInfo = new RowListAppInfo();
				rowListAppInfo.setLabel(allAppsAddedList.get(pos)
						.getLabel());
				rowListAppInfo.setIcon(allAppsAddedList.get(pos)
						.getIcon());
				rowListAppInfo.setPakageName(allAppsAddedList.get(pos)
						.getPakageName());
				allAppsNotAddedList.add(rowListAppInfo);
				// Sorting before the label and icon lists are rebuilt puts the returned app back
				// at its alphabetical place, and the adapter is given these sorted lists.
				SortallAppsNotAddedList();

				List<String> label = new ArrayList<String>();
				List<Drawable> icon = new ArrayList<Drawable>();
				for (int i = 0; i < allAppsNotAddedList.size(); i++) {
					label.add(allAppsNotAddedList.get(i)
							.getLabel());
					icon.add(allAppsNotAddedList.get(i).getIcon());
				}
				list_NonAdded_Apps_Adapter.add(label, icon);
				// remove from added
				list_Added_Apps_Adapter.remove(pos);
				// The later slot rewrite reads allAppsAddedList, so this removal must happen
				// before it or the removed app would be saved again.
				allAppsAddedList.remove(pos);

				String name = "";
				String key = "";

				// clear all stored slots, then store the current favourites
				for (int i = 0; i < 4; i++) {
					name = "AppLabel" + i;
					key = "AppPakage" + i;
					mAddedAppsSharedPreference
							.putString(name, "");
					mAddedAppsSharedPreference.putString(key,
							"");
					mAddedAppsSharedPreference.apply();
				}
				
				for (int i = 0; i < allAppsAddedList.size(); i++) {
					name = "AppLabel" + i;
					key = "AppPakage" + i;
					mAddedAppsSharedPreference.putString(name,
							allAppsAddedList.get(i).getLabel());
					mAddedAppsSharedPreference.putString(key,
							allAppsAddedList.get(i).getPakageName());
					mAddedAppsSharedPreference.apply();
				}

				Toast.makeText(AddFavoriteApps.this, "App removed",
						Toast.LENGTH_LONG).show();
				
				
			}
		});
		
		
		
	}

	/**
	 * Sorts by label ignoring case, so "apple" comes before "Banana" even though 'B' sorts before
	 * 'a' by character code.
	 */
	private void SortallAppsNotAddedList() {
		Collections.sort(allAppsNotAddedList, new Comparator<RowListAppInfo>() {
		    @Override
		    public int compare(final RowListAppInfo object1, final RowListAppInfo object2) {
		        return object1.getLabel().compareToIgnoreCase(object2.getLabel());
		    }
		} );
		
	}

	private void addingAllAppsToNotAddedList() {

		allAppsNotAddedList = new ArrayList<RowListAppInfo>();
		// Builds a row for every launchable app, but keeps it only if its package name matches
		// none of the loaded favourites.
		for (int i = 0; i < applist.size(); i++) {
			RowListAppInfo rowListAppInfo = new RowListAppInfo();
			rowListAppInfo.setLabel(applist.get(i).loadLabel(
					packageManager).toString());
			rowListAppInfo.setPakageName(applist.get(i).packageName);

			// If the icon lookup fails the row is still kept, only without an icon.
			try {
				rowListAppInfo.setIcon(getPackageManager().getApplicationIcon(
						applist.get(i).packageName));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			int found_in_added_apps = 0;
			for (int j = 0; j < allAppsAddedList.size(); j++) {
				if (rowListAppInfo.getPakageName().equals(
						allAppsAddedList.get(j).getPakageName())) {
					found_in_added_apps += 1;
				}
				
			}

			if (found_in_added_apps == 0) {
				allAppsNotAddedList.add(rowListAppInfo);
			}
		}
		
		SortallAppsNotAddedList();
	}

	/**
	 * Builds fresh parallel label and icon lists from the backing list and attaches a new adapter
	 * to the not-chosen ListView.
	 */
	private void Set_ListView_of_NonAdded_apps() {
		List<String> label = new ArrayList<String>();
		List<Drawable> icon = new ArrayList<Drawable>();

		for (int i = 0; i < allAppsNotAddedList.size(); i++) {
			label.add(allAppsNotAddedList.get(i).getLabel());
			icon.add(allAppsNotAddedList.get(i).getIcon());
		}

		list_NonAdded_Apps_Adapter = new allAppsNotAddedListAdapter(
				AddFavoriteApps.this, label, icon);

		list_NonAdded_Apps.setAdapter(list_NonAdded_Apps_Adapter);
	}

	private void Set_ListView_of_Added_apps() {
		List<String> label = new ArrayList<String>();
		List<Drawable> icon = new ArrayList<Drawable>();

		for (int i = 0; i < allAppsAddedList.size(); i++) {
			label.add(allAppsAddedList.get(i).getLabel());
			icon.add(allAppsAddedList.get(i).getIcon());
		}

		list_Added_Apps_Adapter = new allAppsAddedListAdapter(
				AddFavoriteApps.this, label, icon);

		list_Added_Apps.setAdapter(list_Added_Apps_Adapter);

	}

	/**
	 * Reads all four slots and keeps those with a non-empty label. A slot whose package is no
	 * longer installed makes getApplicationIcon throw, and that entry is kept without an icon.
	 */
	private void addingAllAppsToAddedList() {
		allAppsAddedList = new ArrayList<RowListAppInfo>();
		for (int i = 0; i < 4; i++) {

			String name = "AppLabel" + i;
			String key = "AppPakage" + i;
			RowListAppInfo rowListAppInfo = new RowListAppInfo();
			rowListAppInfo.setLabel(mSharedpreferences.getString(name, ""));
			rowListAppInfo.setPakageName(mSharedpreferences.getString(key, ""));

			try {
				rowListAppInfo.setIcon(getPackageManager().getApplicationIcon(
						mSharedpreferences.getString(key, "")));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// An empty label marks an unused slot, because every rewrite first sets all four slots
			// to "".
			if (!"".equals(rowListAppInfo.getLabel())) {

				allAppsAddedList.add(rowListAppInfo);
			}
		}

	}

	/**
	 * Keeps only apps for which the package manager returns a launch intent, so components with no
	 * launcher entry are never offered. An exception for one package drops just that package.
	 */
	private List<ApplicationInfo> checkForLaunchIntent(
			List<ApplicationInfo> list) {
		ArrayList<ApplicationInfo> applist = new ArrayList<ApplicationInfo>();
		for (ApplicationInfo info : list) {
			try {
				if (null != packageManager
						.getLaunchIntentForPackage(info.packageName)) {
					applist.add(info);
				}
			} catch (Exception e) {

				e.printStackTrace();

			}
		}
		return applist;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The toast is shown before the restart and after super.onBackPressed has begun finishing
		// the activity.
		Toast.makeText(this, "Service restarted", Toast.LENGTH_SHORT).show();
		stopService(new Intent(this, ControlPanelService.class));
		startService(new Intent(this, ControlPanelService.class));
		
	}

}
