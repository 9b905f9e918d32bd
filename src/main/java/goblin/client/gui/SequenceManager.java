package goblin.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Helper class to associate some sequences to actions.
 */
public class SequenceManager
{
  /** Timeout. */
  private static final long DELTA = 1000;

  /** Sequences. */
  private List<String> sequences = new ArrayList<>();

  /** Buffer containing already read sequences. */
  private String startedSequence = "";

  /** Date of the last sequence. */
  private long lastUpdate;

  /**
   * Create an empty instance.
   */
  public SequenceManager()
  {

  }

  /**
   * Constructor which parses a string splitted by semicolons. Each token is added
   * to the internal sequence list.
   * @param definition
   *          Sequence definition.
   */
  public SequenceManager(String definition)
  {
    this();

    // Empty tokens are skipped, so "ab;;cd" yields two sequences. Duplicates are kept.
    StringTokenizer tokenizer = new StringTokenizer(definition, ";");
    while (tokenizer.hasMoreTokens())
    {
      addSequence(tokenizer.nextToken());
    }

    startedSequence = "";
  }

  /**
   * Add a sequence.
   * @param sequence
   *          Sequence.
   */
  public void addSequence(String sequence)
  {
    sequences.add(sequence);
  }

  /**
   * Remove a sequence.
   * @param sequence
   *          Sequence.
   */
  public void removeSequence(String sequence)
  {
    sequences.remove(sequence);
  }

  /**
   * Append the char to the buffered characters and get the matching sequence.
   * <ul>
   * <li>If the buffered characters form a defined sequence, it is returned.</li>
   * <li>If no sequence is defined, the buffered characters are returned.</li>
   * <li>Otherwise <code>null</code> is returned.</li>
   * </ul>
   * @param c
   *          Char.
   * @return Matching sequence.
   */
  public String getSequenceMatch(char c)
  {
    cleanSequence();
    startedSequence += c;
    lastUpdate = System.currentTimeMillis();

    // A match does not clear the buffer. Only the timeout empties it, so later chars extend the
    // matched text.
    if (sequences.indexOf(startedSequence) != -1)
    {
      return startedSequence;
    }

    // With no sequences defined, every buffer is returned. Two quick keys give "a", then "ab".
    if (sequences.size() == 0)
    {
      return startedSequence;
    }

    return null;
  }

  /**
   * Find if the current buffered characters match a defined sequence.
   * @return <code>true</code> if the current buffered characters match a defined sequence.
   */
  public boolean matchesPartial()
  {
    if (!startedSequence.isEmpty())
    {
      for (String sequence : sequences)
      {
        // An exact match also counts, since a string starts with itself. An empty buffer always
        // gives false.
        if (sequence.startsWith(startedSequence))
        {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Reset the buffer of recorded characters if the timeout is raised.
   */
  private void cleanSequence()
  {
    // The timeout is measured from the last typed char, not the first. Keys 900 ms apart keep
    // extending one buffer; only a gap over 1000 ms starts a new one.
    if (System.currentTimeMillis() - lastUpdate > DELTA)
    {
      startedSequence = "";
    }
  }
}
