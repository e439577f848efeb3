/*
 * Turns an HTTP-style date string into a GMT Calendar, or returns null when it cannot. parseDate
 * picks one of two token layouts depending on whether the string contains a comma. It splits the
 * rest on spaces, hyphens and colons and fills each date field by token position using
 * parseIntOrZero and parseMonth. Both helpers turn bad input into 0 instead of throwing, and
 * either layout needs exactly seven tokens to give a result.
 */
package com.quavatec.net.http;

import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Parses HTTP-style date and time strings.
 */
public class HttpDateParser {
	public static Calendar parseDate(String dateStr) {
		int s;
		StringTokenizer st;
		int year, date, month, hours, mins, secs;
		int i, tokenCnt;

		year = date = month = hours = mins = secs = 0;

		// With a comma, the weekday before it is dropped and the tokens run day, month, year,
		// hour, minute, second, with a seventh token counted but not read.
		if ((s = dateStr.trim().indexOf(',')) != -1) {
			st = new StringTokenizer(dateStr.substring(s + 1), " -:");
			tokenCnt = 0;
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				switch (tokenCnt) {
					case 0:	/* date digit */
						date = parseIntOrZero(token);
						break;
					case 1:	/* month */
						month = parseMonth(token.toLowerCase());
						break;
					case 2:	/* year */
						year = parseIntOrZero(token);
						// Two-digit years pivot on 70: 94 becomes 1994, 05 becomes 2005, and 70
						// itself becomes 2070.
						if (year < 100) year += (year > 70) ? 1900 : 2000;
						break;
					case 3:	/* hours */
						hours = parseIntOrZero(token);
						break;
					case 4:	/* mins */
						mins = parseIntOrZero(token);
						break;
					case 5:	/* secs */
						secs = parseIntOrZero(token);
						break;
					default:
						break;
				}
				++tokenCnt;
			}
			// Any other token count, such as a string missing its seconds, gives null.
			if (tokenCnt == 7) {
				Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				// parseMonth is 1-based, Calendar months are 0-based
				cal.set(year, month - 1, date, hours, mins, secs);
				cal.set(Calendar.MILLISECOND, 0);
				return cal;
			} else {
				return null;
			}
		} else {
			// Here s is -1, so substring(0) keeps the whole string; token 0 is skipped and the
			// year comes last.
			st = new StringTokenizer(dateStr.substring(s + 1), " -:");
			tokenCnt = 0;
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				switch (tokenCnt) {
					case 1:	/* month */
						month = parseMonth(token.toLowerCase());
						break;
					case 2:	/* date digit */
						date = parseIntOrZero(token);
						break;
					case 3:	/* hours */
						hours = parseIntOrZero(token);
						break;
					case 4:	/* mins */
						mins = parseIntOrZero(token);
						break;
					case 5:	/* secs */
						secs = parseIntOrZero(token);
						break;
					case 6:	/* year */
						year = parseIntOrZero(token);
						if (year < 100) year += (year > 70) ? 1900 : 2000;
						break;
					default:
						break;
				}
				++tokenCnt;
			}
			if (tokenCnt == 7) {
				Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				// parseMonth is 1-based, Calendar months are 0-based
				cal.set(year, month - 1, date, hours, mins, secs);
				cal.set(Calendar.MILLISECOND, 0);
				return cal;
			} else {
				return null;
			}
		}
	}

	/**
	 * Any parse failure, including a non-numeric token, gives 0, so a garbled field becomes 0
	 * rather than an error.
	 */
	static int parseIntOrZero(String value) {
		try {
			return Integer.parseInt(value);
		} catch (Exception ee) {
			return 0;
		}
	}

	/**
	 * Matches on a lowercase prefix, so "september" and "sep" both give 9, and April needs only
	 * "ap". Returns 1 to 12, or 0 when nothing matches.
	 */
	static int parseMonth(String month) {
		if (month.startsWith("jan"))
			return 1;
		else if (month.startsWith("feb"))
			return 2;
		else if (month.startsWith("mar"))
			return 3;
		else if (month.startsWith("ap"))
			return 4;
		else if (month.startsWith("may"))
			return 5;
		else if (month.startsWith("jun"))
			return	6;
		else if (month.startsWith("jul"))
			return 7;
		else if (month.startsWith("aug"))
			return 8;
		else if (month.startsWith("sep"))
			return 9;
		else if (month.startsWith("oct"))
			return 10;
		else if (month.startsWith("nov"))
			return 11;
		else if (month.startsWith("dec"))
			return 12;
		else
			return 0;
	}

}
