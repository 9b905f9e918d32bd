/*
 * Models a grade as kyu, dan or pro dan with a degree, plus a numeric rating. Each grade maps to
 * an integer offset, which drives equals, stepping and grade comparison, and has a default rating;
 * setOffsetToRating goes the other way, picking the grade nearest a rating. Parsing accepts forms
 * such as "3d", "2 kyu" or "1-p", or a bare number read as kyu, and both comparators put the
 * stronger value first.
 */
package goblin.common.objects.Player;

import java.io.Serializable;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Strength implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	/**
	 * At most one dot or hyphen may sit between the number and the unit. Only the unit's first
	 * letter picks the type, so "prd", "pdan" and "pro dan" all mean pro dan.
	 */
	private static final Pattern pattern = Pattern.compile("^\\s*(\\d+)\\s*[.-]?\\s*(p|d|k|pro|prd|pdan|prodan|pro dan|dan|kyu)\\s*$", Pattern.CASE_INSENSITIVE);
	
	public static enum Type {PRODAN, DAN, KYU};
	
	public static final Strength MAX_VALUE = parseStrength("9P"); 
	/**
	 * Offset -10737416 gives kyu degree 10737417, whose default rating 100*(21-10737417) is
	 * negative and so is clamped to 100.
	 */
	public static final Strength MIN_VALUE = new Strength(-10737416);
	
	public static final Strength STRENGTH_1D = parseStrength("1D");
	public static final Strength STRENGTH_30K = parseStrength("30K");
	
	private static final Comparator<Strength> STRENGTH_ONLY_COMPARATOR = new StrengthOnlyComparator();
	private static final Comparator<Strength> RATING_ONLY_COMPARATOR = new RatingOnlyComparator();
	
	private Type type;
	private int degree;
	private int rating;
	
	public Strength()
	{
		super();
		this.type = Type.DAN;
		this.degree = 1;
		rating = getDefaultRating();
	}
	
	private Strength(int value)
	{
		super();
		setOffset(value);
		rating = getDefaultRating();
	}
	
	public int getDegree()
	{
		return degree;
	}
	
	public void setDegree(int degree)
	{
		this.degree = degree;
	}
	
	public Type getType()
	{
		return type;
	}
	
	public void setType(Type type)
	{
		this.type = type;
	}
	
	public static String getStrengthTypeName(Type type)
	{
		switch (type)
		{
		case PRODAN:
			return "PrD";
		case DAN:
			return "Dan";
		case KYU:
			return "Kyu";
		}
		return "???";
	}
	
	@Override
	public String toString()
	{
		return getAsString(false);
	}
	
	/**
	 * @return the strength as an integer: 1 - degree for kyu, degree for dan,
	 * 9 + degree for pro dan, or Integer.MIN_VALUE if invalid
	 */
	public int getOffset()
	{
		// Examples: 5K gives -4, 1K gives 0, 3D gives 3 and 3P gives 12, so the scale runs on
		// without gaps across the three types.
		switch (type)
		{
		case PRODAN:
			return 9 + degree;
		case DAN:
			return degree;
		case KYU:
			return 1 - degree;
		default:
			return Integer.MIN_VALUE;
		}
	}	
	
	/**
	 * Ratings must lie in 0..3000, and dan and pro dan degrees in 1..9; kyu has no upper degree
	 * bound.
	 */
	public boolean isValid()
	{
		if (rating < 0 || rating > 3000)
			return false;
		
		switch (type)
		{
		case PRODAN:
			//flow through
		case DAN:
			return 1 <= degree && degree <= 9;
		case KYU:
			return 1 <= degree;
		}
		
		return false;
	}

	/**
	 * Inverse of getOffset: 0 gives 1K, -4 gives 5K and 12 gives 3P. Offsets above 18 change
	 * nothing.
	 */
	private void setOffset(int offset)
	{
		if (offset < 1)
		{
			type = Type.KYU;
			degree = 1 - offset;
		}
		else if (offset <= 9)
		{
			type = Type.DAN;
			degree = offset;
		}
		else if (offset <= 18)
		{
			type = Type.PRODAN;
			degree = offset - 9;
		}
	}
	
	/**
	 * Examples: 10K gives 1100, 25K is floored at 100, 5D gives 2500, 8D gives 2730 and 3P gives
	 * 2760; 7D and 1P share 2700.
	 */
	public int getDefaultRating()
	{
		switch (type)
		{
		case PRODAN:
			return 2700 + 30 * (degree - 1);
		case DAN:
			if (degree > 7)
				return 2700 + 30 * (degree - 7);
			
			return 2000 + 100 * degree;
		case KYU:
			return Math.max(100, 100 * (21 - degree));
		}
		
		return -1;
	}
	
	/**
	 * Scans offsets -19 to 18 (20K to 9P) and keeps the first with the smallest gap to the rating,
	 * leaving the rating itself unchanged. Rating 2710 is 10 from both 7D and 1P, so the earlier
	 * 7D wins; rating 50 ends at 20K.
	 */
	public void setOffsetToRating()
	{
		int min = Integer.MAX_VALUE;
		int offset = 1;
		
		for (int i = -19; i <= 18; i++)
		{
			setOffset(i);
			if (Math.abs(rating - getDefaultRating()) < min)
			{
				min = Math.abs(rating - getDefaultRating());
				offset = i;
			}
		}
		setOffset(offset);
	}
	
	/**
	 * With ratings, 100 points are added and the grade is re-derived. Otherwise the grade moves
	 * one step, for example 1K to 1D, and the rating resets to that grade's default.
	 */
	public void next(boolean useRating)
	{
		if (useRating)
		{
			rating += 100;
			setOffsetToRating();
		}
		else
		{
			setOffset(getOffset()+1);
			rating = getDefaultRating();
		}
	}

	public void previous(boolean useRating)
	{
		if (useRating)
		{
			rating -= 100;
			setOffsetToRating();
		}	
		else
		{
			setOffset(getOffset()-1);
			rating = getDefaultRating();
		}
	}
	
	/**
	 * Only the offset counts, so two strengths with the same grade but different ratings are
	 * equal. An argument that is not a Strength fails the cast and yields false.
	 */
	@Override
	public boolean equals(Object obj)
	{
		try
		{
			if (obj == null)
				return false;
			else
				return getOffset() == ((Strength)obj).getOffset();
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	@Override
	public int hashCode()
	{
		return toString().hashCode();
	}
	
	/**
	 * Starts at 1D, reads the text, then sets the default rating for the parsed grade. Every
	 * failure is reported as an IllegalArgumentException naming the input.
	 */
	public static Strength parseStrength(String s)
	{
		try
		{
			Strength strength = new Strength();
			strength.setAsString(s);
			strength.setRating(strength.getDefaultRating());
			return strength;
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException(s + " is not a valid strength");
		}
	}
	
	public String getAsString()
	{
		return getAsString(false);
	}

	public String getAsString(boolean useRating)
	{
		if (useRating)
			return Integer.toString(rating);
		
		switch (type)
		{
		case PRODAN:
			return Integer.toString(degree) + "P";
		case DAN:
			return Integer.toString(degree) + "D";
		case KYU:
			return Integer.toString(degree) + "K";
		}
		
		return "???";
	}
	
	/**
	 * On any failure, including null text, type and degree return to their earlier values, and the
	 * rating is never touched. "3 dan" gives 3D, "15" gives 15K, and "10d" fails the 1..9 check.
	 */
	public void setAsString(String s)
	{
		Type oldType = type;
		int oldDegree = degree;
		
		try
		{
			Matcher matcher = pattern.matcher(s);
			if (matcher.find())
			{
				switch (matcher.group(2).toUpperCase().charAt(0))
				{
				case 'P':
					setType(Type.PRODAN);
					break;
				case 'D':
					setType(Type.DAN);
					break;
				case 'K':
					setType(Type.KYU);
					break;
				default:
					throw new IllegalArgumentException();
				}
				setDegree(Integer.parseInt(matcher.group(1)));
				if (!isValid())
				{
					type = oldType;
					degree = oldDegree;
					throw new IllegalArgumentException();
				}
			}
			else
			{
				setType(Type.KYU);
				setDegree(Integer.parseInt(s));
				if (!isValid())
					throw new IllegalArgumentException();
			}
		}
		catch (RuntimeException e)
		{
			type = oldType;
			degree = oldDegree;
			throw new IllegalArgumentException();
		}		
	}
	
	@Override
	public Strength clone()
	{		
		try
		{
			return (Strength)super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			return null;
		}
	}

	public int getRating()
	{
		return rating;
	}

	public void setRating(int rating)
	{
		this.rating = rating;
	}

	public static Comparator<Strength> getComparator(boolean useRating)
	{
		if (useRating)
			return RATING_ONLY_COMPARATOR;
		else
			return STRENGTH_ONLY_COMPARATOR;
	}
	
	private static class StrengthOnlyComparator implements Comparator<Strength>, Serializable
	{
		@Override
		public int compare(Strength first, Strength second)
		{
			// Higher offset comes first: compare(3D, 2K) is -1 - 3 = -4, so 3D sorts ahead.
			return second.getOffset() - first.getOffset();
		}
	}

	private static class RatingOnlyComparator implements Comparator<Strength>, Serializable
	{
		@Override
		public int compare(Strength first, Strength second)
		{
			return second.getRating() - first.getRating();
		}
	}
}
