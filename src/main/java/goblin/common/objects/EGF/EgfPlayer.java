package goblin.common.objects.EGF;

import goblin.common.objects.Player.Strength;

import java.io.Serializable;

/**
 * One player of the EGF rating list. The server keeps the list serialized in egf.dat.
 */
public class EgfPlayer implements Serializable, Comparable<EgfPlayer> {
	private static final long serialVersionUID = 1L;

	private String pin;
	private String lastName;
	private String firstName;
	private String country;
	private String club;
	private String grade;
	private int rating;

	public void setPin(String pin) {
		this.pin = pin;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getClub() {
		return club;
	}

	public void setClub(String club) {
		this.club = club;
	}

	/**
	 * The grade as Strength spells it, for example 2D or 15K.
	 */
	public String getGrade() {
		return grade;
	}

	/**
	 * Throws IllegalArgumentException for a grade that is no strength.
	 */
	public void setGrade(String grade) {
		this.grade = Strength.parseStrength(grade).toString();
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public String getCompleteName() {
		return lastName + ", " + firstName;
	}

	public int compareTo(EgfPlayer other) {
		return getCompleteName().compareToIgnoreCase(other.getCompleteName());
	}
}
