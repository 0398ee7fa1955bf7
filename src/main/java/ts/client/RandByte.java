/*
 * Returns an empty array for flag 0; otherwise it returns two fixed bytes followed by 8 bytes from
 * java.util.Random, 10 bytes in all.
 */
package ts.client;

import java.util.Random;

public class RandByte {
	public byte[] createRandByte(int randflag){
		byte[] data = null;
		byte[] data1 = null;
		if(randflag == 0){
			data1 = new byte[0];
		}else{
		data = new byte[8];
		data1 = new byte[10];
		Random rdm = new Random();
		rdm.nextBytes(data);
		data1[0] = 0x02;
		data1[1] = 0x08;
		System.arraycopy(data, 0, data1, 2, data.length);
		}
		return data1;
	}
}
