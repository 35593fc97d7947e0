/*
 * Shows an alert dialog with a date picker and a 24-hour time picker, and keeps the dialog title
 * in step with the current choice. showDialog seeds the pickers from timeText and wires the
 * confirm and cancel listeners. Each picker change runs onDateChanged, which rewrites
 * selectedTime. On confirm, the choice is split into numbers, stored as a start or end, and parsed
 * to milliseconds. Because the start and end text and millisecond fields are static, a start set
 * through one instance and an end set through another are compared together. The rest are text
 * helpers: splitting on a marker and formatting milliseconds in a fixed GMT+8 zone.
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * 时间选择对话框工具类(包含日期与时间)
 * 
 */
public class DateTimePickDialog implements DatePicker.OnDateChangedListener,
												TimePicker.OnTimeChangedListener {
	private DatePicker datePicker;
	private TimePicker timePicker;
	private AlertDialog dialog;
	private Activity activity;
	/**
	 * Seeds both the pickers and the dialog title. A null or empty value is replaced with text
	 * built from the current time in initPickers.
	 */
	private String timeText;

	/**
	 * onDateChanged overwrites the start parts on every picker change, whatever time type the
	 * dialog was opened for.
	 */
	private int startYear, startMonth, startDay, startHour, startMinute;
	private int endYear, endMonth, endDay, endHour, endMinute;

	/**
	 * These are shared by every instance. The text forms use a full-width colon to match the
	 * pattern in parseDateTimeMillis. The millisecond values stay 0 until a time is confirmed, and
	 * also when parsing fails.
	 */
	public static String startTimeText;
	public static long startMillis;
	public static String endTimeText;
	public static long endMillis;
	/**
	 * Holds the current picker choice in the form yyyy年MM月dd日 HH:mm. It is written by
	 * onDateChanged and read by DateTimeConfirmListener.
	 */
	String selectedTime;

	
	/**
	 * This constructor leaves activity null, so showDialog needs the two-argument constructor.
	 */
	public DateTimePickDialog() {
		super();
	}

	public DateTimePickDialog(Activity activity, String timeText) {
		super();
		this.activity = activity;
		this.timeText = timeText;
	}

	/**
	 * 
	 * 初始化日期和时间
	 * 
	 * @param datePickerIn
	 * 
	 * @param timePickerIn
	 */

	public void initPickers(DatePicker datePickerIn, TimePicker timePickerIn) {
		Calendar calendar = Calendar.getInstance();
		
		// A non-empty timeText must have numbers separated by 年, 月, 日 and an ASCII colon, or
		// parseCalendar throws NumberFormatException.
		if (null == timeText || "".equals(timeText)) {
			// 如果字符串为空，初始化时间为现在的时间
			timeText = calendar.get(Calendar.YEAR) + "年"
					+ calendar.get(Calendar.MONTH) + "月"
					+ calendar.get(Calendar.DAY_OF_MONTH) + "日"
					+ calendar.get(Calendar.HOUR_OF_DAY) + ":"
					+ calendar.get(Calendar.MINUTE);
		} else {
			// 如果字符串不为空，用这个字符串初始化时间
			calendar = parseCalendar(timeText);
		}

		// Passing this registers the dialog as the date picker's listener.
		datePickerIn.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), this);
		timePickerIn.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePickerIn.setCurrentMinute(calendar.get(Calendar.MINUTE));
	}

	/**
	 * 
	 * 弹出日期时间选择对话框
	 * 
	 * @param tv
	 *            设置日期时间的控件
	 * @param tv2
	 *            显示总时长的控件
	 * @param timeType
	 *            时间类型
	 * @param context 
	 * @return 显示的对话框
	 */
	public AlertDialog showDialog(final TextView tv, final TextView tv2, final String timeType, final Context context) {

		LinearLayout dateTimeLayout = (LinearLayout) activity
				.getLayoutInflater().inflate(R.layout.common_datetime, null);
		datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
		timePicker = (TimePicker) dateTimeLayout
				.findViewById(R.id.timepicker);
		// The time listener is attached only after initPickers has set the hour and minute. This
		// way those setters cannot call onDateChanged before dialog is assigned.
		initPickers(datePicker, timePicker);
		timePicker.setIs24HourView(true);
		timePicker.setOnTimeChangedListener(this);

		dialog = new AlertDialog.Builder(activity)
				.setTitle(timeText)
				.setView(dateTimeLayout)
				.setNegativeButton(context.getResources().getString(R.string.cancel), new DateTimeCancelListener(this, tv)
						)
				.setPositiveButton(context.getResources().getString(R.string.ok), new DateTimeConfirmListener(this, tv, timeType, context, tv2)
						).show();

		// This call must come after dialog is assigned, since onDateChanged sets its title. The
		// arguments are ignored.
		onDateChanged(null, 0, 0, 0); // 将当前选择的时间显示在标题栏

		return dialog;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// Both pickers feed one handler, which reads every value from the pickers themselves
		// rather than from its arguments.
		onDateChanged(null, 0, 0, 0);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
				timePicker.getCurrentMinute());
		setStartYear(datePicker.getYear());
		setStartMonth(datePicker.getMonth());
		setStartDay(datePicker.getDayOfMonth());
		setStartHour(timePicker.getCurrentHour());
		setStartMinute(timePicker.getCurrentMinute());

		// Month, day and minute are zero-padded and the hour is on a 24-hour clock.
		// storeTimeFields later splits this text on 日, 年, 月 and the ASCII colon.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		selectedTime = sdf.format(calendar.getTime());
		dialog.setTitle(selectedTime);
	}

	/*
	 * 根据时间标题栏内容，设置日历，日历显示标题栏内容的时间
	 */
	private Calendar parseCalendar(String timeString) {
		Calendar cal = Calendar.getInstance();

		String date = splitAt(timeString, "日", "index", "front");
		String time = splitAt(timeString, "日", "index", "back");

		String year = splitAt(date, "年", "index", "front");
		String monthDay = splitAt(date, "年", "index", "back");

		String month = splitAt(monthDay, "月", "index", "front");
		String day = splitAt(monthDay, "月", "index", "back");

		String hourOfDay = splitAt(time, ":", "index", "front");
		String minute = splitAt(time, ":", "index", "back");

		// The month is reduced by one because Calendar months count from zero.
		cal.set(Integer.parseInt(year.trim()), Integer.parseInt(month.trim()) - 1,
				Integer.parseInt(day.trim()), Integer.parseInt(hourOfDay.trim()), Integer
						.parseInt(minute.trim()));

		return cal;
	}
	
	/**
	 * 以特定字符为分隔符，取出分隔符 符号 前后的字符串
	 * @param text
	 * @param symbol
	 * @param getWay     分两种 最后的 或者是   固定的  取值							
	 * @param fOrbOrs    前或者后 取值
	 * @return
	 */
	public static String splitAt(String text, String symbol, String getWay, String fOrbOrs){
		int position;
		
		// A getWay of "index" picks the first match, and any other value picks the last. An
		// fOrbOrs of "front" keeps the text before the match, and any other value keeps the text
		// after it. For example, splitAt("12:30", ":", "index", "front") gives "12", and "back"
		// gives "30". A symbol that is not found gives an empty string.
		if (getWay.equalsIgnoreCase("index")) {
			// 返回第一个符号的位置
			position = text.indexOf(symbol);
		} else {
			// 返回最后一个符号的位置
			position = text.lastIndexOf(symbol);
		}
		
		if (fOrbOrs.equalsIgnoreCase("front")) {
			// 返回分隔符前面的字符
			if (-1 != position) {
				text = text.substring(0, position);
			} else {
				text = "";
			}
		} else {
			// 返回分隔符后面的字符
			if (-1 != position) {
				// The slice starts one character past the match, which fits the one-character
				// symbols used here.
				text = text.substring(position+1, text.length());
			} else {
				text = "";
			}
		}
		
		return text;
	}

	/**
	 * 格式化年月日，加零补全
	 * @param timeInMills 时间毫秒数
	 */
	public String formatDateTime(long timeInMills) {
		String format = null;
		// The zone is fixed at GMT+8, so the output does not follow the device zone. Each field
		// below 10 gets a leading zero (a month of 3 becomes "03"), giving yyyy-MM-dd HH:mm:ss.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
		calendar.setTimeInMillis(timeInMills);

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		String temp = String.valueOf(month);
		if (temp.length() == 1) {
			temp = "0" + temp;
		}
		String s_month = temp;
		
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		temp = String.valueOf(day);
		if (temp.length() == 1) {
			temp = "0" + temp;
		}
		String s_day = temp;
		
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		temp = String.valueOf(hour);
		if (temp.length() == 1) {
			temp = "0" + temp;
		}
		String s_hour = temp;
		
		int mi = calendar.get(Calendar.MINUTE);
		temp = String.valueOf(mi);
		if (temp.length() == 1) {
			temp = "0" + temp;
		}
		String s_mi = temp;
		
		int ss = calendar.get(Calendar.SECOND);
		temp = String.valueOf(ss);
		if (temp.length() == 1) {
			temp = "0" + temp;
		}
		String s_ss = temp;
		format = year+"-"+s_month+"-"+s_day+" "+s_hour+":"+s_mi+":"+s_ss;

		return format;
	}
	
	/**
	 * 格式化年月日，加零补全
	 * @param timeInMills 时间毫秒数
	 */
	public static String formatChineseDateTime(long timeInMills, Context context) {
		String format = null;
		// This uses the same padding and fixed zone as formatDateTime. The separators come from
		// the year, month and days string resources, and seconds are left out.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		calendar.setTimeInMillis(timeInMills);

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		String temp = String.valueOf(month);
		if (temp.length() == 1) {
			temp = "0" + temp;
		}
		String s_month = temp;
		
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		temp = String.valueOf(day);
		if (temp.length() == 1) {
			temp = "0" + temp;
		}
		String s_day = temp;
		
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		temp = String.valueOf(hour);
		if (temp.length() == 1) {
			temp = "0" + temp;
		}
		String s_hour = temp;
		
		int mi = calendar.get(Calendar.MINUTE);
		temp = String.valueOf(mi);
		if (temp.length() == 1) {
			temp = "0" + temp;
		}
		String s_mi = temp;
		
		int ss = calendar.get(Calendar.SECOND);
		temp = String.valueOf(ss);
		if (temp.length() == 1) {
			temp = "0" + temp;
		}
		String s_ss = temp;
		format = year+context.getResources().getString(R.string.year)+s_month+context.getResources().getString(R.string.month)+s_day+context.getResources().getString(R.string.days)+s_hour+":"+s_mi;

		return format;
	}
	
	/**
	 * 格式化月日，加零补全
	 * @param timeInMills 时间毫秒数
	 */
	public static String formatMonthDay(long timeInMills) {
		String format = null;
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		calendar.setTimeInMillis(timeInMills);

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		String temp = String.valueOf(month);
		if (temp.length() == 1) {
			temp = "0" + temp;
		}
		String s_month = temp;
		
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		temp = String.valueOf(day);
		if (temp.length() == 1) {
			temp = "0" + temp;
		}
		String s_day = temp;
		
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		temp = String.valueOf(hour);
		if (temp.length() == 1) {
			temp = "0" + temp;
		}
		String s_hour = temp;
		
		int mi = calendar.get(Calendar.MINUTE);
		temp = String.valueOf(mi);
		if (temp.length() == 1) {
			temp = "0" + temp;
		}
		String s_mi = temp;
		
		int ss = calendar.get(Calendar.SECOND);
		temp = String.valueOf(ss);
		if (temp.length() == 1) {
			temp = "0" + temp;
		}
		String s_ss = temp;
		// Only the padded month and day reach the result, as MM-dd.
		format = s_month+"-"+s_day;

		return format;
	}
	
	
	/**
	 * 格式化时长（天、小时、分钟）
	 * @param timeInMills 时长毫秒数
	 */
	public String formatDuration(long timeInMills, Context context) {
		//得到天数
		long day = timeInMills / (3600*24*1000);
		//得到小时数
		long hours= (timeInMills % (24*3600*1000))/(3600*1000);
		//得到分钟数
		long minutes = (timeInMills%(3600*1000))/(60*1000);
		//得到秒数
		long seconds = (timeInMills%(60*1000))/(1000);
		
		// The day count is whole days, then the hours left within the day, then the minutes left
		// within the hour. For 93,780,000 ms: 93,780,000 / 86,400,000 gives 1 day; the remainder
		// 7,380,000 / 3,600,000 gives 2 hours; and 93,780,000 % 3,600,000 = 180,000, which is 3
		// minutes.
		String allTime = context.getResources().getString(R.string.authorization_time_all) + day + context.getResources().getString(R.string.day) + hours + context.getResources().getString(R.string.hour) + minutes + context.getResources().getString(R.string.minute);

		return allTime;
	}

	public long parseDateTimeMillis(String time) {
		long temp = 0;
		// This pattern has no space before the hour and uses a full-width colon. It matches the
		// text storeTimeFields builds, not the selectedTime format.
		String dateFormatStr = "yyyy年MM月dd日HH：mm";
		SimpleDateFormat format = new SimpleDateFormat(dateFormatStr);

		try {
			// Empty input and unparseable text both return 0. Parsing uses the device's default
			// zone, unlike the GMT+8 formatters.
			if (!TextUtils.isEmpty(time)) {
				temp = format.parse(time).getTime();
			}
		} catch (ParseException e) {
				Log.logError("DateTimePickDialogUtil", "date change MillionSeconds fail");
		}

		return temp;
	}

	/*
	 * 将用户选择的时间存进相应的时间变量
	 */

	public void storeTimeFields(String time,String timeType) {
		String date;
		String load;
		String year, monthDay, month, day;
		String hourOfDay;
		String minute;
		
		// Empty input returns before any field changes. A selectedTime value splits into
		// "yyyy年MM月dd" and " HH:mm", and trim removes the space before each number is parsed.
		if (!TextUtils.isEmpty(time)) {
			date = splitAt(time, "日", "index", "front");
			load = splitAt(time, "日", "index", "back");
			
			year = splitAt(date, "年", "index", "front");
			monthDay = splitAt(date, "年", "index", "back");

			month = splitAt(monthDay, "月", "index", "front");
			day = splitAt(monthDay, "月", "index", "back");
			
			hourOfDay = splitAt(load, ":", "index", "front");
			minute = splitAt(load, ":", "index", "back");
		} else {
			return;
		}
		
		// Any type other than "startTime" is stored as the end time. parseInt drops leading zeros,
		// so the rebuilt text holds unpadded numbers joined by a full-width colon.
		if ("startTime".equals(timeType)) {
			//起始时间存入
			startYear = Integer.parseInt(year.trim());
			startMonth = Integer.parseInt(month.trim());
			startDay = Integer.parseInt(day.trim());
			startHour = Integer.parseInt(hourOfDay.trim());
			startMinute = Integer.parseInt(minute.trim());
			
			startTimeText = startYear + "年" + startMonth + "月" + startDay + "日"
					+ startHour + "：" + startMinute;
		} else {
			//结束时间存入
			endYear = Integer.parseInt(year.trim());
			endMonth = Integer.parseInt(month.trim());
			endDay = Integer.parseInt(day.trim());
			endHour = Integer.parseInt(hourOfDay.trim());
			endMinute = Integer.parseInt(minute.trim());
			endTimeText = endYear + "年" + endMonth + "月" + endDay + "日"
			+ endHour + "：" + endMinute;
		}
		
	}

	/**
	 * These setters are called from onDateChanged on every picker change.
	 */
	public void setStartYear(int startYear) {
		this.startYear = startYear;
	}

	public void setStartMonth(int startMonth) {
		this.startMonth = startMonth;
	}

	public void setStartDay(int startDay) {
		this.startDay = startDay;
	}

	public void setStartMinute(int startMinute) {
		this.startMinute = startMinute;
	}

	public void setStartHour(int startHour) {
		this.startHour = startHour;
	}
}
