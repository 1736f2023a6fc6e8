/*
 * Holds the data of one list row for several screens, and which fields matter depends on the
 * constructor used. The settings constructor fills the icon, texts, visibility flags and index.
 * The store constructor fills the SKU, image, price, purchase state and percent. The two
 * logged-set constructors fill the id, values, date and uuid. Fields a constructor leaves alone
 * keep their defaults: String fields start as "" rather than null, and numbers and flags start at
 * 0 or false.
 */
package com.lannera.point;

/**
 * One row of the app's lists: a settings row, a store row, a logged set or a separator
 * (a logged-sets header or the list's footer).
 */
public class ListViewItem {

	// settings row
	private int iconId1;
	private String text = "";
	/**
	 * info is the only text field with a setter, so a row's second text can change after the row
	 * is built.
	 */
	private String info = "";
	/**
	 * Every constructor sets isBoolSep; it is the one flag all row kinds share.
	 */
	private boolean isBoolSep;
	private boolean arrowVisible;
	private boolean infoVisible;
	private boolean verVisible;
	private boolean hideAll;
	/**
	 * Only the settings constructor stores index; rows of other kinds return 0.
	 */
	private int index;

	// store row
	private String sku = "";
	private int imageId;
	private String price = "";
	private boolean hasPurchase;
	/**
	 * Only the store constructor stores percent; rows of other kinds return 0.
	 */
	private int percent;

	// logged set
	private long id;
	private int setNr;
	/**
	 * repsCardio is a float like weight and calories, so fractional values keep their decimals.
	 */
	private float repsCardio;
	private float weight;
	private String date = "";
	private float calories;
	private long workoutTime;
	private boolean lastTraining;
	private String uuid = "";

	/** A settings row; a separator row shows only its text. */
	public ListViewItem(int iconId1, String text, String info, boolean isBoolSep, boolean arrowVisible,
			boolean infoVisible, boolean verVisible, boolean hideAll, int index) {
		this.iconId1 = iconId1;
		this.text = text;
		this.info = info;
		this.isBoolSep = isBoolSep;
		this.arrowVisible = arrowVisible;
		this.infoVisible = infoVisible;
		this.verVisible = verVisible;
		this.hideAll = hideAll;
		this.index = index;
	}

	/** A store row: the product's SKU, title, description, icon, image and price text. */
	public ListViewItem(String sku, String text, String info, int iconId1, int imageId, String price,
			boolean hasPurchase, int percent, boolean isBoolSep) {
		this.sku = sku;
		this.text = text;
		this.info = info;
		this.iconId1 = iconId1;
		this.imageId = imageId;
		this.price = price;
		this.hasPurchase = hasPurchase;
		this.percent = percent;
		this.isBoolSep = isBoolSep;
	}

	/** A logged set; lastTraining marks a set of an older day. */
	public ListViewItem(long id, int setNr, String info, float repsCardio, float weight, String date,
			String workoutName, float calories, long workoutTime, boolean isBoolSep, boolean lastTraining, String uuid) {
		// Delegates every shared field to the separator constructor and then adds the set number,
		// which that form leaves at 0.
		this(id, info, repsCardio, weight, date, workoutName, calories, workoutTime, isBoolSep, lastTraining, uuid);
		this.setNr = setNr;
	}

	/** A separator of the logged sets: date holds the header's text ("" for the footer). */
	public ListViewItem(long id, String info, float repsCardio, float weight, String date, String workoutName,
			float calories, long workoutTime, boolean isBoolSep, boolean lastTraining, String uuid) {
		this.id = id;
		this.info = info;
		this.repsCardio = repsCardio;
		this.weight = weight;
		this.date = date;
		this.calories = calories;
		this.workoutTime = workoutTime;
		this.isBoolSep = isBoolSep;
		this.lastTraining = lastTraining;
		this.uuid = uuid;
	}

	public int getIconId1() {
		return iconId1;
	}

	public String getText() {
		return text;
	}

	public String getInfo() {
		return info;
	}

	public void setInfor(String info) {
		this.info = info;
	}

	public boolean getisBoolSep() {
		return isBoolSep;
	}

	public boolean getArrowVisible() {
		return arrowVisible;
	}

	public boolean getInfoVisible() {
		return infoVisible;
	}

	public boolean getVerVisible() {
		return verVisible;
	}

	public boolean getHideAll() {
		return hideAll;
	}

	public int getIndex() {
		return index;
	}

	public String getSku() {
		return sku;
	}

	public int getImageId() {
		return imageId;
	}

	public String getPrice() {
		return price;
	}

	public boolean getHasPurchase() {
		return hasPurchase;
	}

	/**
	 * MainActivity keeps the store rows across Extras screens and builds them again only when the
	 * list is empty. This setter lets a row turn into a bought one in place.
	 */
	public void setHasPurchase(boolean hasPurchase) {
		this.hasPurchase = hasPurchase;
	}

	public int getPercent() {
		return percent;
	}

	public long getId() {
		return id;
	}

	public int getSetNr() {
		return setNr;
	}

	/**
	 * The set number, reps, weight, calories and time have setters, so a logged-set row can change
	 * in place. id, date and uuid have no setters and keep their constructed values.
	 */
	public void setSetNr(int setNr) {
		this.setNr = setNr;
	}

	public float getRepsCardio() {
		return repsCardio;
	}

	public void setRepsCardio(float repsCardio) {
		this.repsCardio = repsCardio;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public String getDate() {
		return date;
	}

	public float getCalories() {
		return calories;
	}

	public void setCalories(float calories) {
		this.calories = calories;
	}

	public long getWorkoutTime() {
		return workoutTime;
	}

	public void setWorkoutTime(long workoutTime) {
		this.workoutTime = workoutTime;
	}

	public boolean isLastTraining() {
		return lastTraining;
	}

	public String getUuid() {
		return uuid;
	}
}
