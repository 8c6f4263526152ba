/*
 * Plain holder for quick-contact details; password and availableLists stay null unless filled in.
 */
package app.torlenix.congregation.controllers;

import java.util.HashMap;

public class CongregationQuickContact {
	public String email;
	public String subject;
	public String message;
	public String password = null;
	public HashMap<String, String> availableLists = null;
}
