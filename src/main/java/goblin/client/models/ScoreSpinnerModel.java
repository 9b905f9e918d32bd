/*
 * Steps an integer score up and down in units of the rating's minimum score delta and displays it
 * through ScoreFormat. Value, ScoreFormatter and ScoreEditor are inner classes, so their text
 * always reads the enclosing model's current rating. ScoreEditor installs the formatter so that
 * typed text is parsed back into a Value.
 */
package goblin.client.models;

import goblin.client.i18n.I18N;
import goblin.common.format.ScoreFormat;
import goblin.common.objects.Tournament.Rating;

import java.text.ParseException;

import javax.swing.AbstractSpinnerModel;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.text.DefaultFormatterFactory;

public class ScoreSpinnerModel extends AbstractSpinnerModel {
	public class Value {
		private int value;
		public Value( int value ) {
			this.value = value;
		}
		public int getValue() {
			return value;
		}
		@Override
		public String toString() {
			return ScoreFormat.formatScore( value, rating, true, I18N.getDefault() );
		}
	}
	
	public class ScoreFormatter extends JFormattedTextField.AbstractFormatter {
		public Object stringToValue(String text) throws ParseException {
			try {
				// Scales the typed number by 100 over the rating's scale and truncates toward
				// zero. With scale 50 and minimum delta 2, "1.5" gives 3, which the next line
				// snaps down to 2.
				int value = (int)(Double.parseDouble(text)*100/rating.getScale());
				// Because % keeps the sign, negative scores snap toward zero too: -3 becomes -2.
				value = value - ( value%rating.getMinScoreDelta() );
				return new Value( value );
			} catch (NumberFormatException e) {
				throw new ParseException("not a valid score", 0);
			}
		}

		public String valueToString(Object value) throws ParseException {
			return value.toString();
		}
		
	}
	
	public class ScoreEditor extends JSpinner.DefaultEditor {
		public ScoreEditor( JSpinner spinner ) {
			super( spinner );
			if( !( spinner.getModel() instanceof ScoreSpinnerModel ) )
				throw new IllegalArgumentException("model not a ScoreSpinnerModel");
			DefaultFormatterFactory factory = new DefaultFormatterFactory( new ScoreFormatter() );
			JFormattedTextField field = getTextField();
			field.setEditable( true );
			field.setFormatterFactory( factory );
		}
		
	}
	
	private Value value;
	private Rating rating;
	private boolean nonNegativeOnly;
	
	public ScoreSpinnerModel( boolean nonNegativeOnly ) {
		this( new Rating(), 0, nonNegativeOnly );
	}
	
	public ScoreSpinnerModel( Rating rating, int maxScore, boolean nonNegativeOnly ) {
		this.rating = rating;
		this.value = new Value(0);
		this.nonNegativeOnly = nonNegativeOnly;
	}
	
	public Value getNextValue() {
		return new Value( value.value + rating.getMinScoreDelta() );
	}

	public Value getPreviousValue() {
		Value temp = new Value( value.value - rating.getMinScoreDelta() );
		// Null tells the spinner there is no previous value, so a non-negative model stops at
		// zero; nothing limits the upward direction.
		if( nonNegativeOnly && temp.value < 0 ) return null;
		return temp;
	}

	public Value getValue() {
		return value;
	}

	public void setValue(Object value) {
		// A non-Value, or one holding the same score, is ignored without an event; the model
		// stores a fresh Value.
		if( value instanceof Value && ((Value)value).value != this.value.value ) {
			this.value = new Value( ((Value)value).value );
			fireStateChanged();
		}
	}

	/**
	 * @return the rating
	 */
	public Rating getRating() {
		return rating;
	}
	/**
	 * @param rating the rating to set
	 */
	public void setRating(Rating rating) {
		this.rating = rating;
		// Fired so that listeners redisplay the same score in the new rating's format.
		fireStateChanged();
	}
}
