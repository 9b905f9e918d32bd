package goblin.common.objects.Tournament;

import goblin.common.helper.Compressor;
import goblin.common.objects.Id;
import goblin.common.objects.IdentImpl;
import goblin.common.objects.Identifiable;

import java.io.Serializable;
import java.util.List;

/**
 * The settings of a tournament that come from its mode: rating, handicap, misc and pairing
 * weightings. The server keeps one template per mode and gives each new tournament a clone.
 */
public class TournamentProperties extends IdentImpl<TournamentProperties> {
	private static final long serialVersionUID = 1L;

	public static final int TYPE = 29;

	private String modeKey = "";
	private String modeName = "";
	private Rating rating;
	private Handicap handicap;
	private Misc misc;
	private Weightings weightings;

	/**
	 * The owning tournament; not stored with the properties.
	 */
	private transient TournamentInfo info;

	public TournamentProperties() {
		this(null);
	}

	public TournamentProperties(TournamentInfo info) {
		super(TournamentProperties.class);
		this.info = info;
		rating = new Rating();
		handicap = new Handicap();
		misc = new Misc();
		weightings = new Weightings();
	}

	public String getModeKey() {
		return modeKey;
	}

	public void setModeKey(String modeKey) {
		this.modeKey = modeKey;
	}

	public String getModeName() {
		return modeName;
	}

	public void setModeName(String modeName) {
		this.modeName = modeName;
	}

	public Rating getRating() {
		return rating;
	}

	public void setRating(Rating rating) {
		this.rating = rating;
	}

	public Handicap getHandicap() {
		return handicap;
	}

	public void setHandicap(Handicap handicap) {
		this.handicap = handicap;
	}

	public Misc getMisc() {
		return misc;
	}

	public void setMisc(Misc misc) {
		this.misc = misc;
	}

	public Weightings getWeightings() {
		return weightings;
	}

	public void setWeightings(Weightings weightings) {
		this.weightings = weightings;
	}

	public void setInfo(TournamentInfo info) {
		this.info = info;
	}

	/**
	 * A deep copy: the settings objects are copied, and the copy gets an id object of its own that
	 * keeps the id number, so a change to the copy or to its id never reaches the original.
	 */
	@Override
	public TournamentProperties clone() {
		TournamentProperties copy = super.clone();
		try {
			Serializable[] settings = (Serializable[]) Compressor.decompressData(Compressor.compressData(
					new Serializable[] { rating, handicap, misc, weightings }));
			copy.rating = (Rating) settings[0];
			copy.handicap = (Handicap) settings[1];
			copy.misc = (Misc) settings[2];
			copy.weightings = (Weightings) settings[3];
		} catch (Exception e) {
			throw new IllegalStateException("settings cannot be copied", e);
		}
		Id<TournamentProperties> id = getId().clone();
		id.setObject(copy);
		copy.setId(id);
		return copy;
	}

	@Override
	public int getType() {
		return TYPE;
	}

	@Override
	public void fillIdList(List<Id<? extends Identifiable>> ids) {
		addIdToList(getId(), ids);
	}
}
