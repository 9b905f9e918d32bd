/*
 * Spins a player strength between bounds, showing it either as a rating number or as the
 * strength's own text according to useRating. StrengthWrapper displays the strength in the current
 * mode, StrengthFormater parses typed text in that same mode, and StrengthEditor installs the
 * formatter on the spinner's text field. Stepping works on a clone, so the held value changes only
 * through setValue.
 */
package goblin.client.models;

import goblin.common.objects.Player.Strength;

import java.io.Serializable;
import java.text.ParseException;

import javax.swing.AbstractSpinnerModel;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.text.DefaultFormatterFactory;

public class StrengthSpinnerModel extends AbstractSpinnerModel implements Serializable {
	public class StrengthWrapper implements Serializable {
		private Strength strength;

		public StrengthWrapper( Strength strength ) {
			this.strength = strength;
		}

		public Strength getStrength() {
			return strength;
		}
		
		public String toString() {
			return strength.getAsString( useRating );
		}
	}

	public class StrengthFormater extends JFormattedTextField.AbstractFormatter {
		public Object stringToValue(String text) throws ParseException {
			try {
				if( useRating ) {
					Strength temp = new Strength();
					// In rating mode the text must be a whole number, which becomes the rating of
					// a fresh Strength before setOffsetToRating is applied.
					temp.setRating( Integer.parseInt(text) );
					temp.setOffsetToRating();
					return temp;
				} else {
					return Strength.parseStrength(text);
				}
			} catch (Exception e) {
				throw new ParseException("not a valid strength", 0);
			}
		}
		public String valueToString(Object value) throws ParseException {
			return value.toString();
		}
	}

	public class StrengthEditor extends JSpinner.DefaultEditor {

		public StrengthEditor( JSpinner spinner ) {
			super( spinner );
			if( !( spinner.getModel() instanceof StrengthSpinnerModel ) )
				throw new IllegalArgumentException("model not a StrengthSpinnerModel");
			// The formatter belongs to the model instance that created this editor, so its mode
			// follows that model's useRating.
			StrengthFormater formatter = new StrengthFormater();
			DefaultFormatterFactory factory = new DefaultFormatterFactory( formatter );
			JFormattedTextField field = getTextField();
			field.setEditable( true );
			field.setFormatterFactory( factory );
		}
	}

	private StrengthWrapper value;
	private Strength maxValue;
	private Strength minValue;
	private boolean useRating;

	public StrengthSpinnerModel( Strength strength, Strength min, Strength max, boolean useRating ) {
		this.value = new StrengthWrapper( strength );
		this.minValue = min;
		this.maxValue = max;
		this.useRating = useRating;
	}

	public StrengthWrapper getValue() {
		return value;
	}

	public void setValue(Object value) {
		// A bare Strength is wrapped first, so callers may pass either type; invalid strengths and
		// any other object are dropped without an event.
		if( value instanceof Strength ) value = new StrengthWrapper( (Strength)value );
		if( value instanceof StrengthWrapper && ((StrengthWrapper)value).getStrength().isValid() ) {
			this.value = (StrengthWrapper)value;
			fireStateChanged();
		}
	}

	public Object getNextValue() {
		Strength temp = value.getStrength().clone();
		temp.next( useRating );
		// The step is returned only when it is valid and the comparator for the current mode rates
		// it zero or more against maxValue; otherwise null means there is no next value.
		if( temp.isValid() && Strength.getComparator( useRating ).compare( temp, maxValue ) >= 0 )
			return new StrengthWrapper( temp );
		return null;
	}

	public Object getPreviousValue() {
		Strength temp = value.getStrength().clone();
		temp.previous( useRating );
		if( temp.isValid() && Strength.getComparator( useRating ).compare( temp, minValue ) <= 0 )
			return new StrengthWrapper( temp );
		return null;
	}

	public boolean isUseRating() {
		return useRating;
	}

	public void setUseRating(boolean useRating) {
		this.useRating = useRating;
		// Fired so that text built from StrengthWrapper.toString switches format at once.
		fireStateChanged();
	}
}
