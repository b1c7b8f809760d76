/*
 * Holds one satellite's values: an identifier string, elevation, azimuth and signal-to-noise
 * ratio, each number defaulting to -1 and the string to empty, plus an active flag that both
 * constructors leave false; toString renders them as one labeled line each.
 */
package unnamed;

public final class SatelliteSignal {
    public String pseudoRandom = "";
    public int elevation = -1;
    public int azimuth = -1;
    public int signalToNoise = -1;
    public boolean active = false;

    public SatelliteSignal() {
    }

    /**
     * Stores the given values as they are; no range checks are made.
     */
    public SatelliteSignal(String string, int elevation, int azimuth, int signalToNoise) {
        this.pseudoRandom = string;
        this.elevation = elevation;
        this.azimuth = azimuth;
        this.signalToNoise = signalToNoise;
        this.active = false;
    }

    public final String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("Pseudo random number: ").append(this.pseudoRandom).append("\n");
        stringBuffer.append("Elevation in degrees: ").append(this.elevation).append("\n");
        stringBuffer.append("Azimuth in degrees: ").append(this.azimuth).append("\n");
        stringBuffer.append("Signal to noise ratio").append(this.signalToNoise).append("\n");
        return stringBuffer.toString();
    }
}
