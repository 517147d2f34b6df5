/*
 * Wraps one StringBuffer and forwards append and insert calls to it. The appendFormat methods pack
 * their arguments into an array, pass it to DotNetStringFormat.format and append the result.
 * Mutators return void, so calls cannot be chained; toString, length and getBuffer all read the
 * same buffer.
 */
package com.fentanix.eforms.core.utilities;

public class StringBuilder {
	StringBuffer buffer = new StringBuffer();
	
	public StringBuilder(String text) {
		// Replaces the empty buffer made by the field initializer with one that starts as a copy
		// of text.
		buffer = new StringBuffer(text);
	}
	
	public StringBuilder(int length) {
		// The number sets the initial capacity only; the content starts empty, so length() returns
		// 0.
		buffer = new StringBuffer(length);
	}
	
	/**
	 * Keeps the empty buffer from the field initializer.
	 */
	public StringBuilder() {
	}
	
	public void append(String text) {
		buffer.append(text);
	}
	
	public void append(Object arg) {
		buffer.append(arg);
	}
	
	public void append(int arg) {
		buffer.append(arg);
	}
	
	public void append(float arg) {
		buffer.append(arg);
	}
	
	public void append(double arg) {
		buffer.append(arg);
	}
	
	public void append(char[] arg) {
		buffer.append(arg);
	}
	
	public void append(char arg) {
		buffer.append(arg);
	}
	
	public void append(long arg) {
		buffer.append(arg);
	}
	
	public void append(char[] arg1, int arg2, int arg3) {
		// Following StringBuffer.append, arg2 is the start offset in arg1 and arg3 is the count of
		// chars.
		buffer.append(arg1,arg2,arg3);
	}
	
	public void insert(int arg1, boolean arg2) {
		buffer.insert(arg1,arg2);
	}
	
	public void insert(int arg1, int arg2) {
		buffer.insert(arg1,arg2);
	}
	
	public void insert(int arg1, float arg2) {
		buffer.insert(arg1,arg2);
	}
	
	public void insert(int arg1, long arg2) {
		buffer.insert(arg1,arg2);
	}
	
	public void insert(int arg1, double arg2) {
		buffer.insert(arg1,arg2);
	}
	
	public void insert(int arg1, char[] arg2) {
		buffer.insert(arg1,arg2);
	}
	
	public void insert(int arg1, Object arg2) {
		buffer.insert(arg1,arg2);
	}
	
	public void appendFormat(String text, Object arg) {
		// A single argument becomes the one-element array {arg}, so it is args[0] to the
		// formatter.
		Object[] args = { arg };
		buffer.append(DotNetStringFormat.format(text, args));
	}
	
	public void appendFormat(String text, Object[] args) {
		// Format the arguments
		buffer.append(DotNetStringFormat.format(text, args));
	}
	
	public void appendFormat(String text, Object arg0, Object arg1) {
		Object[] args = { arg0, arg1 };
		buffer.append(DotNetStringFormat.format(text, args));
	}
	
	public void appendFormat(String text, Object arg0, Object arg1, Object arg2) {
		Object[] args = { arg0, arg1, arg2 };
		buffer.append(DotNetStringFormat.format(text, args));
	}	
		
	/**
	 * Return the string buffer reference
	 * @return The string buffer reference
	 */
	public StringBuffer getBuffer() { return buffer; }
	
	public String toString() {
		return buffer.toString();
	}
	
	public int length() {
		return buffer.length();	
	}
}
