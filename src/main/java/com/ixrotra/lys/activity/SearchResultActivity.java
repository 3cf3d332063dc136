/*
 * Shows store search results for parameters passed in the launching intent and lets the user save
 * that search as a favourite or remove it. onCreate reads the extras into fields and calls
 * sendRequest, which gets a location and sends a network request. The request's success callback
 * passes the JSON reply to ProcessStoresWithCategories, which builds one MagCellView row per store
 * and uses isOpen to mark stores open at the current time. goFav and changeStar share the id
 * field, the index of this search in the FavorisStorage list, or -1 when it is not saved.
 */
package com.ixrotra.lys.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ixrotra.lys.R;
import com.ixrotra.lys.network.NetworkManager;
import com.ixrotra.lys.network.RequestManager;
import com.ixrotra.lys.network.RequestNetwork;
import com.ixrotra.lys.object.SearchParam;
import com.ixrotra.lys.tool.FavorisStorage;
import com.ixrotra.lys.tool.GPSTracker;
import com.ixrotra.lys.tool.MagCellView;
import com.ixrotra.lys.tool.SpecialButton;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends Activity {

	private ArrayList<MagCellView> listMag = new ArrayList<MagCellView>();
	private ArrayList<MagCellView> listMag2 = new ArrayList<MagCellView>();
	int categorie;
	int distance;
	String town = "";
	String words = "";
	boolean homeWork = false;
	/**
	 * Index of this search in FavorisStorage's list; -1 means the search is not saved, and goFav
	 * chooses between its remove and save dialogs on this value.
	 */
	private int id = -1;
	private int temp;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_resultat);

		Intent intent = getIntent();

		// The request is sent only when both categorie and distance extras are present; town, trip
		// and words are optional and keep their defaults ("" or false) when absent.
		if (intent.hasExtra("categorie")
				&& intent.hasExtra("distance")) {

			distance = intent.getIntExtra("distance", 0);
			categorie = intent.getIntExtra("categorie", 0);

			if (intent.hasExtra("town")) {
				town = intent.getStringExtra("town");
			}

			if (intent.hasExtra("trip")) {
				homeWork = intent.getBooleanExtra("trip", false);
			}

			if (intent.hasExtra("words")) {
				words = intent.getStringExtra("words");
			}
			sendRequest(distance, categorie, town, homeWork, words);
		}

		// An id extra means the search was opened from a saved favourite, so the star is shown
		// filled from the start.
		if (intent.hasExtra("id")) {
			id = intent.getIntExtra("id", -1);
			changeStar(true);
		}
	}

	private void sendRequest(int distance, int categorie, String town,
			boolean homeWork, String words) {

		// The spinner stays visible until ProcessStoresWithCategories hides it, or is hidden at
		// once below when there is no network.
		final ProgressBar pb = (ProgressBar) findViewById(R.id.spinner);
		pb.setVisibility(View.VISIBLE);

		if (NetworkManager.getInstance().isConnected()) {

			LatLng userLocation;

			LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
			boolean enabled = service
					.isProviderEnabled(LocationManager.GPS_PROVIDER);

			// When the GPS provider is off, a fixed coordinate is used, so a request is still sent
			// without the user's real position.
			if (enabled) {
				GPSTracker gps = new GPSTracker(getApplicationContext());
				userLocation = new LatLng(gps.getLatitude(), gps.getLongitude());
				gps.stopUsingGPS();
				System.out.println("Coord GPS Utilisateur = "
						+ userLocation.toString());
			} else {
				userLocation = new LatLng(50.359261, 3.519373);
				System.out.println("Coord GPS Valenciennes = "
						+ userLocation.toString());
			}

			// An empty words string selects the category search, which also sends town and
			// homeWork; otherwise the word search is used, which sends neither.
			if (words.compareTo("") == 0) {

				final RequestNetwork request = RequestManager.getInstance()
						.requestStoresWithCategories(categorie, distance,
								userLocation, town, homeWork);
				// The callback reaches the activity through request.target, which must be set
				// before send() so that the cast and call on success have an instance to use.
				request.successCall = new Callable<Void>() {
					@Override
					public Void call() throws Exception {
						((SearchResultActivity) request.target)
								.ProcessStoresWithCategories(request.getResult());
						return null;
					}

				};
				request.target = this;
				request.send();
			} else {
				final RequestNetwork request = RequestManager.getInstance()
						.requestStoresWithWords(categorie, distance,
								userLocation, words);
				request.successCall = new Callable<Void>() {
					@Override
					public Void call() throws Exception {
						((SearchResultActivity) request.target)
								.ProcessStoresWithCategories(request.getResult());
						return null;
					}

				};
				request.target = this;
				request.send();
			}
		} else {
			pb.setVisibility(View.GONE);
			Crouton.makeText(SearchResultActivity.this, "Pas de connexion réseau",
					Style.ALERT, R.id.croutonView).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void openLayer(View v) {
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

	}

	// Recharge les données dans la liste
	public void reloadData(View v) {
		// Re-sends the request using the fields saved in onCreate, so a reload repeats the
		// original search.
		sendRequest(distance, categorie, town, homeWork, words);

	}

	public void onBackPressed() {

		super.onBackPressed();

		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	public void ProcessStoresWithCategories(String output) {

		System.out.println(output);
		LinearLayout llBP = (LinearLayout) findViewById(R.id.llshop);
		// Old rows and cells are cleared first, so a reload replaces the list instead of appending
		// to it.
		llBP.removeAllViews();
		listMag.clear();

		final ProgressBar pb = (ProgressBar) findViewById(R.id.spinner);
		pb.setVisibility(View.GONE);

		JSONObject mainObject;

		try {
			// A null output only clears the list and hides the spinner, leaving an empty list.
			if (output != null) {
				mainObject = new JSONObject(output);

				// On verifie d'abord si la requete c'est deroulé sans
				// problemes
				if (mainObject.getString("RESULT").equalsIgnoreCase("NO_ERROR")) {

					boolean alternate = true;
					int i = 0;

					// Stores arrive as keys "0", "1", "2" and so on; reading stops at the first
					// missing index, so a gap hides every later store.
					while (mainObject.has(i + "")) {

						if (i > 82) {
							System.out.println();
						}
						JSONObject root = mainObject.getJSONObject(i + "");
						MagCellView mcv = new MagCellView(this);

						boolean mail = false;
						boolean wifi = false;
						boolean euro = false;
						boolean horaire = false;

						// Each icon flag comes from one field: a non-empty site_web, wifi or cb
						// equal to 1, or a schedule that isOpen finds open right now.
						if (!root.getString("site_web").equals("")) {
							mail = true;
						}
						if (root.getInt("wifi") == 1) {
							wifi = true;
						}
						if (root.getInt("cb") == 1) {
							euro = true;
						}
						if (isOpen(root.getString("horaire")) == true) {
							horaire = true;
						}

						mcv.setInfoView(root.getString("magasin_nom"),
								root.getString("description_categorie"),
								root.getInt("mag_distance"),
								root.getInt("id_categorie"), mail, wifi, euro,
								horaire, root.getInt("id_magasin"));

						mcv.createView(this, alternate);

						listMag.add(mcv);
						i++;

						// Flips each row so createView can alternate the row style: cells 0, 2, 4
						// get true and 1, 3, 5 get false.
						if (alternate) {
							alternate = false;
						} else {
							alternate = true;
						}
					}
				}

				// Views are attached only after every store parsed; a JSONException on any store
				// skips this loop, so none of the rows are shown.
				for (int x = 0; x < listMag.size(); x++) {

					// A copy of x is needed because the anonymous listener can capture only a
					// final local; each button opens ShopActivity with its own store id.
					final int position = x;
					listMag.get(x).getBouton()
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(final View v) {
									
									Intent shopIntent = new Intent(
											getApplicationContext(),
											ShopActivity.class);
									shopIntent.putExtra("idShop", listMag.get(position).id);
									startActivity(shopIntent);
									overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
								}
							});
					llBP.addView(listMag.get(x).getView());
				}
			}
		} catch (JSONException e) {
			System.out.println("ERROR JSON PARSING");
			pb.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true when the current time falls within the morning or afternoon range for today,
	 * and false for an empty or malformed schedule.
	 */
	public boolean isOpen(String horaire) {
		boolean open = false;

		Calendar calendar = Calendar.getInstance();

		if (!horaire.equals("")) {

			String daySchedule = "";
			// The schedule holds seven day entries split on "|", Monday first; limit -1 keeps
			// empty trailing days, so a closed Sunday still gives a length of 7.
			String[] separated = horaire.replaceAll("\\/", " \\/ ").split("\\|", -1);

			// Any other day count leaves daySchedule empty and the method returns false.
			if (separated.length == 7) {

				String dayOfWeek = calendar.getDisplayName(Calendar.DAY_OF_WEEK,
						Calendar.LONG, Locale.ENGLISH);

				switch (dayOfWeek) {
				case "Monday":
					daySchedule = separated[0];
					break;

				case "Tuesday":
					daySchedule = separated[1];
					break;

				case "Wednesday":
					daySchedule = separated[2];
					break;

				case "Thursday":
					daySchedule = separated[3];
					break;

				case "Friday":
					daySchedule = separated[4];
					break;

				case "Saturday":
					daySchedule = separated[5];
					break;
					
				case "Sunday":
					daySchedule = separated[6];
					break;

				// Not reached, since an English long day name is always one of the seven cases; it
				// falls back to Monday.
				default:
					daySchedule = separated[0];
					break;
				}
			}

			if (!daySchedule.equals("")) {
				try {
					Date now = calendar.getTime();
					// Example: "09:00-12:00/14:00-18:00" becomes "09:00-12:00 / 14:00-18:00";
					// index 0 gives the morning range and index 1 the afternoon range.
					String[] separated2 = daySchedule.split("\\/");
					String[] mornin = separated2[0].split("-");

					Date d1 = calendar.getTime();
					Date d2 = calendar.getTime();
					
					String[] h1 = mornin[0].split(":");
					String[] h2 = mornin[1].split(":");
					
					// Non-digit characters, such as the spaces added around the slash, are
					// stripped before parsing, so "12:00 " still gives 12 and 0.
					int h1a = Integer.parseInt(h1[0].replaceAll("[\\D]",""));
					int h1b = Integer.parseInt(h1[1].replaceAll("[\\D]",""));
					int h2a = Integer.parseInt(h2[0].replaceAll("[\\D]",""));
					int h2b = Integer.parseInt(h2[1].replaceAll("[\\D]",""));

					// d1 and d2 are today's time with only hours and minutes replaced, so they
					// keep the current seconds; at 09:00:30 d1 equals now and the store counts as
					// closed.
					d1.setHours(h1a);
					d1.setMinutes(h1b);
					d2.setHours(h2a);
					d2.setMinutes(h2b);

					if(now.after(d1) && now.before(d2))
					{
						open = true;
					}
					
				} catch (Exception e) {
				}

				try {
					Date now = calendar.getTime();
					String[] separated2 = daySchedule.split("\\/");
					String[] afternoon = separated2[1].split("-");

					Date d1 = calendar.getTime();
					Date d2 = calendar.getTime();

					String[] h1 = afternoon[0].split(":");
					String[] h2 = afternoon[1].split(":");

					int h1a = Integer.parseInt(h1[0].replaceAll("[\\D]",""));
					int h1b = Integer.parseInt(h1[1].replaceAll("[\\D]",""));
					int h2a = Integer.parseInt(h2[0].replaceAll("[\\D]",""));
					int h2b = Integer.parseInt(h2[1].replaceAll("[\\D]",""));

					d1.setHours(h1a);
					d1.setMinutes(h1b);
					d2.setHours(h2a);
					d2.setMinutes(h2b);

					if(now.after(d1) && now.before(d2))
					{
						open = true;
					}
				} catch (Exception e) {
				}
			}
		}

		return open;
	}

	public void goFav(View v) {
		
		// A saved search shows the removal dialog; otherwise the naming dialog saves the current
		// parameters.
		if (id >= 0){
			final Dialog dialog = new Dialog(SearchResultActivity.this,
					R.style.ThemeDialogCustom);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.remove_fav_dialog);

			final SpecialButton bNeg = (SpecialButton) dialog.findViewById(R.id.button1);
			final SpecialButton bPos = (SpecialButton) dialog.findViewById(R.id.button2);
			bPos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					ArrayList<SearchParam> temp = FavorisStorage.getInstance().getFavorisStore();
					// remove(int) deletes by position, so id must still match this search's place
					// in the stored list.
					temp.remove(id);
					FavorisStorage.getInstance().setFavorisStore(temp);
					id = -1;
					changeStar(false);
					dialog.dismiss();
					
				}
			});

			bNeg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			dialog.show();

		}else {
			final Dialog dialog = new Dialog(SearchResultActivity.this,
					R.style.ThemeDialogCustom);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.name_fav_dialog);

			final SpecialButton bNeg = (SpecialButton) dialog.findViewById(R.id.button1);
			final SpecialButton bPos = (SpecialButton) dialog.findViewById(R.id.button2);
			final EditText input = (EditText) dialog.findViewById(R.id.editText1);

			bPos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// An empty name does nothing and leaves the dialog open.
					if (!input.getText().toString().equals("")) {

						SearchParam sp = new SearchParam();
						sp.categorie = categorie;
						sp.distance = distance;
						sp.homeWork = homeWork;
						sp.town = town;
						sp.words = words;
						sp.name = input.getText().toString();

						ArrayList<SearchParam> temp = FavorisStorage.getInstance().getFavorisStore();
						temp.add(sp);
						FavorisStorage.getInstance().setFavorisStore(temp);
						// The new entry was appended, so its index is the last one in the list.
						id = temp.size() - 1;
						changeStar(true);
						dialog.dismiss();
					}
				}
			});

			bNeg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// Show it
			dialog.show();
		}
	}
	
	/**
	 * The yellow star marks a search saved as a favourite; the other image marks an unsaved
	 * search.
	 */
	public void changeStar (boolean isYellow){
		ImageButton ib;
		ib = (ImageButton) findViewById(R.id.buttonNext);
		if (isYellow){
			ib.setImageResource(R.drawable.star_yellow);
		}
		else {
			ib.setImageResource(R.drawable.btn_favoris);
		}
	}
}
