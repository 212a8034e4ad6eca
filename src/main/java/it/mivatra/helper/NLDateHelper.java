package it.mivatra.helper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Classe helper per la manipolazione delle Date.
 * 
 */

public class NLDateHelper {
	
	/**
	 * Merge di due Date.
	 * 
	 * Consideriamo la prima Date come la Data e la seconda Date come l'Ora.
	 * 
	 * @param date - Data
	 * @param time - Ora
	 * @return Data con l'ora presa da time, oppure null se uno dei due parametri è null
	 */
	  
	 public static Calendar merge(Calendar date, Calendar time){

		    // Modifies and returns the passed date object; its milliseconds are kept, and only
		    // hour, minute and second come from time.
		    if (date != null && time != null) {
		    	   date.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
		           date.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
		           date.set(Calendar.SECOND, time.get(Calendar.SECOND));
		    }
		    else {
		      date = null;
		    }

		    return date;
	 }
	
	 
	 /**
	  * Metodo per il confronto di due Date.
	  * 
	  * @param calendarA - Prima Date Object
	  * @param calendarB - Seconda Date Object
	  * @return Confronto tra le date. Valori possibili seguono lo standard java (0 = equals, 1 = after, -1 = before)
	  */
	 public static int compare(Calendar calendarA, Calendar calendarB)
	  {
	    // Returned only when the calendars are neither equal nor ordered, e.g. the same instant
	    // with a different time zone, since equals also compares those settings.
	    int ret = -9000;
	    
	    if (calendarA.equals(calendarB)) return 0;        
	    else if (calendarA.after(calendarB)) return 1;        
	    else if (calendarA.before(calendarB)) return -1;
	    
	    return ret;
	  }
	 
	 public static Calendar getDateByAddingHours(Calendar date, int hours){
		 
		 if (date != null) {
			 if (hours != 0) {
				 // Mutates the passed calendar. Overflow rolls into the following day, e.g. 22:00
				 // plus 5 hours gives 03:00 of the next day.
				 date.add(Calendar.HOUR_OF_DAY, hours);
			 }
		 }
		 
		 return date;
	 }
	 
	 /**
	  * Restituisce una stringa contenente la data convertita.
	  * 
	  * @param calendar - Object di tipo Calendar
	  * @param locale - Object di tipo Locale
	  * @return Una stringa contenente la data (in stringa). Stringa vuota se l'Object calendar è null.
	  */
	 public static String getStringFromDate(Calendar calendar, Locale locale) {
		 
		 String ret = "";
		 
		 if (calendar == null) {
			 return ret;
		 }
		 else {
			
			 DateFormat mediumFormat = null;
			 
			 if (locale != null) {
				 
				 mediumFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
			 }
			 else {
				 
				 mediumFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
			 }
			
		 
			 ret = mediumFormat.format(calendar.getTime());
		 }
		
		 return ret;
		
	 }
	 
	 public static String getUTCDateTimeStringFromDate(Calendar calendar) {
		 
		 String ret = "";
		 
		 if (calendar == null) {
			 return ret;
		 }
		 else {
			
			 DateFormat mediumFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
			 // This is a date-only format shown in UTC, so the printed day can differ from the
			 // local one: 00:30 at UTC+2 prints the previous day.
			 mediumFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		 
		     ret = mediumFormat.format(calendar.getTime());
		 }
		
		 return ret;
		
	 }
	 
	 public static String getStringFromDateTime(Calendar calendar) {
		 
		 String ret = "";
		 
		 if (calendar == null) {
			 return ret;
		 }
		 else {
			 
			 
			 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			 sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			 ret = sdf.format(calendar.getTime());
			
		 }
		
		 return ret;
	 }
	 
	 public static Calendar toUTC(Calendar calendar) {

		 if (calendar != null) {
			
			 // Only the zone changes; the instant stays, and field values such as the hour are
			 // recomputed.
			 calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        	 
		 }
		
		 return calendar;
		 
	 }
	 
	 public static Calendar getStandardDateTimeFromString(String date) {

		 DateFormat standardFormat = null;
		 Date d = null;
		 Calendar c = Calendar.getInstance();
		 
		 try
		 {
			 standardFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			 // The text is read as UTC; an unparseable string gives null.
			 standardFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			 d = standardFormat.parse(date);
			 c.setTime(d);
		 }
		 catch (ParseException e)
		 {
			 c = null;
		 }
		 
		 
		 return c;
	 }
}
