/*
 * Holds the single current user for the process: account data, birth date, and home and work
 * addresses with their positions. getInstance lazily creates the shared object, and setCurrentUser
 * overwrites most of its fields in one call. Everything else is plain getters and setters, so
 * callers share and mutate the same object.
 */
package com.ixrotra.lys.object;

import com.google.android.gms.maps.model.LatLng;

public class User {
	
	private String email;
	/**
	 * Stored exactly as passed in, with no processing in this class.
	 */
	private String pass;
	private String first_name;
	private String last_name;
	private String phoneNumber;

	private String avatar;
	/**
	 * Not touched by setCurrentUser; only setProfileID changes it, so a previous value survives a
	 * new setCurrentUser call.
	 */
	private int profileID;
	private int index;
	/**
	 * Also left out of setCurrentUser, so it keeps any value set earlier through setFacebookID.
	 */
	private String facebookID;
	private BirthDate dateOfBirth;

	/**
	 * Set by setCurrentUser from its next-to-last argument; locationPro comes from the last one.
	 */
	private LatLng locationHome;
	private String homeAddress;
	private String homeRue;
	private String homeZipCode;
	private String homeCity;

	private LatLng locationPro;
	private String proAddress;
	private String proRue;
	private String proZipCode;
	private String proCity;

	/**
	 * Only changed through its setter, and it starts at 0.
	 */
	private int nbOfPushPerWeek;
	
	/**
	 * Created on the first getInstance call and then reused, so every caller reads and writes this
	 * one object.
	 */
	private static User INSTANCE = null;
	
	private User()
	{
		//default
	}
	
	public static User getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new User();
		}
		
		return INSTANCE;
	}

	/**
	 * The French-named parameters map as follows: rue, homeAdress, cp and ville go to homeRue,
	 * homeAddress, homeZipCode and homeCity, and the _pro variants go to the work fields.
	 * dateOfBirth is stored last, even though it is the sixth argument.
	 */
	public void setCurrentUser(int id, String email,String pass, String firstName, String lastName,BirthDate dateOfBirth,String telephone,String rue,
				   String homeAdress,String cp,String ville,String rue_pro,String adresse_pro,String cp_pro,String ville_pro,String avatar,LatLng locationHome, LatLng locationPro)
	{
		this.setIndex(id);
		this.setEmail(email);
		this.setPass(pass);
		this.setFirstName(firstName);
		this.setLastName(lastName);
		this.setPhoneNumber(telephone);

		this.setHomeRue(rue);
		this.setHomeAddress(homeAdress);
		this.setHomeZipCode(cp);
		this.setHomeCity(ville);

		this.setProRue(rue_pro);
		this.setProAddress(adresse_pro);
		this.setProZipCode(cp_pro);
		this.setProCity(ville_pro);

		this.setAvatar(avatar);

		this.setLocationHome(locationHome);
		this.setLocationPro(locationPro);

		this.setDateOfBirth(dateOfBirth);
	}

	/**
	 * A null birth date yields the all-zero placeholder. Otherwise year, month and day are joined
	 * with "-" as their getters return them, with no padding added here, followed by a zero time.
	 */
	public String dateOfBirthToString()
	{
		if(this.getDateOfBirth() == null)
			return "0000-00-00 00:00:00";

		return this.getDateOfBirth().getYear() + "-" + this.getDateOfBirth().getMonth() + "-" + this.getDateOfBirth().getDay() + " 00:00:00";
	}

	public LatLng getLocationHome() {
		return locationHome;
	}

	public void setLocationHome(LatLng locationHome) {
		this.locationHome = locationHome;
	}

	public LatLng getLocationPro() {
		return locationPro;
	}

	public void setLocationPro(LatLng locationPro) {
		this.locationPro = locationPro;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirstName() {
		return first_name;
	}

	public String getLastName() {
		return last_name;
	}

	public void setFirstName(String name) {
		this.first_name = name;
	}

	public void setLastName(String name) {
		this.last_name = name;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public int getProfileID() {
		return profileID;
	}

	public void setProfileID(int profileID) {
		this.profileID = profileID;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	
	public void setFacebookID(String facebookID)
	{
		this.facebookID = facebookID;
	}
	
	public String getFacebookID()
	{
		return this.facebookID;
	}

	public BirthDate getDateOfBirth()
	{
		return dateOfBirth;
	}

	public void setDateOfBirth(BirthDate dateOfBirth)
	{
		this.dateOfBirth = dateOfBirth;
	}

	public String getHomeAddress() {
		return homeAddress;
	}

	public void setHomeAddress(String homeAddress) {
		this.homeAddress = homeAddress;
	}

	public String getHomeZipCode() {
		return homeZipCode;
	}

	public void setHomeZipCode(String homeZipCode) {
		this.homeZipCode = homeZipCode;
	}

	public String getProAddress() {
		return proAddress;
	}

	public void setProAddress(String proAddress) {
		this.proAddress = proAddress;
	}

	public String getHomeCity() {
		return homeCity;
	}

	public void setHomeCity(String homeCity) {
		this.homeCity = homeCity;
	}

	public String getProZipCode() {
		return proZipCode;
	}

	public void setProZipCode(String proZipCode) {
		this.proZipCode = proZipCode;
	}

	public String getProCity() {
		return proCity;
	}

	public void setProCity(String proCity) {
		this.proCity = proCity;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getNbOfPushPerWeek() {
		return nbOfPushPerWeek;
	}

	public void setNbOfPushPerWeek(int nbOfPushPerWeek) {
		this.nbOfPushPerWeek = nbOfPushPerWeek;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getProRue() {
		return proRue;
	}

	public void setProRue(String proRue) {
		this.proRue = proRue;
	}

	public String getHomeRue() {
		return homeRue;
	}

	public void setHomeRue(String homeRue) {
		this.homeRue = homeRue;
	}

}
