/*
 * Parses one tab-separated player record into fields: a number, a name split into last and first
 * parts with a name-order flag, strength, country, city, four numeric scores and one result string
 * per round. Calling parseLine again overwrites every parsed field and replaces the round results.
 * The id field is never set by parsing and changes only through setId.
 */
package goblin.client.test;

import java.util.ArrayList;
import java.util.List;

public class PlayerData {
	private int id;
	private int Number;
	private String lastName;
	private String firstName;
	private String strength;
	private String country;
	private String city;
	private double mms;
	private double points;
	private double sos;
	private double sosos;
	private boolean asianName;
	private List<String> result = new ArrayList<String>();

	public PlayerData() {
	}

	public PlayerData(String line) {
		this();
		parseLine(line);
	}

	public void parseLine(String line) {
		// Empty fields are kept, so a player without city or country still has his fields in place.
		String[] tokens = line.split("\t");
		// Every token after the first nine is a round result, so n is the number of rounds. With
		// fewer than nine tokens, reading them throws ArrayIndexOutOfBoundsException.
		int n = tokens.length-9;
		Number = Integer.parseInt(tokens[0]);
		setName(tokens[1]);
		strength = tokens[2];
		country = tokens[3];
		city = tokens[4];
		mms = parseDouble(tokens[5]);
		points = parseDouble(tokens[6]);
		sos = parseDouble(tokens[7]);
		sosos = parseDouble(tokens[8]);
		result.clear();
		for (int i = 1; i <= n ; i++) {
			result.add(tokens[8 + i]);
		}
	}

	/**
	 * If the text does not parse, the last character is dropped and 0.5 is added, so "12x" gives
	 * 12.5. If the shortened text still fails, NumberFormatException escapes, and an empty string
	 * throws StringIndexOutOfBoundsException.
	 */
	private double parseDouble(String src) {
		try {
			return Double.parseDouble(src);
		} catch (Exception e) {
			return Double.parseDouble(src.substring(0,src.length()-1)) + 0.5;
		}
	}

	/**
	 * "Last, First" gives a non-Asian name. Otherwise the split is at the first space, so "Kim Min
	 * Soo" gives last "Kim" and first "Min Soo" with the Asian flag set. A name with no space
	 * becomes the last name, with an empty first name.
	 */
	private void setName(String name) {
		int comma = name.indexOf(", ");
		if (comma != -1) {
			lastName = name.substring(0,comma);
			firstName = name.substring(comma+2);
			asianName = false;
		} else {
			int space = name.indexOf(" ");
			if (space != -1) {
				lastName = name.substring(0,space);
				firstName = name.substring(space+1);
				asianName = true;
			} else {
				lastName = name;
				firstName = "";
				asianName = true;
			}
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isAsianName() {
		return asianName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public double getMms() {
		return mms;
	}

	public int getNumber() {
		return Number;
	}

	public double getPoints() {
		return points;
	}

	/**
	 * Rounds are counted from 1, so round 1 reads index 0. Round 0 or one past the stored count
	 * throws IndexOutOfBoundsException.
	 */
	public String getResult(int round) {
		return result.get(round - 1);
	}

	public double getSos() {
		return sos;
	}

	public double getSosos() {
		return sosos;
	}

	public String getStrength()
	{
		return strength;
	}
	
	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}


}
