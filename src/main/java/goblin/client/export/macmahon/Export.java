package goblin.client.export.macmahon;

import goblin.common.objects.Player.Strength;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base class for McMahon exports.
 */
public class Export {

	/**
	 * Cp1252 is a single-byte charset, so the character count written as the length prefix matches
	 * the number of bytes that follow.
	 */
	private static final String CHARSET = "Cp1252";

	protected static final int MIN_STRENGTH_VALUE = -6;
	protected static final int MAX_STRENGTH_VALUE =  35;

	/**
	 * Writes the given string to the file.
	 * The maximum length is 255 characters.
	 * The string will be truncated to this length, if necessary.
	 *
	 * @param out the OutputStream to write to.
	 * @param string the string to write.
	 *
	 * @throws IOException if the string could not be written.
	 */
	protected void writeString(OutputStream out, String string) throws IOException {
		// The default limit is the largest length a one-byte prefix can hold.
		writeString(out, string, 255);
	}

	/**
	 * Writes the given string to the file.
	 * The maximum length is 255 characters.
	 * The string will be truncated to this length, if necessary.
	 *
	 * @param out the OutputStream to write to.
	 * @param string the string to write.
	 * @param maxLength the maximum number of characters allowed.
	 *
	 * @throws IOException if the string could not be written.
	 */
	protected void writeString(OutputStream out, String string, int maxLength) throws IOException {
		// A null string is written the same way as an empty one: a single zero length byte and no
		// text.
		if(string == null) {
			string = "";
		}

		// The limit must be 0 to 255 because the length is written as one byte. A value outside
		// that range throws before anything is written.
		if( (0 <= maxLength) && (maxLength <= 255) ) {
			if(string.length() > maxLength) {
				string = string.substring(0, maxLength);
			}

			out.write(string.length());
			if(string.length() > 0) {
				out.write(string.getBytes(CHARSET));
			}
		}
		else {
			throw new IllegalArgumentException("maxLen has to be between 0 and 255");
		}
	}

	/**
	 * Writes the start of an object to the file.
	 *
	 * @param out the OutputStream to write to.
	 *
	 * @throws IOException if writing fails.
	 */
	protected void writeOpener(OutputStream out) throws IOException {
		// An object starts with byte 2 followed by '['. Each opener must later be matched by a
		// writeCloser call.
		out.write(2);
		out.write('[');
	}

	/**
	 * Writes the end of an object to the file.
	 *
	 * @param out the OutputStream to write to.
	 *
	 * @throws IOException if writing fails.
	 */
	protected void writeCloser(OutputStream out) throws IOException {
		out.write(']');
	}

	/**
	 * Writes 2 bytes of data in Intel byte order.
	 *
	 * @param out the OutputStream to write to.
	 * @param value the value to write.
	 *
	 * @throws IOException if writing fails.
	 */
	protected void writeInt16(OutputStream out, int value) throws IOException {
		// OutputStream.write keeps only the low 8 bits, so the low byte comes first. For example,
		// 0x1234 gives 0x34, 0x12 and -7 gives 0xF9, 0xFF. Bits above 16 are dropped silently.
		out.write(value);
		out.write(value >> 8);
	}

	/**
	 * Writes 4 bytes of data in Intel byte order.
	 *
	 * @param out the OutputStream to write to.
	 * @param value the value to write.
	 *
	 * @throws IOException if writing fails.
	 */
	protected void writeInt32(OutputStream out, int value) throws IOException {
		// The same low-byte-first order over four bytes. For example, 70 gives 0x46, 0, 0, 0.
		out.write(value);
		out.write(value >> 8);
		out.write(value >> 16);
		out.write(value >> 24);
	}

	/**
	 * Writes an array of 2-byte integers in Intel byte order.
	 *
	 * @param out the OutputStream to write to.
	 * @param ints the values to write.
	 *
	 * @throws IOException if writing fails.
	 */
	protected void writeInt16Array(OutputStream out, int[] ints) throws IOException {
		for(int i : ints) {
			writeInt16(out, i);
		}
	}

	/**
	 * Writes an array of 4-byte integers in Intel byte order.
	 *
	 * @param out the OutputStream to write to.
	 * @param ints the values to write.
	 *
	 * @throws IOException if writing fails.
	 */
	protected void writeInt32Array(OutputStream out, int[] ints) throws IOException {
		for(int i : ints) {
			writeInt32(out, i);
		}
	}

	/**
	 * Writes the given strength to the file.
	 * To fit McMahon's structurings it transforms the internal
	 * representation.
	 *
	 * @param out the OutputStream to write to.
	 * @param s the strength to write.
	 * @param minValue minimum value allowed.
	 *
	 * @throws IOException if writing fails.
	 */
	protected void writeStrength(OutputStream out, Strength s, int minValue) throws IOException {
		// The value written is 1 - offset, limited to at least minValue and at most
		// MAX_STRENGTH_VALUE. With the default minimum, offset 0 gives 1, offset -40 gives 35 and
		// offset 10 gives -6.
		writeInt16(out, Math.max( Math.min(1 - s.getOffset(), MAX_STRENGTH_VALUE), minValue));
	}

	/**
	 * Writes the given strength to the file.
	 * To fit McMahon's structurings it transforms the internal
	 * representation.
	 *
	 * @param out the OutputStream to write to.
	 * @param s the strength to write.
	 *
	 * @throws IOException if writing fails.
	 */
	protected void writeStrength(OutputStream out, Strength s) throws IOException {
		writeStrength(out, s, MIN_STRENGTH_VALUE);
	}
}
