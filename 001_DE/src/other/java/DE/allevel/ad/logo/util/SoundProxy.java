package DE.allevel.ad.logo.util;

import java.applet.Applet;
import java.applet.AudioClip;
import java.net.URL;
import java.util.HashMap;

/**
 * Die SoundProxy beinhaltet eine Map mit Soundclips und verwaltet diese.
 */

public class SoundProxy extends HashMap
{
	private static SoundProxy cSingeltonInstanz;
	protected static final String DEFAULT_BASE_URL_STRING =
		"/DE/allevel/ad/logo/sounds/";

	private SoundProxy()
	{
		super(5);
	}

	/**
	 * Erzeugt eine neue Instanz; die Basis-URL ist fix, baseUrl wird nicht verwendet.
	 */
	public static SoundProxy createInstance(String baseUrl)
	{
		// Each call replaces the shared instance, so clips cached in the previous one are no
		// longer returned by getInstance.
		cSingeltonInstanz = new SoundProxy();

		return cSingeltonInstanz;
	}

	/**
	 * Gibt den soundproxy zurück, erzeugt ihn, falls er noch nicht existiert.
	 */
	public static SoundProxy getInstance()
	{
		if (cSingeltonInstanz == null)
		{
			createInstance(null);
		}

		return cSingeltonInstanz;
	}

	/**
	 * Gibt eine AudioClip-Instanz fuer den uebergebenen String zurueck.
	 * 
	 * Wenn die AudioClip-Instanz schon geladen wurde, gibt diese einfach
	 * zurueck, ansonsten wird sie geladen.
	 * 
	 * @param relativeURL Key for the AudioClips/relativeURLs.
	 */
	public AudioClip getClip(String relativeURL)
	{
		// Clips are cached under the relative name, not the full resource path.
		AudioClip result = (AudioClip) get(relativeURL);

		if (result == null)
		{
			result = loadClip(relativeURL);
		}

		return result;
	}

	/**
	 * Fuegt die Instanz eines AudioClips mit dem RelativeURL als Key hinzu.
	 */
	public void putClip(AudioClip clip, String relativeURL)
	{
		put(relativeURL, clip);
	}

	/**
	 * Gibt einen AudioClip aus /DE/allevel/ad/logo/sounds zurueck.
	 */
	private AudioClip loadClip(String relativeURL)
	{
		AudioClip audioClip = null;
		// getResource returns null when the file is missing.
		URL clipUrl = getClass().getResource(DEFAULT_BASE_URL_STRING + relativeURL);

		try
		{
			audioClip = Applet.newAudioClip(clipUrl);
			// Only a clip created without an exception is cached.
			putClip(audioClip, relativeURL);
		}
		catch (RuntimeException e)
		{
			System.out.println("Sound not found: " + clipUrl);
				
			// On any runtime failure the caller gets a clip that does nothing. It is not cached,
			// so the next getClip tries loading again.
			audioClip =
				new AudioClip()
				{
					public void play(){}
					public void loop(){}
					public void stop(){}
				};
		}

		return audioClip;
	}
}
