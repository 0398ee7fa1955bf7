/*
 * Returns two fixed bytes followed by the parsed version as one byte; for example, "1" gives 02 01
 * 01.
 */
package ts.client;

public class Version {
	public byte[] CreateVerByte(String version){
		byte[] verbyte = new byte[3];
		verbyte[0] = 0x02;
		verbyte[1] = 0x01;
		verbyte[2] = (byte)Integer.parseInt(version);
		return verbyte;
	}
}
