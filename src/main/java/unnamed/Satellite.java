/*
 * Plain holder for one satellite's identifier, elevation, azimuth, signal-to-noise ratio and
 * visibility flag, where -1 marks an unset number. The four-argument constructor applies the same
 * defaults and then overwrites them, leaving visible false. toString prints every field except
 * visible on its own line.
 */
package unnamed;

public final class Satellite
{
	public String pseudoRandom;
	public int elevation;
	public int azimuth;
	public int snr;
	public boolean visible;

	public Satellite ()
	{
		this.pseudoRandom = "";
		this.elevation = -1;
		this.azimuth = -1;
		this.snr = -1;
		this.visible = false;
	}

	public Satellite(String pseudoRandom, int elevation, int azimuth, int snr)
	{
		this.pseudoRandom = "";
		this.elevation = -1;
		this.azimuth = -1;
		this.snr = -1;
		this.visible = false;
		this.pseudoRandom = pseudoRandom;
		this.elevation = elevation;
		this.azimuth = azimuth;
		this.snr = snr;
		this.visible = false;
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		
		buf.append("Pseudo random number: ").append(this.pseudoRandom)
			.append("\n");
		buf.append("Elevation in degrees: ").append(this.elevation)
			.append("\n");
		buf.append("Azimuth in degrees: ").append(this.azimuth).append("\n");
		buf.append("Signal to noise ratio").append(this.snr).append("\n");
		return buf.toString();
	}
}
