/*
 * Parses, formats and caches dates and time zones. ISO 8601 and "yyyy-MM-dd HH:mm:ss" values are
 * always read and written in UTC with Locale.US, using per-thread formatters. Display formatters
 * are built fresh from string resources or settings for whatever zone the caller passes. The
 * device zone, the app zone from settings and their raw offsets are cached in static fields, and
 * reset() clears and refills those caches. Parse and ISO-format failures are logged and returned
 * as null rather than thrown.
 */
package com.selbero.azimov.agenda;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.selbero.azimov.Controller;
import com.selbero.azimov.StringIds;

import app.config.SettingsKt;


import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
     * The date utility
     */
    public class DateUtil 
    {
        /**
         * Utility class to keep track of a date in various
         * formats
         */
        public static class DateValue
        {
			/**
			 * May hold null, because ofIso8601 and ofUtc wrap whatever the parser returns and the
			 * parsers return null on failure.
			 */
			private final Date date;
			
			private DateValue(final Date date) {
				this.date = date;
			}
			
			public static DateValue of(final Date date) {
				return new DateValue(date);
			}
			
			public static DateValue ofIso8601(final String iso8601String) {
				return new DateValue(parseIso8601(iso8601String));
			}
			
			public static DateValue ofUtc(final String utcDateString) {
				return new DateValue(parseUtcDateTime(utcDateString));
			}
			
			public static DateValue now() {
				return of(DateUtil.now());
			}
			
			public Date getDate() { return this.date; }
			public String toIso8601() { return DateUtil.formatIso8601Utc(this.date); }
			public String toUtcDateTime() { return DateUtil.formatUtcDateTime(this.date); }
			
        }
        
        public static Date now() { return new Date(); }
        
        public static Date parseIso8601(final String dateValue)
        {
            // Any failure, including null input or text that does not match the literal-Z pattern,
            // is logged and becomes null.
            try { return isoDateFormat.get().parse(dateValue); }
            catch(Throwable e)
            {
                LogUtil.logVerboseWithError("DateUtil", "datetimeFromIso8601( "+( dateValue==null? "NULL" : dateValue )+" )", e); 
                return null;
            }       
        }
        
        public static Date parseUtcDateTime(final String utcDateTime)
        {
            // Same contract as parseIso8601, for the space-separated UTC form.
            try { return utcDateTimeFormat.get().parse(utcDateTime); }
            catch(Throwable e)
            {
                LogUtil.logVerboseWithError("DateUtil", ".datetime_from_utc( "+( utcDateTime==null? "NULL" : utcDateTime )+" )", e);
                return null;
            }
        }
        
        public static String formatIso8601Utc(Date val)
        {
            // Builds a new formatter on each call through formatDate, so the output is UTC in
            // Locale.US, and any exception becomes null.
            return formatDate(val, "yyyy-MM-dd'T'HH:mm:ss'Z'");
        }
        
        public static String formatUtcDateTime(final Date date) {
          // Returns null for a null date without reaching the formatter.
          return date == null ? null : utcDateTimeFormat.get().format(date);
        }
                
        /**
         * This and the next three factories each return a new SimpleDateFormat that uses a pattern
         * from a string resource, the default locale and the zone given. No instance is shared
         * between callers.
         */
        public static SimpleDateFormat localeDateFormat(final Context ctx, final TimeZone zone) {
            final SimpleDateFormat _dateFormat = 
                    new SimpleDateFormat(ctx.getString(StringIds.date_format_locale));
            _dateFormat.setTimeZone(zone);
            return _dateFormat;
        }
        
        public static SimpleDateFormat longDateFormat(final TimeZone zone) {
            final SimpleDateFormat _dateFormat = 
                    new SimpleDateFormat(Controller.getAppContext().getString(StringIds.date_format_long));
            _dateFormat.setTimeZone(zone);
            return _dateFormat;
        }

        public static SimpleDateFormat shortDateFormat(final TimeZone zone) {
            final SimpleDateFormat _dateFormat = 
                    new SimpleDateFormat(Controller.getAppContext().getString(StringIds.date_format_short));
            _dateFormat.setTimeZone(zone);
            return _dateFormat;
        }
        
        public static SimpleDateFormat timeFormat(final TimeZone zone) {
            final SimpleDateFormat format = new SimpleDateFormat(Controller.getAppContext().getString(StringIds.time_format));
            format.setTimeZone(zone);
            return format;
        }
        
        public static String formatDateTimeDefault(final Date date) {
        	// note. a new format object is created on each call
			final SimpleDateFormat format = new SimpleDateFormat(SettingsKt.getDefaultDateTimeFormat());
			// Uses the configured app zone rather than the device zone.
			format.setTimeZone(getAppTimeZone());
			return format.format(date);
        }
        
        public static String formatDate(final Date val, final String outputFormat)
        {
        	try
        	{
        		final SimpleDateFormat dateFormat = new SimpleDateFormat(outputFormat, Locale.US);
        		dateFormat.setTimeZone(utcZone());
        		return dateFormat.format(val);
        	}
        	catch( Throwable e )
        	{
        		LogUtil.logVerboseWithError("DateUtil", "getDateStringFromDateTime( "+( val == null ? "NULL" : val )+" )", e);
        		return null;
        	}
        }
        
        /**
         * Formats the instant as a short date in both zones. Only when the dates differ does it
         * return the destination's date plus a space, ready to prefix a time; otherwise it returns
         * "". For example, a late-evening instant in the source zone that is already the next day
         * in the destination zone gets that next day's date prefixed.
         */
        public static String formatZoneDiff(
                final Date date, final TimeZone source, final TimeZone dest) {
            final String dateStringSource 
                = DateUtil.shortDateFormat(source).format(date);
            final String dateStringDest 
                = DateUtil.shortDateFormat(dest).format(date);
            return dateStringSource.equals(dateStringDest) 
                ? "" 
                : dateStringDest + " ";
        }
        
        /**
         * SimpleDateFormat holds mutable state during parse and format, so each thread gets its
         * own instance.
         */
        private static final ThreadLocal<SimpleDateFormat> isoDateFormat = new ThreadLocal<SimpleDateFormat>()
        {
            protected SimpleDateFormat initialValue()
            {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                df.setTimeZone(DateUtil.utcZone());
                return df;
            }
        };
        
        public static TimeZone utcZone() { return TimeZone.getTimeZone("UTC"); }
        
        /**
         * Captured from the device zone on first use and kept until reset(); device zone changes
         * made before that are not seen.
         */
        public static TimeZone defaultZone = null;
        
        public static TimeZone getDefaultTimeZone() {
            if (defaultZone == null) {
                defaultZone = TimeZone.getDefault();
            }
            return defaultZone;
        }
        
        public static Integer defaultRawOffset = null;
        
        public static int getDefaultRawOffset() {
            if (defaultRawOffset == null) {
                defaultRawOffset = getDefaultTimeZone().getRawOffset();
            }
            return defaultRawOffset;
        }
        
        private static final ThreadLocal<SimpleDateFormat> zoneNameFormat = new ThreadLocal<SimpleDateFormat>() {
            protected SimpleDateFormat initialValue() {
                return new SimpleDateFormat("z");
            }
        };
        
        public static String currentZoneName() {
            return zoneNameFormat.get().format(now());
        }
    
        private static TimeZone cachedZone = null;
        private static String cachedZoneId = null;
        
        /**
         * An unknown id makes TimeZone.getTimeZone return GMT, which is then cached like any other
         * zone. Reading and updating under the class lock keeps cachedZone and cachedZoneId in
         * step.
         */
        public static TimeZone getAppTimeZone() {
            // the zone is cached until the configured zone id changes
    		String zoneId = SettingsKt.getDefaultTimezone();
    		
    		if (TextUtils.isEmpty(zoneId)) {
    			zoneId = "UTC";
    		}
    		synchronized (DateUtil.class) {
    		if (cachedZone == null || cachedZoneId == null || !zoneId.equals(cachedZoneId)) {
    			cachedZoneId = zoneId;
    			cachedZone = TimeZone.getTimeZone(zoneId);
    		}
    		return cachedZone;
    		}
        }
        
        /**
         * Filled once and not cleared when getAppTimeZone switches to a new id; only reset()
         * clears it. The raw offset excludes daylight saving.
         */
        public static int getAppRawOffset() {
    		if (cachedRawOffset == null) cachedRawOffset = getAppTimeZone().getRawOffset();
    		return cachedRawOffset;
        }

        public static Integer cachedRawOffset = null;
        
        private static final ThreadLocal<SimpleDateFormat> zoneFormat = new ThreadLocal<SimpleDateFormat>() {
            // Reapplies the current app zone on every get(), so the per-thread formatter follows
            // zone setting changes without being recreated.
            public SimpleDateFormat get() {
                final SimpleDateFormat val = super.get();
                val.setTimeZone(getAppTimeZone());
                return val;
            }
            protected SimpleDateFormat initialValue() {
                return new SimpleDateFormat("z");
              }
        };
        
        public static String currentZoneTime() {
            return zoneFormat.get().format(now());
        }
        
        /**
         * Returns the configured hour at which a schedule day starts, in 24h format.
         */
        public static int getWeekStart() {
            return SettingsKt.getScheduleHourDayStart();
        }
        
        private static final ThreadLocal<SimpleDateFormat> utcDateTimeFormat = new ThreadLocal<SimpleDateFormat>() {
            protected SimpleDateFormat initialValue() {
                final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                df.setTimeZone(DateUtil.utcZone());
                return df;
            }
        };
        
		/**
		 * Pattern comes from settings; the locale is the device default at call time.
		 */
		public static SimpleDateFormat dateTimeFormat(final TimeZone timeZone) {
        	String datetimeFormat = SettingsKt.getScheduleCalendarFullFormat();
        	final SimpleDateFormat format = new SimpleDateFormat(datetimeFormat, Locale.getDefault());
	        format.setTimeZone(timeZone);
	        return format;
		}
		
        public static boolean is24HourFormat(Context context) {
        	if (SettingsKt.isTime24HoursForced()) {
        		return true;
        	}
        	return DateFormat.is24HourFormat(context);
        }
        
        /**
         * Clears every cache, then refills both raw offsets right away. That also reloads the
         * device and app zones those offsets read.
         */
        public static void reset() {
        		defaultZone = null;
        		defaultRawOffset = null;
        		cachedZone = null;
        		cachedZoneId = null;
        		cachedRawOffset = null;
        		// init them
        		getDefaultRawOffset();
        		getAppRawOffset();
        }
        
        /**
         * Uses Calendar.getInstance(), which is in the device zone, not the app zone. Two instants
         * can therefore count as the same day here but fall on different days in getAppTimeZone().
         */
        public static boolean isSameDay(final Date first, final Date second) {
			final Calendar cal1 = Calendar.getInstance();
			final Calendar cal2 = Calendar.getInstance();
			
			cal1.setTime(first);
			cal2.setTime(second);
			
			return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) 
					&& cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
        }
    }
