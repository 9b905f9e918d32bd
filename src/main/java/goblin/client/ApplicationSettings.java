package goblin.client;

import java.io.IOException;
import java.util.Properties;
import java.util.prefs.Preferences;

/**
 * This class holds settings for an instance of a GOBLIN application
 */
public class ApplicationSettings {
	private Preferences prefs;
	
	public final static String LOCAL_DATABASE = "Database";
	public final static String LOCAL_PORT = "LocalPort";
	public final static String REMOTE_SERVER = "Server";
	public final static String REMOTE_PORT = "RemotePort";
	public final static String IS_LOCAL_CONNECTION = "LocalConnection";
	public final static String EGF_DATABASE = "EgfDatabase";
	public final static String PROXY_USE_PROXY = "Proxy.UseProxy";
	public final static String PROXY_USE_AUTH = "Proxy.UseAuth";
	public final static String PROXY_SERVER = "Proxy.Server";
	public final static String PROXY_PORT = "Proxy.Port";
	public final static String PROXY_NAME = "Proxy.Name";
	public final static String PROXY_PASS = "Proxy.Pass";
	public final static String PROXY_PASS_SAVE = "Proxy.Pass.Save";
	
	private Properties defaultValues;
	private Properties memoryOnlyValues;
	
	/**
	 * Create a new ApplicationSettings
	 */
	public ApplicationSettings() {
		// The node is chosen by this class's package, so all instances read and write the same
		// stored values.
		prefs = Preferences.userNodeForPackage(getClass());
		memoryOnlyValues = new Properties();

		defaultValues = new Properties();
		try {
			// The keys in this file are the only ones the checked getters and setters accept. If
			// loading fails, every such call throws IllegalArgumentException.
			defaultValues.loadFromXML(ClassLoader.getSystemResourceAsStream("goblin/client/resources/default_properties.xml"));
			// The default database directory lies in the user's home.
			defaultValues.setProperty(LOCAL_DATABASE, defaultValues.getProperty(LOCAL_DATABASE).replace("${user.home}", System.getProperty("user.home")));
		} catch (IOException e) {
			/*
			 * Defaults stay empty if the resource cannot be read
			 */
		}
	}
	
	/**
	 * Get a string from the preferences, returning its default value if no
	 * setting was found
	 * 
	 * @param key
	 *            the key identifying this preference
	 * @return the value associated with the specified key
	 * 
	 * @throws IllegalArgumentException if key does not exist
	 */
	public String getString(String key) {
		// Keys are validated against the defaults, not the store, so a key stored in prefs but
		// absent from the defaults is still rejected.
		if (!defaultValues.containsKey(key))
			throw new IllegalArgumentException();
		
		// A stored value wins; the default is used only when nothing is stored.
		return prefs.get(key, defaultValues.getProperty(key));
	}

	/**
	 * Get an int from the preferences, returning its default value encoded
	 * as a string if no setting was found.
	 * 
	 * @param key
	 *            the key identifying this preference
	 * @return the value associated with the specified key
	 * 
	 * @throws IllegalArgumentException if key does not exist
	 */
	public int getInt(String key) {
		// Throws NumberFormatException if the stored text is not an integer.
		return Integer.parseInt(getString(key));
	}

	/**
	 * Get a bool from the preferences, returning its default value encoded
	 * as a string if no setting was found.
	 * 
	 * @param key the key identifying this preference
	 * 
	 * @return the value associated with the specified key
	 * 
	 * @throws IllegalArgumentException if key does not exist
	 */
	public boolean getBoolean(String key) {
		// Yields true only for "true" in any case; any other text gives false without throwing.
		return Boolean.parseBoolean(getString(key));
	}

	/**
	 * Set a string in the preferences.
	 * 
	 * @param key
	 *            the key identifying this preference
	 * @param value
	 *            the value associated with the specified key
	 * @throws IllegalArgumentException if key does not exist
	 */
	public void setString(String key, String value) {
		if (!defaultValues.containsKey(key))
			throw new IllegalArgumentException();
		
		// The value goes to the shared Preferences node and outlives this instance.
		prefs.put(key, value);
	}

	/**
	 * Set an int in the preferences.
	 * 
	 * @param key
	 *            the key identifying this preference
	 * @param value
	 *            the value associated with the specified key
	 * @throws IllegalArgumentException if key does not exist
	 */
	public void setInt(String key, int value) {
		setString(key, Integer.toString(value));
	}

	/**
	 * Set a bool in the preferences.
	 * 
	 * @param key
	 *            the key identifying this preference
	 * @param value
	 *            the value associated with the specified key
	 * @throws IllegalArgumentException if key does not exist
	 */
	public void setBoolean(String key, boolean value) {
		setString(key, Boolean.toString(value));
	}

	/**
	 * Returns the default even when a different value is stored.
	 */
	public String getDefaultString(String key) {
		if (!defaultValues.containsKey(key))
			throw new IllegalArgumentException();
		
		return defaultValues.getProperty(key);
	}

	public int getDefaultInt(String key) {
		return Integer.parseInt(getDefaultString(key));
	}

	public boolean getDefaultBoolean(String key) {
		return Boolean.parseBoolean(getDefaultString(key));
	}

	/**
	 * Get a setting's value from memory only, without checking the backing store
	 * If key is not found, returns the setting's default value
	 * 
	 * @param key
	 *            the key identifying this setting
	 * @return the value held in memory, or the default value
	 */
	public String getMemoryOnlyProperty(String key) {
		// Memory-only keys are not validated and are never persisted; an unknown key with no
		// default gives null.
		return memoryOnlyValues.getProperty(key, defaultValues.getProperty(key));
	}

	/**
	 * Set a setting's value in memory only, without storing it on the backing
	 * store. Use this for properties you don't want persisted.
	 * 
	 * @param key
	 *            the key identifying this setting
	 * @param value
	 *            the value to hold in memory
	 */
	public void setMemoryOnlyProperty(String key, String value) {
		// Held per instance, unlike prefs, and lost when this object is discarded.
		memoryOnlyValues.setProperty(key, value);
	}
}
