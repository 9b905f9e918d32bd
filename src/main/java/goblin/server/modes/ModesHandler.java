/*
 * Loads the tournament modes from XML at startup: initialize finds every list resource on the
 * system classpath, and each of its lines names an XML resource that XStream turns into a
 * properties object. Each mode is kept twice, as a numbered TournamentMode summary in a sorted set
 * and by its key for lookup. The getters see nothing until initialize has run.
 */
package goblin.server.modes;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import goblin.common.objects.Tournament.TournamentProperties;
import goblin.common.objects.TournamentMode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.SortedSet;
import java.util.TreeSet;

public class ModesHandler {
	
	private SortedSet<TournamentMode> supportedModes;
	private HashMap<String, TournamentProperties> modes;
	
	public ModesHandler() {
		supportedModes = new TreeSet<TournamentMode>();
		modes = new HashMap<String, TournamentProperties>();
	}
	
	public void initialize() throws IOException {
		XStream xstream = new XStream(new DomDriver());
		XStream.setupDefaultSecurity(xstream);
		// Default security rejects unlisted types, so this wildcard lets the XML produce any class
		// under the goblin packages.
		xstream.allowTypesByWildcard(new String[] { "goblin.**" });
		Enumeration<URL> listEnumeration = ClassLoader
				.getSystemResources("goblin/server/modes/SupportedModes.List");
		while(listEnumeration.hasMoreElements()) {
			readFile(listEnumeration.nextElement(), xstream);
		}
	}
	
	public SortedSet<TournamentMode> getSupportedModes() {
		return Collections.unmodifiableSortedSet(supportedModes);
	}
	
	public TournamentProperties getProperties(String modeKey) {
		// An unknown key gets null from the map, so this call throws NullPointerException.
		return modes.get(modeKey).clone();
	}
	
	// Each line of the list file names a classpath resource holding one mode's properties as XML.
	private void readFile(URL url, XStream xstream) throws IOException {
		String fileName;
		BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
		// Numbering restarts at zero for each list file and follows the order of its loaded lines.
		int index = 0;

		try {
			while((fileName = reader.readLine()) != null) {
				InputStream in = fileName.trim().isEmpty() ? null : ClassLoader.getSystemResourceAsStream(fileName);
				// A blank line or a missing resource names no mode.
				if (in == null)
					continue;
				TournamentProperties t = (TournamentProperties) xstream.fromXML(in);
				in.close();
				supportedModes.add(new TournamentMode(index++, t.getModeKey(), t.getModeName()));
				// A later file with the same key replaces the earlier properties here, while both
				// summaries stay in the set.
				modes.put(t.getModeKey(), t);
			}
		} finally {
			reader.close();
		}
		
	}

}
