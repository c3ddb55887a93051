/*
 * Compound date picker built from three number pickers for day, month and year, kept within lower
 * and upper bounds that the constructor parses from fixed strings. Four calendars share its state:
 * currentDate is the selection, minDate and maxDate are the bounds, and tempCalendar is scratch
 * space for parsing and for the change listener. Every change goes through setCurrentDate, which
 * clamps the date into range, and then updateSpinners, which recomputes each picker's range,
 * wrapping and month names from those calendars. Locale changes rebuild the calendars and month
 * names, and the selection is saved and restored through a parcelable state.
 */
package com.branevex.views.datepicker;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.branevex.whizlib.R;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class DatePicker extends FrameLayout {
  private static final String TAG = DatePicker.class.getSimpleName();
  /**
   * Parses the constructor's bound strings; parseDate is its only user.
   */
  private final DateFormat dateFormat;
  private final LinearLayout pickers;
  final NumberPicker dayPicker;
  final NumberPicker monthPicker;
  final NumberPicker yearPicker;
  private Locale locale;
  /**
   * Number of months in the locale's calendar, set by setLocale; 12 for a Gregorian calendar.
   */
  private int monthCount;
  /**
   * Indexed by zero-based month; updateSpinners slices it to the month picker's current range.
   */
  private String[] shortMonths;
  /**
   * Tracked apart from the view's own flag so setEnabled can ignore repeated calls.
   */
  private boolean enabled;
  OnDateChangedListener onDateChangedListener;
  private Calendar maxDate;
  private Calendar minDate;
  /**
   * Package-visible so the change listener can read the selection and use tempCalendar as scratch.
   */
  Calendar currentDate;
  Calendar tempCalendar;

  public DatePicker(Context context) {
    this(context, null);
  }

  public DatePicker(Context context, AttributeSet attrs) {
    this(context, attrs, R.attr.myDatePickerStyle);
  }

  public DatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.dateFormat = new SimpleDateFormat("MM/dd/yyyy");
    this.enabled = true;
    // Must run before the pickers are set up: its first call creates all four calendars and
    // computes monthCount and shortMonths, which the month picker needs just below.
    setLocale(Locale.getDefault());
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.date_picker, this, true);
    // One listener instance serves all three pickers and tells them apart by reference.
    DatePickerChangeListener changeListener = new DatePickerChangeListener(this);
    this.pickers = (LinearLayout) findViewById(R.id.pickers);
    this.dayPicker = (NumberPicker) findViewById(R.id.day);
    this.dayPicker.setOnLongPressUpdateInterval(100L);
    this.dayPicker.setOnValueChangedListener(changeListener);
    this.monthPicker = (NumberPicker) findViewById(R.id.month);
    this.monthPicker.setMinValue(0);
    this.monthPicker.setMaxValue(this.monthCount - 1);
    this.monthPicker.setDisplayedValues(this.shortMonths);
    this.monthPicker.setOnLongPressUpdateInterval(200L);
    this.monthPicker.setOnValueChangedListener(changeListener);
    this.yearPicker = (NumberPicker) findViewById(R.id.year);
    this.yearPicker.setOnLongPressUpdateInterval(100L);
    this.yearPicker.setOnValueChangedListener(changeListener);
    // Clearing first means the fallback set call yields midnight, because set leaves the cleared
    // time fields at their defaults.
    this.tempCalendar.clear();
    // If the string fails to parse, parseDate logs a warning and the bound is set field by field
    // instead; month 0 is January.
    if (TextUtils.isEmpty("01/01/1900") || !parseDate("01/01/1900", this.tempCalendar)) {
      this.tempCalendar.set(1900, 0, 1);
    }
    setMinDate(this.tempCalendar.getTimeInMillis());
    this.tempCalendar.clear();
    if (TextUtils.isEmpty("12/31/2100") || !parseDate("12/31/2100", this.tempCalendar)) {
      this.tempCalendar.set(2100, 11, 31);
    }
    // Applies the upper bound in the same way setMinDate applies the lower one, pulling the
    // selection back if it lies past the bound.
    long maxDateTime = this.tempCalendar.getTimeInMillis();
    this.tempCalendar.setTimeInMillis(maxDateTime);
    if (this.tempCalendar.get(Calendar.YEAR) != this.maxDate.get(Calendar.YEAR) || this.tempCalendar.get(Calendar.DAY_OF_YEAR) == this.maxDate.get(Calendar.DAY_OF_YEAR)) {
      this.maxDate.setTimeInMillis(maxDateTime);
      if (this.currentDate.after(this.maxDate)) {
        this.currentDate.setTimeInMillis(this.maxDate.getTimeInMillis());
      }
      updateSpinners();
    }
    // The selection starts at the current time; init clamps it into the bounds and refreshes the
    // pickers, with no listener attached yet.
    this.currentDate.setTimeInMillis(System.currentTimeMillis());
    init(this.currentDate.get(Calendar.YEAR), this.currentDate.get(Calendar.MONTH), this.currentDate.get(Calendar.DATE), null);
  }

  // Updates the earliest selectable date.
  public final void setMinDate(long dateInMillis) {
    // When the bound is applied, a selection earlier than it is moved up to it before the pickers
    // are refreshed.
    this.tempCalendar.setTimeInMillis(dateInMillis);
    if (this.tempCalendar.get(Calendar.YEAR) != this.minDate.get(Calendar.YEAR) || this.tempCalendar.get(Calendar.DAY_OF_YEAR) == this.minDate.get(Calendar.DAY_OF_YEAR)) {
      this.minDate.setTimeInMillis(dateInMillis);
      if (this.currentDate.before(this.minDate)) {
        this.currentDate.setTimeInMillis(this.minDate.getTimeInMillis());
      }
      updateSpinners();
    }
  }

  /**
   * Acts only when the state changes, and forwards the new state to all three pickers so they stop
   * or resume responding as well.
   */
  @Override
  public void setEnabled(boolean enabled) {
    if (this.enabled != enabled) {
      super.setEnabled(enabled);
      this.dayPicker.setEnabled(enabled);
      this.monthPicker.setEnabled(enabled);
      this.yearPicker.setEnabled(enabled);
      this.enabled = enabled;
    }
  }

  @Override
  public boolean isEnabled() {
    return this.enabled;
  }

  /**
   * Fills the event with this view's own text and returns true, so the child pickers are not asked
   * to add theirs; the text is the selection formatted with date and year.
   */
  @Override
  public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
    onPopulateAccessibilityEvent(event);
    return true;
  }

  @Override
  public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
    super.onPopulateAccessibilityEvent(event);
    String selectedDate = DateUtils.formatDateTime(getContext(), this.currentDate.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    event.getText().add(selectedDate);
  }

  @Override
  public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
    super.onInitializeAccessibilityEvent(event);
    event.setClassName(DatePicker.class.getName());
  }

  @Override
  public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
    super.onInitializeAccessibilityNodeInfo(info);
    info.setClassName(DatePicker.class.getName());
  }

  /**
   * A locale change rebuilds the calendars and month names, but the pickers are not refreshed
   * here, so new names appear at the next updateSpinners.
   */
  @Override
  protected void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    setLocale(newConfig.locale);
  }

  private void setLocale(Locale locale) {
    // With the same locale nothing is rebuilt, so the calendars and month names stay as they are.
    if (!locale.equals(this.locale)) {
      this.locale = locale;
      // Each calendar is replaced by one for the new locale that holds the same instant; on the
      // first call all four are null and become fresh calendars at the current time.
      this.tempCalendar = copyCalendar(this.tempCalendar, locale);
      this.minDate = copyCalendar(this.minDate, locale);
      this.maxDate = copyCalendar(this.maxDate, locale);
      this.currentDate = copyCalendar(this.currentDate, locale);
      this.monthCount = this.tempCalendar.getActualMaximum(Calendar.MONTH) + 1;
      this.shortMonths = new DateFormatSymbols().getShortMonths();
      // fall back to numbered months when the locale's short month names are numeric
      if (Character.isDigit(this.shortMonths[0].charAt(0))) {
        this.shortMonths = new String[this.monthCount];
        for (int i = 0; i < this.monthCount; i++) {
          // For example, the third entry becomes "3".
          this.shortMonths[i] = String.format("%d", new Object[]{Integer.valueOf(i + 1)});
        }
      }
    }
  }

  /**
   * Keeps the instant but takes the locale's calendar type and week rules; a null source yields a
   * calendar at the current time.
   */
  private static Calendar copyCalendar(Calendar calendar, Locale locale) {
    if (calendar == null) {
      return Calendar.getInstance(locale);
    }
    long currentTimeInMillis = calendar.getTimeInMillis();
    Calendar newCalendar = Calendar.getInstance(locale);
    newCalendar.setTimeInMillis(currentTimeInMillis);
    return newCalendar;
  }

  /**
   * Restores only this view's own state and skips the child pickers, whose values updateSpinners
   * rebuilds from the restored date.
   */
  @Override
  protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
    dispatchThawSelfOnly(container);
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    Parcelable superState = super.onSaveInstanceState();
    return new SavedState(superState, getYear(), getMonth(), getDayOfMonth());
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    // The cast expects the state produced by onSaveInstanceState above.
    SavedState ss = (SavedState) state;
    super.onRestoreInstanceState(ss.getSuperState());
    setCurrentDate(ss.year, ss.month, ss.day);
    updateSpinners();
  }

  /**
   * Sets and clamps the selection and refreshes the pickers, then installs the listener; setting
   * the date here never calls any listener.
   */
  public final void init(int year, int monthOfYear, int dayOfMonth, OnDateChangedListener onDateChangedListener) {
    setCurrentDate(year, monthOfYear, dayOfMonth);
    updateSpinners();
    this.onDateChangedListener = onDateChangedListener;
  }

  /**
   * Returns false instead of throwing so callers can fall back; outDate changes only when parsing
   * succeeds.
   */
  private boolean parseDate(String date, Calendar outDate) {
    try {
      outDate.setTime(this.dateFormat.parse(date));
      return true;
    } catch (ParseException e) {
      Log.w(TAG, "Date: " + date + " not in format: MM/dd/yyyy");
      return false;
    }
  }

  /**
   * Month is zero-based and the calendar is lenient, so month 1 with day 30 rolls over into early
   * March before the range check. A date outside the range becomes the bound exactly, including
   * the bound's time of day.
   */
  final void setCurrentDate(int year, int month, int dayOfMonth) {
    this.currentDate.set(year, month, dayOfMonth);
    if (this.currentDate.before(this.minDate)) {
      this.currentDate.setTimeInMillis(this.minDate.getTimeInMillis());
    } else if (this.currentDate.after(this.maxDate)) {
      this.currentDate.setTimeInMillis(this.maxDate.getTimeInMillis());
    }
  }

  /**
   * Rebuilds picker ranges from the calendars. When the selection equals the min bound, the day
   * and month ranges start at its day and month; when it equals the max bound, they end there.
   * Wrapping is off in both cases so the wheels cannot pass the bound. Otherwise days run from 1
   * to the month's length and months from 0 to 11 with wrapping. equals compares exact instants,
   * so the same day at a different time falls in the general case. For example, a selection equal
   * to a min bound on day 15 of month 2 gives days 15 to 31 and months 2 to 11.
   */
  final void updateSpinners() {
    if (this.currentDate.equals(this.minDate)) {
      this.dayPicker.setMinValue(this.currentDate.get(Calendar.DAY_OF_MONTH));
      this.dayPicker.setMaxValue(this.currentDate.getActualMaximum(Calendar.DAY_OF_MONTH));
      this.dayPicker.setWrapSelectorWheel(false);
      // Displayed values are cleared before min and max change, so the old name array is not
      // checked against the new range.
      this.monthPicker.setDisplayedValues(null);
      this.monthPicker.setMinValue(this.currentDate.get(Calendar.MONTH));
      this.monthPicker.setMaxValue(this.currentDate.getActualMaximum(Calendar.MONTH));
      this.monthPicker.setWrapSelectorWheel(false);
    } else if (this.currentDate.equals(this.maxDate)) {
      this.dayPicker.setMinValue(this.currentDate.getActualMinimum(Calendar.DAY_OF_MONTH));
      this.dayPicker.setMaxValue(this.currentDate.get(Calendar.DAY_OF_MONTH));
      this.dayPicker.setWrapSelectorWheel(false);
      this.monthPicker.setDisplayedValues(null);
      this.monthPicker.setMinValue(this.currentDate.getActualMinimum(Calendar.MONTH));
      this.monthPicker.setMaxValue(this.currentDate.get(Calendar.MONTH));
      this.monthPicker.setWrapSelectorWheel(false);
    } else {
      this.dayPicker.setMinValue(1);
      this.dayPicker.setMaxValue(this.currentDate.getActualMaximum(Calendar.DAY_OF_MONTH));
      this.dayPicker.setWrapSelectorWheel(true);
      this.monthPicker.setDisplayedValues(null);
      this.monthPicker.setMinValue(0);
      this.monthPicker.setMaxValue(11);
      this.monthPicker.setWrapSelectorWheel(true);
    }
    // Month names are sliced to the picker's range, so months 2 to 11 show shortMonths[2] through
    // shortMonths[11]; if the array is shorter than max + 1, copyOfRange pads the slice with
    // nulls.
    String[] displayedValues = Arrays.copyOfRange(this.shortMonths, this.monthPicker.getMinValue(), this.monthPicker.getMaxValue() + 1);
    this.monthPicker.setDisplayedValues(displayedValues);
    this.yearPicker.setMinValue(this.minDate.get(Calendar.YEAR));
    this.yearPicker.setMaxValue(this.maxDate.get(Calendar.YEAR));
    this.yearPicker.setWrapSelectorWheel(false);
    // Values are set only after every range is in place, year first, so each value fits its new
    // bounds.
    this.yearPicker.setValue(this.currentDate.get(Calendar.YEAR));
    this.monthPicker.setValue(this.currentDate.get(Calendar.MONTH));
    this.dayPicker.setValue(this.currentDate.get(Calendar.DAY_OF_MONTH));
  }

  public final int getYear() {
    return this.currentDate.get(Calendar.YEAR);
  }

  public final int getMonth() {
    return this.currentDate.get(Calendar.MONTH);
  }

  public final int getDayOfMonth() {
    return this.currentDate.get(Calendar.DATE);
  }

  /**
   * Indexed by zero-based month and applied at once through updateSpinners; the array is held as
   * given, and setLocale replaces it on a locale change.
   */
  public final void setMonthNames(String[] shortMonths) {
    this.shortMonths = shortMonths;
    updateSpinners();
  }

  public final void hideDayField() {
    // Only hides the day wheel; the selection still carries a day.
    this.dayPicker.setVisibility(GONE);
  }

  /**
   * Parcel form of the selection; writeToParcel and the parcel constructor use the same year,
   * month, day order, and the two must stay in step.
   */
  static class SavedState extends BaseSavedState {
    /**
     * The framework finds this field by name when it unparcels the state.
     */
    public static final Creator<SavedState> CREATOR = new SavedStateCreator();
    final int day;
    final int month;
    final int year;

    private SavedState(Parcelable superState, int year, int month, int day) {
      super(superState);
      this.year = year;
      this.month = month;
      this.day = day;
    }

    SavedState(Parcel in) {
      super(in);
      this.year = in.readInt();
      this.month = in.readInt();
      this.day = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeInt(this.year);
      dest.writeInt(this.month);
      dest.writeInt(this.day);
    }
  }
}
