/*
 * Converts a byte array to uppercase hex text, two digits per byte.
 */
package ts.client;

public class tool {
	public String byte2hex(byte[] b){
		StringBuffer hex = new StringBuffer();
		for(int i = 0;i<b.length;i++){
			hex.append(String.format("%02X", b[i]&0xff));
		}
		return hex.toString();
	}
}
