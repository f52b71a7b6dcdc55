/*
 * Lets the user configure one countdown widget: onCreate reads the widget id from the launching
 * intent, restores five per-widget settings through loadPref and shows them in the bound views.
 * The dialogs opened from onClick change the fields selectedPos, colorPosition, timeStr, year,
 * month and day, and the type and date dialogs save through savePref at once. submit saves
 * everything, updates the widget or records its id, starts the alarm and returns RESULT_OK with
 * the id. Settings live in one SharedPreferences file under keys made from a prefix plus the
 * widget id.
 */
package az.studio.gaokaowidget.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import az.studio.gaokaowidget.R;
import az.studio.gaokaowidget.receiver.AlarmReceiver;
import az.studio.gaokaowidget.ui.MainActivity;
import az.studio.gaokaowidget.ui.SetupActivity;
import az.studio.gaokaowidget.utils.LocalNoticeUtils;
import az.studio.gaokaowidget.utils.PrefUtils;
import az.studio.gaokaowidget.utils.TLog;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Calendar;
import java.util.Set;

/**
 * 
 * countdown widget configuration
 *
 */
public class GaokaoConf extends Activity implements View.OnClickListener{

	private static final String TAG = "GaokaoConf";
	/**
	 * Shared with the static loadPref, so other code reading a widget's settings uses the same
	 * file.
	 */
	private static final String PREFS_NAME = "az.studio.gaokaowidget.widget.GaokaoWidget";
	/**
	 * Each prefix is joined with the widget id to form a key, e.g. PREFS_TYPE with id 7 gives
	 * "title_7", keeping every widget's settings apart.
	 */
	private static final String PREFS_TYPE = "title_";
	private static final String PREFS_DATE = "date_";
	private static final String PREFS_POS = "bg_";
	private static final String PREFS_TIME = "time_";
	private static final String PREFS_TEXT_COLOR = "color_";

	/**
	 * Filled by ButterKnife.bind in onCreate; none of these may be touched before that call.
	 */
	@Bind(R.id.title)TextView title;
	@Bind(R.id.back)ImageButton back;
	@Bind(R.id.customText)TextView setup;
	@Bind(R.id.remind_text)TextView remindText;
	@Bind(R.id.setup_bg_text)TextView setupBGText;
	@Bind(R.id.type_edit) EditText typeEdit;
	@Bind(R.id.date_text) TextView dateText;
	@Bind(R.id.text_color_text)TextView textColorText;
	
	/**
	 * Stays INVALID_APPWIDGET_ID when the intent carries no id; submit branches on whether it is
	 * above zero.
	 */
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * Index into R.array.bg kept as a string because it is stored as a string preference; it
	 * reaches storage only on the next savePref.
	 */
	String selectedPos = "0";

	/**
	 * Start at today's date; onCreate overwrites them from the stored date string.
	 */
	int year = Calendar.getInstance().get(Calendar.YEAR);
	int month = Calendar.getInstance().get(Calendar.MONTH);
	int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	
	/**
	 * Hold the picked reminder time while the time dialog is open; only its positive button turns
	 * them into timeStr.
	 */
	int hour = 0;
	int min = 0;
	
	/**
	 * Read by savePref directly from this field rather than from a parameter, so whatever it holds
	 * at save time is what gets stored.
	 */
	public String timeStr = "12:00";

	/**
	 * Index into R.array.text_color, stored as a string like selectedPos.
	 */
	public String colorPosition = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//默认结果为取消，提交配置后才设置为成功
		setResult(RESULT_CANCELED);	
		//set content view
		setContentView(R.layout.configure);
		// Must come before init, which writes to the bound views.
		ButterKnife.bind(this);
		init();
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			// finish only schedules the close; the rest of onCreate still runs with the invalid
			// id.
			finish();
		}

		// Indices are 0 type, 1 date, 2 background, 3 time, 4 text color, each already defaulted
		// by loadPref when unset.
		String[] prefs = loadPref(GaokaoConf.this, mAppWidgetId);
		//restore type
		if(!prefs[0].equals("")) {
			// An empty stored type leaves the edit text as the layout defines it.
			typeEdit.setText(prefs[0]);
		}
		//restore date
		String[] targetDate=prefs[1].split("-");
        // The stored date has the form year-month-day with a one-based month, split on '-' into
        // three integers in that order.
        year = Integer.parseInt(targetDate[0]);
        month = Integer.parseInt(targetDate[1]);
        day = Integer.parseInt(targetDate[2]);
        TLog.log(TAG, "year month day " + year + ":" + month + ":" + day);
        // A negative day count means the target is already past, so the year moves one ahead;
        // dateText below still shows the stored string unchanged.
        if(GaokaoWidget.getUntilDays(year,month,day)<0) {
        	//if current date > set date,then year add 1
        	year++;
        }
		dateText.setText(prefs[1]);
		//restore background
		selectedPos = prefs[2];
		String[] bg = getResources().getStringArray(R.array.bg);
		// selectedPos must be a valid index into R.array.bg or this lookup throws.
		setupBGText.setText(bg[Integer.parseInt(selectedPos)]);
		//restore time
		timeStr = prefs[3];
		remindText.setText(timeStr);
		//restore text color
		colorPosition = prefs[4];
		// colorPosition is likewise used as an index into R.array.text_color.
		textColorText.setText(getResources().getStringArray(R.array.text_color)[Integer.parseInt(colorPosition)]);
	}

	private void init() {
		title.setText(getString(R.string.alter_countdown));
		setup.setText(getString(R.string.setup));
		back.setVisibility(View.VISIBLE);
		setup.setVisibility(View.VISIBLE);
	}

	@OnClick({R.id.type_arrow,R.id.remind_layout,R.id.date_layout,R.id.customText,
		R.id.cancelBtn,R.id.submitButton,R.id.back,R.id.setup_bg_layout,R.id.text_color_lay})
	@Override
	public void onClick(View v){
		// Dispatches on the id of the view bound in the ViewBinder; each of the nine ids has its
		// own case.
		switch(v.getId()) {
		case R.id.type_arrow:
			showTypeDialog();
			break;
		case R.id.date_layout:
			showDateDialog();
			break;
		case R.id.setup_bg_layout:
			showSetupBGDialog();
			break;
		case R.id.remind_layout:
			showTimeDialog();
			break;
		case R.id.text_color_lay:
			showColorDialog();
			break;
		case R.id.submitButton:
			submit();
			break;
		case R.id.cancelBtn:
			// Leaves the RESULT_CANCELED set in onCreate in place.
			finish();
			break;
		case R.id.back:
			// Opens MainActivity and closes this screen, also with the cancelled result.
			startActivity(new Intent(this,MainActivity.class));
			finish();
			break;
		case R.id.customText:
			// Opens SetupActivity while this screen stays open beneath it.
			startActivity(new Intent(this,SetupActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Writes five keys for the widget; the time comes from the timeStr field, not from a
	 * parameter.
	 */
	public void savePref(Context context, int appWidgetId,String type,String targetDate,String pos,String colorPosition){
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();		
		prefs.putString(PREFS_TYPE + appWidgetId,type);
		prefs.putString(PREFS_DATE + appWidgetId,targetDate);
		prefs.putString(PREFS_POS + appWidgetId,pos);
		prefs.putString(PREFS_TIME + appWidgetId, timeStr);
		prefs.putString(PREFS_TEXT_COLOR + appWidgetId, colorPosition);
		TLog.log("MainActivity", "type is " + type+ " targetDate is"+ targetDate+ " pos is " + pos + " timeStr is " + timeStr + " text color is " + colorPosition);
		// commit writes synchronously, so the values are on disk before callers such as submit go
		// on to update the widget.
		prefs.commit();	
	}

	/**
	 * Static so it can be used without an instance; any key that was never saved gets a default:
	 * empty type, the timeout string as date, "0" background, "12:00" time and "0" color.
	 */
	public static String[] loadPref(Context context, int appWidgetId) {
		String[] ret = new String[5];
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String type = prefs.getString(PREFS_TYPE + appWidgetId, null);
		if (type != null) {
			ret[0]=type;
		} else {
			ret[0]="";
		}
		String targetDate = prefs.getString(PREFS_DATE + appWidgetId, null);
		if (targetDate != null) {
			ret[1]=targetDate;
		} else {
			ret[1] = context.getString(R.string.timeout);
		}
		String pos = prefs.getString(PREFS_POS + appWidgetId, null);
		if (pos != null) {
			ret[2] = pos;
		} else {
			ret[2] = "0";
		}
		String time = prefs.getString(PREFS_TIME + appWidgetId, null);
		if (time != null) {
			ret[3] = time;
		} else {
			ret[3] = "12:00";
		}
		String colorPosition = prefs.getString(PREFS_TEXT_COLOR + appWidgetId, null);
		if (colorPosition != null) {
			ret[4] = colorPosition;
		} else {
			ret[4] = "0";
		}
		return ret;
	}

    //-----Menu-------
	protected static final int MENU_ABOUT = 1;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		Log.d(TAG,"open Menu");
		// Adds one item in group 0 with id MENU_ABOUT; returning true makes the menu show.
		menu.add(0, MENU_ABOUT, 0, R.string.aboutLabel);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG,"select Menu Item");
		// Only MENU_ABOUT is handled here; every item still goes on to the superclass.
		switch(item.getItemId()){
		case MENU_ABOUT:
			openAboutDialog();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * back ground personality, set up background by user's favor
	 */
	public void showSetupBGDialog() {
		//show a dialog with background options
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The support AlertDialog lists R.array.bg; the tapped index becomes selectedPos and its
		// label is shown.
		builder.setTitle(R.string.bgcolor);
		//set list
		builder.setItems(R.array.bg,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TLog.log(TAG, "which position is " + which);
				selectedPos = String.valueOf(which);
				String[] bg = getResources().getStringArray(R.array.bg);
				setupBGText.setText(bg[which]);
			}
		});
		builder.create().show();
	}

	private void openAboutDialog() {
		Log.d(TAG, "open about dialog");
		// Inflated with a null parent because the dialog supplies the container; the OK button has
		// no listener and just dismisses.
		View aboutView = LayoutInflater.from(this).inflate(R.layout.about, null);
		new android.app.AlertDialog.Builder(this)  
		.setIcon(R.drawable.icon)  
		.setTitle(R.string.aboutLabel)  
		.setView(aboutView)  
		.setPositiveButton(android.R.string.ok, null)  
		.show();
	}

	public void showColorDialog() {
		//show a dialog with text color options
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		// Same pattern as the background dialog, but sets colorPosition and the text color label.
		builder.setTitle(R.string.text_color);
		//set list
		builder.setItems(R.array.text_color,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				textColorText.setText(getResources().getStringArray(R.array.text_color)[which]);
				colorPosition = String.valueOf(which);
			}
		});
		builder.create().show();
	}

	public void showTypeDialog() {
		//show a dialog with type options
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		// R.array.typeList and R.array.dateList are read with the same index, so each type comes
		// with its own date string.
		builder.setTitle(R.string.typeLabel);
		//set list
		builder.setItems(R.array.typeList,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String sType = getResources().getStringArray(R.array.typeList)[which];
				typeEdit.setText(sType);
				String dateString = getResources().getStringArray(R.array.dateList)[which];
				dateText.setText(dateString);
				//解析日期
				String[] targetDate=dateString.split("-");
		        // Parsed the same way as in onCreate, so dateList entries must have the
		        // year-month-day form.
		        year = Integer.parseInt(targetDate[0]);
		        month = Integer.parseInt(targetDate[1]);
		        day = Integer.parseInt(targetDate[2]);
		        TLog.log(TAG,"target"+targetDate[0]+"-"+targetDate[1]+"-"+targetDate[2]);
		        TLog.log(TAG, "year month day is " + year + " " + month + " " + day);
		        // Saves at once with the current background, color and timeStr, without waiting
		        // for submit.
		        savePref(GaokaoConf.this, mAppWidgetId, sType,dateString, selectedPos, colorPosition);
			}			
		});
		builder.create().show();
	}
	
	public void showTimeDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_time_picker, null);
		TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
		// The picker shows a 24-hour clock starting at the current time.
		timePicker.setIs24HourView(true);
		Calendar calendar = Calendar.getInstance();
		int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		int currentMinute = calendar.get(Calendar.MINUTE);
		timePicker.setCurrentHour(currentHour);
		timePicker.setCurrentMinute(currentMinute);
		// When the dialog opens, timeStr is set to the unpadded current time, for example 9:05
		// gives "9:5"; cancelling the dialog puts back the time that remindText shows.
		timeStr = currentHour + ":" + currentMinute;
		// Seeding hour and min from the picker means confirming without touching it stores the
		// current time.
		hour = timePicker.getCurrentHour();
		min = timePicker.getCurrentMinute();
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				TLog.log(TAG, "hourofDay" + hourOfDay);
				TLog.log(TAG, "minute" + minute);
				hour = hourOfDay;
				min = minute;
				TLog.log(TAG, "hourofDay current" + view.getCurrentHour());
				TLog.log(TAG, "minute current" + view.getCurrentMinute());
			}
		});
		new AlertDialog.Builder(this)
		.setTitle(R.string.remind_time)
		.setView(view)
		.setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TLog.log(TAG, "negativeButton");
				timeStr = remindText.getText().toString();
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Runs on back press or an outside touch, which don't go through the negative
				// button.
				timeStr = remindText.getText().toString();
			}
		})
		.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TLog.log(TAG, "positiveButton");
				// Stores the padded form, e.g. 9 and 5 become "09:05"; it is saved only on the
				// next savePref.
				timeStr = tranformStr(hour,min);
				TLog.log(TAG, "timeStr is " + timeStr);
				remindText.setText(timeStr);
			}
		})
		.show();
	}

	public void showDateDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_date_picker, null);
		// The picker is not set from the stored date, so it opens at its own default.
		DatePicker picker = (DatePicker)view.findViewById(R.id.date_picker);
        // 创建AlertDialog对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);              // 添加日历控件到Dialog中
        builder.setTitle(R.string.exam_time);  // 标题 
                // 设置取消及确定按钮的事件监听
        builder.setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TLog.log(TAG, "negative");
			}
		});
        builder.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TLog.log(TAG, "positive");
	            year = picker.getYear();
                // DatePicker months count from 0, so adding 1 gives the one-based month that
                // onCreate parses back.
                month = picker.getMonth()+1;
                day = picker.getDayOfMonth();
	            TLog.log(TAG, "year"+ year);
	            TLog.log(TAG, "month"+ month);
	            TLog.log(TAG, "day"+ day);
	            // No zero padding, so a month of 3 gives "Y-3-D"; the split on '-' in onCreate
	            // reads it either way.
	            String dateStr = year+"-"+month+"-"+day;
	            dateText.setText(dateStr);
	            savePref(GaokaoConf.this, mAppWidgetId, typeEdit.getText().toString(),dateStr, selectedPos, colorPosition);
			}
		});
        builder.create().show(); // 显示Dialog对话框
	}

	/**
	 * Zero-pads each part below 10, with the four branches covering every mix: (14,5) gives
	 * "14:05", (9,30) gives "09:30", (9,5) gives "09:05", (14,30) gives "14:30".
	 */
	public String tranformStr(int hour,int minute) {		
		String time;
		if(hour >=10&&minute<10) {
			time=hour+":"+String.valueOf(0)+minute;
		} else if(minute >=10&&hour<10) {
			time=String.valueOf(0)+hour+":"+minute;
		} else if(hour <10&&minute<10) {
			time=String.valueOf(0)+hour+":"+String.valueOf(0)+minute;
		} else {
			time=hour+":"+minute;
		}
		return time;
	}
	
	public void submit() {
		// Type and date are taken from the views rather than the fields, so hand edits to typeEdit
		// are saved too.
		String type = typeEdit.getText().toString();
		String targetDate= dateText.getText().toString();
		savePref(GaokaoConf.this, mAppWidgetId, type, targetDate, selectedPos, colorPosition);
		// Only ids above zero are pushed to the widget; other ids, including INVALID_APPWIDGET_ID,
		// which is 0, are added to the custom widget id set and stored as the latest id.
		if(mAppWidgetId > 0) {
			// Push widget update to surface with newly set preferences
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(GaokaoConf.this);
			GaokaoWidget.updateAppWidget(GaokaoConf.this, appWidgetManager, mAppWidgetId);
		} else {
			Set<String> set = PrefUtils.getCustomWidgetIds();
			set.add(String.valueOf(mAppWidgetId));
			PrefUtils.setCustomWidgetIds(set);
			PrefUtils.setNewLatestWidgetId(mAppWidgetId);
		}
		// Runs after the settings are committed, handing AlarmReceiver to LocalNoticeUtils.
		LocalNoticeUtils.getInstance(this).invokeAlarmWithBroadCast(this,AlarmReceiver.class);
		TLog.log("Alarm", "Click1");
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		// A widget host keeps a newly placed widget only if its configuration screen returns
		// RESULT_OK with the same EXTRA_APPWIDGET_ID.
		setResult(RESULT_OK, resultValue);
		finish();
	}
}
