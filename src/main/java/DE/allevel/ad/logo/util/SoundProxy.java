package DE.allevel.ad.logo.util;

import java.applet.Applet;
import java.applet.AudioClip;
import java.net.URL;
import java.util.HashMap;

/**
 * SoundProxy is a Hashmap where swing sounds are stored.
 * It is recommended to retrieve the sounds via the getClip-Method
 * where a lookup in the hashmap is made. 
 * If not present, the sound will be loaded and placed into the hashmap.
 * 	
 * Implementation Details:
 * This class is implemented as a Singleton.
 * All sounds are loaded relative to DEFAULT_BASE_URL_STRING.
 */
public class SoundProxy extends HashMap
{
	/**
	 * Single shared instance; created lazily by getInstance or replaced by createInstance.
	 */
	private static SoundProxy cSingeltonInstanz;

	protected static final String DEFAULT_BASE_URL_STRING = "/DE/allevel/ad/logo/sounds/";

	/**
	 * Private so the map is reached only through createInstance or getInstance.
	 */
	private SoundProxy()
	{
		super(5);
	}

	public static SoundProxy createInstance(String baseUrl)
	{
		cSingeltonInstanz = new SoundProxy();
		return cSingeltonInstanz;
	}

	public static SoundProxy getInstance()
	{
		if (cSingeltonInstanz == null)
		{
			createInstance(null);				
		}
		return cSingeltonInstanz;
	}

	/**
	 * Returns the cached clip for this path, or loads it. A path whose load failed is not cached,
	 * so every later call tries the load again.
	 */
	public AudioClip getClip(String pRelativeURL)
	{
		AudioClip result = (AudioClip) get(pRelativeURL);
		if (result == null)
		{
			result = loadClip(pRelativeURL);
		}
		return result;
		
	}

	public void putClip(AudioClip pClip, String pRelativeURL)
	{
		put(pRelativeURL, pClip);
	}

	private AudioClip loadClip(String pRelativeURL)
	{
		// try to find the sound
		AudioClip audioClip = null;
		// The clip is looked up on the class path under DEFAULT_BASE_URL_STRING, e.g. "beep.wav"
		// becomes "/DE/allevel/ad/logo/sounds/beep.wav".
		URL clipUrl = getClass().getResource(DEFAULT_BASE_URL_STRING + pRelativeURL);
		
		try
		{
			audioClip = Applet.newAudioClip(clipUrl);
			this.putClip(audioClip, pRelativeURL);

		} catch (RuntimeException e)
		{
			// fall back to a silent clip
			System.out.println("Sound not found: " + clipUrl);
			// The silent clip lets callers call play, loop and stop without checking for a failed
			// load.
			audioClip = new AudioClip()
			{
				public void play()
				{
				};
				public void loop()
				{
				};
				public void stop()
				{
				};
			};
		}
		return audioClip;
	}
}
