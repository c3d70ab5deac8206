/*
 * Holds one person's record: name, contact and affiliation texts, display flags, a scan date and
 * two server-sync flags. An object comes from the empty constructor, a copy, a plist dictionary or
 * a scan JSON. It goes back out through toDictionary or toJSON, which use different keys (no_id
 * versus id, first versus firstName, phone versus telephone). An id of -1 marks an unassigned
 * person. For two such objects equals compares first name, last name and city; otherwise it
 * compares ids alone, and hashCode returns the id to match. Several methods build display strings
 * from the name fields.
 */
package com.aldadex.general.objects;

import com.aldadex.general.helper.JSONHelper;
import com.dd.plist.NSDictionary;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class NameObject extends PlistObject implements Serializable {

	private static final long serialVersionUID = -5779180278661786641L;
	protected String title;
	protected String firstName;
	protected String lastName;
	protected String city;
	protected String company;
	protected String occupation;
	protected String subject;
	protected String abstract_url;
	protected String institution;
	protected String affiliation;
	protected String phone;
	protected String type;
	protected String email;
	protected String homepage;
	protected String eInfo;
	protected String photo;
	/**
	 * -1 means no id is assigned, which both the empty constructor and equals rely on.
	 */
	protected int id;
	private boolean showInCell;
	private boolean guestSpeaker;
	private boolean favorited;
	protected String externalId;
	private String note;
	private DateTime scanDate;
	private boolean syncedToServer;
	private boolean modificationSyncedToServer;

	/**
	 * Every text field starts empty except affiliation, which stays null. id is -1 and scanDate is
	 * null.
	 */
	public NameObject() {
		this.title = "";
		this.firstName = "";
		this.lastName = "";
		this.city = "";
		this.company = "";
		this.occupation = "";
		this.subject = "";
		this.abstract_url = "";
		this.institution = "";
		this.phone = "";
		this.type = "";
		this.email = "";
		this.homepage = "";
		this.eInfo = "";
		this.photo = "";
		this.id = -1;
		this.externalId = "";
		this.note = "";
		this.scanDate = null;
		this.syncedToServer = false;
		this.modificationSyncedToServer = false;
	}

	/**
	 * Copies every field, affiliation included, but resets both sync flags to false.
	 */
	public NameObject(NameObject no) {
		this.title = no.title;
		this.firstName = no.firstName;
		this.lastName = no.lastName;
		this.city = no.city;
		this.company = no.company;
		this.occupation = no.occupation;
		this.subject = no.subject;
		this.abstract_url = no.abstract_url;
		this.institution = no.institution;
		this.phone = no.phone;
		this.type = no.type;
		this.email = no.email;
		this.homepage = no.homepage;
		this.eInfo = no.eInfo;
		this.photo = no.photo;
		this.id = no.id;
		this.showInCell = no.showInCell;
		this.guestSpeaker = no.guestSpeaker;
		this.favorited = no.favorited;
		this.externalId = no.externalId;
		this.note = no.note;
		this.scanDate = no.scanDate;
		this.affiliation = no.affiliation;
		this.syncedToServer = false;
		this.modificationSyncedToServer = false;
	}

	/**
	 * Reads each field by its plist key; favorited and affiliation are not read. A missing
	 * scan_date defaults to 0, so scanDate becomes a DateTime at the epoch rather than null.
	 */
	public NameObject(NSDictionary dic) {
		setTitle(getStringFromDic("title", dic));
		setFirstName(getStringFromDic("first", dic));
		setLastName(getStringFromDic("last", dic));
		setCity(getStringFromDic("city", dic));
		setCompany(getStringFromDic("company", dic));
		setOccupation(getStringFromDic("occupation", dic));
		setSubject(getStringFromDic("subject", dic));
		setAbstract_url(getStringFromDic("abstract_url", dic));
		setType(getStringFromDic("type", dic));

		setEmail(getStringFromDic("email", dic));
		setInstitution(getStringFromDic("institution", dic));
		setPhone(getStringFromDic("phone", dic));
		setHomepage(getStringFromDic("homepage", dic));

		seteInfo(getStringFromDic("e_info", dic));
		setId(getIntegerFromDic("no_id", dic));
		setExternalId(getStringFromDic("externalID", dic));
		setShowInCell(getBooleanFromDic("showInCell", dic));
		setGuestSpeaker(getBooleanFromDic("guestSpeaker", dic));
		setPhoto(getStringFromDic("photo", dic));
		setNote(getStringFromDic("note", dic));
		setScanDate(new DateTime(getLongFromDic("scan_date", 0, dic)));
		setSyncedToServer(getBooleanFromDic("syncedToServer", dic));
		setModificationSyncedToServer(getBooleanFromDic("modificationSyncedToServer", dic));
	}

	/**
	 * Overwrites only the id, the names, email, phone, company, occupation, city, institution,
	 * affiliation, note, photo and scan date, and other fields keep their values. The JSON key
	 * telephone feeds phone.
	 */
	public void setAttributesFromExhibitorScan(JSONObject json){
		int id = JSONHelper.getIntFromJSON("id", json);
		// When id reads as -1, the attender_id key is tried instead. If both give -1, the object
		// stays unassigned.
		if(id == -1)
			id = JSONHelper.getIntFromJSON("attender_id", json);
		setId(id);

		setFirstName(JSONHelper.getStringFromJSON("firstName", json));
		setLastName(JSONHelper.getStringFromJSON("lastName", json));
		setEmail(JSONHelper.getStringFromJSON("email", json));
		setPhone(JSONHelper.getStringFromJSON("telephone", json));
		setCompany(JSONHelper.getStringFromJSON("company", json));
		setOccupation(JSONHelper.getStringFromJSON("occupation", json));
		setCity(JSONHelper.getStringFromJSON("city", json));
		setInstitution(JSONHelper.getStringFromJSON("institution", json));
		setAffiliation(JSONHelper.getStringFromJSON("affiliation", json));
		setNote(JSONHelper.getStringFromJSON("note", json));
		setPhoto(JSONHelper.getStringFromJSON("photo", json));
		setScanDate(new DateTime(JSONHelper.getLongFromJSON("scan_date", 0, json)));
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * Example: last "Doe" and first "Jane" give "Doe, Jane", and an empty last name gives just
	 * "Jane". Nothing is trimmed.
	 */
	public String getLastFirstName(){
		if(getLastName().length() == 0)
			return getFirstName();
		else
			return getLastName()+", "+getFirstName();
	}

	/**
	 * Trims each part, but the branch tests the untrimmed first name. A first name of only spaces
	 * with last "Doe" yields " Doe" with a leading space, while an empty first name yields "Doe".
	 */
	public String getFirstLastName(){
		String firstLastName = "";
		if(getFirstName().length() > 0)
			firstLastName = getFirstName().trim()+" "+getLastName().trim();
		else
			firstLastName = getLastName().trim();
		return firstLastName;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getSubject() {
		return subject;
	}
	/**
	 * Returns the first non-empty value of company, city and institution, in that order, or the
	 * empty string. Null fields are skipped.
	 */
	public String getSubtitle(){
		String subtitle = "";
		if(company != null && company.length() > 0)
			subtitle = company;
		else if(city != null && city.length() > 0)
			subtitle = city;
		else if(institution != null && institution.length() > 0)
			subtitle = institution;
		return subtitle;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * Example: "Jane Doe, Oslo", or just "Jane Doe" when the city is empty or null. equals also
	 * uses this result for objects without an id.
	 */
	public String getFirstLastCity() {
		String firstLastCity = firstName + " " + lastName;

		if (city != null && !city.equals(""))
			firstLastCity += ", " + city;
		return firstLastCity;
	}

	/**
	 * Appends the institution after a space, not a comma: "Jane Doe, Oslo Uni".
	 */
	public String getFirstLastCityInstitution() {
		String firstLastCityInstitution = getFirstLastCity();

		if (institution != null && !institution.equals(""))
			firstLastCityInstitution += " " + institution;
		return firstLastCityInstitution;
	}

	public String getAbstract_url() {
		return abstract_url;
	}

	public void setAbstract_url(String abstract_url) {
		this.abstract_url = abstract_url;
	}

	public String getInstitution() {
		return institution;
	}

	public void setInstitution(String institution) {
		this.institution = institution;
	}

	public String getAffiliation() {
		return affiliation;
	}

	public void setAffiliation(String affiliation) {
		this.affiliation = affiliation;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getHomepage() {
		return homepage;
	}

	public void setHomepage(String homepage) {
		this.homepage = homepage;
	}

	public String geteInfo() {
		return eInfo;
	}

	public void seteInfo(String eInfo) {
		this.eInfo = eInfo;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public boolean getShowInCell() {
		return showInCell;
	}

	public void setShowInCell(boolean showInCell) {
		this.showInCell = showInCell;
	}

	public boolean isGuestSpeaker() {
		return guestSpeaker;
	}
	public void setGuestSpeaker(boolean guestSpeaker) {
		this.guestSpeaker = guestSpeaker;
	}
	public boolean isFavorited() {
		return favorited;
	}

	public void setFavorited(boolean favorited) {
		this.favorited = favorited;
	}

	public DateTime getScanDate() {
		return scanDate;
	}

	public void setScanDate(DateTime scanDate) {
		this.scanDate = scanDate;
	}

	public boolean isSyncedToServer() {
		return syncedToServer;
	}

	public void setSyncedToServer(boolean syncedToServer) {
		this.syncedToServer = syncedToServer;
	}

	public boolean isModificationSyncedToServer() {
		return modificationSyncedToServer;
	}

	public void setModificationSyncedToServer(boolean modificationSyncedToServer) {
		this.modificationSyncedToServer = modificationSyncedToServer;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}
	
	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * Writes only the fields below, each optional one only when addToDictionary accepts it, and
	 * always writes no_id. title, occupation, abstract_url, type, email, phone, homepage and
	 * externalID are read by the dictionary constructor but not written here.
	 */
	public NSDictionary toDictionary() {
		NSDictionary dic = new NSDictionary();
		if (addToDictionary(firstName))
			dic.put("first", firstName);
		if (addToDictionary(lastName))
			dic.put("last", lastName);
		if (addToDictionary(city))
			dic.put("city", city);
		if (addToDictionary(company))
			dic.put("company", company);
		if (addToDictionary(subject))
			dic.put("subject", subject);
		if (addToDictionary(showInCell))
			dic.put("showInCell", this.showInCell);
		if (addToDictionary(guestSpeaker))
			dic.put("guestSpeaker", this.guestSpeaker);
		if (addToDictionary(institution))
			dic.put("institution", institution);
		if (addToDictionary(photo))
			dic.put("photo", photo);
		if (addToDictionary(eInfo))
			dic.put("e_info", eInfo);
		if (addToDictionary(note))
			dic.put("note", note);
		// scanDate can be null, for example after the empty constructor, so it is checked before
		// its millis are read.
		if (scanDate != null) {
			if (addToDictionary(scanDate.getMillis()))
				dic.put("scan_date", scanDate.getMillis());
		}
		if (addToDictionary(syncedToServer))
			dic.put("syncedToServer", this.syncedToServer);
		if (addToDictionary(modificationSyncedToServer))
			dic.put("modificationSyncedToServer", this.modificationSyncedToServer);

		dic.put("no_id", id);
		return dic;
	}

	/**
	 * Uses the same keys that setAttributesFromExhibitorScan reads, so these fields survive a JSON
	 * round trip. id is always written, and scan_date whenever scanDate is set.
	 */
	public JSONObject toJSON(){
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			if (addToDictionary(firstName))
				json.put("firstName", firstName);
			if (addToDictionary(lastName))
				json.put("lastName", lastName);
			if (addToDictionary(email))
				json.put("email", email);
			if (addToDictionary(phone))
				json.put("telephone", phone);
			if (addToDictionary(company))
				json.put("company", company);
			if (addToDictionary(occupation))
				json.put("occupation", occupation);
			if (addToDictionary(city))
				json.put("city", city);
			if (addToDictionary(institution))
				json.put("institution", institution);
			if (addToDictionary(affiliation))
				json.put("affiliation", affiliation);
			if (addToDictionary(note))
				json.put("note", note);
			if (addToDictionary(photo))
				json.put("photo", photo);
			if(scanDate != null)
				json.put("scan_date", scanDate.getMillis());
		} catch (JSONException e) {
			// On a JSONException the stack trace is printed, and the object keeps whatever was put
			// before the failure.
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public int hashCode() {
		// Returning the id keeps hashCode consistent with equals, because objects equal by name
		// all have id -1 and share that hash.
		return id;
	}

	@Override
	public boolean equals(Object o) {
		NameObject no = (NameObject) o;
		// When both ids are -1, getFirstLastCity decides, so two unassigned "Jane Doe, Oslo"
		// objects are equal. If either has an id the ids must match, so id 4 never equals an
		// unassigned object.
		if(id == -1 && no.id == -1){
			return getFirstLastCity().equals(no.getFirstLastCity());
		}
		return id == no.id;
	}

	public boolean otherAttributesEqual(NameObject no) {
		// Compares title, the names, city, subject, abstract_url, institution, phone, type, email,
		// homepage, eInfo and showInCell. It leaves out id, company, occupation, affiliation,
		// photo, note, externalId, the scan date and the other flags.
		if(title.equals(no.title) && firstName.equals(no.firstName) && lastName.equals(no.lastName) && city.equals(no.city) && subject.equals(no.subject) && abstract_url.equals(no.abstract_url) && institution.equals(no.institution) && phone.equals(no.phone) && type.equals(no.type) && email.equals(no.email) && homepage.equals(no.homepage) && eInfo.equals(no.eInfo) && showInCell == no.showInCell){
			return true;
		}else{
			return false;
		}
	}

	@Override
	public String toString() {
		// Example: "Jane Doe, Oslo, id: 7". The city part is dropped when it is empty or null.
		String objString = firstName + " " + lastName;

		if (city != null && !city.equals(""))
			objString += ", " + city;

		objString += ", id: "+id;
		

		return objString;
	}


	
	public String fullString(){
		// Joins eight fields with single spaces, empty ones included, so empty fields leave runs
		// of spaces.
		String fullString = title+" "+firstName+" "+lastName+" "+city+" "+subject+" "+institution+" "+type+" "+eInfo;
		return fullString;
	}

	
}
