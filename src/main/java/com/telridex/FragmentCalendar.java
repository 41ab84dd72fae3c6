/*
 * Shows a month grid of days, loads that month's events for the signed-in user, lists them under
 * the grid and lets the user add an event for the chosen day. onCreateView wires all the views,
 * builds a GridCellAdapter for the current month and requests that month's events. The arrows
 * rebuild the adapter for the next or previous month and repeat the request. Tapping a day updates
 * the fragment's shared selection fields (the "Selected:" button text, date_selected and the
 * highlighted cells), and both the list and the add-event dialog read them. Events live in
 * mArrayListData; update_list_view sorts it and rebuilds the list, with times turned from GMT
 * strings into the device's time zone and a 12-hour clock.
 */
package com.telridex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.telridex.adapter.PlacesAutoCompleteAdapter;
import com.telridex.application.MyApplication;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class FragmentCalendar extends Fragment implements OnClickListener {

	private static final String tag = "MyCalendarActivity";

	private GridView calendarView;
	private GridCellAdapter adapter;
	private Calendar _calendar;
	/**
	 * month is 1-based (1 = January), unlike Calendar.MONTH, and year is the full year. Both start
	 * at the current date and change only through the prev/next arrows in onClick.
	 */
	@SuppressLint("NewApi")
	private int month, year;
	@SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi" })
	private final DateFormat dateFormatter = new DateFormat();

	/**
	 * Header pattern for the month label: full month name and four-digit year, such as "March"
	 * followed by the year.
	 */
	private static final String dateTemplate = "MMMM yyyy";
	private LinearLayout scrollviewcal;
	private LinearLayout mLinearListView;
	public TimePickerDialog mTimePicker;
	/**
	 * Raw 24-hour pick from the "from" time dialog, stored unpadded as "hour:minute" (2:05 PM is
	 * kept as "14:5"). Save splits it on ":" and sends it in the URL.
	 */
	public String from_time_dialog = "";
	/**
	 * Same rule as from_time_dialog, for the "to" time dialog. Both are reset to empty each time
	 * the add-event dialog opens, so Save's non-empty check forces a fresh pick.
	 */
	public String to_time_dialog = "";
	public View rootView;
	/**
	 * Day of month used to filter the event list. -1 means show every event; any other value keeps
	 * only events whose local date has that day number, whatever their month.
	 */
	int date_selected = -1;
	public ScrollView scroll_events;
	public String sessionid = "";
	
	/**
	 * Cell bound as today (the BLUE entry) by the grid adapter; the highlight logic resets its
	 * colour when another day is picked.
	 */
	public Button Today_date_circle_view;
	/**
	 * Last non-today cell the user tapped, or null before any such tap. Its colour is reset to the
	 * normal day colour when a different day is chosen.
	 */
	public View previous_date_circle_view;
	/**
	 * Tag of today's cell in "day-Month-year" form, compared with tapped cell tags to know whether
	 * today was clicked.
	 */
	public String today_date_string = "";
	Dialog myDialog;
	String email;
	private TextView currentMonth;
	private TextView selected_date_card_text;
	LoggedIn_MainActivity parent;
	RelativeLayout calendar_tut;
	TextView addEvent,AllEvents;
	ProgressDialog progress;
	private ImageView nextMonth;
	private ImageView prevMonth;
	private Button selectedDayMonthYearButton;
	/**
	 * Events of the shown month. update_list_view and the day-click handler read it and Save
	 * appends to it, so it must be non-null before any of them runs.
	 */
	public ArrayList<Item> mArrayListData;

	/**
	 * Keeps the activity, but onCreateView always replaces parent with getActivity(), so the value
	 * passed here does not last past view creation.
	 */
	public FragmentCalendar(LoggedIn_MainActivity activity) {
		parent = activity;
	}

	/**
	 * Fragments are re-created by the framework through a public no-argument constructor, so this
	 * one must stay.
	 */
	public FragmentCalendar() {
	}

	/**
	 * Builds the whole screen in one pass. It inflates the layout, reads the session and email,
	 * shows the tutorial overlay once, and sets up the month header and grid. It then starts the
	 * first month request under a spinner and attaches the listeners for "All Events" and for the
	 * add-event dialog.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_calendar_layout, container, false);
		parent = (LoggedIn_MainActivity) getActivity();
		_calendar = Calendar.getInstance(Locale.getDefault());
		selected_date_card_text=(TextView)rootView.findViewById(R.id.selected_date_text_card_calendar);
		// getArguments() must hold a bundle with "email" before the view is created. The email
		// goes into every request URL this screen builds.
		email = getArguments().getString("email");
		progress = new ProgressDialog(getActivity());
		progress.setMessage("Loading ... ");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);
		calendar_tut=(RelativeLayout)rootView.findViewById(R.id.calendar_tutorial);             
		
		MyApplication appli = (MyApplication)parent.getApplication();
		sessionid = appli.getSessionid();
		// The application keeps a one-time flag. The overlay is shown on the first visit, and the
		// flag is cleared at once so later visits start without it.
		if(appli.isTutorial_calendar())
		{
			appli.setTutorial_calendar(false);
			calendar_tut.setVisibility(View.VISIBLE);
		}
	
		
		// The activity's info button brings the overlay back at any time; tapping the overlay
		// itself hides it again.
		parent.info_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				calendar_tut.setVisibility(View.VISIBLE);
			}
		});	
		
		calendar_tut.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					calendar_tut.setVisibility(View.GONE);
				}
			});
		
		// Calendar.MONTH is zero-based, so 1 is added to match the 1-based month that
		// GridCellAdapter and the request URL expect.
		month = _calendar.get(Calendar.MONTH) + 1;
		year = _calendar.get(Calendar.YEAR);
		Log.d(tag, "Calendar Instance:= " + "Month: " + month + " "+ "Year: " + year);

		addEvent = (TextView) rootView.findViewById(R.id.addEvent);
		AllEvents = (TextView) rootView.findViewById(R.id.allEvents);
		selectedDayMonthYearButton = (Button) rootView.findViewById(R.id.selectedDayMonthYear);
		// "Selected: " with a trailing space is the no-selection marker. A day tap writes
		// "Selected:" with no space plus the tag, so addEvent can tell whether a day was picked by
		// exact comparison.
		selectedDayMonthYearButton.setText("Selected: ");
		prevMonth = (ImageView) rootView.findViewById(R.id.prevMonth);
		prevMonth.setOnClickListener(this);

		currentMonth = (TextView) rootView.findViewById(R.id.currentMonth);
		currentMonth.setText(DateFormat.format(dateTemplate,_calendar.getTime()));

		nextMonth = (ImageView) rootView.findViewById(R.id.nextMonth);
		nextMonth.setOnClickListener(this);

		calendarView = (GridView) rootView.findViewById(R.id.calendar);

		adapter = new GridCellAdapter(getActivity().getApplicationContext(), R.id.calendar_day_gridcell, month,year);
		adapter.notifyDataSetChanged();
		calendarView.setAdapter(adapter);
		// The spinner stays up until toast() cancels it. The URL sends the month as "month,year",
		// for example date=3,<year> for March.
		progress.show();
		new LoadEvents(getActivity().getApplicationContext(),this).execute("http://events-api.example/retrieve_events_month?email="+email+"&date="+month+","+year+"&s_id="+sessionid);
		mLinearListView = (LinearLayout) rootView.findViewById(R.id.linear_listview);
		scrollviewcal=(LinearLayout) rootView.findViewById(R.id.scrollview_cal);
		// The event list container stays hidden until update_list_view finds at least one event.
		scrollviewcal.setVisibility(View.INVISIBLE);
		
		AllEvents.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the day filter to -1 and rebuilding makes the list show every loaded
				// event again.
				selected_date_card_text.setText("All Events");
				date_selected=-1;
				update_list_view();
					
			}
		});
		addEvent.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An exact match with the no-selection marker means no day has been tapped yet, so
				// the dialog is not opened.
				if(selectedDayMonthYearButton.getText().toString().compareTo("Selected: ")==0)
				{
					Toast.makeText(getActivity().getApplicationContext(), "Select a Date by clicking on any date", Toast.LENGTH_SHORT).show(); 
				}
				else{
				myDialog = new Dialog(getActivity(),R.style.MyDialog);
				myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				myDialog.setContentView(R.layout.add_new_event_layout);
				// Not cancelable, so the dialog only closes through Cancel or a successful Save.
				myDialog.setCancelable(false);
				from_time_dialog = "";
				to_time_dialog = "";
				Button Save = (Button) myDialog.findViewById(R.id.addevent_save);
				Button Cancel = (Button) myDialog.findViewById(R.id.addevent_cancel);
				final AutoCompleteTextView places_edit_text = (AutoCompleteTextView) myDialog.findViewById(R.id.addevent_place);
				// Suggestions for the place field come from PlacesAutoCompleteAdapter, built on
				// the application context.
				places_edit_text.setAdapter(new PlacesAutoCompleteAdapter(parent.getApplicationContext(), R.layout.list_item));
				
				final EditText description = (EditText) myDialog.findViewById(R.id.addevent_description);
				final Button fromtime = (Button) myDialog.findViewById(R.id.addevent_from_time);
				final Button totime = (Button) myDialog.findViewById(R.id.addevent_totime);
				final RadioButton all = (RadioButton) myDialog.findViewById(R.id.add_event_radio_allconnections);
				final RadioButton nearby = (RadioButton) myDialog.findViewById(R.id.add_event_radio_nearbyconnections);
				final SeekBar seek = (SeekBar) myDialog.findViewById(R.id.addevent_dialog_seekbar);
				final TextView dist = (TextView) myDialog.findViewById(R.id.addevent_distance);
				// get current time
				Calendar mcurrentTime = Calendar.getInstance();
				// Both time pickers open at the current hour and minute, read once when the dialog
				// is built.
				final int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
				final int minute = mcurrentTime.get(Calendar.MINUTE);

				// Each radio button unchecks the other when it becomes checked, so at most one
				// stays on. "All" hides the distance bar, while "nearby" shows it and resets the
				// label.
				all.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						if(isChecked)
						{
							nearby.setChecked(false);
							seek.setVisibility(View.INVISIBLE);
							dist.setText("not considering");
						}
					}
				});
				
				nearby.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						if(isChecked)
						{
							all.setChecked(false);
							seek.setVisibility(View.VISIBLE);
							dist.setText("0 feet");
						}
					}
				});
				
				// The label tracks the bar in miles. Save sends getProgress() as the distance
				// whichever radio button is checked.
				seek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						dist.setText(progress+" miles");
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						
					}
				});

				
				fromtime.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The last argument false shows the picker in 12-hour mode. The result is
						// kept raw in from_time_dialog and shown on the button as a padded 12-hour
						// string.
						mTimePicker = new TimePickerDialog(getActivity(),R.style.MYTheme_TimePicker, new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker timePicker,int selectedHour, int selectedMinute) {
								from_time_dialog = selectedHour + ":" + selectedMinute;
								int picked_hour = selectedHour;
								int picked_minute = selectedMinute;

								String ampm = "";
								String hr_time = "";

								// Example: 14:05 goes to the PM branch, 14 minus 12 gives 2,
								// padded to "02", and the minute pads to "05", so the text is
								// "02:05 PM". Hour 0 stays in the AM branch as "00", and hour 12
								// keeps 12 and reads "12 ... PM".
								if (picked_hour >= 0 && picked_hour < 12) {
									ampm = "AM";
									if (picked_hour < 10)
										hr_time = "0" + String.valueOf(picked_hour);
									else
										hr_time = String.valueOf(picked_hour);
								}
								else if (picked_hour >= 12 && picked_hour <= 23) {
									ampm = "PM";
									if (picked_hour != 12)
										picked_hour = picked_hour - 12;

									if (picked_hour < 10)
										hr_time = "0" + String.valueOf(picked_hour);
									else
										hr_time = String.valueOf(picked_hour);
								}

								String min_time = "";
								if (picked_minute < 10)
									min_time = "0" + String.valueOf(picked_minute);
								else
									min_time = String.valueOf(picked_minute);

								fromtime.setText(hr_time + ":" + min_time + " "+ ampm);

							}
						}, hour, minute, false);
						mTimePicker.getWindow().setBackgroundDrawableResource(R.drawable.card_with_border);
						mTimePicker.show();

					}
				});

				totime.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Same conversion as the "from" picker, but it writes to_time_dialog and
						// the "to" button.
						mTimePicker = new TimePickerDialog(getActivity(),R.style.MYTheme_TimePicker, new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker timePicker,int selectedHour, int selectedMinute) {
								to_time_dialog = selectedHour + ":" + selectedMinute;
								int picked_hour = selectedHour;
								int picked_minute = selectedMinute;

								String ampm = "";
								String hr_time = "";

								if (picked_hour >= 0 && picked_hour < 12) {
									ampm = "AM";
									if (picked_hour < 10)
										hr_time = "0" + String.valueOf(picked_hour);
									else
										hr_time = String.valueOf(picked_hour);
								}
								else if (picked_hour >= 12 && picked_hour <= 23) {
									ampm = "PM";
									if (picked_hour != 12)
										picked_hour = picked_hour - 12;

									if (picked_hour < 10)
										hr_time = "0" + String.valueOf(picked_hour);
									else
										hr_time = String.valueOf(picked_hour);
								}

								String min_time = "";
								if (picked_minute < 10)
									min_time = "0" + String.valueOf(picked_minute);
								else
									min_time = String.valueOf(picked_minute);
								totime.setText(hr_time + ":" + min_time + " " + ampm);

							}
						}, hour, minute, false);
						mTimePicker.getWindow().setBackgroundDrawableResource(R.drawable.card_with_border);
						mTimePicker.show();

					}
				});
				final EditText eventname = (EditText) myDialog.findViewById(R.id.addevent_name);
				
				myDialog.show();
				
				Save.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						String from_time = from_time_dialog;
						String to_time = to_time_dialog;
						String event_name = eventname.getText().toString();
						
						// Place, description, name and both times must be non-empty. Both times
						// must also contain ":", because they are split on it below.
						if (places_edit_text.getText().toString().compareTo("") == 0|| description.getText().toString().compareTo("") == 0|| from_time.compareTo("") == 0|| to_time.compareTo("") == 0|| event_name.compareTo("") == 0 || !from_time.contains(":")|| !to_time.contains(":")) {
							Toast.makeText(getActivity().getApplicationContext(), "Complete all fields",Toast.LENGTH_SHORT).show();
						} else 
						{
								String type="";
								String invite_to = "";
								// The type is "connections" in both branches; only invite_to
								// differs, as "all" or "nearme".
								if(all.isChecked())
								{
									invite_to = "all";
									type = "connections";
								}
								else
								{
									invite_to = "nearme";
									type = "connections";
								}
							// The button text looks like "Selected:7-March-<year>". Splitting on
							// ":" gives the tag in date[1], and splitting that on "-" gives day,
							// month name and year in dates[0..2].
							String date_complete=selectedDayMonthYearButton.getText().toString();
							
							String[] date = date_complete.split(":");
							String[] dates = date[1].split("-");
							
							Date dt = new Date();
							
							int mnth = -1;
							
							// The month name is matched by its lowercase three-letter start, so
							// "March" gives 2, zero-based as java.util.Date expects. A name that
							// matches nothing leaves mnth at -1 and the month is left unchanged.
							if(dates[1].toLowerCase().contains("jan"))
								mnth = 0;
							else if(dates[1].toLowerCase().contains("feb"))
								mnth = 1;
							else if(dates[1].toLowerCase().contains("mar"))
								mnth = 2;
							else if(dates[1].toLowerCase().contains("apr"))
								mnth = 3;
							else if(dates[1].toLowerCase().contains("may"))
								mnth = 4;
							else if(dates[1].toLowerCase().contains("jun"))
								mnth = 5;
							else if(dates[1].toLowerCase().contains("jul"))
								mnth = 6;
							else if(dates[1].toLowerCase().contains("aug"))
								mnth = 7;
							else if(dates[1].toLowerCase().contains("sep"))
								mnth = 8;
							else if(dates[1].toLowerCase().contains("oct"))
								mnth = 9;
							else if(dates[1].toLowerCase().contains("nov"))
								mnth = 10;
							else if(dates[1].toLowerCase().contains("dec"))
								mnth = 11;
							
							// The day is set to 1 before the month changes. Otherwise today's day
							// could overflow the target month (day 31 with a 30-day month) and
							// roll into the next one.
							dt.setDate(1);
							if(mnth >= 0)
								dt.setMonth(mnth);
							// Date.setYear takes years since 1900, so the full year from the tag
							// is reduced by 1900.
							dt.setYear(Integer.valueOf(dates[2])-1900);
							dt.setDate(Integer.valueOf(dates[0]));
							
							// The raw "hour:minute" strings are applied to the same Date in the
							// device's zone. The start is captured first, then the Date is reused
							// for the end time.
							String[] fromParts = from_time.split(":");
							int fromHour = Integer.valueOf(fromParts[0]);
							int fromMinute = Integer.valueOf(fromParts[1]);
							
							dt.setHours(fromHour);
							dt.setMinutes(fromMinute);
							
							// toGMTString renders the instant in GMT in a "d MMM yyyy HH:mm:ss
							// GMT" layout. update_list_view parses that layout back with its
							// matching pattern.
							String from_time_full = dt.toGMTString();
							
							String[] toParts = to_time.split(":");
							int toHour = Integer.valueOf(toParts[0]);
							int toMinute = Integer.valueOf(toParts[1]);
							
							dt.setHours(toHour);
							dt.setMinutes(toMinute);
							
							String to_time_full = dt.toGMTString();
							
							// Setting the filter to the saved day means the rebuilt list shows
							// that day's events, including the new one.
							date_selected=Integer.valueOf(dates[0]);
							// The event time field holds the raw pair, for example "14:5-16:0".
							// The GMT strings set just after it are what the list actually
							// displays.
							Item it = new Item(event_name, from_time+"-"+to_time,
									email, dates[0], dates[1], dates[2],
									description.getText().toString(),
									places_edit_text.getText().toString(),
									type);
							
							it.setFromt(from_time_full);
							it.setTot(to_time_full);
							// The event is added locally and the list redrawn before the request
							// is sent, so it shows without waiting for the server.
							mArrayListData.add(it);
							update_list_view();
							
							URI uri = null;
							try {
								// Free-text fields go through Uri.encode. The raw times and the
								// "day-Month-year" tag are inserted as they are, and the GMT times
								// are encoded because they contain spaces.
								uri = new URI("http://events-api.example/update_calendar_event?email="
												+ email + "&name=" + Uri.encode(event_name)
												+ "&from=" + from_time + "&to="
												+ to_time + "&date="
												+ date[1]
												+ "&personnal=no&privacy=0&description="
												+ Uri.encode(description.getText()
														.toString())
												+ "&invite_to=" + invite_to + "&distance=" +seek.getProgress()+ "&place="
												+ Uri.encode(places_edit_text.getText()
														.toString()) + "&type="+type
														+"&totime=" + Uri.encode(to_time_full) + "&fromtime=" + Uri.encode(from_time_full)+ "&s_id=" + sessionid);
							} catch (URISyntaxException e) {
								e.printStackTrace();
							}

							// Send_event receives the ASCII form of the URI. The dialog closes and
							// the spinner stays up until toast() cancels it.
							Send_event se = new Send_event(getActivity().getApplicationContext(),FragmentCalendar.this);
							se.execute(uri.toASCIIString());
							myDialog.cancel();
							progress.show();
						}
					}
				});
				Cancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						myDialog.cancel();
					}
				});	
					}
			}	
		});
		
		

		return rootView;

	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The activity's title is set again on every resume, so it reads "Calendar" when the user
		// returns to this screen.
		parent.settitle_own("Calendar");
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
	}
	
	/**
	 * Rebuilds the event list from mArrayListData, honouring date_selected. Container visibility
	 * follows the size of the whole list, not the number of rows that pass the day filter.
	 */
	public void update_list_view()
	{
		if (mLinearListView.getChildCount() > 0) {
			mLinearListView.removeAllViews();
		}
		if (mArrayListData.size() == 0) {
			
			scrollviewcal.setVisibility(View.INVISIBLE);
		} else {
			scrollviewcal.setVisibility(View.VISIBLE);
		}
		
		
		// Sorts in place with CustomComparator, which also fixes the order later used by the
		// day-click rebuild.
		Collections.sort( mArrayListData, new CustomComparator() );
		for (int i = 0; i < mArrayListData.size(); i++) {

			LayoutInflater inflater1 = (LayoutInflater) parent.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mLinearView = inflater1.inflate(R.layout.list_row, null);
			TextView event_name = (TextView) mLinearView.findViewById(R.id.textViewName);
			TextView timezone = (TextView) mLinearView.findViewById(R.id.textViewtimezone);
			TextView description = (TextView) mLinearView.findViewById(R.id.textView_description);
			TextView event_time = (TextView) mLinearView.findViewById(R.id.textViewLastName);

			Item it = mArrayListData.get(i);
			String e_name = it.getevent_name();
			String e_time = it.getevent_time();
			String e_description = it.getDescription();
			
			
			// Matches the GMT string layout stored by Save. Locale.US makes the English month
			// abbreviation parse on any device locale.
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss Z",Locale.US);
			String fromt = it.getFromt();
			String tot = it.getTot();
			Date dtfr = null;
			try {
				dtfr = sdf.parse(fromt);
			} catch (ParseException e) {
				
			}
			Date dtto = null;
			try {
				dtto = sdf.parse(tot);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			TimeZone tz =  Calendar.getInstance().getTimeZone();
			// Formats the parsed instant in the device's own zone. HH gives a two-digit 24-hour
			// hour, and splitting on spaces gives [date, time, offset].
			SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss Z");
			formatter.setTimeZone(TimeZone.getTimeZone(tz.getID())); 
			String[] fromtime = formatter.format(dtfr).toString().split(" ");
			String[] totime = formatter.format(dtto).toString().split(" ");

			
			
			event_name.setText(e_name);
			
			// The hour comes already padded from HH, so the AM branch keeps it as it is. For PM,
			// "14:30:00" becomes "02" with minutes "30", shown as "02:30 PM".
			String[] from_parts = fromtime[1].split(":");
			int from_hour = Integer.parseInt(from_parts[0]);
			int minute = Integer.parseInt(from_parts[1]);


			String ampm = "";

			if (from_hour >= 0 && from_hour < 12)
				ampm = "AM";
			else if (from_hour >= 12 && from_hour <= 23) {
				ampm = "PM";
				if (from_hour != 12)
					from_hour = from_hour - 12;

				if (from_hour < 10)
					from_parts[0] = "0" + String.valueOf(from_hour);
				else
					from_parts[0] = String.valueOf(from_hour);
			}

			String[] to_parts = totime[1].split(":");
			int to_hour = Integer.parseInt(to_parts[0]);
			minute = Integer.parseInt(to_parts[1]);

			String ampmi = "";
			if (to_hour >= 0 && to_hour < 12)
				ampmi = "AM";
			else if (to_hour >= 12 && to_hour <= 23) {
				if (to_hour != 12)
					to_hour = to_hour - 12;

				if (to_hour < 10)
					to_parts[0] = "0" + String.valueOf(to_hour);
				else
					to_parts[0] = String.valueOf(to_hour);
				ampmi = "PM";
			}
			
			event_time.setText("Time: " + from_parts[0] + ":"+ from_parts[1] + " "+ ampm + " - "+ to_parts[0] + ":"+ to_parts[1] + " "+ ampmi+"\nDate: "+fromtime[0]);
			timezone.setText("Time Zone: "+tz.getDisplayName());
			description.setText("Description: "+e_description);
			

			// The local date "MM/dd/yyyy" split on "/" puts the day in h[1]. Only rows whose day
			// equals date_selected are added unless the filter is -1.
			String h[] = fromtime[0].split("/");
			
			if(date_selected < 0)
				mLinearListView.addView(mLinearView);
			else
			{
				
				if(date_selected == Integer.parseInt(h[1]))
					mLinearListView.addView(mLinearView);
				
			}
			
			mLinearView.setOnClickListener( new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
		}
	}

	/**
	 * Swaps in a fresh adapter for the given 1-based month. _calendar is set to day 1 of month - 1
	 * (zero-based) only so the header shows the right month and year.
	 */
	private void setGridCellAdapterToDate(int month, int year) {
		adapter = new GridCellAdapter(getActivity().getApplicationContext(),R.id.calendar_day_gridcell, month, year);
		_calendar.set(year, month - 1, 1);
		currentMonth.setText(DateFormat.format(dateTemplate,_calendar.getTime()));
		adapter.notifyDataSetChanged();
		calendarView.setAdapter(adapter);
	}
	
	/**
	 * Handles the two arrows. The month wraps at the year edges: previous from 1 gives 12 of the
	 * year before, and next from 12 gives 1 of the next year. The month's events are requested
	 * before the grid is rebuilt.
	 */
	@Override
	public void onClick(View v) {
		if (v == prevMonth) {
			if (month <= 1) {
				month = 12;
				year--;
			} else {
				month--;
			}
			Log.d(tag, "Setting Prev Month in GridCellAdapter: " + "Month: "+ month + " Year: " + year);
			progress.show();
			new LoadEvents(getActivity().getApplicationContext(),FragmentCalendar.this).execute("http://events-api.example/retrieve_events_month?email="+email+"&date="+month+","+year+"&s_id="+sessionid);
			selected_date_card_text.setText("All Events");
			setGridCellAdapterToDate(month, year);
		}
		if (v == nextMonth) {
			if (month > 11) {
				month = 1;
				year++;
			} else {
				month++;
			}
			Log.d(tag, "Setting Next Month in GridCellAdapter: " + "Month: "+ month + " Year: " + year);
			progress.show();
			new LoadEvents(getActivity().getApplicationContext(),FragmentCalendar.this).execute("http://events-api.example/retrieve_events_month?email="+email+"&date="+month+","+year+"&s_id="+sessionid);
			
			selected_date_card_text.setText("All Events");
			setGridCellAdapterToDate(month, year);
		}
	}

	@Override
	public void onDestroy() {
		Log.d(tag, "Destroying View ...");
		super.onDestroy();
	}
	
	/**
	 * Cancels the spinner shown before each request; it shows no toast itself.
	 */
	public void toast()
	{
		progress.cancel();
	}
	
	/**
	 * Shows a long toast about connectivity, using the activity's application context.
	 */
	public void show_net_toast()
	{
		Toast.makeText(parent.getApplicationContext(), "Unable to reach servers. Please recheck net connectivity.", Toast.LENGTH_LONG).show();
	}


	// ***********************************************************************************
	// ************************ Grid Cell Adapter
	// ************************************************
	// ***********************************************************************************
	public  class GridCellAdapter extends BaseAdapter implements OnClickListener {
		/**
		 * Displays a month as a 7-column grid of strings "day-COLOR-MonthName-year". GREY marks
		 * days from the neighbouring months, WHITE marks days of the shown month, and BLUE marks
		 * today. getView turns entries into buttons, and onClick handles selection, highlighting
		 * and filtering the fragment's event list.
		 */
		private static final String tag = "GridCellAdapter";
		/**
		 * Added so the first grey cell gets the right day of the previous month, as traced in
		 * printMonth.
		 */
		private static final int DAY_OFFSET = 1;
		private final String[] weekdays = new String[] { "Sun", "Mon", "Tue","Wed", "Thu", "Fri", "Sat" };
		private final String[] months = { "January", "February", "March","April", "May", "June", "July", "August", "September","October", "November", "December" };
		/**
		 * Days per month with February at 28; printMonth adds the leap day itself.
		 */
		private final int[] daysOfMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30,31, 30, 31 };
		private final Context _context;

		/**
		 * Filled once by printMonth in the constructor and only read afterwards, so a new month
		 * needs a new adapter.
		 */
		private final List<String> list;
		private final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yyyy");

		private int daysInMonth;
		private int currentDayOfMonth;
		private int currentWeekDay;
		private Button gridcell;

		/**
		 * Records today's day of month and weekday, then builds the entries for the given 1-based
		 * month and full year.
		 */
		public GridCellAdapter(Context context, int textViewResourceId,int month, int year) {
			super();
			this._context = context;
			this.list = new ArrayList<String>();
			Log.d(tag, "==> Passed in Date FOR Month: " + month + " "+ "Year: " + year);
			Calendar calendar1 = Calendar.getInstance();
			setCurrentDayOfMonth(calendar1.get(Calendar.DAY_OF_MONTH));
			setCurrentWeekDay(calendar1.get(Calendar.DAY_OF_WEEK));
			Log.d(tag, "New Calendar:= " + calendar1.getTime().toString());
			Log.d(tag, "CurrentDayOfWeek :" + getCurrentWeekDay());
			Log.d(tag, "CurrentDayOfMonth :" + getCurrentDayOfMonth());

			// Print Month
			printMonth(month, year);

		}

		/**
		 * These lookups take zero-based indexes, 0..11 for months and 0..6 for weekdays (0 =
		 * Sunday); any other value throws.
		 */
		private String getMonthAsString(int i) {
			return months[i];
		}

		private String getWeekDayAsString(int i) {
			return weekdays[i];
		}

		private int getNumberOfDaysOfMonth(int i) {
			return daysOfMonth[i];
		}

		@Override
		public String getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Prints Month
		 * 
		 * @param mm
		 * @param yy
		 */
		private void printMonth(int mm, int yy) {
			Log.d(tag, "==> printMonth: mm: " + mm + " " + "yy: " + yy);
			// The number of days to leave blank at
			// the start of this month.
			int trailingSpaces = 0;
			int daysInPrevMonth = 0;
			int prevMonth = 0;
			int prevYear = 0;
			int nextMonth = 0;
			int nextYear = 0;

			// mm is 1-based, so it is lowered to index the month tables and GregorianCalendar,
			// both zero-based.
			int currentMonth = mm - 1;
			String currentMonthName = getMonthAsString(currentMonth);
			daysInMonth = getNumberOfDaysOfMonth(currentMonth);

			Log.d(tag, "Current Month: " + " " + currentMonthName + " having "+ daysInMonth + " days.");

			GregorianCalendar cal = new GregorianCalendar(yy, currentMonth, 1);
			Log.d(tag, "Gregorian Calendar:= " + cal.getTime().toString());

			// December and January wrap the year for their neighbours: December's next month is
			// January of yy + 1, and January's previous month is December of yy - 1.
			if (currentMonth == 11) {
				prevMonth = currentMonth - 1;
				daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
				nextMonth = 0;
				prevYear = yy;
				nextYear = yy + 1;
				Log.d(tag, "*->PrevYear: " + prevYear + " PrevMonth:"+ prevMonth + " NextMonth: " + nextMonth+ " NextYear: " + nextYear);
			} else if (currentMonth == 0) {
				prevMonth = 11;
				prevYear = yy - 1;
				nextYear = yy;
				daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
				nextMonth = 1;
				Log.d(tag, "**--> PrevYear: " + prevYear + " PrevMonth:"+ prevMonth + " NextMonth: " + nextMonth+ " NextYear: " + nextYear);
			} else {
				prevMonth = currentMonth - 1;
				nextMonth = currentMonth + 1;
				nextYear = yy;
				prevYear = yy;
				daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
				Log.d(tag, "***---> PrevYear: " + prevYear + " PrevMonth:"+ prevMonth + " NextMonth: " + nextMonth+ " NextYear: " + nextYear);
			}

			// Compute how much to leave before the first day of the
			// month; Sunday gives 0.
			trailingSpaces = cal.get(Calendar.DAY_OF_WEEK) - 1;

			Log.d(tag, "Week Day:" + trailingSpaces + " is " + getWeekDayAsString(trailingSpaces));
			Log.d(tag, "No. Trailing space to Add: " + trailingSpaces);
			Log.d(tag, "No. of Days in Previous Month: " + daysInPrevMonth);

			// In a leap year February gets 29 days, and for March the previous month (February)
			// gets 29 so its grey tail ends on the 29th.
			if (cal.isLeapYear(cal.get(Calendar.YEAR)))
				if (mm == 2)
					++daysInMonth;
				else if (mm == 3)
					++daysInPrevMonth;

			// Trailing Month days
			for (int i = 0; i < trailingSpaces; i++) {
				Log.d(tag, "PREV MONTH:= " + prevMonth + " => "+ getMonthAsString(prevMonth) + " "+ String.valueOf((daysInPrevMonth - trailingSpaces + DAY_OFFSET) + i));
				// Example: the month starts on a Wednesday (DAY_OF_WEEK 4, so 3 blanks) and the
				// previous month has 31 days. The first cell is 31 - 3 + 1 = 29, then 30 and 31.
				list.add(String.valueOf((daysInPrevMonth - trailingSpaces + DAY_OFFSET)+ i) + "-GREY" + "-"+ getMonthAsString(prevMonth) + "-" + prevYear);

			}

			// Current Month Days
			for (int i = 1; i <= daysInMonth; i++) {
				Log.d(currentMonthName, String.valueOf(i) + " "+ getMonthAsString(currentMonth) + " " + yy);
				Calendar calendar = Calendar.getInstance();
				// BLUE only when the day, the month name and the year all equal today's; every
				// other day of the month is WHITE.
				if ((i == getCurrentDayOfMonth()) && (getMonthAsString(currentMonth).compareTo(getMonthAsString(calendar.get(Calendar.MONTH)))==0) && yy == calendar.get(Calendar.YEAR)) {
					list.add(String.valueOf(i) + "-BLUE" + "-"+ getMonthAsString(currentMonth) + "-" + yy);
				} else {
					list.add(String.valueOf(i) + "-WHITE" + "-"+ getMonthAsString(currentMonth) + "-" + yy);
				}
			}

			// Leading Month days
			for (int i = 0; i < list.size() % 7; i++) {
				Log.d(tag, "NEXT MONTH:= " + getMonthAsString(nextMonth));
				// Pads with grey next-month days numbered from 1. The bound list.size() % 7 is
				// evaluated again after each add.
				list.add(String.valueOf(i + 1) + "-GREY" + "-"+ getMonthAsString(nextMonth) + "-" + nextYear);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when the grid hands one back, so every colour and clickable state
			// is set again on each bind.
			View row = convertView;
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.calendar_gridcell, parent, false);
			}

			// Get a reference to the Day gridcell
			gridcell = (Button) row.findViewById(R.id.calendar_day_gridcell);
			// setOnClickListener makes the cell clickable again, so a recycled grey cell does not
			// stay disabled when it is reused for a day of the month.
			gridcell.setOnClickListener(this);

			Log.d(tag, "Current Day: " + getCurrentDayOfMonth());
			// Splits an entry such as "7-WHITE-March-<year>" into day, colour, month and year. The
			// tag drops the colour, giving "7-March-<year>", which onClick and Save parse.
			String[] day_color = list.get(position).split("-");
			String theday = day_color[0];
			String themonth = day_color[2];
			String theyear = day_color[3];

			gridcell.setText(theday);
			gridcell.setTag(theday + "-" + themonth + "-" + theyear);
			Log.d(tag, "Setting GridCell " + theday + "-" + themonth + "-"+ theyear);

			// Grey cells show a dimmed colour and are made unclickable after the listener was set,
			// so the previous and next months' days cannot be selected.
			if (day_color[1].equals("GREY")) {
				gridcell.setTextColor(getResources().getColor(R.color.non_month_numbers));
				gridcell.setClickable(false);
				row.setClickable(false);
			}
			if (day_color[1].equals("WHITE")) {
				gridcell.setTextColor(getResources().getColor(R.color.lightgray02));
			}
			
			// Binding today's cell records its tag and view, which onClick uses to restore or
			// switch today's highlight.
			if (day_color[1].equals("BLUE")) {
				gridcell.setTextColor(getResources().getColor(R.color.red));
				today_date_string=(String) gridcell.getTag();
				Today_date_circle_view=gridcell;
			}
			return row;
		}

		/**
		 * Marks the tapped day as selected, recolours cells, and rebuilds the event list for that
		 * day number.
		 */
		@Override
		public void onClick(View view) {
			
			String date_month_year = (String) view.getTag();
			
			// Written with no space after the colon, so addEvent no longer matches its "Selected:
			// " marker.
			selectedDayMonthYearButton.setText("Selected:" + date_month_year);
			
			String[] dateser = date_month_year.split("-");
			
			date_selected=Integer.parseInt(dateser[0]);
			
			selected_date_card_text.setText(date_month_year.replaceAll("-", " "));
			
			// Today is red by default, the selected day is green, and a previously selected day
			// that is not today goes back to the normal colour. The first tap on today turns today
			// green and leaves previous_date_circle_view null. Any tap that turns another day
			// green records that day as the previous one.
			if(previous_date_circle_view==null)
			{
				if(today_date_string.compareTo(date_month_year)!=0)
				{
					Today_date_circle_view.setTextColor(FragmentCalendar.this.getResources().getColor(R.color.red));
					Button clicked_day = (Button)view.findViewById(R.id.calendar_day_gridcell); 
					clicked_day.setTextColor(FragmentCalendar.this.getResources().getColor(R.color.new_green));
					previous_date_circle_view=view;
				}
				else
				{
					Today_date_circle_view.setTextColor(FragmentCalendar.this.getResources().getColor(R.color.new_green));
					Button clicked_day = (Button)view.findViewById(R.id.calendar_day_gridcell); 
					clicked_day.setTextColor(FragmentCalendar.this.getResources().getColor(R.color.new_green));
				}
			}
			else 
			{
				if(today_date_string.compareTo(date_month_year)!=0)
				{
					
					if(today_date_string.compareTo((String)previous_date_circle_view.getTag())==0)
					{
						Today_date_circle_view.setTextColor(FragmentCalendar.this.getResources().getColor(R.color.red));
						Button clicked_day = (Button)view.findViewById(R.id.calendar_day_gridcell); 
						clicked_day.setTextColor(FragmentCalendar.this.getResources().getColor(R.color.new_green));
						previous_date_circle_view=view;
					}
					else
					{
						Button clicked_day = (Button)view.findViewById(R.id.calendar_day_gridcell); 
						clicked_day.setTextColor(FragmentCalendar.this.getResources().getColor(R.color.new_green));
						Button previous_day = (Button)previous_date_circle_view.findViewById(R.id.calendar_day_gridcell); 
						previous_day.setTextColor(FragmentCalendar.this.getResources().getColor(R.color.lightgray02));
						previous_date_circle_view=view;
					}
				}
				else 
				{
					Today_date_circle_view.setTextColor(FragmentCalendar.this.getResources().getColor(R.color.new_green));
					Button previous_day = (Button)previous_date_circle_view.findViewById(R.id.calendar_day_gridcell); 
					previous_day.setTextColor(FragmentCalendar.this.getResources().getColor(R.color.lightgray02));
					previous_date_circle_view=view;
				}
			}
			
			
			// Same row building as update_list_view, but filtered on the tapped cell's day and
			// without sorting again.
			if (mLinearListView.getChildCount() > 0) {
				mLinearListView.removeAllViews();
			}
			if (mArrayListData.size() == 0) {
				
				scrollviewcal.setVisibility(View.INVISIBLE);
			} else {
				scrollviewcal.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < mArrayListData.size(); i++) {
				Item it = mArrayListData.get(i);

				LayoutInflater inflater1 = (LayoutInflater) parent.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View mLinearView = inflater1.inflate(R.layout.list_row, null);
				TextView event_name = (TextView) mLinearView.findViewById(R.id.textViewName);
				TextView timezone = (TextView) mLinearView.findViewById(R.id.textViewtimezone);
				TextView description = (TextView) mLinearView.findViewById(R.id.textView_description);
				TextView event_time = (TextView) mLinearView.findViewById(R.id.textViewLastName);
				String e_name = it.getevent_name();
				String e_time = it.getevent_time();
				String e_description = it.getDescription();
				
				
				SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss Z",Locale.US);
				String fromt = it.getFromt();
				String tot = it.getTot();
				Date dtfr = null;
				try {
					dtfr = sdf.parse(fromt);
				} catch (ParseException e) {
					
				}
				Date dtto = null;
				try {
					dtto = sdf.parse(tot);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				TimeZone tz =  Calendar.getInstance().getTimeZone();
				SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss Z");
				formatter.setTimeZone(TimeZone.getTimeZone(tz.getID())); 
				String[] fromtime = formatter.format(dtfr).toString().split(" ");
				
				String h[] = date_month_year.split("-");
	
				// Compares only the day of month from the local date with the tapped day, so an
				// event on the same day number in another month also matches.
				if(Integer.valueOf(fromtime[0].split("/")[1])==Integer.valueOf(h[0]))
				{
					String[] totime = formatter.format(dtto).toString().split(" ");
	
					
					
					event_name.setText(e_name);
					
					String[] from_parts = fromtime[1].split(":");
					int from_hour = Integer.parseInt(from_parts[0]);
					int minute = Integer.parseInt(from_parts[1]);
	
	
					String ampm = "";
	
					if (from_hour >= 0 && from_hour < 12)
						ampm = "AM";
					else if (from_hour >= 12 && from_hour <= 23) {
						ampm = "PM";
						if (from_hour != 12)
							from_hour = from_hour - 12;
	
						if (from_hour < 10)
							from_parts[0] = "0" + String.valueOf(from_hour);
						else
							from_parts[0] = String.valueOf(from_hour);
						
					}
	
					String[] to_parts = totime[1].split(":");
					int to_hour = Integer.parseInt(to_parts[0]);
					minute = Integer.parseInt(to_parts[1]);
	
					String ampmi = "";
					if (to_hour >= 0 && to_hour < 12)
						ampmi = "AM";
					else if (to_hour >= 12 && to_hour <= 23) {
						if (to_hour != 12)
							to_hour = to_hour - 12;
	
						if (to_hour < 10)
							to_parts[0] = "0" + String.valueOf(to_hour);
						else
							to_parts[0] = String.valueOf(to_hour);
						
						ampmi = "PM";
					}
					
					event_time.setText("Time: " + from_parts[0] + ":"+ from_parts[1] + " "+ ampm + " - "+ to_parts[0] + ":"+ to_parts[1] + " "+ ampmi+"\nDate: "+fromtime[0]);
					timezone.setText("Time Zone: "+tz.getDisplayName());
					description.setText("Description: "+e_description);
					
	
						
					mLinearListView.addView(mLinearView);
					
					mLinearView.setOnClickListener( new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
				}
			}
	
			
			try {
				// The parsed date is only logged. A failure prints its stack trace and leaves the
				// selection unchanged.
				Date parsedDate = dateFormatter.parse(date_month_year);
				Log.d(tag, "Parsed Date: " + parsedDate.toString());

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		public int getCurrentDayOfMonth() {
			return currentDayOfMonth;
		}

		private void setCurrentDayOfMonth(int currentDayOfMonth) {
			this.currentDayOfMonth = currentDayOfMonth;
		}

		public void setCurrentWeekDay(int currentWeekDay) {
			this.currentWeekDay = currentWeekDay;
		}

		public int getCurrentWeekDay() {
			return currentWeekDay;
		}
	}
}
