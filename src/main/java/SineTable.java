public class SineTable {

	// One period of a sine over 512 entries, from -127 to 127.
	static byte[] values = new byte[512];

	static {
		for (int i=0; i<512; i++){
			values[i] = (byte) Math.round(127 * Math.sin(i * Math.PI / 256));
		}
	}
}
