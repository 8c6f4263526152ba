/*
 * Plain holder of prayer-request form values, which iPrayed4UController.sendRequest copies into
 * POST fields.
 */
package app.torlenix.congregation.controllers;

public class iPrayedRequest {
	public String firstName;
	public String lastName;
	public String request;
	public String location;
	public String pubDate;
	public boolean anonymous;
	public String description;
}
