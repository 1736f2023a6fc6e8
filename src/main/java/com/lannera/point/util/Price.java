package com.lannera.point.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A store's price text split into its number and its currency, e.g. "$4.99" or "4,99 €".
 */
public class Price {

	private static final Pattern NUMBER = Pattern.compile("\\d+(?:[.,]\\d+)*");

	private final double value;
	private final String currency;

	private Price(double value, String currency) {
		this.value = value;
		this.currency = currency;
	}

	/** @throws IllegalArgumentException for text with no number */
	public static Price parsePrice(String text) {
		Matcher matcher = NUMBER.matcher(text);
		if (!matcher.find()) {
			throw new IllegalArgumentException("No price in " + text);
		}
		String number = matcher.group();
		int lastSeparator = Math.max(number.lastIndexOf('.'), number.lastIndexOf(','));
		// a separator followed by one or two digits is the decimal one, the others group thousands
		if (lastSeparator >= 0 && number.length() - lastSeparator - 1 <= 2) {
			number = number.substring(0, lastSeparator).replaceAll("[.,]", "") + "." + number.substring(lastSeparator + 1);
		} else {
			number = number.replaceAll("[.,]", "");
		}
		String currency = (text.substring(0, matcher.start()) + text.substring(matcher.end())).trim();
		return new Price(Double.parseDouble(number), currency);
	}

	public double getValue() {
		return value;
	}

	public String getCurrency() {
		return currency;
	}
}
