/*
 * Stands in for a sound card, which these machines lack: a mixer whose
 * line plays at the real-time rate into nothing, or into a WAV file named
 * by the system property standin.sound.file.
 */
package standin.sound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Offers the stand-in mixer to javax.sound.sampled (registered in
 * META-INF/services).
 */
public class StandInMixerProvider extends MixerProvider
{
	private static final StandInMixer MIXER = new StandInMixer();

	@Override
	public Mixer.Info[] getMixerInfo()
	{
		return new Mixer.Info[] { MIXER.getMixerInfo() };
	}

	@Override
	public Mixer getMixer(Mixer.Info info)
	{
		if (info == null || info.equals(MIXER.getMixerInfo()))
			return MIXER;
		throw new IllegalArgumentException("Not a stand-in mixer: " + info);
	}
}
